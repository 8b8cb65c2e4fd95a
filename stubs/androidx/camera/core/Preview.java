// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * The preview use case. The stand-in device sends no preview frames to its surface provider.
 */
public final class Preview extends UseCase {

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    /**
     * Where the preview would be shown, such as a PreviewView.
     */
    public interface SurfaceProvider {
    }

    /**
     * With no preview frames, the ratio and rotation change nothing.
     */
    public static final class Builder {

        // aspect ratio 0: 4:3, 1: 16:9
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
