// Stand-in for CameraX's androidx.camera.view.PreviewView: the view a Preview use case shows the camera picture in.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
	public PreviewView(Context context) {
		super(context);
	}

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A surface provider drawing into this view. */
	public Preview.SurfaceProvider createSurfaceProvider() {
		return new Preview.SurfaceProvider() {
		};
	}
}
