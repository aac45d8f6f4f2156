package com.evdazo.android.mcllauncher;

/**
 * Raised when the external storage is not available but it is needed by the app,
 * once the user accepts to continue withouth external storage, the same exception
 * can be thrown by indication in the reason of the exception a description of what has
 * been skipped or cancelled due to the lack of the external storage.
 */
public class SdCardNotAvailableException extends Exception {

	/**
	 * Kept constant so serialized instances stay compatible; this class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public SdCardNotAvailableException(){
		super();
	}
	
	public SdCardNotAvailableException(String reason, Throwable ex){
		super(reason, ex);
	}
	
	public SdCardNotAvailableException(String reason){
		super(reason);
	}
	
	public SdCardNotAvailableException(Throwable ex){
		super(ex);
	}
}
