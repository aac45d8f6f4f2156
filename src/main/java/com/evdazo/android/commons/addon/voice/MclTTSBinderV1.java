/*
 * Exposes a text-to-speech add-on over the binder interface, passing most remote calls straight to
 * the wrapped object and running scripted instructions looked up by three-letter code. The
 * constructor fills a map from each code to a descriptor that holds a reflected method on this
 * class, plus a fixed list of named variable names. execute finds the descriptor, invokes its
 * method on this binder, and turns unknown codes and any thrown exception into a failed
 * ExecutionResult so nothing propagates back over the binder. SpeechOut parses an option string
 * and hands the trimmed text to PromptOut.
 */
package com.evdazo.android.commons.addon.voice;

import android.os.RemoteException;
import android.util.Log;

import com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy;
import com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy;
import com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy;
import com.evdazo.android.commons.addon.common.v1.IMclVoiceSite;
import com.evdazo.android.commons.addon.util.IMclAddonInitializer;
import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1;
import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify;
import com.evdazo.android.commons.extensions.v1.ExecutionResult;
import com.evdazo.android.commons.extensions.v1.InstructionDescriptor;
import com.evdazo.android.commons.extensions.v1.ParcelableInstruction;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bound requires one object that implements both the TTS service and the initializer, so a
 * single reference serves both groups of delegates below.
 */
public class MclTTSBinderV1<T extends IMclTTSService & IMclAddonInitializer> extends IMclTTSAddonV1.Stub {

    private static final String TAG = "MCLVoiceAddon";

    /**
     * Assigned once in the constructor; every delegate method calls through it.
     */
    private final T ttsAddon;
    /**
     * Keyed by trigram; the values also serve as the descriptors returned by
     * supportedInstructions, and as a HashMap their order is unspecified.
     */
    Map<String, MclInstruction> instructions = new HashMap<>();
    /**
     * Insertion order is kept, so registeredNamedVariables reports these names in the order they
     * are added below.
     */
    List<String> namedVariables = new ArrayList<>();

    /**
     * Both setup calls must run here, because the map and list are only filled in the constructor
     * and nothing adds to them later.
     */
    MclTTSBinderV1(T ttsAddon) {
        this.ttsAddon = ttsAddon;
        setupInstructions();
        setupNamedVariables();
    }

