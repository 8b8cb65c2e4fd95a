// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

/**
 * Focus and metering at one point (mode 1 auto focus, 2 auto exposure, added together), cancelled
 * after the given time.
 */
public final class FocusMeteringAction {

    /**
     * The stand-in device focuses at once, so the point, mode and time change nothing.
     */
    public static final class Builder {

        public Builder(MeteringPoint point, int meteringMode) {
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}
