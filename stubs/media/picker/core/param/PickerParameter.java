// Stand-in for the media picker library's PickerParameter (the library is not served).
package media.picker.core.param;

import android.content.Context;
import android.content.Intent;

import media.picker.core.PickerActivity;

/**
 * What the picker screen offers: pictures and videos unless pictureOnly is called, one item unless
 * setMaxCount raises it. The request code comes back on the PickerResult.
 */
public class PickerParameter {
    int type = PickerActivity.TYPE_IMAGE_AND_VIDEO;
    int maxCount = 1;
    int minCount = 1;
    boolean enforceMinCount;
    int requestCode;

    public void pictureOnly() {
        type = PickerActivity.TYPE_IMAGE;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Only takes effect with setEnforceMinCount(true); otherwise one item is enough.
     */
    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setEnforceMinCount(boolean enforceMinCount) {
        this.enforceMinCount = enforceMinCount;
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
        return PickerActivity.createIntent(context, type, maxCount, enforceMinCount ? minCount : 1, requestCode);
    }
}
