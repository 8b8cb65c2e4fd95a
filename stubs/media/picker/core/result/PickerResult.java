// Stand-in for the media picker library's PickerResult (the library is not served).
package media.picker.core.result;

import java.util.ArrayList;

/**
 * The paths chosen on the picker screen and the code of the request that opened it.
 */
public class PickerResult {
    private final ArrayList<String> mediaList;
    private final int requestCode;

    public PickerResult(ArrayList<String> mediaList, int requestCode) {
        this.mediaList = mediaList;
        this.requestCode = requestCode;
    }

    /**
     * False when the screen was cancelled or nothing was chosen.
     */
    public boolean isPicked() {
        return !mediaList.isEmpty();
    }

    public ArrayList<String> getMediaList() {
        return mediaList;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
