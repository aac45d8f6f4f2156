/*
 * Builds a screen that explains unpairing and offers two buttons created in code: one opens an
 * unpairing dialog and the other closes the activity. onCreate lays out the base view and the info
 * text, then builds both buttons and adds them to a relative layout. The cancel button is
 * positioned by rules that refer to the first button's id, so that id must be set before layout
 * runs. unpairingFinish switches the screen to its after-unpairing state by replacing the text,
 * hiding the dialog button and relabelling the cancel button.
 */
package com.evdazo.android.mcllauncher;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.android.mcllauncher.pairing.UnpairDialog47;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.FontLibrary;
import com.evdazo.gui.MclToolBar1;

public class UnpairingActivity extends AppLauncherActivityWithMenu {
    private Button showUnpairDialog;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpairing_activity);
        // The inherited setup gets the root view, toolbar, title view and the title string from
        // resources.
        setupLayout(findViewById(R.id.launcherroot),
                (MclToolBar1) findViewById(R.id.toolbar),
                (TextView) findViewById(R.id.title),
                getResources().getString(R.string.title_activity_device_unpairing));
        setupInfoText();
        setupShowUnpairDialogButton();
        setupCancelButton();
        // The buttons are added only after both setup methods have run, because the fields stay
        // null until then.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.unpairingUi);
        layout.addView(showUnpairDialog);
        layout.addView(cancelButton);
        // This is the only place the cancel button gets the Tahoma typeface, unlike the other
        // button, which sets it during setup.
        cancelButton.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as the cancel button: it finishes the activity without asking
        // anything.
        finish();
    }

    private void setupInfoText() {
        TextView infoText = (TextView) findViewById(R.id.infoText);
        infoText.setText(Html.fromHtml(getResources().getString(R.string.unpairing_text)));
        infoText.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
        AppDimension.DEFAULT.applyMclTextSize(8, infoText);
    }

    private void setupShowUnpairDialogButton() {
        showUnpairDialog = new Button(this);
        showUnpairDialog.setText(getResources().getString(R.string.dounpairing));
        showUnpairDialog.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
        showUnpairDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnpairDialog47 dialog = new UnpairDialog47(UnpairingActivity.this);
                dialog.show();
            }
        });
        showUnpairDialog.setVisibility(View.VISIBLE);
        showUnpairDialog.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so this padding does not scale with screen density.
        showUnpairDialog.setPadding(20, 20, 20, 20);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // infoText comes from the inflated layout, so this rule depends on that id existing in
        // unpairing_activity.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.infoText);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        showUnpairDialog.setLayoutParams(layoutParams);
        // the cancel button is positioned relative to this id
        showUnpairDialog.setId(R.id.showUnpairDialogButton);

    }

    private void setupCancelButton() {
        cancelButton = new Button(this);
        cancelButton.setText(getResources().getString(R.string.donotdothat));
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(20, 20, 20, 20);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.showUnpairDialogButton);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Aligning both left and right edges to the dialog button makes the cancel button exactly
        // as wide as that button, overriding its WRAP_CONTENT width.
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.showUnpairDialogButton);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.showUnpairDialogButton);
        cancelButton.setLayoutParams(layoutParams);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The button is made INVISIBLE rather than GONE, so it keeps its space and the cancel button,
     * placed below it by id, does not move up.
     */
    public void unpairingFinish() {
        TextView infoText = (TextView) findViewById(R.id.infoText);
        infoText.setText(Html.fromHtml(getResources().getString(R.string.unpairing_info)));
        showUnpairDialog.setVisibility(View.INVISIBLE);
        // The button still runs finish(); only its label changes to the exit wording.
        cancelButton.setText(getResources().getString(R.string.exitunpaing));
    }
}
