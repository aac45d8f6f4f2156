package com.evdazo;

/**
 *  This interface defines method to return value for a given key.
 */
public interface IFormulaIndexedValue {

	/**
	 * Return value for a given key.
	 */
    String GetValue(long key);

}
