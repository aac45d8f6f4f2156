package com.evdazo;

/**
 * Copilot helper interface used to manage the navigation key.
 *
 *
 */
public interface IMclCopilotHelper {
	public void StartCoPilot();
	public String DecryptForDevice(String pattern,String value);
	/**
	 * GetNavKey, SetNavKey and DeleteNavKey manage the navigation key.
	 */
	public String GetNavKey();
	public void SetNavKey(String str);
	public void DeleteNavKey();
	public void SetNavIconConnected(boolean connected);
}
