// Stand-in for CameraX's androidx.camera.core.ImageCapture: only its Builder is used (by HdrImageCaptureExtender).
package androidx.camera.core;

public final class ImageCapture extends UseCase {
	private ImageCapture() {
	}

	public static final class Builder {
	}
}
