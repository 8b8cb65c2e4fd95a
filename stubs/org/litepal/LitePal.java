// Stand-in for LitePal's entry point (the library is not served); the app keeps no database.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    /**
     * Keeps the application context; nothing else is set up.
     */
    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
    }
}
