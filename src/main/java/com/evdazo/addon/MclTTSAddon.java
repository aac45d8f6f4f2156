/*
 * Connects the scripting engine to a text-to-speech service that is bound over Android binder.
 * When the service connects, onServiceConnected checks the binder's interface descriptor and hands
 * the service the engine's location, parameter, license and voice-site services. It then
 * initializes the service and registers each instruction the service reports as an engine function
 * routed to executeMclCommand, and each named variable through a NamedVariableStub. A notify
 * callback can be set before or after binding: it is stored and forwarded once the remote
 * interface exists. Most other methods forward to the remote interface and fall back to a default
 * (false, null, -1 and so on) when it is null or the call throws RemoteException.
 */
package com.evdazo.addon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;
import com.evdazo.MclVariable;
import com.evdazo.MclVariant;
import com.evdazo.android.commons.addon.voice.IMclTTSService;
import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1;
import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify;
import com.evdazo.android.commons.extensions.v1.ExecutionResult;
import com.evdazo.android.commons.extensions.v1.InstructionDescriptor;
import com.evdazo.android.commons.extensions.v1.InstructionParam;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MclTTSAddon implements ServiceConnection, IMclTTSService
{
	private static final String TAG = "MclTTSAddon";
	/**
	 * Remote interface, null until onServiceConnected accepts the binder; every forwarding method
	 * null-checks it before calling.
	 */
	IMclTTSAddonV1 iMclTTSAddonV1;
	
	/**
	 * Count of one, released at the end of onServiceConnected whether or not the descriptor
	 * matched or a RemoteException occurred, so OnProjectStarting stops waiting as soon as a bind
	 * attempt has finished.
	 */
	private final CountDownLatch serviceBoundLatch = new CountDownLatch(1);
	
	/**
	 * Kept so a callback given before the service connects can still be applied inside
	 * onServiceConnected.
	 */
	IMclTTSNotify notifyCallback = null;
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Log.v(TAG, "TTS >> onServiceConnected");
		
		try
		{
			// Matching is a substring test on the descriptor; when it fails, nothing is assigned
			// or registered, iMclTTSAddonV1 stays null, and every forwarding method returns its
			// fallback.
			if (service.getInterfaceDescriptor().contains(IMclTTSAddonV1.class.getSimpleName()))
			{
				iMclTTSAddonV1 = IMclTTSAddonV1.Stub.asInterface(service);	
				
				iMclTTSAddonV1.SetFileLocationService(MclEngineProxy.GetLocationService());
				
				iMclTTSAddonV1.SetParameterService(MclEngineProxy.GetParameterService());

				iMclTTSAddonV1.SetLicenseService(MclEngineProxy.GetLicenseService());
				
				iMclTTSAddonV1.SetVoiceSite(MclEngineProxy.GetVoiceSite());
				
				// The interface is already assigned at this point, so if Initialize returns false
				// the forwarding methods still reach the service, but no instruction or named
				// variable is registered and no stored callback is applied.
				if (iMclTTSAddonV1.Initialize())
				{
					// Applies a callback that SetNotifyCallback stored while the service was not
					// yet bound, since that method could not forward it then.
					if (this.notifyCallback != null)
					{
						iMclTTSAddonV1.setNotifyCallback(this.notifyCallback);
					}
					
					InstructionDescriptor[] ret = iMclTTSAddonV1.supportedInstructions();
					for (InstructionDescriptor desc : ret)
					{
						// Every trigram is bound to this same object and method name, so all
						// instructions enter through executeMclCommand, which sends the whole
						// instruction to the service; the background flag and code level are taken
						// from each descriptor.
						MclEngineProxy.RegisterFunctionEx(desc.getTrigram(), this, "executeMclCommand", desc.isAllowedInBackground(), desc.getCodeLevel());
					}
					
					String[] names = iMclTTSAddonV1.registeredNamedVariables();
					for (String namedVariable : names) {
						// Each name gets its own stub, and the engine reaches it through the
						// method names "get" and "set", so renaming those methods breaks the
						// registration.
						MclEngineProxy.RegisterNamedVariable(namedVariable, new NamedVariableStub(namedVariable, iMclTTSAddonV1), "get", "set");
					}
				}
			}
		}
		catch (RemoteException e)
		{
			// A failure at any step skips the remaining registration steps, but the latch below is
			// still released.
			Log.e(TAG, "", e);
		}
		
		this.serviceBoundLatch.countDown();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Log.d(TAG, "onServiceDisconnected");
	}
	
	/**
	 * Called by the engine, by name, for any registered instruction. It converts the parameters
	 * into one parcelable instruction, makes a single binder call, and lets handle apply the
	 * result. A RemoteException becomes a script syntax error carrying the exception message.
	 */
	public void executeMclCommand(MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError) {

		try {
			ExecutionResult result = iMclTTSAddonV1.execute(params.asParcelableInstruction());
			handle(result, environment, params, syntaxError);
		} catch (RemoteException e) {
			e.printStackTrace();
			syntaxError.Raise("Caught RemoteException: " + e.getMessage());
		}
	}

	/**
	 * Maps the service result onto three outcomes. On success, output values are copied back by
	 * position: for results [plain value, variable "abc"], engine parameter 1 is set to "abc" and
	 * parameter 0 is untouched. A syntax error is raised to the script. Any other failure sets
	 * environment error code 1 with the message, and the optional trace is only logged.
	 */
	private void handle(ExecutionResult result, MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError) {
		if (result.isSuccess()) {
			InstructionParam[] results = result.getParams();
			int paramPosition = 0;
			for (InstructionParam param : results) {
				if (param.isVariable()) {
					MclVariable variable = params.GetParamAsIMclVariable(paramPosition);
					// Skipped when the caller's argument at that position is not a variable, so
					// the returned value is dropped.
					if (variable != null) {
						variable.Set(param.getStringData());
					}
				}
				// Advanced for every entry, variable or not, so result positions stay aligned with
				// the instruction's parameter positions.
				paramPosition++;
			}
			
		} else if (result.isSyntaxError()) {
			Log.e(TAG, "Extension return a syntax error:"+result.getErrorMessage());
			syntaxError.Raise(result.getErrorMessage());
		} else {

			Log.e(TAG, "Extension return an error:"+result.getErrorMessage()+(result.getErrorTrace() == null ? "" : "\n"+result.getErrorTrace()));
			environment.SetError(1, result.getErrorMessage());
		}
	}
	
	/**
	 * The callback is always stored; it is forwarded right away only when bound, otherwise
	 * onServiceConnected applies it after a successful Initialize.
	 */
	@Override
	public void SetNotifyCallback(IMclTTSNotify notifyCallback)
	{
		this.notifyCallback = notifyCallback;
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				iMclTTSAddonV1.setNotifyCallback(notifyCallback);
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
	}
	
	// Waits up to 5 seconds for the service binding to complete before forwarding the call.
	@Override
	public void OnProjectStarting()
	{
		try {
			// The boolean from await is ignored, and an interrupt ends the wait early and is
			// caught with no action; in both cases the code goes on, and the call below is skipped
			// if the service is still not bound.
			this.serviceBoundLatch.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			
		}
		
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				iMclTTSAddonV1.OnProjectStarting();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
	}
	
	@Override
	public void OnProjectEnding()
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				iMclTTSAddonV1.OnProjectEnding();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
	}

	@Override
	public void OnInterpreterAttach(long interpreter)
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				iMclTTSAddonV1.OnInterpreterAttach(interpreter);
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
	}

	@Override
	public void OnInterpreterDetach(long interpreter)
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				iMclTTSAddonV1.OnInterpreterDetach(interpreter);
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
	}

	/**
	 * Returns false both when the service is not bound and when the call fails, so callers cannot
	 * tell those cases from a remote false.
	 */
	@Override
	public boolean IsValid()
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.isValid();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean Enable(boolean enable)
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.enable(enable);
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean IsEnabled()
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.isEnabled();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean IsPaused()
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.isPaused();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean HasPrompts()
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.hasPrompts();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean QueueEcho(String s)
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.queueEcho(s);
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean SayAgain()
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.sayAgain();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean KillOutput(short power)
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.killOutput(power);
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}
	
	@Override
	public boolean PromptOut(String s, boolean wait, boolean showCard, boolean allowNamesToCallsigns, boolean spellNumbers)
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.promptOut(s, wait, showCard, allowNamesToCallsigns, spellNumbers);
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * The shorter overloads fill any missing flags with wait true, showCard true,
	 * allowNamesToCallsigns true and spellNumbers false, and each one ends up calling the
	 * five-argument form.
	 */
	@Override
	public boolean PromptOut(String s, boolean wait, boolean showCard, boolean allowNamesToCallsigns)
	{
		return PromptOut(s, wait, showCard, allowNamesToCallsigns, false);
	}
	

	@Override
	public boolean PromptOut(String s, boolean wait, boolean showCard)
	{
		return PromptOut(s, wait, showCard, true, false);
	}

	@Override
	public boolean PromptOut(String s, boolean wait)
	{
		return PromptOut(s, wait, true, true, false);
	}

	@Override
	public boolean PromptOut(String s)
	{
		return PromptOut(s, true, true, true, false);
	}

	@Override
	public boolean AddStyle(String styleName, String styleValues)
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				return iMclTTSAddonV1.addStyle(styleName, styleValues);
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public void ResetStyles()
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				iMclTTSAddonV1.resetStyles();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}		
	}

	@Override
	public void Pause()
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				iMclTTSAddonV1.pause();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
	}

	@Override
	public void Resume()
	{
		if (iMclTTSAddonV1 != null)
		{
			try
			{
				iMclTTSAddonV1.resume();
			}
			catch (RemoteException e)
			{
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
	}

	/**
	 * Returns null when the service is unbound or the call fails.
	 */
	@Override
	public String GetLanguage() {
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getLanguage();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return null;
	}

	@Override
	public boolean SetLanguage(String s) {
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.setLanguage(s);
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return false;
	}

	@Override
	public boolean SetPhoneticsSubstitutionFile(String file) {
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.setPhoneticsSubstitutionFile(file);
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return false;
	}

	@Override
	public String GetPhoneticsSubstitutionFile()
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getPhoneticsSubstitutionFile();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return null;
	}

	@Override
	public int LoadPhonetics() {
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.loadPhonetics();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		// When the service is unbound or the call fails, this returns 666 instead of a value from
		// the service.
		return 666;
	}

	@Override
	public void OnAudioSourceChange(int audioSourceType)
	{
		if (iMclTTSAddonV1 != null) {
			try {
				iMclTTSAddonV1.onAudioSourceChange(audioSourceType);
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
	}
	
	@Override
	public void ResetOutput() {
		if (iMclTTSAddonV1 != null) {
			try {
				iMclTTSAddonV1.resetOutput();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
	}


	@Override
	public int getStreamType()
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getStreamType();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		// The fallback here is 3, unlike the -1 used by the other integer getters.
		return 3;
	}
	
	@Override
	public int GetVolume()
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getVolume();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		// Volume, rate, speed, pitch, timbre and spelling-silence getters all fall back to -1 when
		// the service is unbound or the call fails.
		return -1;
	}	

	@Override
	public int GetRate()
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getRate();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return -1;
	}

	@Override
	public boolean SetRate(int rate)
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.setRate(rate);
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return false;
	}

	@Override
	public int GetMclSpeed()
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getMclSpeed();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return -1;
	}

	@Override
	public boolean SetMclSpeed(int mclSpeed)
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.setMclSpeed(mclSpeed);
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return false;
	}
	
	@Override
	public int GetPitch()
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getPitch();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return -1;
	}

	@Override
	public boolean SetPitch(int pitch)
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.setPitch(pitch);
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return false;
	}

	@Override
	public int GetMclPitch()
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getMclPitch();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return -1;
	}

	@Override
	public boolean SetMclPitch(int pitch)
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.setMclPitch(pitch);
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return false;
	}


	/**
	 * Returns false without contacting the service, even when it is bound.
	 */
	@Override
	public boolean SetVolume(int volume) {
		return false;
	}

	@Override
	public int GetTimbre()
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getTimbre();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return -1;
	}

	@Override
	public boolean SetTimbre(int timbre)
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.setTimbre(timbre);
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return false;
	}
	
	@Override
	public int GetSpellingSilence()
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.getSpellingSilence();
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return -1;
	}
	
	@Override
	public boolean SetSpellingSilence(int silence)
	{
		if (iMclTTSAddonV1 != null) {
			try {
				return iMclTTSAddonV1.setSpellingSilence(silence);
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error calling MclVoice Addon", e);
			}
		}
		return false;
	}
	
	/**
	 * Engine-facing adapter for one named variable: it holds the name and a weak reference to the
	 * remote interface. Its get and set methods return false when the referent has been cleared or
	 * the binder call throws.
	 */
	class NamedVariableStub {
		private String name;
		private WeakReference<IMclTTSAddonV1> addon;
		
		NamedVariableStub(String name, IMclTTSAddonV1 addon) {
			this.name = name;
			this.addon = new WeakReference<IMclTTSAddonV1>(addon);
		}
		
		public boolean get(MclVariant var) {
			IMclTTSAddonV1 addon = this.addon.get();
			if (addon != null) {
				try {
					// Passes on the result of storing the remote value into the engine variant.
					return var.Set(addon.getNamedVariable(name));
				} catch (RemoteException e) {
					return false;
				}
			}
			
			return false;
		}
		
		public boolean set(MclVariant var) {
			IMclTTSAddonV1 addon = this.addon.get();
			if (addon != null) {
				try {
					// Sends the variant in its engine string form, and the service's boolean
					// becomes the result.
					return addon.setNamedVariable(name, var.GetAsIMclString());
				} catch (RemoteException e) {
					return false;
				}
			}
			
			return false;
		}
		
	}

}
