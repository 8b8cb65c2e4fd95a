// Stand-in for the media picker library's MediaItem (the library is not served).
package media.picker.core.model;

/**
 * One media file found by MediaUtils.loadFolderImages.
 */
public class MediaItem {
    private final String path;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
