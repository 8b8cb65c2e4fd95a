// Stand-in for QMUI arch's QMUISwipeBackActivityManager (the arch module is not served).
package com.qmuiteam.qmui.arch;

import android.app.Application;

public class QMUISwipeBackActivityManager {
    private static Application application;

    /**
     * Records the application; swipe-back is not offered by this stand-in.
     */
    public static void init(Application application) {
        QMUISwipeBackActivityManager.application = application;
    }
}
