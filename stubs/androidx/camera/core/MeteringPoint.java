// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * A point of the preview in 0..1 of its width and height, with its size in the same unit.
 */
public final class MeteringPoint {

    private final float x;
    private final float y;
    private final float size;

    MeteringPoint(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
