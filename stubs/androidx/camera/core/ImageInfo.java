// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * How far the captured image must be turned clockwise to stand upright.
 */
public final class ImageInfo {

    private final int rotationDegrees;

    ImageInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
