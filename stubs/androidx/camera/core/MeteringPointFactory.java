// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * Turns a point in view pixels into a metering point relative to the view's size.
 */
public final class MeteringPointFactory {

    private final float width;
    private final float height;

    public MeteringPointFactory(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public MeteringPoint createPoint(float x, float y, float size) {
        return new MeteringPoint(x / width, y / height, size);
    }
}
