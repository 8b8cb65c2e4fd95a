// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * Selects a camera by the direction its lens faces (0 front, 1 back).
 */
public final class CameraSelector {

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static final class Builder {

        private int lensFacing = 1;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
