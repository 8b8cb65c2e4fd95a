// Stand-in for the media picker library's PickMediaContract (the library is not served).
package media.picker.core.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import media.picker.core.PickerActivity;
import media.picker.core.request.MediaRequest;
import media.picker.core.result.MediaResult;

/**
 * Opens the picker screen for a MediaRequest and turns its answer into a MediaResult.
 */
public class PickMediaContract extends ActivityResultContract<MediaRequest, MediaResult> {
    /**
     * Code of the last request, for an answer that carries none (the screen was closed by the
     * system).
     */
    private int requestCode;

    @Override
    public Intent createIntent(Context context, MediaRequest input) {
        requestCode = input.getRequestCode();
        return input.toIntent(context);
    }

    @Override
    public MediaResult parseResult(int resultCode, Intent intent) {
        return new MediaResult(PickerActivity.pathsOf(resultCode, intent), PickerActivity.requestCodeOf(intent, requestCode));
    }
}
