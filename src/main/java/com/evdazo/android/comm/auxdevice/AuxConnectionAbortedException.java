/*
 * Checked exception type with no fields or message of its own.
 */
package com.evdazo.android.comm.auxdevice;

public class AuxConnectionAbortedException extends Exception {
}
