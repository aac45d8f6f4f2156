package com.evdazo;

/**
 * A vector of variants.
 *
 */
public interface IMclVariantVector {
	/**
	 * Element count. GetAt takes a position within this count.
	 */
	long GetSize();
	MclVariant GetAt(long pos);
}
