/*
 * Sets up process-wide state when the application starts: multidex is installed while the base
 * context is attached, then onCreate publishes the singleton and initialises LitePal, QMUI
 * swipe-back, the SDKs and the Umeng pre-init, in that order. getAlbumPath gives other code a
 * per-app folder under the public Pictures directory.
 */
package com.lannemex.lsiw;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.lannemex.lsiw.ad.AdConfig;
import com.lannemex.lsiw.sdk.SdkInitializer;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

import java.io.File;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Builds the public Pictures path plus the app name, e.g. ".../Pictures/<app_name>". The
     * directory is created here when missing.
     */
    public String getAlbumPath() {
        String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String appPhotosPath = picturesPath + "/" + getText(R.string.app_name);
        // mkdirs returns false when the folder already exists or cannot be made; the result is
        // only printed, so the path is returned either way.
        System.out.println(new File(appPhotosPath).mkdirs());
        return appPhotosPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        QMUISwipeBackActivityManager.init(this);
        SdkInitializer.init(this);
        UMConfigure.preInit(this, AdConfig.umengKey, getString(R.string.channel));
    }

}
