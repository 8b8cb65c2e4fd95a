/*
 * Drives MainActivity under Robolectric the way a finger would. tap sends a down/up touch pair and
 * drains the main looper, and tapTab aims it at one tab view inside the tab segment; SettingsTest
 * reuses tapTab. The single test first checks the application object. It then walks the four tabs
 * from last to first, checking after each tap the selected index, the pager item and the fragment
 * the pager holds for that position. It ends with a right-to-left drag that must leave both pager
 * and tab bar on page 0.
 */
package com.lannemex.lsiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lannemex.lsiw.fragment.ColorMoCameraFragment;
import com.lannemex.lsiw.fragment.ColorMoEditFragment;
import com.lannemex.lsiw.fragment.ColorMoWorksFragment;
import com.lannemex.lsiw.fragment.SettingFragment;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the App from the manifest, then MainActivity with its four tabs; a tap on a tab
 * shows its page, a swipe on the pager does not change it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both events share one downTime and the point (10, 10), so the view sees a single press that
     * lifts 50 ms later. idleMainLooper then runs whatever the click posted, such as the page
     * switch, before the caller asserts.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps tab index of MainActivity's tab bar. */
    static void tapTab(MainActivity main, int index) {
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        // Child 0 of the segment is treated as the row holding one view per tab, so index counts
        // tabs from the left.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(index));
    }

    @Test
    public void startsWithFourTabsAndATapShowsItsPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // App.getInstance must hand back the very object Robolectric created from the manifest,
        // not another instance.
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.pager);
        // Setup must add nothing to the banner container.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bannerView)).getChildCount());

        String[] texts = {"首页", "修图", "作品", "我的"};
        Class<?>[] pages = {ColorMoCameraFragment.class, ColorMoEditFragment.class, ColorMoWorksFragment.class, SettingFragment.class};
        assertEquals(4, tabs.getTabCount());
        assertEquals(4, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
        // Counting down from 3 makes every tap a real change of selection, including the last,
        // which returns to the starting tab 0.
        for (int i = 3; i >= 0; i--) {
            QMUITab tab = tabs.getTab(i);
            assertEquals(texts[i], tab.getText().toString());
            assertNotNull(texts[i], tab.getTabIcon());
            assertTrue(texts[i], tab.getTabIcon().hasSelectedIcon());
            assertTrue(texts[i], tab.getTabIcon().getIntrinsicWidth() > 0);

            tapTab(main, i);
            assertEquals(i, tabs.getSelectedIndex());
            assertEquals(i, pager.getCurrentItem());
            // The pager's fragments are found by the tag built from the pager id and position,
            // e.g. position 2 gives "android:switcher:<pager id>:2".
            Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(pages[i], page.getClass());
            assertTrue(page.isResumed());
            // The page's root view must sit directly in the pager, not in some other container.
            assertSame(pager, page.requireView().getParent());
        }

        // A long swipe to the left stays on the first page.
        long now = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Each of the ten moves puts the finger a further twelfth of the width to the left.
            // With a 360-pixel pager, x goes 320, 290, … down to 50, then lifts at 20. A pager
            // that followed swipes would move to page 1, so staying on 0 shows swiping is off.
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 10 - step * pager.getWidth() / 12, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 20, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getSelectedIndex());
    }
}
