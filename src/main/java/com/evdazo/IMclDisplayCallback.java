package com.evdazo;

/**
 * This interface represent the methods used to interact with the graphical
 * user interface.
 *
 */
public interface IMclDisplayCallback {

	/**
	 * This method is called whenever a result is returned from a statement executed by the interpreter
	 * @param reason_code Reason code
	 * @param event_name Event name
	 * @param p_InParams Input parameters
	 * @param p_OutParams Output parameters
	 */
	boolean	OnEventResult(int reason_code, String event_name, MclEventParameters p_InParams, MclEventParameters p_OutParams);

	/**
	 * This method is called just before an IO Event is executed.
	 * @param peer_object Peer pointer
	 * @param event_name Event name
	 * @param params Vector of event variants.
	 * @param _default Object pointing at the default callback routine
	 */
	boolean OnIoTrigger(long peer_object,String event_name,MclVariantVector params, MclEventCallback _default);

	/**
	 * This method is called whenever an error occurs during code parsing.
	 * @param error_string error string
	 * @param error_source source that generates error
	 * @param error_stack Current stack
	 * @param error_line Error line
	 */
    int OnSyntaxError(String error_string, String error_source, String[] error_stack , long error_line);


	/**
	 * This is notified whenever a FillIn code begins/ends
	 * being executed in order to make driver/display to
	 * show a wait animation while execution occurs.
	 * @param bShow true to show the indicator
	 */
	boolean EnableActivityIndicator(boolean bShow);

	/**
	 * This is notified whenever the FillIn code executes until
	 * the end and stops.
	 * @param code_level Code level
	 */
	void OnPopCodeStack(long code_level);

	/**
	 * Called to display the nag screen.
	 * @param popCount pop count
	 */
	public int OnNagScreen(long popCount);

	/**
	 * Triggers a user interface event.
	 * @param event Event name
	 * @param p_UiEvent Event parameters
	 * @param nValue Event value
	 */
	public boolean	TriggerEvent(String event,MclVariantVector p_UiEvent,String nValue);

	/**
	 * Starts an acquisition
	 * @param p_cbl receiver of acquisition results
	 */
	public boolean StartAcquisition(IMclAcquisitionResult p_cbl);

	/**
	 * Stops the acquisition
	 */
	public boolean StopAcquisition();

}
