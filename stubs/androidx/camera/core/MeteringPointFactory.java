// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * Turns a point in view pixels into a metering point.
 */
public final class MeteringPointFactory {

    public MeteringPoint createPoint(float x, float y, float size) {
        return new MeteringPoint();
    }
}
