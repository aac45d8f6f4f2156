/*
 * Kinds of value a variant can report through MclVariant.GetType. Ordinals follow declaration
 * order, so typNull is 0 and typString is 1.
 */
package com.evdazo;

public enum MclVariantType
{
	typNull,
	typString,
	typByte,
	typBool,
	typTriState,
	typDouble,
	typLong,
	typUnsignedLong,
	typLongLong,
	typUnsignedLongLong,
	typRaw,
	typUnknown
}
