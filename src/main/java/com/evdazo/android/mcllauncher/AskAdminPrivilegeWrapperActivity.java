/*
 * Activity that asks the user to grant device-admin rights and then launches an intent it wraps.
 * onCreate takes that intent from a bundle extra and immediately opens the system add-device-admin
 * screen. When that screen returns, the activity either finishes at once, if admin rights are
 * mandatory and still missing, or starts the wrapped intent and finishes. If nothing can handle
 * the wrapped intent, it shows a message dialog and finishes once the dialog is dismissed.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;

public class AskAdminPrivilegeWrapperActivity extends Activity
{
    public static final int ADMIN_REQUEST_CODE = 33;
    /**
     * Key used both for the bundle extra on the launching intent and for the parcelable intent
     * inside that bundle.
     */
    public static final String MCL_APP_INTENT = "MCL_APP_INTENT";

    Intent mclAppIntent  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a Bundle under MCL_APP_INTENT; if that bundle holds no
        // intent under the same key, mclAppIntent stays null and nothing is launched later.
        mclAppIntent = (Intent) getIntent().getBundleExtra(MCL_APP_INTENT).getParcelable(MCL_APP_INTENT);
        startActivityForResult(getIntentForAdminPriviligeRequest(this),ADMIN_REQUEST_CODE);
    }

    /**
     * Builds the standard ACTION_ADD_DEVICE_ADMIN request, naming the app's device admin receiver
     * component and adding an explanation text shown to the user.
     */
    public static Intent getIntentForAdminPriviligeRequest(Context context)
    {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        AbstractAppManager manager = AbstractAppManager.getManager();
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
            manager.getDeviceAdminReceiver(context));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getDeviceAdminExplanationText(context));
        return intent;
    }

    public static String getDeviceAdminExplanationText(Context context)
    {
        return context.getString(R.string.add_admin_extra_app_text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == ADMIN_REQUEST_CODE)
        {//NOTE: resultCode is ignored
            // Whether admin rights were granted is re-checked through DeviceAdminUtil instead of
            // being read from the result. Only when rights are still needed and also mandatory
            // does the activity finish without launching anything.
            if (DeviceAdminUtil.needToAskAdminRights(this) &&
                DeviceAdminUtil.isAdminRoleMandatory())
            {
                // mandatory, so finish on reject
                finish();
            } else
            {
                try
                {
                    // With no wrapped intent the activity simply finishes.
                    if(mclAppIntent!=null) {
                        startActivity(mclAppIntent);
                    }
                    finish();
                } catch (ActivityNotFoundException ex)
                {
                    // startActivity throws when no installed activity matches the intent. In that
                    // case finish is skipped so the dialog can appear, and the dismiss listener
                    // finishes the activity afterwards.
                    Log.e("MclDroidJava", "Fail to start MCL APP. MCL Runtime is not installed");
                    new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.mclruntime_required))
                        .setPositiveButton("Close", null)
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                            {
                                finish();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {
                            }
                        })
                        .show()
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                finish();
                            }
                        });
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
