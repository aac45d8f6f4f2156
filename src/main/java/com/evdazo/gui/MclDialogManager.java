package com.evdazo.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the MCL dialogs that are shown, so that a new screen can interrupt them.
 */
public class MclDialogManager
{
    private static final List<MclDialog> shownDialogs = new ArrayList<MclDialog>();

    public static void show(final MclDialog dialog, final Runnable showAction)
    {
        synchronized (shownDialogs)
        {
            shownDialogs.add(dialog);
        }
        showAction.run();
    }

    public static void hide(final MclDialog dialog)
    {
        synchronized (shownDialogs)
        {
            shownDialogs.remove(dialog);
        }
    }
}
