// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

import androidx.camera.core.impl.CompletedFuture;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Records the torch and zoom it is given; focus always succeeds. Every future is done at once.
 */
public final class CameraControl {

    private boolean torchOn;
    private float zoomRatio = 1f;

    CameraControl() {
    }

    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        return new CompletedFuture<>(new FocusMeteringResult(true));
    }

    public ListenableFuture<Void> enableTorch(boolean torch) {
        torchOn = torch;
        return new CompletedFuture<>(null);
    }

    public ListenableFuture<Void> setZoomRatio(float ratio) {
        zoomRatio = ratio;
        return new CompletedFuture<>(null);
    }
}
