package com.lannemex.lsiw.sdk;

import android.app.Application;

/**
 * Start-up of the third-party SDKs.
 */
public class SdkInitializer {
    // The ad and analytics SDKs are services outside the app: not started here, and no caller needs more.
    public static void init(Application application) {
    }
}
