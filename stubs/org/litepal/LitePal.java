// Stand-in for LitePal's entry point (the library is not served); the app keeps no database.
package org.litepal;

import android.content.Context;

public class LitePal {

    /**
     * The app keeps no database, so there is nothing to set up.
     */
    public static void initialize(Context context) {
    }
}
