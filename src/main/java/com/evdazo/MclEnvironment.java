/*
 * Java handle to a native environment object identified by m_Peer. Each public method forwards to
 * a private native method of the same name, passing the peer first; the overloaded
 * SetSystemVariableValue picks its native form from the value type.
 */
package com.evdazo;

public class MclEnvironment {
	/**
	 * The native id given at construction, passed unchanged on every native call.
	 */
	private long m_Peer;

	public MclEnvironment(long id) { m_Peer = id; }

	public long GetMclCodeVersion() { return GetMclCodeVersion(m_Peer); }
	public MclSourceInfo GetSourceInfo() { return GetSourceInfo(m_Peer); }
	public boolean Sleep(long milliseconds) { return Sleep(m_Peer, milliseconds); }
	public MclCall GetInterpreterCall(String name) { return GetInterpreterCall(m_Peer, name); }
	public String GetSystemVariableValue(long id) { return GetSystemVariableValue(m_Peer, id); }

	public boolean SetSystemVariableValue(long id, String value) { return SetSystemVariableValue(m_Peer, id, value); }
	public boolean SetSystemVariableValue(long id, long value) { return SetSystemVariableValue(m_Peer, id, value); }
	public String GetVariableValue(String name) { return GetVariableValue(m_Peer, name); }

	public void SetError(long id, String message) { SetError(m_Peer, id, message); }
	public void ResetError() { ResetError(m_Peer); }
	/**
	 * The flag is forwarded as is, and the native result is returned.
	 */
	public boolean PreventSuspends(boolean boolean1) { return PreventSuspends(m_Peer, boolean1); }

	public long Goto(String name) { return Goto(m_Peer, name); }
	public long Gosub(String name, String param) { return Gosub(m_Peer, name, param); }
	public long RestartRuntime() { return RestartRuntime(m_Peer); }

	public void Log(LoggerSeverity severity, String text) { Log(m_Peer, severity, text); }
	public MclPublishedFormula CreateFormula(String name) { return CreateFormula(m_Peer, name); }
	
	public void SetPINTimeout(long value, String pin) { SetPINTimeout(m_Peer, value, pin); }
	public long GetInstanceID() { return GetInstanceID(m_Peer); }
	public MclRawDataMutable CreateRawData(long size) { return CreateRawData(m_Peer, size); }
	public long GetPINTimeout() { return GetPINTimeout(m_Peer); }
	public boolean OnPINTimeout() { return OnPINTimeout(m_Peer); }
	/**
	 * StartPIN and StopPIN hand the abortable object to native code along with the peer.
	 */
	public boolean StartPIN(IMclAbortable peer) { return StartPIN(m_Peer, peer); }
	public boolean StopPIN(IMclAbortable peer) { return StopPIN(m_Peer, peer); }


	/**
	 * Returns the peer boxed as a Long.
	 */
	public Long getPeer() {
		return m_Peer;
	}

	public int getNonNegPINTimeout() {
		// The timeout is cast to int before it is clamped, so negatives become 0: -1 gives 0 and
		// 5000 stays 5000. A long outside int range is cut by the cast first, so 4294967297 gives
		// 1.
		return Math.max((int) this.GetPINTimeout(), 0);
	}

	// native methodes
	private native long GetMclCodeVersion(long peer);
	private native MclSourceInfo GetSourceInfo(long peer);
	private native boolean Sleep(long peer, long milliseconds);
	private native MclCall GetInterpreterCall(long peer, String name);
	private native String GetSystemVariableValue(long peer, long id);

	private native boolean SetSystemVariableValue(long peer, long id, String value);
	private native boolean SetSystemVariableValue(long peer, long id, long value);
	private native String GetVariableValue(long peer, String name);

	private native void SetError(long peer, long id, String message);
	private native void ResetError(long peer);
	private native boolean PreventSuspends(long peer, boolean boolean1);
	
	private native long Goto(long peer, String name);
	private native long Gosub(long peer, String name, String param);
	private native long RestartRuntime(long peer);
	
	private native void Log(long peer, LoggerSeverity severity, String text);
	private native MclPublishedFormula CreateFormula(long peer, String name);
	
	private native void SetPINTimeout(long peer, long value, String pin);
	private native long GetInstanceID(long peer);
	
	private native MclRawDataMutable CreateRawData(long peer, long size);
	private native long GetPINTimeout(long peer);	
	
	private native boolean OnPINTimeout(long peer);
	private native boolean StartPIN(long peer, IMclAbortable abortable);
	private native boolean StopPIN(long peer, IMclAbortable abortable);
	

}
