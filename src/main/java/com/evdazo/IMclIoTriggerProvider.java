package com.evdazo;

/**
 * An interface to provide customized IO Trigger events.
 */
public interface IMclIoTriggerProvider {
	/**
	 * Starts listener associated to customized IO Trigger event.
	 * If a trigger provider have no way to listen multiple calls, is responsible
	 * to associate previous call to current listener and reject second call.
 	 * @param trigger_name The name of the trigger.
	 * @param _default The default callback routine.
	 */
	boolean StartListener(String trigger_name, IMclIoTriggerListener _default);
	/**
	 * Interrupts listener associated to customized IO Trigger event.
	 * If a trigger provider have no way to listen multiple call, is responsible
	 * to associate previous call to current stop call, unknown stop call returns false.
 	 * @param _default The default callback routine.
	 */
	boolean StopListener(IMclIoTriggerListener _default);

	/**
	 * Setup a customized IO Trigger event.
 	 * @param main_interpreter_peer current main interpreter.
	 * @param trigger_name The name of the trigger.
	 * @param trigger_setup trigger_parameters.
	 */
	boolean Setup(long main_interpreter_peer,String trigger_name,String trigger_setup);
	/**
	 * Detach a interpreter from customized IO Trigger event (stop all associated IO Trigger will called).
 	 * @param main_interpreter_peer current main interpreter.
	 */
	void OnInterpreterDetach(long main_interpreter_peer);
}
