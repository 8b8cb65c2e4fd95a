/*
 * Offers a row of editing tools, each of which opens the media picker and then passes the picked
 * pictures to the edit activity with an action name for that tool. A click stores a numeric tool
 * code in selectedTool and calls requestAction. dispatchAction builds a picker request that
 * carries the same code as its request code, then resets selectedTool to 0. When the picker
 * returns, onPickResult maps the request code back to an action string. Codes 21 to 31 must
 * therefore stay in step across the click handlers, dispatchAction and that switch. View lookups
 * go through a cache emptied in onDestroyView.
 */
package com.lannemex.lsiw.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.activty.ColorMoEditActivity;
import com.lannemex.lsiw.ad.AdFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import media.picker.core.param.PickerParameter;
import media.picker.core.result.PickerResult;
import media.picker.core.result.contract.PickerContract;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ColorMoEditFragment extends AdFragment {
    /**
     * Code of the tool clicked last, from 21 to 31. The value 0 after a dispatch means no tool is
     * pending.
     */
    private int selectedTool;
    /**
     * Registered in onAttach. dispatchAction launches nothing while it is null.
     */
    private ActivityResultLauncher<PickerParameter> resultLauncher;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_colormo_edit;
    }

    @Override
    protected void setupViews() {
        ((QMUITopBarLayout) getCachedView(R.id.topBar)).setTitle("修图");
        ColorMoEditFragment fragment = this;
        ((TextView) getCachedView(R.id.toolEdit))
                .setOnClickListener(v -> onEditToolClick(fragment, v));

        ((TextView) getCachedView(R.id.toolCollage))
                .setOnClickListener(v -> onCollageClick(fragment, v));
        ((TextView) getCachedView(R.id.toolCutout))
                .setOnClickListener(v -> onCutoutClick(fragment, v));
        ((TextView) getCachedView(R.id.toolFilter))
                .setOnClickListener(v -> onFilterClick(fragment, v));
        ((TextView) getCachedView(R.id.toolAdjust))
                .setOnClickListener(v -> onAdjustClick(fragment, v));
        ((TextView) getCachedView(R.id.toolText))
                .setOnClickListener(v -> onTextClick(fragment, v));
        ((TextView) getCachedView(R.id.toolSticker))
                .setOnClickListener(v -> onStickerClick(fragment, v));
        ((TextView) getCachedView(R.id.toolEffect))
                .setOnClickListener(v -> onEffectClick(fragment, v));
        ((TextView) getCachedView(R.id.toolDoodle))
                .setOnClickListener(v -> onDoodleClick(fragment, v));
        ((TextView) getCachedView(R.id.toolMosaic))
                .setOnClickListener(v -> onMosaicClick(fragment, v));
        ((TextView) getCachedView(R.id.toolBorder))
                .setOnClickListener(v -> onBorderClick(fragment, v));
    }

    @Override
    protected void dispatchAction() {
        // The collage tool picks several pictures, every other tool a single one
        if (selectedTool == 22) {
            ActivityResultLauncher<PickerParameter> launcher = resultLauncher;
            if (launcher != null) {
                PickerParameter request = new PickerParameter();
                request.pictureOnly();
                // Allows 2 to 16 pictures and enforces the minimum. Request code 22 makes
                // onPickResult map the result to collage.
                request.setMinCount(2);
                request.setMaxCount(16);
                request.setEnforceMinCount(true);
                request.setRequestCode(22);
                launcher.launch(request);
            }
        } else {
            ActivityResultLauncher<PickerParameter> launcher = resultLauncher;
            if (launcher != null) {
                PickerParameter request = new PickerParameter();
                request.pictureOnly();
                request.setMaxCount(1);
                // The tool code doubles as the request code. For example, the filter button's 24
                // comes back in the result and selects the filter action.
                request.setRequestCode(selectedTool);
                launcher.launch(request);
            }
        }
        // Cleared after each dispatch. A later dispatch without a click therefore launches a
        // single-picture pick with code 0, which onPickResult maps to edit.
        selectedTool = 0;
    }

    /**
     * Stores the code before requestAction, so dispatchAction finds it whenever it runs.
     */
    private void selectTool(int code) {
        selectedTool = code;
        ColorMoEditFragment.this.requestAction();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ColorMoEditFragment fragment = this;
        // Registered before the fragment is created, as AndroidX requires, so the launcher exists
        // by the time any tool is dispatched.
        resultLauncher = registerForActivityResult(
                new PickerContract(),
                result -> onPickResult(fragment, result)
        );
    }

    private static void onEditToolClick(ColorMoEditFragment fragment, View view) {
        // Code 21 has no case in onPickResult and falls to the default, so this tool opens the
        // editor with the action edit.
        fragment.selectTool(21);
    }

    private static void onCollageClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(22);
    }

    private static void onCutoutClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(23);
    }

    private static void onFilterClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(24);
    }

    private static void onAdjustClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(25);
    }

    private static void onTextClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(26);
    }

    private static void onStickerClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(27);
    }

    private static void onEffectClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(28);
    }

    private static void onDoodleClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(29);
    }

    private static void onMosaicClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(30);
    }

    private static void onBorderClick(ColorMoEditFragment fragment, View view) {
        fragment.selectTool(31);
    }

    private static void onPickResult(ColorMoEditFragment fragment, PickerResult result) {
        // Nothing happens when the pick was cancelled or returned nothing.
        if (!result.isPicked()) {
            return;
        }
        String action;
        // The request code is the one dispatchAction put on the request. For example, code 30
        // gives mosaic, while 21, 0 or any unknown code gives edit.
        switch (result.getRequestCode()) {
            case 22:
                action = "collage";
                break;
            case 23:
                action = "cutout";
                break;
            case 24:
                action = "filter";
                break;
            case 25:
                action = "adjust";
                break;
            case 26:
                action = "text";
                break;
            case 27:
                action = "sticker";
                break;
            case 28:
                action = "effect";
                break;
            case 29:
                action = "doodle";
                break;
            case 30:
                action = "mosaic";
                break;
            case 31:
                action = "border";
                break;
            default:
                action = "edit";
                break;
        }
        ColorMoEditActivity.Companion.startWithNullablePaths(
                fragment.requireContext(),
                action,
                result.getMediaList()
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so that lookups after the view is recreated use the new layout.
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    // Finds a view of the fragment's layout by id and caches it.
    public View getCachedView(int id) {
        // Returns a cached view, or looks the view up in the current root and caches it only when
        // found.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // With no view yet, or after it is destroyed, the method returns null and stores
                // nothing.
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
