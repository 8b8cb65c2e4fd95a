// Stand-in for CameraX (androidx.camera) with no camera device.
package androidx.camera.core;

import java.nio.ByteBuffer;

/**
 * A captured JPEG image: one plane holding the encoded bytes, and its rotation.
 */
public final class ImageProxy implements AutoCloseable {

    private final PlaneProxy[] planes;
    private final ImageInfo imageInfo;

    ImageProxy(byte[] jpeg, int rotationDegrees) {
        planes = new PlaneProxy[]{new PlaneProxy(ByteBuffer.wrap(jpeg))};
        imageInfo = new ImageInfo(rotationDegrees);
    }

    public PlaneProxy[] getPlanes() {
        return planes;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    @Override
    public void close() {
    }

    public static final class PlaneProxy {

        private final ByteBuffer buffer;

        PlaneProxy(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
