/*
 * Implements IMclTTSService by forwarding speech-output calls to native code through m_Peer. The
 * forwarded calls cover enabling, queueing and prompting text, pausing and resuming, language and
 * phonetics files, and volume, rate, speed, pitch, timbre and spelling-silence settings. Numeric
 * getters return int, and setters return the native boolean result. The constructor is
 * package-private, so instances are made by code inside com.evdazo.
 */
package com.evdazo;

import com.evdazo.android.commons.addon.voice.IMclTTSService;
import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify;

public class MclTTSService implements IMclTTSService {
    /**
     * Native handle, assigned once in the constructor and passed as the first argument of every
     * native call.
     */
    private long m_Peer;
    /**
     * JNI resolves native methods by class, name and parameter types, so renaming one or changing
     * its parameters needs a matching change on the native side.
     */
    private native boolean Enable(long self, boolean enable);
    private native boolean IsEnabled(long self);
    private native boolean IsPaused(long self);
    private native boolean HasPrompts(long self);

    private native boolean QueueEcho(long self, String text);
    private native boolean SayAgain(long self);
    /**
     * The flags travel as a short, matching the KillOutput parameter nEraseFlags.
     */
    private native boolean KillOutput(long self, short type);
    /**
     * The only native PromptOut. All five public overloads end here, with omitted flags filled in
     * by the Java overloads.
     */
    private native boolean PromptOut(long self, String pUserData, boolean bInterrupt, boolean bVerbose, boolean bAddToRep, boolean bIsKeySpeak);
    private native void ResetStyles(long self);
    private native boolean AddStyle(long self, String pName, String pStyle);
    private native void Pause(long self);
    private native void Resume(long self);
    private native boolean IsValid(long self);
    private native String GetLanguage(long self);
    private native boolean SetLanguage(long self, String lang);
    private native boolean SetPhoneticsSubstitutionFile(long self, String filename);
    private native String GetPhoneticsSubstitutionFile(long self);
    /**
     * LoadPhonetics returns an int, unlike the boolean setters around it.
     */
    private native int LoadPhonetics(long self);
    private native void OnAudioSourceChange(long self, int nAudioSrcId);
    private native void ResetOutput(long self);
    private native int getStreamType(long self);
    private native int GetVolume(long self);
    private native boolean SetVolume(long self, int vol);
    private native int GetRate(long self);
    private native boolean SetRate(long self, int rate);
    private native int GetMclSpeed(long self);
    private native boolean SetMclSpeed(long self, int nSpeed);
    private native int GetPitch(long self);
    private native boolean SetPitch(long self, int vol);
    private native int GetMclPitch(long self);
    private native boolean SetMclPitch(long self, int nPitch);
    private native int GetTimbre(long self);
    private native boolean SetTimbre(long self, int timbre);
    private native int GetSpellingSilence(long self);
    private native boolean SetSpellingSilence(long self, int silence);

    MclTTSService(long peer){
        m_Peer = peer;
    }

    @Override public void SetNotifyCallback(IMclTTSNotify pCallback)
    {
    }
    /**
     * Enable passes the requested state and returns whether native code accepted it.
     */
    @Override public boolean Enable(boolean enable) { return Enable(m_Peer, enable); }
    @Override public boolean IsEnabled() { return IsEnabled(m_Peer); }
    @Override public boolean IsPaused() { return IsPaused(m_Peer); }
    @Override public boolean HasPrompts() { return HasPrompts(m_Peer); }

