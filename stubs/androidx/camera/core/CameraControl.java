// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

import androidx.camera.core.impl.CompletedFuture;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The stand-in device has no torch or zoom to drive; focus always succeeds. Every future is done
 * at once.
 */
public final class CameraControl {

    CameraControl() {
    }

    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        return new CompletedFuture<>(new FocusMeteringResult(true));
    }

    public ListenableFuture<Void> enableTorch(boolean torch) {
        return new CompletedFuture<>(null);
    }

    public ListenableFuture<Void> setZoomRatio(float ratio) {
        return new CompletedFuture<>(null);
    }
}
