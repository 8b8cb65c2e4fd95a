// Stand-in for the media picker library's PreviewItem (the library is not served).
package media.picker.core.model;

/**
 * The picture handed to PreviewImageActivity.
 */
public class PreviewItem {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
