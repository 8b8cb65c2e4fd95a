/*
 * Opens the 我的 tab of a freshly built MainActivity and taps its rows. Each row is checked by the
 * start intent Robolectric records, then the target activity is built from that same intent to
 * check its title, content and topbar button. The main field always holds the MainActivity from
 * the latest openSettings call, and tapRow and the shadow lookups read it. AdConfig.recordNumber
 * is static and one test sets it, so the @After hook puts it back to empty. The recommendation
 * toggle is checked across two openSettings calls, so its state must outlive the activity.
 */
package com.lannemex.lsiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannemex.lsiw.activty.AboutActivity;
import com.lannemex.lsiw.activty.FeedbackActivity;
import com.lannemex.lsiw.activty.PrivacyActivity;
import com.lannemex.lsiw.ad.AdConfig;
import com.lannemex.lsiw.ad.RecommendSettings;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The 我的 tab of MainActivity and the pages its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;

    @After
    public void resetRecordNumber() {
        // Static state survives between tests; without this reset the value set in
        // recordNumberAndEmptyBanner would appear on later tests' pages.
        AdConfig.recordNumber = "";
    }

    /** MainActivity on its 我的 tab; returns that page's view. */
    private View openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.tapTab(main, 3);
        // Position 3 of the pager is the fourth tab's page, found by the pager's fragment tag.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").requireView();
    }

    /** Taps the row and returns the one screen it opened, started. */
    private <T extends Activity> T tapRow(View page, int row, Class<T> type) {
        page.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns. If the tap started nothing it
        // returns null, and the check below then fails with a NullPointerException.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Draining the looper after the tap runs posted work; doubleTapOpensOnePage shows this is
        // what lets the next row tap start a page.
        ShadowLooper.idleMainLooper();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands the new activity the same extras the row put in,
        // such as the "type" read in the privacy test.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String title(Activity activity) {
        return ((QMUITopBarLayout) activity.findViewById(R.id.topbar)).getTitleView().getText().toString();
    }

    private static void assertBackCloses(Activity activity) {
        assertFalse(activity.isFinishing());
        // A click on the topbar's right button must call finish, which isFinishing then reports.
        activity.findViewById(R.id.topbar_right_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyAndAgreementRowsOpenTheirPages() throws Exception {
        View page = openSettings();
        String[] titles = {"隐私政策", "用户协议"};
        int[] rows = {R.id.layoutPrivacy, R.id.policy};
        String[] files = {"privacy_policy.html", "user_agreement.html"};
        // Index 0 pairs the privacy row with privacy_policy.html, and index 1 pairs the agreement
        // row with user_agreement.html. The same index must arrive as the "type" extra.
        for (int type = 0; type < 2; type++) {
            PrivacyActivity privacy = tapRow(page, rows[type], PrivacyActivity.class);
            assertEquals(type, privacy.getIntent().getIntExtra("type", -1));
            assertEquals(titles[type], title(privacy));
            assertEquals("file:///android_asset/" + files[type], shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
            try (InputStream in = privacy.getAssets().open(files[type])) {
                // The "\\A" delimiter makes Scanner return the whole stream as one token, so the
                // check covers the full asset. The file must carry the page title as an h3
                // heading, tying the file to the title.
                assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("<h3>" + titles[type] + "</h3>"));
            }
            assertBackCloses(privacy);
        }
    }

    @Test
    public void aboutShowsVersion() {
        AboutActivity about = tapRow(openSettings(), R.id.layoutAbout, AboutActivity.class);
        assertEquals("关于我们", title(about));
        assertEquals("V1.2", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertBackCloses(about);
    }

    @Test
    public void feedbackSubmitsClearsAndCloses() {
        View page = openSettings();
        // The second round submits empty text and must still report success, clear the field and
        // close.
        for (String text : new String[]{"很好用", ""}) {
            FeedbackActivity feedback = tapRow(page, R.id.feedback, FeedbackActivity.class);
            EditText content = feedback.findViewById(R.id.etContent);
            content.setText(text);
            feedback.findViewById(R.id.btnSubmit).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            assertEquals("", content.getText().toString());
            assertTrue(feedback.isFinishing());
            // Clearing the toast record means a round that shows no toast cannot pass on the
            // previous round's text.
            ShadowToast.reset();
        }
    }

    @Test
    public void recommendationToggleIsKeptAcrossRestart() {
        TextView row = openSettings().findViewById(R.id.qib_user_notice);
        // The app's channel (xiaomi) shows the row; the flag is on until turned off.
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("个性化推荐  ·  已开启", row.getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(RecommendSettings.isEnabled());
        assertEquals("个性化推荐  ·  已关闭", row.getText().toString());
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());

        // A fresh MainActivity must read the off state back. The second click turns the flag on
        // again, leaving it as later tests expect.
        row = openSettings().findViewById(R.id.qib_user_notice);
        assertEquals("个性化推荐  ·  已关闭", row.getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(RecommendSettings.isEnabled());
        assertEquals("个性化推荐  ·  已开启", row.getText().toString());
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordNumberAndEmptyBanner() {
        View page = openSettings();
        // With an empty record number the label stays empty, and the fl container gets no
        // children.
        assertEquals("", ((TextView) page.findViewById(R.id.tvRecordNumber)).getText().toString());
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.fl)).getChildCount());
        AdConfig.recordNumber = "粤ICP备00000000号-1A";
        // The number is read when the page is built, so the page must be reopened before the new
        // value shows.
        page = openSettings();
        assertEquals("粤ICP备00000000号-1A", ((TextView) page.findViewById(R.id.tvRecordNumber)).getText().toString());
    }

    @Test
    public void doubleTapOpensOnePage() {
        View page = openSettings();
        // Both clicks happen before the looper runs, so only one start may be recorded; the second
        // getNextStartedActivity must return null.
        page.findViewById(R.id.layoutAbout).performClick();
        page.findViewById(R.id.layoutAbout).performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Once the main thread has run, a tap opens a page again.
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.feedback).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
