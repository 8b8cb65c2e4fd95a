// Stand-in for the media picker library's PickerContract (the library is not served).
package media.picker.core.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import media.picker.core.PickerActivity;
import media.picker.core.param.PickerParameter;
import media.picker.core.result.PickerResult;

/**
 * Opens the picker screen for a PickerParameter and turns its answer into a PickerResult.
 */
public class PickerContract extends ActivityResultContract<PickerParameter, PickerResult> {
    /**
     * Code of the last request, for an answer that carries none (the screen was closed by the
     * system).
     */
    private int requestCode;

    @Override
    public Intent createIntent(Context context, PickerParameter input) {
        requestCode = input.getRequestCode();
        return input.toIntent(context);
    }

    @Override
    public PickerResult parseResult(int resultCode, Intent intent) {
        return new PickerResult(PickerActivity.pathsOf(resultCode, intent), PickerActivity.requestCodeOf(intent, requestCode));
    }
}
