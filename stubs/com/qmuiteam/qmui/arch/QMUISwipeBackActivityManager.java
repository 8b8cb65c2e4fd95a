// Stand-in for QMUI arch's QMUISwipeBackActivityManager (the arch module is not served).
package com.qmuiteam.qmui.arch;

import android.app.Application;

public class QMUISwipeBackActivityManager {

    /**
     * Swipe-back is not offered by this stand-in, so there is nothing to set up.
     */
    public static void init(Application application) {
    }
}
