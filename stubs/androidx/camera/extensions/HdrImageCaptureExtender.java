// Stand-in for CameraX's androidx.camera.extensions.HdrImageCaptureExtender: the vendor (OEM) HDR extension of
// image capture. The stand-in camera comes with no vendor extension library, so HDR is never available on it.
package androidx.camera.extensions;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;

public final class HdrImageCaptureExtender {
	private final ImageCapture.Builder builder;

	private HdrImageCaptureExtender(ImageCapture.Builder builder) {
		this.builder = builder;
	}

	public static HdrImageCaptureExtender create(ImageCapture.Builder builder) {
		return new HdrImageCaptureExtender(builder);
	}

	/** Whether the camera chosen by the selector has the vendor HDR extension: no vendor library here. */
	public boolean isExtensionAvailable(CameraSelector cameraSelector) {
		return false;
	}

	public void enableExtension(CameraSelector cameraSelector) {
		if (!isExtensionAvailable(cameraSelector)) {
			throw new IllegalArgumentException("HDR extension not available for this camera");
		}
	}
}
