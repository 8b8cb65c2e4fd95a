// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * A capture that delivered no image.
 */
public final class ImageCaptureException extends Exception {

    ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
