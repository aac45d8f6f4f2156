/*
 * Lists each permission from Permission.getAllPermissions as an inflated row with its label,
 * description, a white-tinted icon and a status switch, separated by thin white dividers, in a
 * scroll view placed under the title bar. The rows are kept in permissionViewMap. onResume reads
 * each permission's current state to set its switch, so changes made elsewhere show when the
 * screen returns. Turning on the switch of an ungranted permission asks PermissionManager for that
 * permission, and the switch stays on only once the grant callback runs.
 */
package com.evdazo.android.mcllauncher;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.evdazo.android.common.util.device.permission.Permission;
import com.evdazo.android.common.util.device.permission.PermissionManager;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.MclToolBar1;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PermissionsInfoActivity extends AppLauncherActivityWithMenu {
    private static final int MARGIN_MAIN_DIV = 8;
    private static final int MARGIN_SUB_DIV = 15;
    private ScrollView scroll;
    /**
     * Holds the row view for each permission, filled once in onCreate and walked on every resume;
     * HashMap order is not the display order.
     */
    private final Map<Permission, View> permissionViewMap = new HashMap<Permission, View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);
        RelativeLayout parent = findViewById(R.id.launcherroot);

        MclToolBar1 toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.title);
        setupLayout(parent, toolbar, title, getResources().getString(R.string.title_activity_permission));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for(Permission permission : Permission.getAllPermissions()) {
            View divider = getLayoutInflater().inflate(R.layout.permission_meta_data, layout, false);
            TextView name = (TextView) divider.findViewById(R.id.textViewPermissionName);
            name.setText(permission.getLabelRes(this));
            TextView description = (TextView) divider.findViewById(R.id.textViewPermissionDescription);
            description.setText(permission.getDescription(this));
            ImageView icon = (ImageView) divider.findViewById(R.id.imageViewPermissionIcon);
            icon.setImageResource(permission.getIconRes(this));
            icon.setColorFilter(Color.WHITE);
            permissionViewMap.put(permission, divider);
            layout.addView(divider);
            // A divider follows every row, so the list also ends with one.
            layout.addView(getDivider(1, Color.WHITE, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));
        }

        scroll = new ScrollView(this);
        scroll.addView(layout);
        RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollLayoutParams.addRule(RelativeLayout.BELOW, R.id.titleBar);
        parent.addView(scroll, scrollLayoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //for each permission, set the switch state and a listener that requests the permission
        for(Map.Entry<Permission, View> entry : permissionViewMap.entrySet()) {
            Permission permission = entry.getKey();
            Switch button = entry.getValue().findViewById(R.id.switchPermissionStatus);
            // Read on every resume so a grant or revoke made outside this screen shows up;
            // switches of granted permissions are made unclickable.
            boolean isGranted = permission.isGranted(this);
            button.setChecked(isGranted);
            if(isGranted) {
                button.setClickable(false);
            } else {
                button.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    //we want to wait until permissions are granted to make the switch enabled.  Turn it off here and it will be enabled in the grant success listener
                    buttonView.setChecked(false);
                    // The setChecked(false) above fires this listener again with isChecked false,
                    // which does nothing more, so only switching on starts a request.
                    if(isChecked) {
                        // Requests this one permission; the callback leaves the switch on and
                        // unclickable.
                        PermissionManager.getInstance().requestPermissionsAndRun(this, Collections.singleton(permission), () -> {
                            buttonView.setClickable(false);
                            buttonView.setChecked(true);
                        });
                    }
                });
            }
        }
    }

    public void backButtonPressed(View v) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The height goes through AppDimension pixel scaling, but the margins are applied as raw
     * pixels, e.g. 15 left and right.
     */
    private View getDivider(int height, int color, int left, int top, int right, int bottom) {
        ImageView divider = new ImageView(this);
        LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppDimension.DEFAULT.getPixelSize(height));
        divParams.setMargins(left, top, right, bottom);
        divider.setLayoutParams(divParams);
        divider.setBackgroundColor(color);
        return divider;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // D-pad up and down scroll the list by a fifth of the screen height, e.g. 384 px on a 1920
        // px display; the key action is not checked, so both the press and the release events
        // scroll and are consumed.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && scroll != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int scrollBy = metrics.heightPixels / 5;
            scroll.smoothScrollBy(0, (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1) * scrollBy);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes results to the PermissionManager singleton, the same instance that onResume uses
        // to start the requests.
        PermissionManager.getInstance().onRequestPermissionResults(requestCode, permissions, grantResults);
    }
}
