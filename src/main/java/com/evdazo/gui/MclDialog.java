package com.evdazo.gui;

import android.view.View;

/**
 * A dialog shown over an MCL screen: it can be interrupted, and may give the view that voice works on.
 */
public interface MclDialog
{
    void interruptMe();

    View getVoiceMclView();
}