    @Override public boolean QueueEcho(String sWhat) { return QueueEcho(m_Peer, sWhat); }
    @Override public boolean SayAgain() { return SayAgain(m_Peer); }
    /**
     * nEraseFlags is handed on unchanged as a short.
     */
    @Override public boolean KillOutput(short nEraseFlags) { return KillOutput(m_Peer, nEraseFlags); }
    /**
     * Full form: all five values go through as given.
     */
    @Override public boolean PromptOut(String pUserData, boolean bInterrupt, boolean bVerbose, boolean bAddToRep, boolean bIsKeySpeak) { return PromptOut(m_Peer, pUserData, bInterrupt, bVerbose, bAddToRep, bIsKeySpeak); }
    /**
     * Omits only bIsKeySpeak, which becomes false.
     */
    @Override public boolean PromptOut(String pUserData, boolean bInterrupt, boolean bVerbose, boolean bAddToRep) { return PromptOut(m_Peer, pUserData, bInterrupt, bVerbose, bAddToRep, false); }
    /**
     * Fills bAddToRep with true and bIsKeySpeak with false.
     */
    @Override public boolean PromptOut(String pUserData, boolean bInterrupt, boolean bVerbose) { return PromptOut(m_Peer, pUserData, bInterrupt, bVerbose, true, false); }
    /**
     * Fills bVerbose and bAddToRep with true and bIsKeySpeak with false.
     */
    @Override public boolean PromptOut(String pUserData, boolean bInterrupt) { return PromptOut(m_Peer, pUserData, bInterrupt, true, true, false); }
    /**
     * Omitted booleans default to true, except bIsKeySpeak, which defaults to false. For example,
     * PromptOut("Hi") becomes PromptOut(m_Peer, "Hi", true, true, true, false).
     */
    @Override public boolean PromptOut(String pUserData) { return PromptOut(m_Peer, pUserData, true, true, true, false); }
    @Override public void ResetStyles() { ResetStyles(m_Peer); }
    @Override public boolean AddStyle(String pName, String pStyle) { return false; }
    @Override public void Pause() { Pause(m_Peer); }
    @Override public void Resume() { Resume(m_Peer); }
    @Override public boolean IsValid() { return IsValid(m_Peer); }
    @Override public String GetLanguage() { return GetLanguage(m_Peer); }
    @Override public boolean SetLanguage(String langID) { return SetLanguage(m_Peer, langID); }
    @Override public boolean SetPhoneticsSubstitutionFile(String sFilename) { return SetPhoneticsSubstitutionFile(m_Peer, sFilename); }
    @Override public String GetPhoneticsSubstitutionFile() { return GetPhoneticsSubstitutionFile(m_Peer); }
    @Override public int LoadPhonetics() { return LoadPhonetics(m_Peer); }
    @Override public void OnAudioSourceChange(int nAudioSource) { OnAudioSourceChange(m_Peer, nAudioSource); }
    @Override public void ResetOutput() { ResetOutput(m_Peer); }
    /**
     * getStreamType keeps its lower-case name, unlike its neighbours, because the native
     * declaration it calls has the same name.
     */
    @Override public int getStreamType() { return getStreamType(m_Peer); }
    @Override public int GetVolume() { return GetVolume(m_Peer); }
    @Override public boolean SetVolume(int vol) { return SetVolume(m_Peer, vol); }
    /**
     * GetRate and SetRate reach different native functions from GetMclSpeed and SetMclSpeed.
     */
    @Override public int GetRate() { return GetRate(m_Peer); }
    @Override public boolean SetRate(int rate) { return SetRate(m_Peer, rate); }
    @Override public int GetMclSpeed() { return GetMclSpeed(m_Peer); }
    @Override public boolean SetMclSpeed(int nSpeed) { return SetMclSpeed(m_Peer, nSpeed); }
    /**
     * GetPitch and SetPitch likewise differ from GetMclPitch and SetMclPitch. The pitch value is
     * passed through unchanged.
     */
    @Override public int GetPitch() { return GetPitch(m_Peer); }
    @Override public boolean SetPitch(int nPitch) { return SetPitch(m_Peer, nPitch); }
    @Override public int GetMclPitch() { return GetMclPitch(m_Peer); }
    @Override public boolean SetMclPitch(int nPitch) { return SetMclPitch(m_Peer, nPitch); }
    @Override public int GetTimbre() { return GetTimbre(m_Peer); }
    @Override public boolean SetTimbre(int nTimbre) { return SetTimbre(m_Peer, nTimbre); }
    /**
     * The spelling-silence value is read and written as an int through its own native pair.
     */
    @Override public int GetSpellingSilence() { return GetSpellingSilence(m_Peer); }
    @Override public boolean SetSpellingSilence(int silence) { return SetSpellingSilence(m_Peer, silence); }
    /**
     * The interpreter arrives as a long handle.
     */
    @Override public void OnInterpreterAttach(long pInterpreter)
    {

    }

    @Override public void OnInterpreterDetach(long pInterpreter)
    {

    }
    @Override public void OnProjectStarting()
    {
    }

    @Override public void OnProjectEnding()
    {
    }
}
