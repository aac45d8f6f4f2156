package com.evdazo.nativeengine;

import com.evdazo.IMclAudioService;
import com.evdazo.MclAudioService;
import com.evdazo.MclKeyChainService;
import com.evdazo.MclReleasableVariant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test side of the engine stand-in (stubs/com/evdazo/nativeengine) for the launcher screens. It adds to
 * ShadowMclEngineProxy the engine services that the launcher reaches and the stand-in has not yet: the audio
 * service's beep (staging) and the key chain (the paired account's credentials, AppLauncherActivityWithMenu.persistAccountInfo,
 * CloudUtils.clearAccountData), whose values the stand-in's releasable variants carry. The launcher tests apply it with @Config(shadows = ...) (all the classes of this file).
 */
@Implements(className = "com.evdazo.MclEngineProxy", isInAndroidSdk = false)
public class LauncherEngineShadow extends ShadowMclEngineProxy {

    /** The key chain's keys: "account|service" to value. */
    public static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    @Implementation
    protected static MclAudioService GetAudioService() {
        return NativeEngine.service("audio", MclAudioService.class);
    }

    @Implementation
    protected static MclKeyChainService GetKeyChainService() {
        return NativeEngine.service("keychain", MclKeyChainService.class);
    }

    /** The engine's beeps (the staging screen beeps when it reads a code): played, nothing to hear here. */
    @Implements(value = MclAudioService.class, isInAndroidSdk = false)
    public static class ShadowAudioService {
        @Implementation
        protected boolean Beep(long peer, int freqHz, int durationMs, int pauseMs, int repeat, IMclAudioService.PlayBeepMode mode) {
            return true;
        }

        @Implementation
        protected boolean Beep(long peer, int freqHz, int durationMs, int pauseMs, IMclAudioService.PlayBeepMode mode) {
            return true;
        }
    }

    @Implements(value = MclKeyChainService.class, isInAndroidSdk = false)
    public static class ShadowKeyChainService {
        @Implementation
        protected boolean SetKey(long p, String account, String service, MclReleasableVariant value) {
            KEYS.put(account + "|" + service, ShadowMclVariable.get(peerOf(value)));
            return true;
        }

        @Implementation
        protected boolean GetKey(long p, String account, String service, MclReleasableVariant value) {
            String v = KEYS.get(account + "|" + service);
            return v != null && ShadowMclVariable.set(peerOf(value), v);
        }

        @Implementation
        protected boolean DeleteKey(long p, String account, String service) {
            return KEYS.remove(account + "|" + service) != null;
        }

        private static long peerOf(MclReleasableVariant v) {
            return ReflectionHelpers.getField(v, "m_Peer");
        }
    }
}
