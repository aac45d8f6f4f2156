// Stand-in for CameraX's androidx.camera.core.CameraInfoUnavailableException: a camera's information could not be read.
package androidx.camera.core;

public class CameraInfoUnavailableException extends Exception {
	public CameraInfoUnavailableException(String message) {
		super(message);
	}
}
