// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * The bound stand-in device: its control and its info.
 */
public final class Camera {

    private final CameraControl cameraControl = new CameraControl();
    private final CameraInfo cameraInfo = new CameraInfo();

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
