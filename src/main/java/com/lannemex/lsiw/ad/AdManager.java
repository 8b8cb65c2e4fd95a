package com.lannemex.lsiw.ad;

import android.app.Activity;

/**
 * Plain stand-in for the ad network, which is a service outside the app: ads are off
 * (AdConfig.adDisabled), so it loads and shows nothing.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Would keep the activity an ad is shown over; the stand-in shows none.
     */
    public void setActivity(Activity activity) {
    }

    /**
     * Would load an interstitial ad; the stand-in loads none.
     */
    public void loadInterstitial(boolean show) {
    }
}
