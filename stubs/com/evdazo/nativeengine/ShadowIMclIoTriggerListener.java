package com.evdazo.nativeengine;

import com.evdazo.IMclEventCallback;
import com.evdazo.IMclVariantVector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Stands in for the native side of com.evdazo.IMclIoTriggerListener (the engine's listener of an armed IO trigger):
 * an event a provider fires is recorded in {@link NativeEngine#ioTriggerEvents()} with the values it carries.
 */
@Implements(className = "com.evdazo.IMclIoTriggerListener", isInAndroidSdk = false)
public class ShadowIMclIoTriggerListener {

    @Implementation
    protected boolean OnIoTrigger(long peer, String name, IMclVariantVector vector, IMclEventCallback callback) {
        List<?> values = vector == null ? null
                : NativeEngine.peer(ReflectionHelpers.<Long>getField(vector, "m_Peer"), List.class);
        StringBuilder event = new StringBuilder(name);
        String sep = " ";
        if (values != null) {
            for (Object v : values) {
                event.append(sep).append(v);
                sep = ";";
            }
        }
        NativeEngine.ioTriggerEvents.add(event.toString());
        return true;
    }
}
