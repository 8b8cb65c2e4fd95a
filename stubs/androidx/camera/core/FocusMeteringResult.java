// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

/**
 * Whether a focus request brought the camera into focus.
 */
public final class FocusMeteringResult {

    private final boolean focusSuccessful;

    FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
