/*
 * Looks up one BLE beacon by UUID, major and minor within a timeout. The constructor only reads
 * and stores the six parameters. execute first checks BLE support, then checks each value in turn,
 * stopping at the first failure with a numbered error (300, 1, 2, 3, 4). Once all pass, it runs a
 * BeaconLocator search and copies the last accuracy and RSSI into whichever output variables were
 * given, or sets error 100 when nothing is found.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.comm.util.Beacon;
import com.evdazo.android.comm.util.BeaconLocator;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

/**
 * Implementation of Located Beacon instruction
 * Parameters:
 * 1: UUID
 * 2: Major
 * 3: Minor
 * 4: accuracy variable
 * 5: RSSI variable
 * 6: timeout - msec.
 */

public class ZBLInstruction extends AbstractInstruction {

    private String mUUID;
    private int mMajor;
    private int mMinor;
    private MclVariable mVarAccuracy;
    private MclVariable mVarRSSI;
    private int mTimeout;

    public ZBLInstruction(SmartCollection parms) {
        super(parms);

        mUUID = Beacon.formatUUID(parms.safeGetString(1, ""));
        // A missing parameter falls back to -1, which the int cast keeps as -1, so it fails the
        // 0..0xFFFF check in execute; minor below works the same way.
        mMajor = (int) parms.getMclFunctionParams().GetParamAsUnsignedLong(2, (long) -1);
        mMinor = (int) parms.getMclFunctionParams().GetParamAsUnsignedLong(3, (long) -1);
        mVarAccuracy = parms.getMclFunctionParams().GetParamAsIMclVariable(4);
        mVarRSSI = parms.getMclFunctionParams().GetParamAsIMclVariable(5);
        // The timeout defaults to 250 ms.
        mTimeout = parms.safeGetInt(6, Integer.valueOf(250));
    }

    @Override
    public void execute(Context context, MclEnvironment env) {
        if (!BeaconLocator.isSupported(context)) {
            env.SetError(300L, "BLE not supported");
            return;
        }

        // 36 is the length of the hyphenated textual UUID form.
        if (mUUID == null || mUUID.length() != 36) {
            env.SetError(1L, "Invalid UUID");
            return; // invalid uuid
        }
        if (mMajor < 0x0000 || mMajor > 0xFFFF) {
            env.SetError(2L, "Invalid major");
            return; // invalid major
        }
        if (mMinor < 0x0000 || mMinor > 0xFFFF) {
            env.SetError(3L, "Invalid minor");
            return; // invalid minor
        }
        if (mTimeout < 0x00000000 || mTimeout > 600000) { // max 10 mins
            env.SetError(4L, "Invalid timeout");
            return; // invalid timeout
        }

        BeaconLocator locator = new BeaconLocator();
        if (locator.Locate(context, mUUID, mMajor, mMinor, mTimeout)) {
            if (mVarAccuracy != null) {
                mVarAccuracy.Set(locator.getLastAccuracy());
            }
            if (mVarRSSI != null) {
                mVarRSSI.Set(locator.getLastRSSI());
            }
        } else {
            env.SetError(100L, "Not Found");
        }
    }
}
