// Stand-in for CameraX's androidx.camera.core.UseCase (CameraX is not served here): what a camera can be bound to
// (Preview, ImageAnalysis).
package androidx.camera.core;

public abstract class UseCase {
}
