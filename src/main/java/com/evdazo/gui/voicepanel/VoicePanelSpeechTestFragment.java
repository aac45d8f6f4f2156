/*
 * Shows the speech test page: results arrive through SpeechTestResultListener and are posted to
 * the UI thread, which sets the result text and fills a row of four star images according to the
 * star count.
 */
package com.evdazo.gui.voicepanel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evdazo.android.common.util.R;

public class VoicePanelSpeechTestFragment extends Fragment implements SpeechTestResultListener {
    /**
     * Star image ids in display order; the array length sets how many stars are drawn.
     */
    private static final int[] STARS_RES_ID = {R.id.imageViewSpeechStar1, R.id.imageViewSpeechStar2, R.id.imageViewSpeechStar3, R.id.imageViewSpeechStar4};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.voice_panel_speech_test_dialog, container, false);
    }

    private void setSpeechStars(View root, long speechStars) {
        for (int index = 0; index < STARS_RES_ID.length; index++) {
            // Star i is full when speechStars > i: 2 fills the first two, 4 or more fills all
            // four, and 0 or less fills none.
            boolean isEnabled = speechStars > index;
            ImageView img = root.findViewById(STARS_RES_ID[index]);
            img.setImageResource(isEnabled ? R.drawable.ic_speech_star_full : R.drawable.ic_speech_star_empty);
        }
    }

    @Override
    public void onSpeechTestResult(String content, long speechStars) {
        // The view is captured before posting; without an activity or view the result is dropped.
        final View view = this.getView();
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (view != null) {

                    TextView textView = view.findViewById(R.id.voiceTestResult);
                    if (textView != null) {
                        textView.setText(content);
                    }
                    setSpeechStars(view, speechStars);
                }
            });

        }
    }
}
