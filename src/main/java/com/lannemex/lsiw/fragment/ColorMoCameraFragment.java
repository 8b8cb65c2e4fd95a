/*
 * Lets the user start a camera capture, with or without a shape name, or import one picture from
 * the album, then passes the result to other activities. A click only records a pending action and
 * shape in fields and calls requestAction. dispatchAction reads those fields, starts either the
 * permission-gated camera activity or the picker, and resets both fields to empty. The picker
 * launcher is registered in onAttach so it exists before any dispatch, and its callback sends a
 * picked result to the edit activity. View lookups go through a per-fragment cache that is emptied
 * when the view is destroyed.
 */
package com.lannemex.lsiw.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.activty.ColorMoCameraActivity;
import com.lannemex.lsiw.activty.ColorMoEditActivity;
import com.lannemex.lsiw.ad.AdFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import media.picker.core.param.PickerParameter;
import media.picker.core.result.PickerResult;
import media.picker.core.result.contract.PickerContract;
import media.picker.core.util.permission.PermissionHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ColorMoCameraFragment extends AdFragment {
    /**
     * Pending action set by a click. An empty value matches neither branch of dispatchAction, so a
     * dispatch with nothing pending only clears the fields.
     */
    private String action = "";
    /**
     * Shape label passed on to the camera activity. The plain camera button leaves it empty.
     */
    private String shape = "";
    /**
     * Null until onAttach registers it. dispatchAction skips the album launch while it is null.
     */
    private ActivityResultLauncher<PickerParameter> resultLauncher;
    /**
     * Maps view ids to views already found. It is cleared in onDestroyView so views from a
     * destroyed layout are not handed out again.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_colormo_camera;
    }

    @Override
    protected void setupViews() {
        ((QMUITopBarLayout) getCachedView(R.id.topBar)).setTitle("ColorMo 相机");
        ColorMoCameraFragment fragment = this;
        ((TextView) getCachedView(R.id.openCamera))
                .setOnClickListener(view -> onCameraClick(fragment, view));
        ((LinearLayout) getCachedView(R.id.shapeCircle))
                .setOnClickListener(view -> onCircleClick(fragment, view));
        ((LinearLayout) getCachedView(R.id.shapeSquare))
                .setOnClickListener(view -> onSquareClick(fragment, view));
        ((LinearLayout) getCachedView(R.id.shapeTriangle))
                .setOnClickListener(view -> onTriangleClick(fragment, view));
        ((TextView) getCachedView(R.id.importAlbum))
                .setOnClickListener(view -> onAlbumClick(fragment, view));
    }

    @Override
    protected void dispatchAction() {
        // The constant is on the left, so the comparison works for any value of action.
        if ("open_camera".equals(action)) {
            openCameraWithPermission(shape);
        } else if ("import_album".equals(action)) {
            ActivityResultLauncher<PickerParameter> launcher = resultLauncher;
            if (launcher != null) {
                // Asks for a single picture under request code 11. onPickResult ignores the code
                // and opens the editor with the action "edit" for any successful pick.
                PickerParameter request = new PickerParameter();
                request.pictureOnly();
                request.setMaxCount(1);
                request.setRequestCode(11);
                launcher.launch(request);
            }
        }
        // Both fields are cleared after every dispatch, so a second dispatch without a new click
        // does nothing.
        action = "";
        shape = "";
    }

    private void openCameraWithPermission(final String shapeName) {
        // The camera activity starts only from onGranted. On denial a tip is shown on the top bar
        // instead.
        PermissionHelper.requestFromFragment(this, "用于拍摄并保存 ColorMo 氛围照片",
                new PermissionHelper.Callback() {
                    @Override
                    public void onDenied() {
                        showPermissionTip(
                                ColorMoCameraFragment.this,
                                ColorMoCameraFragment.this.getCachedView(R.id.topBar),
                                "请开启相机权限"
                        );
                    }

                    @Override
                    public void onGranted() {
                        // The shape comes from the captured parameter, not from the field, so it
                        // keeps its value even though dispatchAction clears shape right after this
                        // request is made.
                        ColorMoCameraFragment.this.startActivity(
                                ColorMoCameraActivity.Companion.createIntent(
                                        ColorMoCameraFragment.this.requireContext(),
                                        shapeName
                                )
                        );
                    }
                },
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        );
    }

    /**
     * Records a camera request with the given shape. For example, the circle button stores
     * open_camera with its shape label, and dispatchAction then passes that label to the camera
     * activity.
     */
    private void startAction(String shapeName) {
        action = "open_camera";
        shape = shapeName;
        ColorMoCameraFragment.this.requestAction();
    }

    /**
     * A static helper, so the anonymous permission callback can reach showTip through an explicit
     * fragment reference.
     */
    public static void showPermissionTip(ColorMoCameraFragment fragment, View container, String text) {
        fragment.showTip(container, text);
    }

    private static void onCameraClick(ColorMoCameraFragment fragment, View view) {
        fragment.startAction("");
    }

    private static void onCircleClick(ColorMoCameraFragment fragment, View view) {
        fragment.startAction("圆形");
    }

    private static void onSquareClick(ColorMoCameraFragment fragment, View view) {
        fragment.startAction("正方形");
    }

    private static void onTriangleClick(ColorMoCameraFragment fragment, View view) {
        fragment.startAction("三角形");
    }

    private static void onAlbumClick(ColorMoCameraFragment fragment, View view) {
        // Only action is set here. shape keeps its value, which every dispatchAction resets to
        // empty.
        fragment.action = "import_album";
        fragment.requestAction();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ColorMoCameraFragment fragment = this;
        // Registered in onAttach, before the fragment is created, as AndroidX requires for
        // activity-result registration.
        resultLauncher = registerForActivityResult(
                new PickerContract(),
                result -> onPickResult(fragment, result)
        );
    }

    private static void onPickResult(ColorMoCameraFragment fragment, PickerResult result) {
        // A cancelled or empty pick stops here without opening the editor.
        if (!result.isPicked()) {
            return;
        }
        ColorMoEditActivity.Companion.startWithNullablePaths(
                fragment.requireContext(),
                "edit",
                result.getMediaList()
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so that getCachedView finds them again in the next inflated layout.
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    // Finds a view of the fragment's layout by id and caches it.
    public View getCachedView(int id) {
        // A cached entry is returned at once. Otherwise the view is looked up in the current root
        // and cached only if found, so a miss is retried on later calls.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // Before the view exists or after it is gone there is no root, so the method
                // returns null and caches nothing.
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
