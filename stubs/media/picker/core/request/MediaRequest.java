// Stand-in for the media picker library's MediaRequest (the library is not served).
package media.picker.core.request;

import android.content.Context;
import android.content.Intent;

import media.picker.core.PickerActivity;

/**
 * Which kind of media the picker screen offers (pictures unless selectVideo or selectAudio is
 * called), how many may be chosen, and the request code that comes back on the MediaResult.
 */
public class MediaRequest {
    private int type = PickerActivity.TYPE_IMAGE;
    private int maxCount = 1;
    private int requestCode;

    public void selectImage() {
        type = PickerActivity.TYPE_IMAGE;
    }

    public void selectVideo() {
        type = PickerActivity.TYPE_VIDEO;
    }

    public void selectAudio() {
        type = PickerActivity.TYPE_AUDIO;
    }

    /**
     * The stand-in's picker screen has one way of picking, so the mode changes nothing.
     */
    public void setMode(int mode) {
    }

    /**
     * The stand-in's picker screen has one layout per media type, so the option changes nothing.
     */
    public void setOption(int option) {
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Builds the intent that opens the picker screen for this request.
     */
    public Intent toIntent(Context context) {
        return PickerActivity.createIntent(context, type, maxCount, 1, requestCode);
    }
}
