/*
 * A three-valued flag: either unchanged, or explicitly set to true or false.
 */
package com.evdazo;

public enum TriState
{
	tsUnchanged,
	tsTrue,
	tsFalse
}
