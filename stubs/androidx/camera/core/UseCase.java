// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * The common type of the use cases a camera is bound with.
 */
public abstract class UseCase {
}
