package com.lannemex.lsiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannemex.lsiw.activty.ColorMoCameraActivity;
import com.lannemex.lsiw.activty.ColorMoEditActivity;
import com.lannemex.lsiw.view.CameraMaskView;
import com.quexin.pickmedialib.activity.PreviewImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The camera screen: every setting shows and is kept; the shutter saves the stand-in camera's frame
 * rotated, mirrored, cropped, tinted and masked; the saved panel opens the editor and the preview;
 * the error tips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {
    private static final int GREEN = Color.GREEN;
    private static final int RED = Color.RED;
    private static final int BLUE = Color.BLUE;
    private ActivityController<ColorMoCameraActivity> controller;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void clearProperties() {
        System.clearProperty("camera.frame");
        System.clearProperty("camera.rotation");
    }

    /** Opens the screen (closing the one before) and lets it bind the camera. */
    private ColorMoCameraActivity open(String shape) {
        if (controller != null) controller.pause().stop().destroy();
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(ColorMoCameraActivity.class,
                ColorMoCameraActivity.Companion.createIntent(app, shape == null ? "" : shape)).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static TextView text(ColorMoCameraActivity a, int id) {
        return a.findViewById(id);
    }

    private static void click(ColorMoCameraActivity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean chipOn(TextView chip) {
        return chip.getCurrentTextColor() == Color.WHITE;
    }

    /** Alpha the mask draws at (x, y) when laid out at 300x600. */
    private static int maskAlpha(ColorMoCameraActivity a, int x, int y) {
        CameraMaskView mask = a.findViewById(R.id.camera_mask);
        mask.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        mask.layout(0, 0, 300, 600);
        Bitmap bitmap = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(x, y));
    }

    /** 400x300: the top-left quarter green, the bottom-left red, the right half blue. */
    private static void useFrame(int rotation) throws Exception {
        Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(BLUE);
        canvas.clipRect(0, 0, 200, 300);
        canvas.drawColor(RED);
        canvas.clipRect(0, 0, 200, 150);
        canvas.drawColor(GREEN);
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.frame", file.getAbsolutePath());
        System.setProperty("camera.rotation", String.valueOf(rotation));
    }

    /** Waits for the shutter to be enabled again, then returns the newest picture of the album. */
    private static File awaitShot(ColorMoCameraActivity a) throws Exception {
        TextView shutter = text(a, R.id.btn_shutter);
        for (int i = 0; i < 2000 && !shutter.isEnabled(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shutter.isEnabled());
        File newest = null;
        File[] files = new File(App.getInstance().getAlbumPath()).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        return newest;
    }

    private static File shoot(ColorMoCameraActivity a) throws Exception {
        text(a, R.id.btn_shutter).performClick();
        return awaitShot(a);
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 24; shift += 8) {
            int diff = Math.abs(((expected >>> shift) & 0xFF) - ((actual >>> shift) & 0xFF));
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), diff <= 10);
        }
    }

    /** The colour drawColor(overlay) gives over an opaque colour. */
    private static int tint(int color, int overlay) {
        float a = Color.alpha(overlay) / 255f;
        return Color.rgb(Math.round(Color.red(color) * (1 - a) + Color.red(overlay) * a),
                Math.round(Color.green(color) * (1 - a) + Color.green(overlay) * a),
                Math.round(Color.blue(color) * (1 - a) + Color.blue(overlay) * a));
    }

    @Test
    public void eachSettingShowsAndIsKept() {
        ColorMoCameraActivity a = open(null);
        TextView info = text(a, R.id.tv_camera_info);
        assertEquals("原相机 比例 3:4  滤镜 原图  变焦 1.0x  高清", info.getText().toString());
        assertEquals("闪光关", text(a, R.id.btn_flash).getText().toString());

        click(a, R.id.btn_settings);
        assertEquals(View.VISIBLE, a.findViewById(R.id.settings_panel).getVisibility());
        assertEquals("收起", text(a, R.id.btn_settings).getText().toString());
        click(a, R.id.btn_settings_collapse);
        assertEquals(View.GONE, a.findViewById(R.id.settings_panel).getVisibility());
        assertEquals("设置", text(a, R.id.btn_settings).getText().toString());

        assertEquals(0x66, maskAlpha(a, 150, 60));
        LinearLayout filters = a.findViewById(R.id.filter_container);
        filters.getChildAt(2).performClick();
        click(a, R.id.btn_ratio_9_16);
        click(a, R.id.btn_timer_5);
        click(a, R.id.btn_grid);
        SeekBar seek = a.findViewById(R.id.seek_zoom);
        seek.setProgress(3);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 3, true);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        click(a, R.id.btn_flash);
        click(a, R.id.btn_flash);
        click(a, R.id.btn_flip);
        click(a, R.id.btn_level);
        click(a, R.id.btn_mirror);
        click(a, R.id.btn_quality);

        for (int round = 0; round < 2; round++) {
            info = text(a, R.id.tv_camera_info);
            assertEquals("原相机 比例 9:16  滤镜 冷调  变焦 1.3x  标准", info.getText().toString());
            assertTrue(chipOn((TextView) ((LinearLayout) a.findViewById(R.id.filter_container)).getChildAt(2)));
            assertFalse(chipOn((TextView) ((LinearLayout) a.findViewById(R.id.filter_container)).getChildAt(0)));
            assertEquals(0x664A90E2, ((ColorDrawable) a.findViewById(R.id.filter_overlay).getBackground()).getColor());
            assertTrue(chipOn(text(a, R.id.btn_ratio_9_16)));
            assertFalse(chipOn(text(a, R.id.btn_ratio_3_4)));
            assertTrue(chipOn(text(a, R.id.btn_timer_5)));
            assertFalse(chipOn(text(a, R.id.btn_timer_0)));
            assertEquals("1.3x", text(a, R.id.tv_zoom).getText().toString());
            assertEquals(3, ((SeekBar) a.findViewById(R.id.seek_zoom)).getProgress());
            assertEquals("拍前闪", text(a, R.id.btn_flash).getText().toString());
            assertEquals("前置", text(a, R.id.btn_flip).getText().toString());
            assertEquals("水平开", text(a, R.id.btn_level).getText().toString());
            assertEquals(View.VISIBLE, a.findViewById(R.id.level_line).getVisibility());
            assertEquals("镜像开", text(a, R.id.btn_mirror).getText().toString());
            assertEquals(-1f, a.findViewById(R.id.camera_preview_view).getScaleX(), 0f);
            assertEquals("标准", text(a, R.id.btn_quality).getText().toString());
            assertEquals("构图开", text(a, R.id.btn_grid).getText().toString());
            // 9:16 frame: (150, 60) now lies inside it; the grid's third line runs at x = 100.
            assertEquals(0, maskAlpha(a, 150, 60));
            assertTrue(maskAlpha(a, 100, 300) > 0);
            a = open(null);
        }

        click(a, R.id.btn_shape_circle);
        for (int round = 0; round < 2; round++) {
            assertEquals("风格相机 圆形  滤镜 冷调  变焦 1.3x  标准", text(a, R.id.tv_camera_info).getText().toString());
            assertTrue(chipOn(text(a, R.id.btn_shape_circle)));
            assertEquals(View.GONE, a.findViewById(R.id.ratio_panel).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.btn_grid).getVisibility());
            // Circle in a centred 300x300 square: the square's corner is covered, the centre open.
            assertEquals(0xFF, maskAlpha(a, 10, 160));
            assertEquals(0, maskAlpha(a, 150, 300));
            a = open(null);
        }
    }

    @Test
    public void levelLineTurnsGreenOnlyWhenLevel() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ColorMoCameraActivity a = open(null);
        click(a, R.id.btn_level);
        View line = a.findViewById(R.id.level_line);
        // Held still at each angle in turn, ending with one full turn back to upright.
        int[][] steps = {{10, 0}, {0, 1}, {3, 0}, {60, -1}, {120, -1}, {180, -1}, {-120, -1}, {-60, -1}, {0, 1}};
        for (int[] step : steps) {
            double rad = Math.toRadians(step[0]);
            for (int i = 0; i < 40; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[]{(float) (9.8 * Math.sin(rad)), (float) (9.8 * Math.cos(rad)), 0f}).build());
            }
            if (step[1] < 0) continue;
            int colour = ((ColorDrawable) line.getBackground()).getColor();
            assertEquals("at " + step[0], step[1] == 1 ? Color.parseColor("#38F27B") : Color.parseColor("#00E5FF"), colour);
        }
    }

    @Test
    public void shutterSavesRotatedMirroredCroppedTintedFrame() throws Exception {
        useFrame(90);
        ColorMoCameraActivity a = open(null);
        click(a, R.id.btn_ratio_1_1);
        click(a, R.id.btn_mirror);
        ((LinearLayout) a.findViewById(R.id.filter_container)).getChildAt(2).performClick();
        File file = shoot(a);

        assertTrue(file.getName(), file.getName().matches("ColorMo_\\d+\\.jpg"));
        assertEquals("已保存：" + file.getName(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.saved_panel).getVisibility());
        // Turned 90° to 300x400 (red top-left, green top-right, blue below), mirrored, cut to the
        // centred 300x300 square and tinted.
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertColor(tint(GREEN, 0x664A90E2), saved.getPixel(60, 60));
        assertColor(tint(RED, 0x664A90E2), saved.getPixel(240, 60));
        assertColor(tint(BLUE, 0x664A90E2), saved.getPixel(150, 240));

        click(a, R.id.btn_saved_view);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), preview.getStringExtra(PreviewImageActivity.EXTRA_PATH));
        click(a, R.id.btn_saved_edit);
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(ColorMoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("edit", editor.getStringExtra("mode"));
        assertEquals(new ArrayList<>(Collections.singletonList(file.getAbsolutePath())), editor.getStringArrayListExtra("paths"));
        assertEquals(View.GONE, a.findViewById(R.id.saved_panel).getVisibility());
    }

    @Test
    public void shapesSaveCentredSquareMaskedAsPng() throws Exception {
        useFrame(0);
        // The square is x 50..349 of the frame: green above red on the left, blue on the right.
        ColorMoCameraActivity a = open("圆形");
        Bitmap circle = BitmapFactory.decodeFile(shoot(a).getPath());
        click(a, R.id.btn_shape_triangle);
        File triangleFile = shoot(a);
        click(a, R.id.btn_shape_square);
        File squareFile = shoot(a);

        assertEquals(300, circle.getWidth());
        assertEquals(300, circle.getHeight());
        assertEquals(0, Color.alpha(circle.getPixel(5, 5)));
        assertEquals(0, Color.alpha(circle.getPixel(294, 294)));
        assertColor(GREEN, circle.getPixel(75, 100));
        assertColor(RED, circle.getPixel(75, 200));
        assertColor(BLUE, circle.getPixel(225, 150));

        assertTrue(triangleFile.getName().endsWith(".png"));
        Bitmap triangle = BitmapFactory.decodeFile(triangleFile.getPath());
        assertEquals(300, triangle.getWidth());
        assertEquals(0, Color.alpha(triangle.getPixel(10, 10)));
        assertEquals(0, Color.alpha(triangle.getPixel(290, 10)));
        assertColor(RED, triangle.getPixel(75, 250));
        assertColor(BLUE, triangle.getPixel(250, 290));

        assertTrue(squareFile.getName().endsWith(".jpg"));
        Bitmap square = BitmapFactory.decodeFile(squareFile.getPath());
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        assertColor(GREEN, square.getPixel(10, 10));
        assertColor(BLUE, square.getPixel(290, 290));
    }

    @Test
    public void timerCountsDownBeforeTheShot() throws Exception {
        ColorMoCameraActivity a = open(null);
        click(a, R.id.btn_timer_3);
        TextView countdown = text(a, R.id.tv_countdown);
        text(a, R.id.btn_shutter).performClick();
        for (String shown : new String[]{"3", "2", "1"}) {
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, countdown.getVisibility());
            assertEquals(shown, countdown.getText().toString());
            assertFalse(text(a, R.id.btn_shutter).isEnabled());
            assertEquals(0, new File(App.getInstance().getAlbumPath()).list().length);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The plain 1200x1600 frame of the stand-in camera, already 3:4.
        Bitmap saved = BitmapFactory.decodeFile(awaitShot(a).getPath());
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(1200, saved.getWidth());
        assertEquals(1600, saved.getHeight());
    }

    @Test
    public void ratioChangeKeepsTheFullFrame() throws Exception {
        // Opened at 9:16 the camera streams 16:9; switching to 3:4 must give the full 4:3 frame.
        click(open(null), R.id.btn_ratio_9_16);
        ColorMoCameraActivity a = open(null);
        click(a, R.id.btn_ratio_3_4);
        Bitmap saved = BitmapFactory.decodeFile(shoot(a).getPath());
        assertEquals(1200, saved.getWidth());
        assertEquals(1600, saved.getHeight());
    }

    @Test
    public void captureAndSaveErrorsShowTips() throws Exception {
        System.setProperty("camera.frame", new File("no-such-frame.jpg").getAbsolutePath());
        ColorMoCameraActivity a = open(null);
        assertNull(shoot(a));
        assertEquals("拍摄失败，请重试", ShadowToast.getTextOfLatestToast());

        System.clearProperty("camera.frame");
        File album = new File(App.getInstance().getAlbumPath());
        assertTrue(album.delete() && album.createNewFile());
        try {
            shoot(a);
            assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, a.findViewById(R.id.saved_panel).getVisibility());
        } finally {
            album.delete();
        }
    }
}
