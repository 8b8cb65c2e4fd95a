// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * Selects a camera by the direction its lens faces (0 front, 1 back); the stand-in device serves
 * either.
 */
public final class CameraSelector {

    public static final class Builder {

        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
