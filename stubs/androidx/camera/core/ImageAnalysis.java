// Stand-in for CameraX's androidx.camera.core.ImageAnalysis: the use case that hands camera frames to an Analyzer on
// its executor. As with STRATEGY_KEEP_ONLY_LATEST, while the analyzer holds a frame it has not closed, newer frames
// replace one another and only the latest is handed on once that frame is closed.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
	public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

	private Executor executor;
	private Analyzer analyzer;
	private ImageProxy open;
	private ImageProxy pending;

	private ImageAnalysis() {
	}

	public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
		this.executor = executor;
		this.analyzer = analyzer;
	}

	/** A frame of the camera this use case is bound to; false if no analyzer is set. */
	boolean offer(ImageProxy frame) {
		synchronized (this) {
			if (analyzer == null) {
				return false;
			}
			if (open != null) {
				pending = frame;
				return true;
			}
			open = frame;
		}
		dispatch(frame);
		return true;
	}

	/** The analyzer closed a frame: the next one (if any) goes on. */
	void closed(ImageProxy frame) {
		ImageProxy next;
		synchronized (this) {
			if (open != frame) {
				return;
			}
			open = pending;
			pending = null;
			next = open;
		}
		if (next != null) {
			dispatch(next);
		}
	}

	private void dispatch(final ImageProxy frame) {
		final Analyzer target;
		final Executor on;
		synchronized (this) {
			target = analyzer;
			on = executor;
		}
		on.execute(() -> target.analyze(frame));
	}

	public interface Analyzer {
		void analyze(ImageProxy image);
	}

	public static final class Builder {
		public Builder setBackpressureStrategy(int strategy) {
			return this;
		}

		public ImageAnalysis build() {
			return new ImageAnalysis();
		}
	}
}
