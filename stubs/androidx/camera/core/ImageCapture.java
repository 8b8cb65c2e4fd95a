// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executor;

/**
 * The capture use case of the stand-in device. A capture delivers the image file named by the
 * system property camera.frame, turned by camera.rotation degrees (default 0); without camera.frame
 * it delivers a plain gradient frame of the target size. A named file that cannot be read ends in
 * onError.
 */
public final class ImageCapture extends UseCase {

    private final int captureMode;
    private final Size frameSize;
    private int flashMode;

    private ImageCapture(int captureMode, int flashMode, Size frameSize) {
        this.captureMode = captureMode;
        this.flashMode = flashMode;
        this.frameSize = frameSize;
    }

    // flash mode 1: on, 2: off
    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Both callbacks run on executor.
     */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        String framePath = System.getProperty("camera.frame");
        int rotationDegrees = Integer.getInteger("camera.rotation", 0);
        executor.execute(() -> {
            byte[] jpeg;
            try {
                jpeg = framePath != null ? Files.readAllBytes(new File(framePath).toPath()) : plainFrame();
            } catch (IOException e) {
                callback.onError(new ImageCaptureException("Cannot read the frame " + framePath, e));
                return;
            }
            callback.onCaptureSuccess(new ImageProxy(jpeg, rotationDegrees));
        });
    }

    /**
     * A diagonal gradient as JPEG, at quality 100 when maximizing quality (capture mode 0), else 95.
     */
    private byte[] plainFrame() {
        Bitmap bitmap = Bitmap.createBitmap(frameSize.getWidth(), frameSize.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, bitmap.getWidth(), bitmap.getHeight(),
                0xFF1E3C72, 0xFFF6D365, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawPaint(paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, captureMode == 0 ? 100 : 95, out);
        return out.toByteArray();
    }

    /**
     * Both callbacks do nothing unless overridden.
     */
    public abstract static class OnImageCapturedCallback {

        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {

        private int captureMode = 1;
        private int flashMode = 2;
        private Size targetResolution;
        private int targetAspectRatio;

        /**
         * The stand-in's frames come turned by camera.rotation, so the target rotation changes
         * nothing.
         */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        // capture mode 0: maximize quality, 1: minimize latency
        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        // aspect ratio 0: 4:3, 1: 16:9
        public Builder setTargetAspectRatio(int aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        /**
         * The frame size is the target resolution if set, else an upright 1200x1600 (4:3) or
         * 900x1600 (16:9).
         */
        public ImageCapture build() {
            Size frameSize = targetResolution != null ? targetResolution
                    : new Size(targetAspectRatio == 1 ? 900 : 1200, 1600);
            return new ImageCapture(captureMode, flashMode, frameSize);
        }
    }
}
