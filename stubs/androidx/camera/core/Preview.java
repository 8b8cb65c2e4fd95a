// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * The preview use case. The stand-in device sends no preview frames to its surface provider.
 */
public final class Preview extends UseCase {

    private final int targetAspectRatio;
    private final int targetRotation;
    private SurfaceProvider surfaceProvider;

    private Preview(int targetAspectRatio, int targetRotation) {
        this.targetAspectRatio = targetAspectRatio;
        this.targetRotation = targetRotation;
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /**
     * Where the preview would be shown, such as a PreviewView.
     */
    public interface SurfaceProvider {
    }

    public static final class Builder {

        private int targetAspectRatio;
        private int targetRotation;

        // aspect ratio 0: 4:3, 1: 16:9
        public Builder setTargetAspectRatio(int aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Preview build() {
            return new Preview(targetAspectRatio, targetRotation);
        }
    }
}
