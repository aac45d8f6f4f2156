/*
 * Modal dialog that shows the shared help text from NamedVariableProvider under a "Help" title,
 * with a single OK button. onCreate builds it from the help_message_box layout, sizes it from the
 * project width and the screen height, and styles its text with bold Tahoma from FontLibrary. The
 * back key is swallowed and outside touches do not cancel it, so it closes through the OK button
 * or interruptMe.
 */
package com.evdazo.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;

public class HelpDialog extends Dialog implements MclDialog
{
    private TextView message;
    private Context context;

    /**
     * The context must also implement MclAppContext, because onCreate casts it to read the project
     * width.
     */
    public HelpDialog(Context context)
    {
        super(context, R.style.RoundedInfoDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setOnKeyListener
        (
            new OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Consuming the back key keeps the dialog open; other keys fall through to
                    // default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        );

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.help_message_box, null);
        super.setContentView(view);

        // Minimum width is four fifths of the scaled project width, with the division done first
        // in integer math: a scaled width of 1003 gives 200, then 800.
        view.setMinimumWidth(AppDimension.DEFAULT.getScaledWidth(((MclAppContext)context).getMclProjectContext().getProjectWidth(), 0) / 5 * 4);

        TextView tv_title = (TextView)view.findViewById(R.id.title);

        tv_title.setText("Help");
        tv_title.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA_BOLD));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        message = (TextView)view.findViewById(R.id.body);

        // The body grows from a third to two thirds of the screen height in pixels, and its text
        // scrolls beyond that.
        message.setMinHeight(dm.heightPixels / 3);
        message.setMaxHeight((dm.heightPixels * 2) / 3);
        message.setText(NamedVariableProvider.helpMessage);
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA_BOLD));
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        LinearLayout buttonContainer = (LinearLayout)view.findViewById(R.id.buttons);
        DialogButton defaultButton = new DialogButton(getContext(), "OK", 1);
        LinearLayout.LayoutParams buttonParams = buildButtonParams(1);

        buttonContainer.addView(defaultButton, buttonParams);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Maps focused, selected and a third state set to the same nine-patch, so the button keeps one
     * look across those states.
     */
    private Drawable getButtonBackground()
    {
        StateListDrawable sld = new StateListDrawable();
        NinePatchDrawable focusDrawable = (NinePatchDrawable)getContext().getResources().getDrawable(R.drawable.btn_holo);
        sld.addState(new int[]{android.R.attr.state_focused}, focusDrawable);
        sld.addState(new int[]{android.R.attr.state_selected}, focusDrawable);
        sld.addState(new int[]{0}, focusDrawable);

        return sld;
    }

    /**
     * Button styled like the dialog text; clicking it dismisses the dialog.
     */
    private class DialogButton extends Button
    {
        private int resulting;

        private DialogButton(Context context, String text, int resulting)
        {
            super(context);

            setIncludeFontPadding(false);
            setButtonText(text);
            this.resulting = resulting;
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA_BOLD));
            setTextColor(Color.BLACK);
            setMinimumWidth(AppDimension.deviceWidth / 4);
            setBackgroundDrawable(getButtonBackground());
            setSingleLine();

            setOnClickListener
            (
                new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                    }
                }
            );
        }

        private void setButtonText(String text)
        {
            this.setEnabled(true);
            this.setText(text);
        }
    }

    /**
     * A zero width with a weight lets the LinearLayout share the row. The weight is 1/max(2, n),
     * so one button gets 0.5 and three buttons get 1/3 each. The margins are raw pixels.
     */
    private LinearLayout.LayoutParams buildButtonParams(int numButtons)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        params.leftMargin = 10;
        params.rightMargin = 10;
        params.weight = (float)1 / Math.max(2, numButtons);

        return params;
    }

    /**
     * Lets callers close the dialog from outside, the same way the OK button does.
     */
    @Override
    public void interruptMe()
    {
        this.dismiss();
    }

    /**
     * This dialog offers no voice view.
     */
    @Override
    public View getVoiceMclView()
    {
        return null;
    }
}
