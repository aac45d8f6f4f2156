/*
 * Starts a phone call or opens the dialer for a number taken from the instruction, after checking
 * that the device has usable telephony. execute sets error 1 and logs when the number is empty or
 * no phone is available. Otherwise it builds a tel: intent and starts it through the context,
 * registering this object as listener; onActivityResult ignores the outcome.
 */
package com.evdazo.android.comm.instruction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.listener.ActivityResultListener;
import com.evdazo.listener.ActivityResultProvider;

public class CPDInstruction extends AbstractInstruction implements ActivityResultListener {

    private boolean bDirectCall;
    private String phoneNumber;

    public CPDInstruction(SmartCollection smartCollection) {
        super(smartCollection);
        // A missing number defaults to an empty string and a missing flag to true, so by default
        // the call is placed directly instead of being shown in the dialer.
        this.phoneNumber = smartCollection.safeGetString(1, "");
        this.bDirectCall = smartCollection.safeGetBoolean(2, Boolean.valueOf(true));
    }

    public void execute(Context context, MclEnvironment environment) {
        if (this.phoneNumber.length() == 0) {
            environment.SetError(1L, "Ignoring phone call CPD because no phone number");
            Log.w("MclDroidJava", "Ignoring phone call CPD because no phone number");
        } else {
            boolean phoneAvailable = false;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String reason = "";
            // PHONE_TYPE_NONE is rejected, CDMA and SIP are accepted without a SIM check, and any
            // other type is judged by its SIM state.
            switch (telephonyManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    reason = "No phone on this device";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneAvailable = true;
                    break;
                default:
                    // Other phone types depend on the SIM card
                    switch (telephonyManager.getSimState()) {
                        case TelephonyManager.SIM_STATE_UNKNOWN:
                            reason = "Sim state unknown";
                            break;
                        case TelephonyManager.SIM_STATE_ABSENT:
                            reason = "No Sim";
                            break;
                        // PIN-locked, PUK-locked and network-locked SIMs count as available, just
                        // like a ready one.
                        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                        case TelephonyManager.SIM_STATE_READY:
                            phoneAvailable = true;
                            break;
                        // Other SIM states leave reason empty, so the error message below ends
                        // right after the colon.
                        default:
                            break;
                    }
            }
            if (phoneAvailable) {
                // ACTION_CALL places the call at once, while ACTION_DIAL only opens the dialer
                // with the number filled in.
                String action = this.bDirectCall ? "android.intent.action.CALL" : "android.intent.action.DIAL";
                Intent intent = new Intent(action);
                StringBuilder telUri = new StringBuilder();
                telUri.append("tel:");
                telUri.append(this.phoneNumber);
                // The number is appended as it is, so 5551234 becomes tel:5551234.
                Uri uri = Uri.parse(telUri.toString());
                intent.setData(uri);
                // When the context is not an ActivityResultProvider, nothing is started and no
                // error is set. When it is one, it must also be an Activity for the cast.
                if (context instanceof ActivityResultProvider) {
                    AbstractAppManager.getManager().onBeforeStartExternalApp(intent, (Activity) context);
                    ((ActivityResultProvider) context).startExternalActivityAndWaitForResult(intent, 911, this);
                }
            } else {
                environment.SetError(1L, "Phone is not available on this device because:" + reason);
                Log.e("MclDroidJava", "Phone is not available on this device because:" + reason);
            }
        }
    }

    /**
     * Left empty, so the result of request 911 never reaches the environment.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
