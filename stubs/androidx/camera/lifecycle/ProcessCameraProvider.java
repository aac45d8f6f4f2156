// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider: the process-wide provider that binds use
// cases to a camera for a lifecycle. The cameras it has are those the device declares (PackageManager features
// android.hardware.camera / .camera.front / .camera.any). deliverFrame hands a frame to the bound cameras, so that a
// test or a run can give the analyzers an image to decode.
package androidx.camera.lifecycle;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
	private static ProcessCameraProvider instance;

	private Context context;
	private final List<Camera> cameras = new ArrayList<>();

	private ProcessCameraProvider() {
	}

	public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
		if (instance == null) {
			instance = new ProcessCameraProvider();
		}
		instance.context = context.getApplicationContext();
		return Futures.immediateFuture(instance);
	}

	public boolean hasCamera(CameraSelector cameraSelector) throws CameraInfoUnavailableException {
		Integer lensFacing = cameraSelector.getLensFacing();
		String feature = lensFacing == null ? PackageManager.FEATURE_CAMERA_ANY
				: lensFacing == CameraSelector.LENS_FACING_FRONT ? PackageManager.FEATURE_CAMERA_FRONT
				: PackageManager.FEATURE_CAMERA;
		return context.getPackageManager().hasSystemFeature(feature);
	}

	public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
		checkMainThread();
		boolean found;
		try {
			found = hasCamera(cameraSelector);
		} catch (CameraInfoUnavailableException e) {
			found = false;
		}
		if (!found) {
			throw new IllegalArgumentException("No available camera can be found");
		}
		Camera camera = new Camera(lifecycleOwner, cameraSelector, useCases);
		synchronized (cameras) {
			cameras.add(camera);
		}
		return camera;
	}

	public void unbindAll() {
		checkMainThread();
		synchronized (cameras) {
			cameras.clear();
		}
	}

	/** Hands a frame (luminance bytes, width x height) to every bound camera; whether an analyzer took it. */
	public boolean deliverFrame(byte[] luminance, int width, int height) {
		List<Camera> bound;
		synchronized (cameras) {
			bound = new ArrayList<>(cameras);
		}
		boolean taken = false;
		for (Camera camera : bound) {
			taken |= camera.deliverFrame(luminance, width, height);
		}
		return taken;
	}

	private static void checkMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Not in application's main thread");
		}
	}
}
