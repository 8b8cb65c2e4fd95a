package com.lannemex.lsiw.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannemex.lsiw.App;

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
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
