// Stand-in for CameraX's androidx.camera.core.Preview: the use case that shows the camera picture on a surface.
package androidx.camera.core;

public final class Preview extends UseCase {
	private SurfaceProvider surfaceProvider;

	private Preview() {
	}

	public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
		this.surfaceProvider = surfaceProvider;
	}

	/** Where the preview draws (a PreviewView makes one). */
	public interface SurfaceProvider {
	}

	public static final class Builder {
		public Preview build() {
			return new Preview();
		}
	}
}