    private void setupInstructions() {
        // Both codes allow RPC launch with a stack size of 300. If a named method is not found,
        // the stack trace is printed and any registration after it is skipped, but construction
        // still completes.
        try {
            registerInstruction("SPO", true, 300, "SpeechOut");
            registerInstruction("STS", true, 300, "SpeechTTSStyle");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private void setupNamedVariables() {
        namedVariables.add("VOICE_TTS_LANGUAGE");
        namedVariables.add("VOICE_TTS_BASELANGUAGE");
        namedVariables.add("VOICE_TTS_TYPE");
        namedVariables.add("VOICE_TTS_VOLUME");
        namedVariables.add("VOICE_TTS_RATE");
        namedVariables.add("VOICE_TTS_SPEED");
        namedVariables.add("VOICE_TTS_PITCH");
        namedVariables.add("VOICE_TTS_TIMBRE");
        namedVariables.add("VOICE_TTS_INSTALLED");
        namedVariables.add("VOICE_TTS_ACTIVE");
        namedVariables.add("VOICE_TTS_REPEAT_PROMPT");
        namedVariables.add("VOICE_TTS_REPEAT_TALKOVER");
    }

    /**
     * The executor name must match a method declared on this class that takes one
     * ParcelableInstruction; registering the same trigram again replaces the earlier entry.
     */
    private void registerInstruction(String trigram, boolean allowRpcLaunch, int stackSize, String executor) throws NoSuchMethodException {
        instructions.put(trigram, new MclInstruction(trigram, allowRpcLaunch, stackSize, this, executor));
    }

    @Override
    public int getVersion() throws RemoteException {
        return ttsAddon.getVersion();
    }

    @Override
    public String getName() throws RemoteException {
        return ttsAddon.getName();
    }

    @Override
    public ExecutionResult execute(ParcelableInstruction instruction) throws RemoteException {
        try {
            // The lookup is an exact, case-sensitive match on the trigram.
            MclInstruction mclInstruction = instructions.get(instruction.getTrigram());
            if (mclInstruction == null) {
                return new ExecutionResult(false, "Unknown command " + instruction.getTrigram(), null);
            }
            return mclInstruction.execute(instruction);
        } catch (Throwable e) {
            // A failure inside an executor arrives wrapped in InvocationTargetException, so the
            // message here comes from the wrapper; the full trace with its cause is logged on the
            // next line.
            String error = "Unexpected exception executing " + instruction.getTrigram() + ": " + e.getMessage();
            Log.e(TAG, error, e);
            return new ExecutionResult(false, error, null);
        }
    }

    @Override
    public InstructionDescriptor[] supportedInstructions() throws RemoteException {
        // The zero-length array lets toArray allocate a result of the right size; each element is
        // an MclInstruction viewed as its descriptor type.
        return instructions.values().toArray(new InstructionDescriptor[0]);
    }

    @Override
    public String[] registeredNamedVariables() throws RemoteException {
        // Returns a new array in registration order, so callers cannot change the list through it.
        return namedVariables.toArray(new String[0]);
    }

    /**
     * IMclAddonInitializer delegates
     **/
    @Override
    public boolean Initialize() throws RemoteException {
        return ttsAddon.Initialize();
    }

    @Override
    public void SetFileLocationService(IMclFileLocationProxy pMclFileLocationProxy) throws RemoteException {
        ttsAddon.SetFileLocationService(pMclFileLocationProxy);
    }

    @Override
    public void SetParameterService(IMclParameterServiceProxy pMclParameterServiceProxy) throws RemoteException {
        ttsAddon.SetParameterService(pMclParameterServiceProxy);
    }

    @Override
    public void SetLicenseService(IMclLicenseServiceProxy pMclLicenseServiceProxy) throws RemoteException {
        ttsAddon.SetLicenseService(pMclLicenseServiceProxy);
    }

    @Override
    public void SetVoiceSite(IMclVoiceSite pVoiceSite) throws RemoteException {
        ttsAddon.SetVoiceSite(pVoiceSite);
    }

    @Override
    public String getNamedVariable(String variable) throws RemoteException {
        return ttsAddon.getNamedVariable(variable);
    }

    @Override
    public boolean setNamedVariable(String variable, String value) throws RemoteException {
        return ttsAddon.setNamedVariable(variable, value);
    }

    /**
     * IMclTTSService delegates
     **/

    @Override
    public void setNotifyCallback(IMclTTSNotify notify) throws RemoteException {
        ttsAddon.SetNotifyCallback(notify);
    }

    @Override
    public void OnProjectStarting() throws RemoteException {
        ttsAddon.OnProjectStarting();
    }

    @Override
    public void OnProjectEnding() throws RemoteException {
        ttsAddon.OnProjectEnding();
    }

    @Override
    public void OnInterpreterAttach(long instanceId) throws RemoteException {
        ttsAddon.OnInterpreterAttach(instanceId);
    }

    @Override
    public void OnInterpreterDetach(long instanceId) throws RemoteException {
        ttsAddon.OnInterpreterDetach(instanceId);
    }

    @Override
    public boolean enable(boolean enable) throws RemoteException {
        return ttsAddon.Enable(enable);
    }

    @Override
    public boolean isEnabled() throws RemoteException {
        return ttsAddon.IsEnabled();
    }

    @Override
    public boolean isPaused() throws RemoteException {
        return ttsAddon.IsPaused();
    }

    @Override
    public boolean hasPrompts() throws RemoteException {
        return ttsAddon.HasPrompts();
    }

    @Override
    public boolean queueEcho(String text) throws RemoteException {
        return ttsAddon.QueueEcho(text);
    }

    @Override
    public boolean sayAgain() throws RemoteException {
        return ttsAddon.SayAgain();
    }

    @Override
    public boolean killOutput(int level) throws RemoteException {
        // The int is narrowed to short, so values outside -32768..32767 wrap; for example 65537
        // becomes 1.
        return ttsAddon.KillOutput((short)level);
    }

    @Override
    public boolean promptOut(String buffer, boolean bBuffer, boolean bFlush, boolean bCauterize, boolean bLogIt) throws RemoteException {
        return ttsAddon.PromptOut(buffer, bBuffer, bFlush, bCauterize, bLogIt);
    }

    @Override
    public boolean addStyle(String attribute, String value) throws RemoteException {
        return ttsAddon.AddStyle(attribute, value);
    }

    @Override
    public void resetStyles() throws RemoteException {
        ttsAddon.ResetStyles();
    }

    @Override
    public void pause() throws RemoteException {
        ttsAddon.Pause();
    }

    @Override
    public void resume() throws RemoteException {
        ttsAddon.Resume();
    }

    @Override
    public boolean isValid() throws RemoteException {
        return ttsAddon.IsValid();
    }

    @Override
    public String getLanguage() throws RemoteException {
        return ttsAddon.GetLanguage();
    }

    @Override
    public boolean setLanguage(String language) throws RemoteException {
        return ttsAddon.SetLanguage(language);
    }

    @Override
    public boolean setPhoneticsSubstitutionFile(String fileName) throws RemoteException {
        return ttsAddon.SetPhoneticsSubstitutionFile(fileName);
    }

    @Override
    public String getPhoneticsSubstitutionFile() throws RemoteException {
        return ttsAddon.GetPhoneticsSubstitutionFile();
    }

    @Override
    public int loadPhonetics() throws RemoteException {
        return ttsAddon.LoadPhonetics();
    }

    @Override
    public void onAudioSourceChange(int originalSource) throws RemoteException {
        ttsAddon.OnAudioSourceChange(originalSource);
    }

    @Override
    public void resetOutput() throws RemoteException {
        ttsAddon.ResetOutput();
    }

    @Override
    public int getStreamType() throws RemoteException {
        return ttsAddon.getStreamType();
    }

    @Override
    public int getVolume() throws RemoteException {
        return ttsAddon.GetVolume();
    }

    @Override
    public boolean setVolume(int value) throws RemoteException {
        return ttsAddon.SetVolume(value);
    }

    @Override
    public int getRate() throws RemoteException {
        return ttsAddon.GetRate();
    }

    @Override
    public boolean setRate(int value) throws RemoteException {
        return ttsAddon.SetRate(value);
    }

    @Override
    public int getMclSpeed() throws RemoteException {
        return ttsAddon.GetMclSpeed();
    }

    @Override
    public boolean setMclSpeed(int value) throws RemoteException {
        return ttsAddon.SetMclSpeed(value);
    }

    @Override
    public int getPitch() throws RemoteException {
        return ttsAddon.GetPitch();
    }

    @Override
    public boolean setPitch(int value) throws RemoteException {
        return ttsAddon.SetPitch(value);
    }

    @Override
    public int getMclPitch() throws RemoteException {
        return ttsAddon.GetMclPitch();
    }

    @Override
    public boolean setMclPitch(int value) throws RemoteException {
        return ttsAddon.SetMclPitch(value);
    }

    @Override
    public int getTimbre() throws RemoteException {
        return ttsAddon.GetTimbre();
    }

    @Override
    public boolean setTimbre(int value) throws RemoteException {
        return ttsAddon.SetTimbre(value);
    }

    @Override
    public int getSpellingSilence() throws RemoteException {
        return ttsAddon.GetSpellingSilence();
    }

    @Override
    public boolean setSpellingSilence(int time) throws RemoteException {
        return ttsAddon.SetSpellingSilence(time);
    }

    /**
     * Instruction execution delegates
     **/
    public ExecutionResult SpeechTTSStyle(ParcelableInstruction instruction) {
        // TODO: STS
        return new ExecutionResult(false, "TODO: implement " + instruction.getTrigram(), null);
    }

    // SPO
    public ExecutionResult SpeechOut(ParcelableInstruction instruction) {

        // Parameter 2 is the text to speak, parameter 1 the semicolon-separated options and
        // parameter 3 the repeat flag.
        String utterance = instruction.getParameterAsString(2);

        // Null or empty text succeeds without calling PromptOut.
        if (utterance == null || utterance.isEmpty()) {
            // nothing to say
            return new ExecutionResult(true, null, null);
        }

        // Find any trailing blanks and remove them
        int nEndPos = utterance.length() - 1;
        // Only spaces are stripped, not tabs. For "Hi  " the index moves from 3 to 2 and stops at
        // 1, giving "Hi"; an all-space string ends at -1, giving an empty string that is still
        // passed on.
        while (nEndPos >= 0 && utterance.charAt(nEndPos) == ' ') {
            nEndPos--;
        }
        utterance = utterance.substring(0, nEndPos + 1);

        // These values are used when an option field is absent.
        boolean defaultBuffered = true;
        boolean defaultQuiet = false;
        boolean defaultTalkover = true;
        boolean defaultRepeat = true;
        String replies = instruction.getParameterAsString(1);
        // The limit of -1 keeps trailing empty fields, so "B;" yields two fields, "B" and "".
        String[] fields = replies.split(";", -1);
        if (fields.length > 0) {
            // F flushes the buffer first, B (or empty) buffers instead
            String spoOptions = fields[0];
            // Only the first character chooses the mode: "F..." flushes, "B..." or an empty field
            // buffers, and anything else such as "X" fails the instruction.
            if (spoOptions.startsWith("F")) {
                //Flush
                defaultBuffered = false;
            } else {
                if (spoOptions.isEmpty() || spoOptions.startsWith("B")) {
                    // Buffer
                    defaultBuffered = true;
                } else {
                    return new ExecutionResult(false, "Invalid Parameter: mode", null);
                }
            }
            // second character may be Q
            defaultQuiet = spoOptions.length() > 1 && spoOptions.charAt(1) == 'Q';
        }
        if (fields.length > 1) {
            // talkover option: C, S, R allow it, T disables it
            String spoOptions = fields[1];
            // An empty talkover field leaves the default of true.
            if (spoOptions.length() > 0) {
                // Only the first character is checked, so "Cxyz" is read as C.
                switch (spoOptions.charAt(0)) {
                    case 'C':
                    case 'S':
                    case 'R':
                        defaultTalkover = true;
                        break;
                    case 'T':
                        defaultTalkover = false;
                        break;
                    default:
                        return new ExecutionResult(false, "Invalid Parameter: Talkover", null);
                }
            }
        }

        // The second argument is the value used in place of parameter 3 as the fallback.
        defaultRepeat = instruction.getParameterAsBoolean(3, true);

        // The returned boolean maps to success or a fixed failure message with no detail from the
        // engine.
        boolean success = ttsAddon.PromptOut(utterance, defaultBuffered, defaultQuiet, defaultTalkover, defaultRepeat);
        return success ? new ExecutionResult(true, null, null) : new ExecutionResult(false, "PromptOut Failed", null);
    }

    /**
     * An instruction descriptor that also carries the reflected method which runs it.
     */
    static class MclInstruction extends InstructionDescriptor {

        /**
         * The binder is held through a weak reference; if it has been collected, get() returns
         * null and invoking an instance method on null throws NullPointerException, which execute
         * catches.
         */
        private final WeakReference<MclTTSBinderV1<?>> binder;
        /**
         * Resolved once at registration, so each call only invokes the method and does not look it
         * up again.
         */
        private final Method executor;

        MclInstruction(String trigram, boolean allowRpcAsync, int stackSize, MclTTSBinderV1<?> binder, String executor) throws NoSuchMethodException {
            super(trigram, allowRpcAsync, stackSize);
            this.binder = new WeakReference<>(binder);
            // getDeclaredMethod looks only at methods declared in MclTTSBinderV1 itself, with
            // exactly one ParcelableInstruction parameter, and throws NoSuchMethodException
            // otherwise.
            this.executor = MclTTSBinderV1.class.getDeclaredMethod(executor, ParcelableInstruction.class);
        }

        ExecutionResult execute(ParcelableInstruction instruction) throws InvocationTargetException, IllegalAccessException {
            // Reflection exceptions are not handled here; they propagate to execute, which logs
            // them and returns a failed result.
            return (ExecutionResult) executor.invoke(binder.get(), instruction);
        }
    }
}
