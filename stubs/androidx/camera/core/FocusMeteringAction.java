// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

/**
 * Focus and metering at one point (mode 1 auto focus, 2 auto exposure, added together), cancelled
 * after the given time.
 */
public final class FocusMeteringAction {

    private final MeteringPoint point;
    private final int meteringMode;
    private final long autoCancelMillis;

    private FocusMeteringAction(MeteringPoint point, int meteringMode, long autoCancelMillis) {
        this.point = point;
        this.meteringMode = meteringMode;
        this.autoCancelMillis = autoCancelMillis;
    }

    public static final class Builder {

        private final MeteringPoint point;
        private final int meteringMode;
        private long autoCancelMillis = 5000;

        public Builder(MeteringPoint point, int meteringMode) {
            this.point = point;
            this.meteringMode = meteringMode;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            autoCancelMillis = timeUnit.toMillis(duration);
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point, meteringMode, autoCancelMillis);
        }
    }
}
