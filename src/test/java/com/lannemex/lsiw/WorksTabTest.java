/*
 * Exercises the works tab through MainActivity over real files. Each test writes small
 * single-colour pictures with chosen modification times into the album folder, opens the third tab
 * with a touch pair, then clicks buttons and thumbnails. It reads back the info text, toasts,
 * started intents, dialogs and the "favorites" string set in the "colormo_works" preferences. As
 * the tests show, only names starting with ColorMo_ are listed, newest modification time first,
 * with at most twenty thumbnails, and favourites are stored by file path. @Before empties the
 * album first, so each test sees only the files it writes.
 */
package com.lannemex.lsiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannemex.lsiw.activty.ColorMoEditActivity;
import com.lannemex.lsiw.fragment.ColorMoWorksFragment;
import com.quexin.pickmedialib.activity.PreviewImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * The works tab, run as a user runs it: MainActivity, a tap on the 作品 tab, then taps on its
 * buttons and thumbnails, over pictures written into the album folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorksTabTest {
    private File album;
    private FragmentActivity activity;
    private View page;

    @Before
    public void clearAlbum() {
        album = new File(App.getInstance().getAlbumPath());
        // As on a device, the shared storage root (FileProvider's external-path) holds Pictures;
        // Robolectric otherwise gives it a folder of its own.
        ShadowEnvironment.setExternalStorageDirectory(album.getParentFile().getParentFile().toPath());
        File[] files = album.listFiles();
        // listFiles returns null when the folder does not exist yet. Only files directly inside
        // are deleted; sub-folders are not emptied.
        if (files != null) for (File file : files) file.delete();
    }

    /** A colour of its own for the work modified at seconds. */
    private static int colorOf(long seconds) {
        // Red rises 80 per second modulo 256 and blue falls to match. Second 0 gives
        // rgb(0,128,255), 1 gives rgb(80,128,175), 2 gives rgb(160,128,95). The colours repeat
        // every 16 seconds (16 × 80 = 1280, and 1280 mod 256 = 0), so tests that compare colours
        // use seconds 0 to 3.
        return Color.rgb((int) (seconds * 80 % 256), 128, 255 - (int) (seconds * 80 % 256));
    }

    /** Writes a small picture of colorOf(seconds) into the album, modified at seconds (newer ones are listed first). */
    private File work(String name, long seconds) throws Exception {
        File file = new File(album, name);
        // The picture is always PNG data, even when the name ends in .jpg.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colorOf(seconds));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Setting the time after the stream is closed keeps the write from overwriting it. Times
        // are in milliseconds from a fixed base, so second 2 sorts 2000 ms after second 0.
        file.setLastModified(1_000_000_000_000L + seconds * 1000);
        return file;
    }

    /** Starts MainActivity and taps the third tab (作品), as a finger does. */
    private void openWorksTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        View tab = tabs.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        // page stays null if no ColorMoWorksFragment is attached, and the isShown check then
        // throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ColorMoWorksFragment) page = fragment.getView();
        }
        // isShown is true only if the view and all its ancestors are visible, so the pager must
        // really be showing this page.
        assertTrue(page.isShown());
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        // Draining the looper lets the click's posted work, such as reloading thumbnails, finish
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The colour at the middle of what the view shows, once Glide has loaded it. */
    private static int shownColor(ImageView view) throws Exception {
        // Polls up to 100 times, 20 ms apart (about two seconds), draining the looper each round
        // so an image delivered on the main thread can arrive. If none arrives, it draws whatever
        // the view holds.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Every picture is one colour, so the middle pixel can be compared with colorOf directly.
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private ViewGroup thumbnails() {
        return page.findViewById(R.id.thumbnailContainer);
    }

    private Set<String> storedFavorites() {
        // Mode 0 is Context.MODE_PRIVATE; a missing set reads as empty.
        return RuntimeEnvironment.getApplication().getSharedPreferences("colormo_works", 0)
                .getStringSet("favorites", Collections.emptySet());
    }

    /** Presses the button of the dialog the last tap opened. */
    private void answerDialog(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; the cast fails if the
        // latest dialog is not an AndroidX AlertDialog.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsOnlyColorMoWorksNewestFirstAtMostTwenty() throws Exception {
        work("photo.jpg", 100);
        // photo.jpg is newer than all of them (second 100) but is not counted. The 22 ColorMo
        // files give a count of 22 with ColorMo_21, the newest, as current, while only 20
        // thumbnails are built.
        for (int i = 0; i < 22; i++) work("ColorMo_" + i + ".jpg", i);
        openWorksTab();
        assertEquals("共22张作品   当前：ColorMo_21.jpg", text(R.id.infoText));
        assertEquals(20, thumbnails().getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.previewImage).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void withoutWorksShowsEmptyStateAndEveryActionTip() throws Exception {
        // A folder holding only non-ColorMo files counts as having no works.
        work("photo.jpg", 1);
        openWorksTab();
        assertEquals("暂无 ColorMo 作品", text(R.id.infoText));
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyText).getVisibility());
        assertEquals("还没有作品，去拍一张吧", text(R.id.emptyText));
        assertEquals(0, thumbnails().getChildCount());
        int[] buttons = {R.id.editButton, R.id.shareButton, R.id.viewButton, R.id.deleteButton, R.id.favoriteButton};
        String[] tips = {"暂无可编辑作品", "暂无可分享作品", "暂无可查看作品", "暂无可删除作品", "暂无可收藏作品"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
        }
        // None of the five buttons may start an activity when there are no works.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thumbnailShowsItsWorkOrTellsItIsGone() throws Exception {
        File older = work("ColorMo_a.jpg", 1);
        File gone = work("ColorMo_b.jpg", 0);
        work("ColorMo_c.jpg", 2);
        openWorksTab();
        // ColorMo_b is written at second 0, so it is the oldest and lands in the third thumbnail.
        long[] newestFirst = {2, 1, 0};
        for (int i = 0; i < newestFirst.length; i++) {
            assertEquals(colorOf(newestFirst[i]), shownColor((ImageView) thumbnails().getChildAt(i)));
        }
        assertEquals(colorOf(2), shownColor(page.findViewById(R.id.previewImage)));
        // Tapping the second thumbnail makes ColorMo_a (second 1) the current work in both the
        // text and the preview.
        thumbnails().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("共3张作品   当前：ColorMo_a.jpg", text(R.id.infoText));
        assertEquals(colorOf(1), shownColor(page.findViewById(R.id.previewImage)));
        click(R.id.editButton);
        assertEquals(Arrays.asList(older.getPath()),
                shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("paths"));
        // The file is removed behind the fragment's back. Tapping its thumbnail must only raise a
        // toast and keep ColorMo_a as current.
        assertTrue(gone.delete());
        thumbnails().getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("作品文件不存在，请刷新后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("共3张作品   当前：ColorMo_a.jpg", text(R.id.infoText));
    }

    @Test
    public void favoriteIsKeptAcrossRestartAndFiltersTheFavoritesView() throws Exception {
        File first = work("ColorMo_1.jpg", 2);
        work("ColorMo_2.jpg", 1);
        openWorksTab();
        click(R.id.showFavoritesButton);
        assertEquals("暂无收藏作品", text(R.id.infoText));
        assertEquals(0, thumbnails().getChildCount());
        click(R.id.showAllButton);
        // The favourite button acts on the current work, which on opening is the newest, ColorMo_1
        // at second 2.
        click(R.id.favoriteButton);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(first.getPath()), storedFavorites());

        // A fresh MainActivity reads the stored set, so the button for the current work already
        // reads as un-favourite.
        openWorksTab();
        assertEquals("取消收藏", text(R.id.favoriteButton));
        click(R.id.showFavoritesButton);
        assertEquals("共1张作品   当前：ColorMo_1.jpg", text(R.id.infoText));
        assertEquals(1, thumbnails().getChildCount());
        // Un-favouriting inside the favourites view empties that view at once.
        click(R.id.favoriteButton);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(storedFavorites().isEmpty());
        assertEquals("暂无收藏作品", text(R.id.infoText));
        click(R.id.showAllButton);
        assertEquals("共2张作品   当前：ColorMo_1.jpg", text(R.id.infoText));
    }

    @Test
    public void deleteAsksFirstAndDropsTheFavorite() throws Exception {
        File first = work("ColorMo_1.png", 2);
        work("ColorMo_2.png", 1);
        openWorksTab();
        click(R.id.favoriteButton);
        click(R.id.deleteButton);
        // Cancelling must leave the file in place. Confirming then deletes it, drops its path from
        // the stored favourites, and moves current to the one work left.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        click(R.id.deleteButton);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(storedFavorites().isEmpty());
        assertEquals("共1张作品   当前：ColorMo_2.png", text(R.id.infoText));
        assertEquals(1, thumbnails().getChildCount());
    }

    @Test
    public void batchSelectsFavoritesAndDeletes() throws Exception {
        File a = work("ColorMo_a.jpg", 3);
        File b = work("ColorMo_b.jpg", 2);
        File c = work("ColorMo_c.jpg", 1);
        openWorksTab();
        click(R.id.batchModeButton);
        assertEquals("完成", text(R.id.batchModeButton));
        assertEquals(View.VISIBLE, page.findViewById(R.id.batchActionBar).getVisibility());
        click(R.id.batchDeleteButton);
        assertEquals("请先选择作品", ShadowToast.getTextOfLatestToast());
        click(R.id.batchFavoriteButton);
        assertEquals("请先选择作品", ShadowToast.getTextOfLatestToast());
        click(R.id.selectAllButton);
        assertEquals("取消", text(R.id.selectAllButton));
        assertTrue(text(R.id.infoText).endsWith("已选3张"));
        click(R.id.selectAllButton);
        assertEquals("全选", text(R.id.selectAllButton));
        assertTrue(text(R.id.infoText).endsWith("已选0张"));
        // Thumbnail 0 is ColorMo_a (second 3) and thumbnail 2 is ColorMo_c (second 1). In batch
        // mode a tap toggles selection and makes the tapped work current, so c ends as current.
        thumbnails().getChildAt(0).performClick();
        thumbnails().getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(text(R.id.infoText).endsWith("当前：ColorMo_c.jpg    已选2张"));
        click(R.id.batchFavoriteButton);
        // Set.of compares without regard to order; ColorMo_b, never selected, must not be stored.
        assertEquals(Set.of(a.getPath(), c.getPath()), storedFavorites());
        click(R.id.batchDeleteButton);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists() && c.exists());
        click(R.id.batchDeleteButton);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("已删除2张", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        assertTrue(storedFavorites().isEmpty());
        // After the batch delete the selection count drops to 0, and ColorMo_b is the only work
        // left.
        assertEquals("共1张作品   当前：ColorMo_b.jpg    已选0张", text(R.id.infoText));
        click(R.id.batchModeButton);
        assertEquals("进入批量选择", text(R.id.batchModeButton));
        assertEquals(View.GONE, page.findViewById(R.id.batchActionBar).getVisibility());
    }

    @Test
    public void editShareAndViewOpenTheirScreens() throws Exception {
        File shown = work("ColorMo_1.png", 1);
        openWorksTab();
        ShadowActivity started = shadowOf(activity);
        click(R.id.editButton);
        // One ShadowActivity is reused; each getNextStartedActivity pops the next recorded intent
        // in the order the clicks made them.
        Intent edit = started.getNextStartedActivity();
        assertEquals(ColorMoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("mode"));
        assertEquals(Arrays.asList(shown.getPath()), edit.getStringArrayListExtra("paths"));

        click(R.id.shareButton);
        Intent chooser = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND in a chooser. Its type follows the .png file and its stream
        // is a content URI under the app's FileProvider authority.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lannemex.lsiw.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/ColorMo_1.png"));

        click(R.id.viewButton);
        Intent view = started.getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(shown.getPath(), view.getStringExtra(PreviewImageActivity.EXTRA_PATH));
    }

    @Test
    public void refreshReloadsWhenStorageIsGrantedAndTipsWhenDenied() throws Exception {
        work("ColorMo_1.jpg", 1);
        openWorksTab();
        // This work is written after the tab loaded, so it appears only after a reload.
        work("ColorMo_2.jpg", 2);
        shadowOf(activity).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.refreshButton);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // The result is delivered by hand with PERMISSION_DENIED, as a user's refusal would be.
        // The list must stay at the one work loaded before.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals("请开启存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals("共1张作品   当前：ColorMo_1.jpg", text(R.id.infoText));

        // Once the permission is granted, a refresh click reloads straight away with no result
        // callback, picking up the newer ColorMo_2.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.refreshButton);
        assertEquals("共2张作品   当前：ColorMo_2.jpg", text(R.id.infoText));
        assertEquals(2, thumbnails().getChildCount());
    }
}
