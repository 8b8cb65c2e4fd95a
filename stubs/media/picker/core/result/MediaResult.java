// Stand-in for the media picker library's MediaResult (the library is not served).
package media.picker.core.result;

import java.util.ArrayList;

/**
 * Outcome of a MediaRequest: the chosen paths and the code of the request that opened the picker.
 */
public class MediaResult {
    private final ArrayList<String> paths;
    private final int requestCode;

    public MediaResult(ArrayList<String> paths, int requestCode) {
        this.paths = paths;
        this.requestCode = requestCode;
    }

    /**
     * False when the screen was cancelled or nothing was chosen.
     */
    public boolean isSuccess() {
        return !paths.isEmpty();
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * The number of items chosen, as text.
     */
    public String getData() {
        return String.valueOf(paths.size());
    }
}
