package com.evdazo.nativeengine;

import com.evdazo.IMclEventCallback;
import com.evdazo.IMclVariantVector;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.IMclIoTriggerListener (the engine's listener of a script's IO trigger):
 * an event of a trigger that the script still listens to is prepared (the callback's OnPrepare), its values are handed
 * to the script ({@link NativeEngine#ioTriggerEvents}), then OnDone; an event of a stopped or unknown trigger is refused.
 */
@Implements(className = "com.evdazo.IMclIoTriggerListener", isInAndroidSdk = false)
public class ShadowIMclIoTriggerListener {

    @Implementation
    protected boolean OnIoTrigger(long peer, String name, IMclVariantVector vector, IMclEventCallback callback) {
        NativeEngine.Trigger t = NativeEngine.peer(peer, NativeEngine.Trigger.class);
        if (t == null || t.stopped) {
            return false;
        }
        List<String> values = new ArrayList<>();
        for (long i = 0; vector != null && i < vector.GetSize(); i++) {
            values.add(vector.GetAt(i).GetAsIMclString());
        }
        if (callback != null && !callback.OnPrepare()) {
            return false;
        }
        NativeEngine.events.add(new Object[] {t, name, values});
        if (callback != null) {
            callback.OnDone();
        }
        return true;
    }
}
