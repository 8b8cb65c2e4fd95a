package com.lannemex.lsiw.ad;

import com.lannemex.lsiw.App;
import com.lannemex.lsiw.util.SpHelper;

/**
 * The personalised-recommendation switch, kept in SharedPreferences. On until the user turns it
 * off.
 */
public class RecommendSettings {
    private static final String PREFS_NAME = "recommend_settings";
    private static final String KEY_ENABLED = "enabled";

    public static boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        prefs().putBoolean(KEY_ENABLED, enabled);
    }

    private static SpHelper prefs() {
        return new SpHelper(App.getInstance(), PREFS_NAME);
    }
}
