package com.lannemex.lsiw.ad;

/**
 * Ad and analytics settings. Ads are off: the ad network is a service that is not part of the app.
 */
public class AdConfig {
    /**
     * When true no ad is loaded or shown, and queued actions run at once.
     */
    public static boolean adDisabled = true;
    /**
     * 2 loads an interstitial along with the banner.
     */
    public static int adMode = 0;
    /**
     * Placeholder app key handed to the analytics pre-init.
     */
    public static String umengKey = "colormo_app_key";
    /**
     * Record number shown on the settings page; empty shows none.
     */
    public static String recordNumber = "";
}
