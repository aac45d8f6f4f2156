package com.evdazo.android.common.util.scanner.config;

/**
 * Two scanner operating modes, with no code or behaviour attached to them.
 */
public enum ScannerMode {
	MCL, WEDGE
}
