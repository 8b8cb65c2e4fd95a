// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * A point of the preview to focus at; the stand-in device focuses at once wherever it is.
 */
public final class MeteringPoint {

    MeteringPoint() {
    }
}
