/*
 * Forwards voice-related UI activity to native code through m_Peer. This covers building a form
 * with StartForm, AddVoiceObject and EndForm, control focus and state changes, and screen
 * destruction. It also covers popup open and close, keycodes, calibration and settings requests,
 * closing preferences, string resources, test-dialog entry and exit, and the acquisition state.
 * Each method returns the native boolean, except GetStringResource, which returns a String, and
 * OnPopupOpen, which returns a long.
 */
package com.evdazo;

public class MclVoiceService
{
	private long m_Peer;
	
	private native boolean OnVoiceKeycode(long peer, String keycodes);
	private native long OnPopupOpen(long peer, IMclVoiceResult callback, boolean modal);
	private native boolean OnPopupClose(long peer, long MclVoiceResult);
	private native boolean RequestCalibration(long peer);
	private native boolean RequestShowSettings(long peer);
	private native boolean IsVoiceProject(long peer);
	private native String GetStringResource(long peer, String resourceName);
	private native boolean OnControlSetFocus(long peer, long formId, boolean setFocus);
	private native boolean OnControlChangeState(long peer, long controlId, boolean enabled, boolean visibe);
	private native boolean OnCloseUserPreferences(long peer);
	private native boolean OnDestroyScreen(long peer, long formId, long controlId);
	private native boolean AddVoiceObject(long peer, long id, String name, boolean hasEvent, boolean isMenu);
	private native boolean EndForm(long peer);
	private native boolean StartForm(long peer, long formId, String name);
	private native boolean EnterTestDialog(long peer);
	private native boolean LeaveTestDialog(long peer);
	private native boolean isAcquisitionCapturing(long peer);
	
	MclVoiceService(long peer)
	{
		m_Peer = peer;
	}
	
	/**
	 * resourceName is passed in the native name position.
	 */
	public boolean StartForm(long formId, String resourceName)
	{
		return StartForm(m_Peer, formId, resourceName);
	}

	public boolean EndForm()
	{
		return EndForm(m_Peer);
	}

	public boolean OnDestroyScreen(long formId, long activeControlId)
	{
		return OnDestroyScreen(m_Peer, formId, activeControlId);
	}

	/**
	 * Arguments map by position, so supportsWords is passed as the native hasEvent and
	 * supportsObjects as the native isMenu.
	 */
	public boolean AddVoiceObject(long controlId, String resourceName, boolean supportsWords, boolean supportsObjects)
	{
		return AddVoiceObject(m_Peer, controlId, resourceName, supportsWords, supportsObjects);
	}

	public boolean OnVoiceKeycode(String keycodes)
	{
		return OnVoiceKeycode(m_Peer, keycodes);
	}

	/**
	 * The callback object and the modal flag go to native code, which returns a long.
	 */
	public long OnPopupOpen(IMclVoiceResult callback, boolean modal)
	{
		return OnPopupOpen(m_Peer, callback, modal);
	}

	/**
	 * Takes a long that is passed unchanged to native code.
	 */
	public boolean OnPopupClose(long MclVoiceResult)
	{
		return OnPopupClose(m_Peer, MclVoiceResult);
	}

	public boolean RequestCalibration()
	{
		return RequestCalibration(m_Peer);
	}

	public boolean RequestShowSettings()
	{
		return RequestShowSettings(m_Peer);
	}

	public boolean OnCloseUserPreferences()
	{
		return OnCloseUserPreferences(m_Peer);
	}

	/**
	 * controlId fills the native formId parameter, and hasFocus fills setFocus.
	 */
	public boolean OnControlSetFocus(long controlId, boolean hasFocus)
	{
		return OnControlSetFocus(m_Peer, controlId, hasFocus);
	}

	/**
	 * focusable is passed in the native visibe position.
	 */
	public boolean OnControlChangeState(long controlId, boolean enabled, boolean focusable)
	{
		return OnControlChangeState(m_Peer, controlId, enabled, focusable);
	}

	/**
	 * Looks up the string for resName in native code.
	 */
	public String GetStringResource(String resName)
	{
		return GetStringResource(m_Peer, resName);
	}

	public boolean IsVoiceProject()
	{
		return IsVoiceProject(m_Peer);
	}

	public boolean EnterTestDialog()
	{
		return EnterTestDialog(m_Peer);
	}

	public boolean LeaveTestDialog()
	{
		return LeaveTestDialog(m_Peer);
	}

	/**
	 * The lower-case name matches the native declaration it calls.
	 */
	public boolean isAcquisitionCapturing()
	{
		return isAcquisitionCapturing(m_Peer);
	}
}
