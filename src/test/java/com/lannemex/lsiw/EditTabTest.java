/*
 * Robolectric test of MainActivity's second tab, reached by a real tap on the tab segment rather
 * than by setting the pager directly. For each of the eleven tools it checks that the picker is
 * requested with the image type and the counts for that tool. It then checks that a cancelled
 * result starts nothing and that an OK result opens ColorMoEditActivity with the tool's mode and
 * the picked paths. The ids and modes arrays are parallel, and the request code is read back from
 * each picker request and echoed in the result, so results are matched by that code.
 */
package com.lannemex.lsiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lannemex.lsiw.activty.ColorMoEditActivity;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import media.picker.core.PickerActivity;

/**
 * The 修图 tab: each tool opens the picker (collage 2 to 16 pictures, the others one); a pick opens
 * the editor in that tool's mode with the picked paths, a cancel opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTabTest {
    @Test
    public void eachToolPicksThenOpensEditorInItsMode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        // The tab views sit in the segment's content layout, in tab order.
        ViewGroup content = (ViewGroup) tabs.getChildAt(0);
        View tab = content.getChildAt(1);
        // A DOWN and an UP at (10, 10), 50 ms apart, make a tap that goes through the segment's
        // own touch handling instead of a performClick call.
        long now = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the tab switch that the tap posted run before the pager is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // ids[i] and modes[i] describe the same tool; the mode string is both the expected editor
        // extra and the failure message.
        int[] ids = {R.id.toolEdit, R.id.toolCollage, R.id.toolCutout, R.id.toolFilter, R.id.toolAdjust, R.id.toolText,
                R.id.toolSticker, R.id.toolEffect, R.id.toolDoodle, R.id.toolMosaic, R.id.toolBorder};
        String[] modes = {"edit", "collage", "cutout", "filter", "adjust", "text", "sticker", "effect", "doodle", "mosaic", "border"};
        ShadowActivity shadow = shadowOf(main);
        for (int i = 0; i < ids.length; i++) {
            View tool = main.findViewById(ids[i]);
            assertEquals(View.VISIBLE, tool.getVisibility());
            tool.performClick();
            // The picker must be started for a result; the next line also pops the same intent
            // from the plain queue, keeping both queues in step for the later null check.
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            assertNotNull(modes[i], pick);
            Intent request = pick.intent;
            assertEquals(request, shadow.getNextStartedActivity());
            assertEquals(PickerActivity.class.getName(), request.getComponent().getClassName());
            assertEquals(PickerActivity.TYPE_IMAGE, request.getIntExtra(PickerActivity.EXTRA_TYPE, -1));
            boolean collage = "collage".equals(modes[i]);
            // Collage asks for 2 to 16 pictures; every other tool asks for exactly 1.
            assertEquals(modes[i], collage ? 16 : 1, request.getIntExtra(PickerActivity.EXTRA_MAX_COUNT, 0));
            assertEquals(modes[i], collage ? 2 : 1, request.getIntExtra(PickerActivity.EXTRA_MIN_COUNT, 0));
            // The code is taken from the request rather than fixed, so each tool may use its own
            // and the result must echo it.
            int code = request.getIntExtra(PickerActivity.EXTRA_REQUEST_CODE, 0);

            // Cancelled: nothing opens.
            shadow.receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra(PickerActivity.EXTRA_REQUEST_CODE, code));
            assertNull(modes[i], shadow.getNextStartedActivity());

            // Picked: the editor opens with the mode and the paths.
            tool.performClick();
            // A new click is needed for the OK case, and both queues are popped again so that 207
            // sees only the editor intent.
            request = shadow.getNextStartedActivityForResult().intent;
            shadow.getNextStartedActivity();
            // Collage gets two paths so the result meets its minimum of two; the other tools get
            // one.
            ArrayList<String> paths = new ArrayList<>(collage ? Arrays.asList("/a.jpg", "/b.jpg") : Arrays.asList("/a.jpg"));
            shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra(PickerActivity.EXTRA_PATHS, paths).putExtra(PickerActivity.EXTRA_REQUEST_CODE, code));
            Intent editor = shadow.getNextStartedActivity();
            assertNotNull(modes[i], editor);
            assertEquals(ColorMoEditActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(modes[i], editor.getStringExtra("mode"));
            assertEquals(paths, editor.getStringArrayListExtra("paths"));
        }
    }
}
