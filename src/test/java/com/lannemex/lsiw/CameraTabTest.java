/*
 * Robolectric tests of MainActivity's first pager page, covering its camera entries and its album
 * import. Each test builds its own activity through start() and reads what the entries start from
 * the activity shadow's queue of started intents. Permissions are granted in one test and left
 * ungranted in another, so the same clicks reach either the camera screen or the permission
 * request and its denial toast. The import test checks the picker request and that only an OK
 * result carrying paths leads on to ColorMoEditActivity.
 */
package com.lannemex.lsiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.lannemex.lsiw.activty.ColorMoCameraActivity;
import com.lannemex.lsiw.activty.ColorMoEditActivity;
import com.lannemex.lsiw.view.ColorMoShapeEntryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import media.picker.core.PickerActivity;

/**
 * The 首页 tab: 打开相机 and the shape entries open the camera screen behind the camera and storage
 * permissions; 从相册导入 picks one picture for the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabTest {
    /**
     * The first test grants both of these together, while the denied test grants none, so there
     * each click must ask for them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * ENTRIES and SHAPES are parallel: openCamera pairs with null, meaning its camera intent must
     * carry no shape extra, and each shape entry pairs with the shape name its intent must carry.
     */
    private static final int[] ENTRIES = {R.id.openCamera, R.id.shapeCircle, R.id.shapeSquare, R.id.shapeTriangle};
    private static final String[] SHAPES = {null, "圆形", "正方形", "三角形"};

    /**
     * setup() takes the activity through create, start, resume and visible, so the shape views
     * have sizes the drawing checks can use; the page-0 assertion makes sure the entries found are
     * on the first tab.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        return main;
    }

    @Test
    public void grantedEntriesOpenCameraWithTheirShape() {
        // Granted before the activity exists, so each click finds the permissions already held and
        // goes straight to the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = start();
        // Each entry draws its own shape, from the XML attribute: filled in the middle, clear outside,
        // and only the square fills the top-left corner of the shape's square.
        String[] drawn = {"circle", "square", "triangle"};
        // Starts at 1 because ENTRIES[0] is the plain camera button, which holds no shape view;
        // drawn[i - 1] lines up with ENTRIES[i].
        for (int i = 1; i < ENTRIES.length; i++) {
            // Each shape entry is a container whose first child is the shape view.
            ColorMoShapeEntryView shape = (ColorMoShapeEntryView) ((ViewGroup) main.findViewById(ENTRIES[i])).getChildAt(0);
            assertEquals(drawn[i - 1], shape.getShapeType());
            // Draws the view into an offscreen bitmap of its own size; NATIVE graphics mode is
            // what makes the drawn pixels readable.
            Bitmap picture = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
            shape.draw(new Canvas(picture));
            // A probe point 2 px past 9 dp in from the top-left corner; for example, at density
            // 2.0 this is (int) 18.0 + 2 = 20, so the probe is pixel (20, 20).
            int corner = (int) (shape.getResources().getDisplayMetrics().density * 9f) + 2;
            assertEquals(255, Color.alpha(picture.getPixel(shape.getWidth() / 2, shape.getHeight() / 2)));
            assertEquals(0, Color.alpha(picture.getPixel(1, 1)));
            assertEquals("square".equals(drawn[i - 1]), Color.alpha(picture.getPixel(corner, corner)) == 255);
        }
        for (int i = 0; i < ENTRIES.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click.
            main.findViewById(ENTRIES[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The message names the entry that failed; it is null for the plain camera button.
            assertNotNull(SHAPES[i], intent);
            assertEquals(ColorMoCameraActivity.class.getName(), intent.getComponent().getClassName());
            // The plain button's intent must lack the extra entirely, not carry it with a null
            // value.
            assertEquals(SHAPES[i] == null, !intent.hasExtra("extra_initial_shape"));
            assertEquals(SHAPES[i], intent.getStringExtra("extra_initial_shape"));
        }
    }

    @Test
    public void deniedEntriesShowTipAndOpenNothing() {
        // No permissions are granted here, so every click has to go through the request.
        MainActivity main = start();
        for (int i = 0; i < ENTRIES.length; i++) {
            main.findViewById(ENTRIES[i]).performClick();
            // A click must request the permissions instead of starting the camera screen.
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertNotNull(request);
            // The only start is the system's permission request.
            int[] denied = new int[request.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            // Answers with the request's own code and a denial for each requested permission, so
            // the activity can match the reply to its request.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
            // Runs the posted work so the toast exists before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals("请开启相机权限", ShadowToast.getTextOfLatestToast());
            // The system's permission request is the only start.
            for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                // Drains the queue: any intent left in it must be the permission request itself.
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
            }
        }
    }

    @Test
    public void importPicksOnePictureForTheEditor() {
        MainActivity main = start();
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.importAlbum).performClick();
        // The picker is opened for images only, with at most one item and request code 11.
        Intent request = shadow.getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(PickerActivity.TYPE_IMAGE, request.getIntExtra(PickerActivity.EXTRA_TYPE, -1));
        assertEquals(1, request.getIntExtra(PickerActivity.EXTRA_MAX_COUNT, 0));
        assertEquals(11, request.getIntExtra(PickerActivity.EXTRA_REQUEST_CODE, 0));

        // The cancelled result echoes code 11 and must start nothing.
        shadow.receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra(PickerActivity.EXTRA_REQUEST_CODE, 11));
        assertNull(shadow.getNextStartedActivity());

        // Clicks again because the first request has already been taken from the queue.
        main.findViewById(R.id.importAlbum).performClick();
        request = shadow.getNextStartedActivity();
        // An ArrayList copy is needed because putStringArrayListExtra takes an ArrayList.
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList("/sdcard/a.jpg"));
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PickerActivity.EXTRA_PATHS, paths).putExtra(PickerActivity.EXTRA_REQUEST_CODE, 11));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ColorMoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("edit", editor.getStringExtra("mode"));
        // The picked paths must reach the editor unchanged, and 125 then checks that nothing else
        // was started.
        assertEquals(paths, editor.getStringArrayListExtra("paths"));
        assertNull(shadow.getNextStartedActivity());
    }
}
