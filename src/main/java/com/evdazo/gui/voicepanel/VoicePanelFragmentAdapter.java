/*
 * Supplies the dialog's three pager pages and registers each page with the owning dialog when it
 * is created: the info and main pages as headset listeners, and the speech test page as the single
 * test result listener.
 */
package com.evdazo.gui.voicepanel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

class VoicePanelFragmentAdapter extends FragmentStateAdapter  {

    /**
     * Pager positions; info sits left of main and the test page right of it.
     */
    public static final int PAGE_INFO = 0;
    public static final int PAGE_MAIN = 1;
    public static final int PAGE_SPEECH_TEST = 2;
    private static final String TAG = VoicePanelFragmentAdapter.class.getSimpleName();

    private final VoicePanelDialog mainDialog;

    public VoicePanelFragmentAdapter(VoicePanelDialog mainDialogFragment) {
        // Passing the fragment ties the created pages to the dialog's child FragmentManager and
        // lifecycle.
        super(mainDialogFragment);
        this.mainDialog = mainDialogFragment;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case PAGE_INFO:
                VoicePanelInfoFragment voicePanelInfoFragment = new VoicePanelInfoFragment();
                mainDialog.registerHeadsetChangeListener(voicePanelInfoFragment);
                return voicePanelInfoFragment;
            case PAGE_MAIN:
                VoicePanelMainFragment voicePanelMainFragment = new VoicePanelMainFragment();
                mainDialog.registerHeadsetChangeListener(voicePanelMainFragment);
                return voicePanelMainFragment;
            case PAGE_SPEECH_TEST:
                VoicePanelSpeechTestFragment voicePanelSpeechTestFragment = new VoicePanelSpeechTestFragment();
                mainDialog.registerSpeechTestResultListener(voicePanelSpeechTestFragment);
                return voicePanelSpeechTestFragment;
            // With a count of 3, positions outside 0–2 should not be requested; any such request
            // is logged and receives a main page registered like the real one.
            default:
                Log.w(TAG, String.format("Unknown fragment position %d", position));
                VoicePanelMainFragment defaultFragment = new VoicePanelMainFragment();
                mainDialog.registerHeadsetChangeListener(defaultFragment);
                return defaultFragment;
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
