/*
 * Resolves the launcher intent from the package manager and builds whatever activity it names
 * under the Application from the manifest. It then draws the activity's decor view into an
 * ARGB_8888 bitmap and writes it as target/start.png. The qualifiers fix the screen size and
 * density the window is laid out at, and native graphics mode makes draw produce real pixels. The
 * test passes only if the centre pixel is not 0.
 */
package com.lannemex.lsiw;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the Application from the manifest, then the launcher activity; prints the
 * started activity's class and saves its window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void startsLauncherActivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Application: " + app.getClass().getName() + ", started: " + activity.getClass().getName());
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // FileOutputStream does not create folders, so the target directory must already exist or
        // this throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved: target/start.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        // A pixel of 0 is fully transparent black in ARGB, which is what an undrawn bitmap holds.
        assertNotEquals(0, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }
}
