// Stand-in for CameraX's androidx.camera.core.Camera: a camera bound to a lifecycle with its use cases
// (made by ProcessCameraProvider.bindToLifecycle). Its "sensor" is deliverFrame: a frame handed to it goes, as a
// YUV_420_888 ImageProxy, to each ImageAnalysis bound with it while its lifecycle owner is at least started.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class Camera {
	private final LifecycleOwner owner;
	private final CameraSelector cameraSelector;
	private final List<UseCase> useCases;

	public Camera(LifecycleOwner owner, CameraSelector cameraSelector, UseCase... useCases) {
		this.owner = owner;
		this.cameraSelector = cameraSelector;
		this.useCases = Arrays.asList(useCases);
	}

	/**
	 * Hands the camera a frame: its luminance (Y plane, width x height bytes, row by row).
	 * Returns whether an image analysis took it.
	 */
	public boolean deliverFrame(byte[] luminance, int width, int height) {
		if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
			return false;
		}
		boolean taken = false;
		for (UseCase useCase : useCases) {
			if (useCase instanceof ImageAnalysis) {
				ImageAnalysis analysis = (ImageAnalysis) useCase;
				taken |= analysis.offer(new Frame(analysis, luminance, width, height));
			}
		}
		return taken;
	}

	/** A YUV_420_888 frame: the given Y plane, and neutral (grey) chroma planes. */
	private static final class Frame implements ImageProxy, ImageInfo {
		private final ImageAnalysis analysis;
		private final int width;
		private final int height;
		private final PlaneProxy[] planes;

		Frame(ImageAnalysis analysis, byte[] luminance, int width, int height) {
			this.analysis = analysis;
			this.width = width;
			this.height = height;
			byte[] chroma = new byte[((width + 1) / 2) * ((height + 1) / 2)];
			Arrays.fill(chroma, (byte) 128);
			this.planes = new PlaneProxy[] {plane(luminance.clone()), plane(chroma), plane(chroma.clone())};
		}

		private static PlaneProxy plane(byte[] bytes) {
			final ByteBuffer buffer = ByteBuffer.wrap(bytes);
			return () -> buffer;
		}

		@Override
		public void close() {
			analysis.closed(this);
		}

		@Override
		public int getFormat() {
			return ImageFormat.YUV_420_888;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public PlaneProxy[] getPlanes() {
			return planes;
		}

		@Override
		public ImageInfo getImageInfo() {
			return this;
		}

		@Override
		public int getRotationDegrees() {
			return 0;
		}

		/** A handed frame has no android.media.Image behind it. */
		@Override
		public Image getImage() {
			return null;
		}
	}
}
