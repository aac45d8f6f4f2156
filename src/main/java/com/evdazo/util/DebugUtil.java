/*
 * Walks a throwable's cause chain and returns its deepest cause.
 */
package com.evdazo.util;

public class DebugUtil {

	public static Throwable getRootCause( Throwable exception ){
		while (exception.getCause() != null) {
			exception = exception.getCause();
		}
		return exception;
	}
	
}
