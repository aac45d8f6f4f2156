package com.evdazo.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.addon.tts.MclAndroidTTSAddonService;
import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify;
import com.evdazo.android.commons.addon.voice.tts.v1.MclTTSNotifyPreference;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The TTS add-on: bound by the engine, its instructions and named variables registered, run from a project. */
@RunWith(RobolectricTestRunner.class)
public class GuiTtsAddonTest {
    private Application app;
    private final List<String> notified = new ArrayList<>();

    @Before
    public void bindAddon() {
        app = RuntimeEnvironment.getApplication();
        NativeEngine.resetRun();
        assertTrue(MclEngineProxy.Initialize(null, null, app.getAssets(), app.getFilesDir().getPath(),
                app.getCacheDir().getPath(), 0, true, null, app));

        // the service the engine finds through the add-on intent (declared in the manifest) is bound
        Intent intent = new Intent("com.evdazo.android.ADDON").addCategory("com.evdazo.android.ADDON.tts.v1");
        IBinder binder = Robolectric.buildService(MclAndroidTTSAddonService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MclAndroidTTSAddonService.class), binder);
        assertTrue(MclEngineProxy.startTTSAddon(app));
        shadowOf(Looper.getMainLooper()).idle();

        MclEngineProxy.GetTTSService().SetNotifyCallback(new IMclTTSNotify.Stub() {
            @Override public void onBeginProcess(boolean isPause) { }
            @Override public void onEndProcess() { }
            @Override public void onPromptOut(String prompt) { notified.add("prompt " + prompt); }
            @Override public void onError(String errorMessage) { notified.add("error " + errorMessage); }
            @Override public void onLanguageChange(String language) { notified.add("language " + language); }
            @Override public void onPreferenceChanged(MclTTSNotifyPreference pref, int value) { notified.add(pref + " " + value); }
        });
    }

    private boolean runProject(String... lines) throws Exception {
        File project = new File(app.getFilesDir(), "tts_project.txt");
        Files.write(project.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return MclEngineProxy.LaunchProject(project.getAbsolutePath()) && NativeEngine.awaitProject(5000);
    }

    private static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void addonInstructionFromProjectIsSpokenAndNotified() throws Exception {
        assertNotNull(NativeEngine.function("SPO"));
        assertNotNull(NativeEngine.function("STS"));
        assertEquals("Y", MclEngineProxy.GetNamedVariable("VOICE_TTS_INSTALLED"));

        assertTrue(NativeEngine.summary(), runProject("SPO|F|Hello operator   |Y"));

        assertEquals("Hello operator", lastSpoken());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getQueueMode());
        assertTrue(notified.toString(), notified.contains("prompt Hello operator"));
        assertTrue(NativeEngine.errors().isEmpty());
    }

    @Test
    public void emptyModeBeforeTalkoverOptionBuffersThePrompt() throws Exception {
        assertTrue(NativeEngine.summary(), runProject("SPO|;T|Hello operator|Y"));

        assertTrue(NativeEngine.errors().toString(), NativeEngine.errors().isEmpty());
        assertEquals("Hello operator", lastSpoken());
    }

    @Test
    public void namedVariableSetThroughEngineReachesAddon() {
        assertTrue(MclEngineProxy.SetNamedVariable("VOICE_TTS_RATE", "150"));

        assertEquals("150", MclEngineProxy.GetNamedVariable("VOICE_TTS_RATE"));
        assertTrue(notified.toString(), notified.contains("RATE 150"));
    }

    @Test
    public void failingAddonInstructionsReportErrorsToScript() throws Exception {
        runProject("SPO|X|never said|Y", "STS|loud|Y");

        assertNull(lastSpoken());
        List<String> errors = NativeEngine.errors();
        assertTrue(errors.toString(), errors.get(0).contains("ERROR 1 Invalid Parameter: mode"));
        assertTrue(errors.toString(), errors.get(1).contains("ERROR 1 TODO: implement STS"));
    }
}
