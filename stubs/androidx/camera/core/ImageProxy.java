// Stand-in for CameraX's androidx.camera.core.ImageProxy: a camera frame handed to an ImageAnalysis.Analyzer.
// Closing it frees the analysis for the next frame.
package androidx.camera.core;

import android.media.Image;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
	@Override
	void close();

	int getFormat();

	int getWidth();

	int getHeight();

	PlaneProxy[] getPlanes();

	ImageInfo getImageInfo();

	/** The android.media.Image behind the frame, or null if there is none. */
	Image getImage();

	interface PlaneProxy {
		ByteBuffer getBuffer();
	}
}
