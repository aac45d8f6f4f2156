package com.evdazo;

/***
 * States of a Fillin Engine
 *
 */
public enum EngineState {
	/***
	 * Not Determined
	 */
    UNDEFINED,
	/***
	* The engine is on the interaction form
	 */
    FORM,
	/***
	 * The engine is on the template form
	 */
    TEMPLATE,
	/***
	 * The engine is on a form that starts a recording
	 */
    START_FORM_RECORDING

}
