/*
 * Lists the saved ColorMo images from the app's album folder as one large preview plus a strip of
 * at most 20 thumbnails, and lets the user favorite, delete, share, edit and open them, one at a
 * time or as a batch selection. Taps don't act at once: dispatchAction stores an action name, plus
 * pendingPath, pendingDeletePath or pendingDeleteList, and calls showAd, and handleAction later
 * switches on that name and then clears the pending fields. The methods share works, favorites
 * (kept in SharedPreferences), selected, currentPath and the favoritesOnly and batchMode flags,
 * which getVisibleWorks and the toolbar read. Every view lookup goes through findCachedView, which
 * needs the fragment's view to exist.
 */
package com.lannemex.lsiw.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.lannemex.lsiw.App;
import com.lannemex.lsiw.R;
import com.lannemex.lsiw.activty.ColorMoEditActivity;
import com.lannemex.lsiw.ad.AdFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.activity.PreviewImageActivity;

import media.picker.core.model.MediaItem;
import media.picker.core.model.PreviewItem;
import media.picker.core.util.MediaUtils;
import media.picker.core.util.permission.PermissionHelper;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ColorMoWorksFragment extends AdFragment {
    /**
     * When true, getVisibleWorks keeps only works that are also in favorites. Only showAllWorks
     * and showFavoritesOnly change it.
     */
    private boolean favoritesOnly;
    /**
     * In batch mode a thumbnail tap toggles its selection instead of showing the work, and the
     * batch action bar is visible.
     */
    private boolean batchMode;
    /**
     * Maps view id to view, filled by findCachedView and emptied in onDestroyView so views from a
     * destroyed layout are not reused.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Action name waiting for handleAction. Empty means no action is pending.
     */
    private String pendingAction = "";
    /**
     * Path shown in the preview, or empty when none is shown. Edit, share, view, favorite and
     * delete all act on it.
     */
    private String currentPath = "";
    /**
     * Thumbnail path stored by onWorkSelected and read by handleAction for "select" and
     * "batch_toggle".
     */
    private String pendingPath = "";
    /**
     * Path of the work that was current when the delete button was tapped, stored once the dialog
     * is confirmed.
     */
    private String pendingDeletePath = "";
    /**
     * Snapshot of selected taken when batch delete is confirmed. handleAction passes a copy of it
     * to batchDelete and empties it afterwards.
     */
    private final ArrayList<String> pendingDeleteList = new ArrayList<>();
    /**
     * Album image paths whose file name starts with "ColorMo", in the order the loader returned
     * them.
     */
    private final ArrayList<String> works = new ArrayList<>();
    /**
     * Favorite paths with no duplicates, in insertion order. It can hold paths that are no longer
     * in works, because getVisibleWorks only shows the overlap.
     */
    private final LinkedHashSet<String> favorites = new LinkedHashSet<>();
    /**
     * Batch selection. Reloads trim it to existing works, and filter changes trim it to the
     * visible works.
     */
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_colormo_works;
    }

    /**
     * Every button except the two delete buttons goes straight through dispatchAction. The delete
     * buttons first show a confirmation dialog, and that dialog dispatches the action.
     */
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).setTitle("\u4f5c\u54c1");
        ((TextView) findCachedView(R.id.refreshButton)).setOnClickListener(view -> dispatchAction("refresh"));
        ((TextView) findCachedView(R.id.showAllButton)).setOnClickListener(view -> dispatchAction("show_all"));
        ((TextView) findCachedView(R.id.showFavoritesButton)).setOnClickListener(view -> dispatchAction("show_favorites"));
        ((TextView) findCachedView(R.id.favoriteButton)).setOnClickListener(view -> dispatchAction("favorite"));
        ((TextView) findCachedView(R.id.deleteButton)).setOnClickListener(view -> confirmDelete());
        ((TextView) findCachedView(R.id.batchModeButton)).setOnClickListener(view -> dispatchAction("batch_mode"));
        ((TextView) findCachedView(R.id.selectAllButton)).setOnClickListener(view -> dispatchAction("select_all"));
        ((TextView) findCachedView(R.id.batchFavoriteButton)).setOnClickListener(view -> dispatchAction("batch_favorite"));
        ((TextView) findCachedView(R.id.batchDeleteButton)).setOnClickListener(view -> confirmBatchDelete());
        ((TextView) findCachedView(R.id.editButton)).setOnClickListener(view -> dispatchAction("edit"));
        ((TextView) findCachedView(R.id.shareButton)).setOnClickListener(view -> dispatchAction("share"));
        ((TextView) findCachedView(R.id.viewButton)).setOnClickListener(view -> dispatchAction("view"));
        // Favorites are loaded before the asynchronous reload, so the first render's colors and
        // filter already see the saved set.
        loadFavorites();
        reloadWorks();
    }

    // Runs the action stored by dispatchAction, then resets the pending state.
    @Override
    protected void handleAction() {
        // An empty or unknown name matches no case, so the call then only resets the pending
        // fields.
        switch (pendingAction) {
            case "refresh":
                requestStoragePermission();
                break;
            case "show_all":
                showAllWorks();
                break;
            case "show_favorites":
                showFavoritesOnly();
                break;
            case "favorite":
                toggleFavorite();
                break;
            case "delete":
                // Uses the path stored when the dialog was confirmed, not whatever currentPath
                // holds now.
                deleteFile(pendingDeletePath);
                break;
            case "batch_mode":
                toggleBatchMode();
                break;
            case "select_all":
                toggleSelectAll();
                break;
            case "batch_favorite":
                favoriteSelected();
                break;
            case "batch_delete":
                batchDelete(CollectionsKt.toList(pendingDeleteList));
                break;
            case "edit":
                editWork();
                break;
            case "share":
                shareWork();
                break;
            case "view":
                previewWork();
                break;
            case "select":
                showWork(pendingPath);
                break;
            case "batch_toggle":
                toggleSelection(pendingPath);
                break;
        }
        // Cleared after every run, so stale paths or lists cannot leak into the next action.
        pendingAction = "";
        pendingPath = "";
        pendingDeletePath = "";
        pendingDeleteList.clear();
    }

    /**
     * Does not run the action. It only records the name for handleAction and shows the ad.
     */
    private void dispatchAction(String action) {
        pendingAction = action;
        showAd();
    }

    /**
     * pendingPath is set before dispatching so handleAction can read it. batchMode is read now, at
     * tap time, to choose between toggling and showing.
     */
    private void onWorkSelected(String path) {
        pendingPath = path;
        dispatchAction(batchMode ? "batch_toggle" : "select");
    }

    private void reloadWorks() {
        String folder = App.getInstance().getAlbumPath();
        // The callback replaces works with the paths whose file name starts with "ColorMo",
        // matched case-sensitively. For example, ColorMo_1.jpg, IMG_2.jpg and colormo_3.png leave
        // only ColorMo_1.jpg.
        MediaUtils.loadFolderImages(requireContext(), folder, list -> {
            works.clear();
            // collectionSizeOrDefault only sizes the new list: it uses the list's size, or 10 if
            // the input is not a Collection.
            ArrayList<String> paths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (MediaItem item : list) {
                paths.add(item.getPath());
            }
            for (String path : paths) {
                String fileName = new File(path).getName();
                if (StringsKt.startsWith(fileName, "ColorMo", false)) {
                    works.add(path);
                }
            }
            // Drops selections whose files are gone, such as files deleted just before this
            // reload.
            selected.retainAll(CollectionsKt.toSet(works));
            // With no works at all, the preview is hidden, currentPath is emptied and the strip is
            // cleared instead of showing the list.
            if (works.isEmpty()) {
                currentPath = "";
                ((ImageView) findCachedView(R.id.previewImage)).setVisibility(View.GONE);
                ((TextView) findCachedView(R.id.emptyText)).setVisibility(View.VISIBLE);
                ((TextView) findCachedView(R.id.infoText)).setText("\u6682\u65e0 ColorMo \u4f5c\u54c1");
                ((LinearLayout) findCachedView(R.id.thumbnailContainer)).removeAllViews();
                updateFavoriteUi();
                updateToolbarState();
                // The loader callback is a Kotlin function type, so it must return Unit.
                return Unit.INSTANCE;
            }
            showWorkList();
            return Unit.INSTANCE;
        });
    }

    /**
     * Shows the first visible work, then rebuilds the strip. The empty branch differs from
     * reloadWorks only in that its header text depends on favoritesOnly.
     */
    private void showWorkList() {
        List<String> visible = getVisibleWorks();
        if (visible.isEmpty()) {
            currentPath = "";
            ((ImageView) findCachedView(R.id.previewImage)).setVisibility(View.GONE);
            ((TextView) findCachedView(R.id.emptyText)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(R.id.infoText)).setText(favoritesOnly ? "\u6682\u65e0\u6536\u85cf\u4f5c\u54c1" : "\u6682\u65e0\u4f5c\u54c1");
            ((LinearLayout) findCachedView(R.id.thumbnailContainer)).removeAllViews();
            updateFavoriteUi();
            updateToolbarState();
            return;
        }
        // If this file no longer exists, showWork shows an error tip and leaves currentPath as it
        // was.
        showWork(CollectionsKt.first(visible));
        // rebuildThumbnails ends by recoloring, so the new strip reflects the currentPath that
        // showWork just set.
        rebuildThumbnails();
    }

    private void rebuildThumbnails() {
        ((LinearLayout) findCachedView(R.id.thumbnailContainer)).removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.dp_78);
        int margin = getResources().getDimensionPixelSize(R.dimen.dp_8);
        // Only the first 20 visible works get thumbnails. Select all still covers every visible
        // work.
        for (String path : CollectionsKt.take(getVisibleWorks(), 20)) {
            ImageView image = new ImageView(requireContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(margin);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The background color shows through this 3-pixel padding as a border that marks
            // state, set by getThumbnailColor.
            image.setPadding(3, 3, 3, 3);
            image.setBackgroundColor(getThumbnailColor(path));
            // Each lambda captures its own path, so a tap on child i reports the i-th visible
            // work.
            image.setOnClickListener(view -> onWorkSelected(path));
            ((LinearLayout) findCachedView(R.id.thumbnailContainer)).addView(image);
            // Glide loads the image asynchronously into the view just added.
            Glide.with(this).load(path).into(image);
        }
        updateThumbnailColors();
    }

    /**
     * Matches children to works by index, since rebuildThumbnails added child i from
     * getVisibleWorks()[i]. If the visible list is now shorter, getOrNull gives null for the extra
     * children and they get the fallback color. For example, with 3 children and 2 visible works,
     * child 2 falls back.
     */
    private void updateThumbnailColors() {
        int count = ((LinearLayout) findCachedView(R.id.thumbnailContainer)).getChildCount();
        for (int index = 0; index < count; index++) {
            View child = ((LinearLayout) findCachedView(R.id.thumbnailContainer)).getChildAt(index);
            // In favorites mode each call builds a new filtered list.
            String path = CollectionsKt.getOrNull(getVisibleWorks(), index);
            child.setBackgroundColor(path == null ? Color.parseColor("#2A1838") : getThumbnailColor(path));
        }
    }

    private void toggleBatchMode() {
        batchMode = !batchMode;
        // Leaving batch mode drops the whole selection, so the highlights vanish on recolor.
        if (!batchMode) {
            selected.clear();
        }
        updateToolbarState();
        updateThumbnailColors();
    }

    /**
     * Turns batch mode on if it is off. If every visible work is already selected it deselects
     * them all, otherwise it selects them all. For example, visible [a,b,c] with {a} selected
     * becomes {a,b,c}, and a second call gives {}. Selections outside the visible list are left
     * alone.
     */
    private void toggleSelectAll() {
        if (!batchMode) {
            batchMode = true;
        }
        List<String> visible = getVisibleWorks();
        if (visible.isEmpty()) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u6682\u65e0\u53ef\u9009\u62e9\u4f5c\u54c1");
            return;
        }
        if (selected.containsAll(visible)) {
            selected.removeAll(CollectionsKt.toSet(visible));
        } else {
            selected.addAll(visible);
        }
        updateToolbarState();
        updateThumbnailColors();
    }

    /**
     * Does nothing for an empty path. Toggles the selection and shows the file if it still exists.
     * The header count refreshes through updateFavoriteUi, then updateToolbarState, then
     * updateHeaderText.
     */
    private void toggleSelection(String path) {
        if (path.length() == 0) {
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else {
            selected.add(path);
        }
        if (new File(path).exists()) {
            currentPath = path;
            ((ImageView) findCachedView(R.id.previewImage)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(R.id.emptyText)).setVisibility(View.GONE);
            Glide.with(this).load(path).into((ImageView) findCachedView(R.id.previewImage));
        }
        updateFavoriteUi();
        updateThumbnailColors();
    }

    private void favoriteSelected() {
        if (selected.isEmpty()) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u8bf7\u5148\u9009\u62e9\u4f5c\u54c1");
            return;
        }
        // Works that are already favorites stay unchanged because favorites is a set. The
        // selection is kept.
        favorites.addAll(selected);
        saveFavorites();
        showSuccessTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u5df2\u6279\u91cf\u6536\u85cf");
        updateFavoriteUi();
        updateThumbnailColors();
    }

    private void confirmBatchDelete() {
        if (selected.isEmpty()) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u8bf7\u5148\u9009\u62e9\u4f5c\u54c1");
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
        dialog.setTitle("\u786e\u8ba4\u6279\u91cf\u5220\u9664");
        // The count in the message is the selection size when the dialog opens.
        dialog.setMessage("\u5c06\u5220\u9664\u5df2\u9009\u62e9\u7684" + selected.size() + "\u5f20\u4f5c\u54c1\uff0c\u5220\u9664\u540e\u65e0\u6cd5\u6062\u590d\u3002");
        dialog.setNegativeButton("\u53d6\u6d88", null);
        dialog.setPositiveButton("\u5220\u9664", (dialogInterface, which) -> {
            pendingDeleteList.clear();
            pendingDeleteList.addAll(selected);
            dispatchAction("batch_delete");
        });
        dialog.show();
    }

    /**
     * Deletes only files that exist, and counts only successful deletions. For example, with 3
     * paths where one file is already gone and one delete fails, the tip reports 1. Favorites are
     * saved once after the loop, and selected is cleared even for the files that failed.
     */
    private void batchDelete(List<String> list) {
        if (list.isEmpty()) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u8bf7\u5148\u9009\u62e9\u4f5c\u54c1");
            return;
        }
        int count = 0;
        for (String path : list) {
            File file = new File(path);
            if (file.exists() && file.delete()) {
                count++;
                favorites.remove(path);
                MediaUtils.refreshGallery(requireContext(), path);
            }
        }
        selected.clear();
        saveFavorites();
        showSuccessTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u5df2\u5220\u9664" + count + "\u5f20");
        reloadWorks();
    }

    private void showAllWorks() {
        favoritesOnly = false;
        // Runs after the flag changes, so the selection is trimmed to the new visible list. In
        // all-works mode that list is works itself.
        selected.retainAll(CollectionsKt.toSet(getVisibleWorks()));
        showWorkList();
    }

    private void showFavoritesOnly() {
        favoritesOnly = true;
        selected.retainAll(CollectionsKt.toSet(getVisibleWorks()));
        showWorkList();
    }

    private void showWork(String path) {
        // On failure currentPath is left unchanged, so later actions still target the previous
        // work.
        if (path.length() == 0 || !new File(path).exists()) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u4f5c\u54c1\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
            return;
        }
        currentPath = path;
        ((ImageView) findCachedView(R.id.previewImage)).setVisibility(View.VISIBLE);
        ((TextView) findCachedView(R.id.emptyText)).setVisibility(View.GONE);
        updateHeaderText(path);
        Glide.with(this).load(path).into((ImageView) findCachedView(R.id.previewImage));
        updateFavoriteUi();
        updateThumbnailColors();
    }

    private void updateHeaderText(String path) {
        // The header shows the visible work count, the current file name and, in batch mode only,
        // the selected count.
        String selectedText = batchMode ? "    \u5df2\u9009" + selected.size() + "\u5f20" : "";
        ((TextView) findCachedView(R.id.infoText)).setText("\u5171" + getVisibleWorks().size() + "\u5f20\u4f5c\u54c1   \u5f53\u524d\uff1a" + new File(path).getName() + selectedText);
    }

    private void editWork() {
        if (currentPath.length() == 0) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u6682\u65e0\u53ef\u7f16\u8f91\u4f5c\u54c1");
            return;
        }
        // Passes mode "edit" and a one-element list holding the current path.
        ColorMoEditActivity.Companion.start(requireContext(), "edit", CollectionsKt.arrayListOf(new String[]{currentPath}));
    }

    private void shareWork() {
        if (currentPath.length() == 0) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u6682\u65e0\u53ef\u5206\u4eab\u4f5c\u54c1");
            return;
        }
        File file = new File(currentPath);
        if (!file.exists()) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u4f5c\u54c1\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
            return;
        }
        // The authority is the package name plus ".fileprovider", which must match the
        // FileProvider authority declared for the app or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent("android.intent.action.SEND");
        // The MIME type comes only from the file extension, through getMimeType.
        intent.setType(getMimeType(file));
        intent.putExtra("android.intent.extra.STREAM", uri);
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "\u5206\u4eab ColorMo \u4f5c\u54c1"));
    }

    private void previewWork() {
        if (currentPath.length() == 0) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u6682\u65e0\u53ef\u67e5\u770b\u4f5c\u54c1");
            return;
        }
        if (!new File(currentPath).exists()) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u4f5c\u54c1\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
            return;
        }
        PreviewImageActivity.Companion companion = PreviewImageActivity.Companion;
        Context context = requireContext();
        PreviewItem previewItem = new PreviewItem();
        previewItem.setPath(currentPath);
        companion.start(context, previewItem);
    }

    /**
     * Reached from the refresh button. On grant the works reload, and on denial only an error tip
     * is shown.
     */
    private void requestStoragePermission() {
        PermissionHelper.request(this, "\u7528\u4e8e\u8bfb\u53d6\u5df2\u4fdd\u5b58\u7684 ColorMo \u4f5c\u54c1", new PermissionHelper.Callback() {
            @Override
            public void onGranted() {
                ColorMoWorksFragment.this.reloadWorks();
            }

            @Override
            public void onDenied() {
                ColorMoWorksFragment.this.showErrorTip((QMUITopBarLayout) ColorMoWorksFragment.this.findCachedView(R.id.topBar), "\u8bf7\u5f00\u542f\u5b58\u50a8\u6743\u9650");
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void confirmDelete() {
        // Kept in a local so the dialog's confirm handler deletes the work that was current when
        // the button was tapped.
        String path = currentPath;
        if (path.length() == 0) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u6682\u65e0\u53ef\u5220\u9664\u4f5c\u54c1");
            return;
        }
        if (!new File(path).exists()) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u4f5c\u54c1\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
            // The file vanished outside the app, so the list is reloaded to drop it.
            reloadWorks();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
        dialog.setTitle("\u786e\u8ba4\u5220\u9664");
        dialog.setMessage("\u5220\u9664\u540e\u65e0\u6cd5\u6062\u590d\uff0c\u786e\u5b9a\u5220\u9664\u5f53\u524d\u4f5c\u54c1\u5417\uff1f");
        dialog.setNegativeButton("\u53d6\u6d88", null);
        dialog.setPositiveButton("\u5220\u9664", (dialogInterface, which) -> {
            pendingDeletePath = path;
            dispatchAction("delete");
        });
        dialog.show();
    }

    /**
     * Has three outcomes: a missing file shows an error and reloads, a successful delete drops the
     * favorite, rescans the gallery and reloads, and a failed delete only shows an error tip.
     */
    private void deleteFile(String path) {
        if (path.length() == 0) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u6682\u65e0\u53ef\u5220\u9664\u4f5c\u54c1");
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u4f5c\u54c1\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
            reloadWorks();
        } else if (file.delete()) {
            favorites.remove(path);
            saveFavorites();
            MediaUtils.refreshGallery(requireContext(), path);
            showSuccessTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u5df2\u5220\u9664");
            reloadWorks();
        } else {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u5220\u9664\u5931\u8d25");
        }
    }

    private void toggleFavorite() {
        String path = currentPath;
        if (path.length() == 0) {
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u6682\u65e0\u53ef\u6536\u85cf\u4f5c\u54c1");
            return;
        }
        // Removing a favorite is reported with showErrorTip and adding one with showSuccessTip.
        if (favorites.contains(path)) {
            favorites.remove(path);
            showErrorTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u5df2\u53d6\u6d88\u6536\u85cf");
        } else {
            favorites.add(path);
            showSuccessTip((QMUITopBarLayout) findCachedView(R.id.topBar), "\u5df2\u6536\u85cf");
        }
        saveFavorites();
        updateFavoriteUi();
        // In favorites-only mode the removed work may no longer be visible, so the list is
        // re-rendered, which jumps back to the first visible work.
        if (favoritesOnly) {
            showWorkList();
        }
    }

    private void updateToolbarState() {
        ((TextView) findCachedView(R.id.batchModeButton)).setText(batchMode ? "\u5b8c\u6210" : "\u8fdb\u5165\u6279\u91cf\u9009\u62e9");
        ((LinearLayout) findCachedView(R.id.batchActionBar)).setVisibility(batchMode ? View.VISIBLE : View.GONE);
        ((TextView) findCachedView(R.id.selectAllButton)).setText(batchMode && !getVisibleWorks().isEmpty() && selected.containsAll(getVisibleWorks()) ? "\u53d6\u6d88" : "\u5168\u9009");
        String colorHex = batchMode ? "#FFFFFF" : "#CDB9E8";
        ((TextView) findCachedView(R.id.batchModeButton)).setTextColor(Color.parseColor(colorHex));
        String path = currentPath;
        // The header is refreshed only while a work is shown, since updateHeaderText needs a file
        // name.
        if (path.length() > 0) {
            updateHeaderText(path);
        }
    }

    private void updateFavoriteUi() {
        String path = currentPath;
        ((TextView) findCachedView(R.id.favoriteButton)).setText(path.length() > 0 && favorites.contains(path) ? "\u53d6\u6d88\u6536\u85cf" : "\u6536\u85cf");
        ((TextView) findCachedView(R.id.showAllButton)).setTextColor(Color.parseColor(!favoritesOnly ? "#FFFFFF" : "#CDB9E8"));
        ((TextView) findCachedView(R.id.showFavoritesButton)).setTextColor(Color.parseColor(!favoritesOnly ? "#CDB9E8" : "#FFFFFF"));
        // Every favorite change also refreshes the toolbar and, through it, the header.
        updateToolbarState();
    }

    /**
     * Returns works itself when not filtering, so callers must not modify it. In favorites mode it
     * returns a new list that keeps the order of works, not the order of favorites.
     */
    private List<String> getVisibleWorks() {
        if (!favoritesOnly) {
            return works;
        }
        ArrayList<String> visible = new ArrayList<>();
        for (String path : works) {
            if (favorites.contains(path)) {
                visible.add(path);
            }
        }
        return visible;
    }

    private void loadFavorites() {
        favorites.clear();
        // The same file and key are used by saveFavorites.
        android.content.SharedPreferences prefs = requireContext().getSharedPreferences("colormo_works", Context.MODE_PRIVATE);
        Set<String> stored = prefs.getStringSet("favorites", SetsKt.emptySet());
        // Guards against a null set. addAll copies the entries, so the set returned by
        // SharedPreferences is never modified.
        if (stored == null) {
            stored = SetsKt.emptySet();
        }
        favorites.addAll(stored);
    }

    private void saveFavorites() {
        // Stores a copy of favorites under the same file and key that loadFavorites reads. apply()
        // writes asynchronously.
        requireContext().getSharedPreferences("colormo_works", Context.MODE_PRIVATE).edit().putStringSet("favorites", CollectionsKt.toSet(favorites)).apply();
    }

    // Selected first, then the current work, then favorites.
    private int getThumbnailColor(String path) {
        // For example, a path that is both selected and current gets the selected color, and a
        // favorite that is neither selected nor current gets the favorite color.
        return Color.parseColor(selected.contains(path) ? "#FF2EA6" : Intrinsics.areEqual(path, currentPath) ? "#A855FF" : favorites.contains(path) ? "#99FF3B5F" : "#2A1838");
    }

    private String getMimeType(File file) {
        // Lowercased so ".PNG" matches too. Every other name, including ".jpg" or a name with no
        // extension, is sent as image/jpeg.
        String name = file.getName().toLowerCase(Locale.CHINA);
        if (StringsKt.endsWith(name, ".png", false)) {
            return "image/png";
        }
        if (StringsKt.endsWith(name, ".webp", false)) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed layout, so they are dropped and the next lookup
        // searches the new view.
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    // Looks up a view by id once and keeps it until the view is destroyed.
    public View findCachedView(int id) {
        // Only successful lookups are cached. Before the view exists, or after it is destroyed,
        // getView() is null and this returns null.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

}
