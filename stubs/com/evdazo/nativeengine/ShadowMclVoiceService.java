package com.evdazo.nativeengine;

import com.evdazo.IMclAbortable;
import com.evdazo.IMclVoiceDialogProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.function.Consumer;

/**
 * Stands in for the native side of com.evdazo.MclVoiceService (the engine's voice service of a project that uses
 * voice), over {@link NativeEngine.Voice}: the settings and the calibration go to the voice dialog provider that the
 * Java side registered (RegisterVoiceDialogProvider); the test dialog, the shown preferences and the key codes are
 * kept as the engine's state; string resources come from the stand-in's prompts.
 */
@Implements(className = "com.evdazo.MclVoiceService", isInAndroidSdk = false)
public class ShadowMclVoiceService {

    private static NativeEngine.Voice voice(long peer) {
        return NativeEngine.peer(peer, NativeEngine.Voice.class);
    }

    /** Applies the change to the voice state behind the peer; false without one. */
    private static boolean update(long peer, Consumer<NativeEngine.Voice> change) {
        NativeEngine.Voice v = voice(peer);
        if (v == null) {
            return false;
        }
        change.accept(v);
        return true;
    }

    private static IMclVoiceDialogProvider provider() {
        Object p = NativeEngine.callbacks.get("VoiceDialogProvider");
        return p instanceof IMclVoiceDialogProvider ? (IMclVoiceDialogProvider) p : null;
    }

    @Implementation
    protected boolean IsVoiceProject(long peer) {
        return voice(peer) != null;
    }

    @Implementation
    protected boolean OnVoiceKeycode(long peer, String keycodes) {
        NativeEngine.Voice v = voice(peer);
        if (v == null || keycodes == null) {
            return false;
        }
        v.keycodes.add(keycodes);
        return true;
    }

    /** The provider shows the user preferences of the project's application (its folder's name). */
    @Implementation
    protected boolean RequestShowSettings(long peer) {
        NativeEngine.Voice v = voice(peer);
        IMclVoiceDialogProvider provider = provider();
        if (v == null || provider == null) {
            return false;
        }
        v.userPreferences = provider.OnShowUserPreferences(v.project.file.getAbsoluteFile().getParentFile().getName());
        return v.userPreferences;
    }

    @Implementation
    protected boolean OnCloseUserPreferences(long peer) {
        return update(peer, v -> v.userPreferences = false);
    }

    /**
     * The calibration, reported to the provider: it begins with an abortable operation and, as there is no microphone
     * to measure here, ends at once, successful unless the provider aborted it meanwhile.
     */
    @Implementation
    protected boolean RequestCalibration(long peer) {
        IMclVoiceDialogProvider provider = provider();
        if (voice(peer) == null || provider == null) {
            return false;
        }
        final boolean[] state = {true, false}; // running, aborted
        IMclAbortable operation = () -> {
            synchronized (state) {
                state[1] |= state[0];
                return state[0];
            }
        };
        provider.OnCalibrationBegin(operation);
        boolean success;
        synchronized (state) {
            state[0] = false;
            success = !state[1];
        }
        provider.OnCalibrationEnd(success);
        return true;
    }

    @Implementation
    protected String GetStringResource(long peer, String resourceName) {
        return voice(peer) == null || resourceName == null ? null : NativeEngine.voicePrompts.get(resourceName);
    }

    @Implementation
    protected boolean EnterTestDialog(long peer) {
        return update(peer, v -> v.testDialog = true);
    }

    @Implementation
    protected boolean LeaveTestDialog(long peer) {
        return update(peer, v -> v.testDialog = false);
    }
}
