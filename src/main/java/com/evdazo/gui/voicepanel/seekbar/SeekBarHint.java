package com.evdazo.gui.voicepanel.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that shows its current value as a hint above the thumb.
 */
public class SeekBarHint extends AppCompatSeekBar {

    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekBarHint(Context context) {
        super(context);
        initHint();
    }

    public SeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHint();
    }

    public SeekBarHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHint();
    }

    private void initHint() {
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getThumb() != null) {
            final float x = getPaddingLeft() + getThumb().getBounds().exactCenterX() - getThumbOffset();
            canvas.drawText(String.valueOf(getProgress()), x, hintPaint.getTextSize(), hintPaint);
        }
    }
}
