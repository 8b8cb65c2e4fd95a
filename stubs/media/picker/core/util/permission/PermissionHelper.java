// Stand-in for the media picker library's PermissionHelper (the library is not served).
package media.picker.core.util.permission;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Asks the system for runtime permissions and reports the outcome once through a Callback.
 */
public class PermissionHelper {
    private static final AtomicInteger nextKey = new AtomicInteger();

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    public static void request(Fragment fragment, String reason, Callback callback, String... permissions) {
        request(fragment.requireActivity(), reason, callback, permissions);
    }

    public static void requestFromFragment(Fragment fragment, String reason, Callback callback, String... permissions) {
        request(fragment.requireActivity(), reason, callback, permissions);
    }

    /**
     * Calls onGranted at once when every permission is held already. Otherwise shows reason and
     * asks through the activity's result registry under a key of its own, which works at any point
     * of the activity's life: onGranted when all are granted, else onDenied.
     */
    public static void request(ComponentActivity activity, String reason, Callback callback, String... permissions) {
        boolean held = true;
        for (String permission : permissions) {
            held &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (held) {
            callback.onGranted();
            return;
        }
        Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(activity.getActivityResultRegistry().register("PermissionHelper#" + nextKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher.get().unregister();
                    boolean granted = !result.isEmpty() && !result.containsValue(false);
                    if (granted) {
                        callback.onGranted();
                    } else {
                        callback.onDenied();
                    }
                }));
        launcher.get().launch(permissions);
    }
}
