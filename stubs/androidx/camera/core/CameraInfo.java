// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * The stand-in device has a flash unit.
 */
public final class CameraInfo {

    CameraInfo() {
    }

    public boolean hasFlashUnit() {
        return true;
    }
}
