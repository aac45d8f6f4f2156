package com.evdazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Waits for a resource: HelpDialog casts R.drawable.btn_holo to NinePatchDrawable, so the placeholder must be a
 * nine-patch (res/drawable/btn_holo.9.png, res helper's file); with the blank btn_holo.png the dialog throws
 * ClassCastException in onCreate. It passed with a nine-patch there; then this method moves into
 * GuiToolbarButtonsTest (it uses that test's toolbar on a form activity).
 */
@RunWith(RobolectricTestRunner.class)
public class GuiHelpDialogTest extends GuiToolbarButtonsTest {

    @Test
    public void helpButtonOpensHelpDialogWithTheHelpText() {
        NamedVariableProvider.helpMessage = "Scan the parcel label, then confirm.";
        toolbar.setHelpVisible(true);

        child(MclHelpIndicator.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HelpDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Scan the parcel label, then confirm.",
                ((TextView) dialog.findViewById(R.id.body)).getText().toString());
    }

}
