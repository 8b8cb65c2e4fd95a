package com.lannemex.lsiw.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import com.lannemex.lsiw.ViewIds;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.view.EditableImageView;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 综合编辑页：
 * - 马赛克、拼图、抠图等编辑工具
 * - Compare / Undo / Redo / Save 的通用交互
 */
public final class ColorMoEditActivity extends BaseActivity {
    private Bitmap baseBitmap;
    private Bitmap currentBitmap;
    private Bitmap borderBitmap;
    private Bitmap previewBitmap;

    private final ArrayList<HistoryEntry> undoStack = new ArrayList<HistoryEntry>();
    private final ArrayList<HistoryEntry> redoStack = new ArrayList<HistoryEntry>();

    private boolean compareEnabled;
    private boolean dirty;
    private boolean hasPendingChange;
    private String stickerKey = "";
    private String filterName = "原图";
    private String lastFilterName = "原图";
    private int intensity = 100;
    private String adjustLabel = "亮度";
    private String borderLabel = "无边框";
    private String appliedBorder = "无边框";
    private String collageLayout = "自动";
    private String currentShape = "圆形";
    private String cutoutShapeApplied = "圆形";
    private String textStyle = "霓虹字";
    private String activePanel = "none";
    private String brandLabel = "品牌";
    /**
     * One history step, pairing a bitmap with the edit state captured at the same moment. undo and
     * redo always store copies here, never currentBitmap itself.
     */
    private static final class HistoryEntry {
        private final Bitmap bitmap;
        private final ColorMoEditActivity.EditState state;

        public HistoryEntry(Bitmap bitmap, EditState state) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(state, "state");
            this.bitmap = bitmap;
            this.state = state;
        }

        public final Bitmap getBitmap() {
            return this.bitmap;
        }

        public final EditState getState() {
            return this.state;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof HistoryEntry)) return false;

            HistoryEntry that = (HistoryEntry) other;
            if (!Intrinsics.areEqual(this.bitmap, that.bitmap)) return false;
            if (!Intrinsics.areEqual(this.state, that.state)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return this.bitmap.hashCode() * 31 + this.state.hashCode();
        }

        @Override
        public String toString() {
            return "HistoryEntry(bitmap=" + this.bitmap + ", state=" + this.state + ")";
        }
    }
    /**
     * Starts the editor. The extras are stored under the keys "mode" and "paths".
     */
    public static final class Launcher {
        private Launcher() {
        }

        public final void start(Context context, String mode, ArrayList<String> paths) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(mode, "mode");
            Intrinsics.checkNotNullParameter(paths, "paths");

            Intent intent = new Intent(context, ColorMoEditActivity.class);
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            context.startActivity(intent);
        }
    }
    private static final void onSparkStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_spark");
    }

    private static final void onSixteenGridClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setCollageLayout("十六宫格");
    }

    private final void redo() {
        if (this.redoStack.isEmpty()) {
            showToast("没有下一步");
            return;
        }

        // The current image is pushed onto the undo stack before the redo entry is popped, so undo
        // can come back here. The redo stack is not cleared by this step.
        Bitmap bitmap = this.currentBitmap;
        if (bitmap != null) {
            ArrayList<HistoryEntry> arrayList = this.undoStack;
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Intrinsics.checkNotNullExpressionValue(copy, "it.copy(Bitmap.Config.ARGB_8888, true)");
            EditState snapshotState = this.snapshotState();
            arrayList.add(new HistoryEntry(copy, snapshotState));
        }

        ArrayList<HistoryEntry> arrayList2 = this.redoStack;
        Object obj = arrayList2.remove(CollectionsKt.getLastIndex(arrayList2));
        Intrinsics.checkNotNullExpressionValue(obj, "redoStack.removeAt(redoStack.lastIndex)");

        HistoryEntry historyEntry = (HistoryEntry) obj;
        // A copy is stored so that later edits to currentBitmap never change the bitmap held in
        // the history entry.
        this.currentBitmap = historyEntry.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        this.restoreState(historyEntry.getState());
        // Clearing baseBitmap makes getBaseBitmap take a new snapshot from the restored
        // currentBitmap.
        this.baseBitmap = null;
        this.resetToBase("已恢复下一步");
        this.refreshUndoRedoButtons();
    }

    private final void undo() {
        // Uncommitted edits in the view are first pushed as their own history step. The pop below
        // then reverts exactly those edits, and redo brings them back.
        if (((EditableImageView) this.findViewCached(ViewIds.edit_image)).hasEdits()) {
            Bitmap snapshot = this.currentBitmap != null ? this.currentBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
            Bitmap exported = ((EditableImageView) this.findViewCached(ViewIds.edit_image)).exportBitmap();
            // If the view returns the same object as currentBitmap, there is nothing new to
            // commit, and the snapshot is dropped.
            if (snapshot != null && exported != null && exported != this.currentBitmap) {
                ArrayList<HistoryEntry> arrayList = this.undoStack;
                EditState snapshotState = this.snapshotState();
                arrayList.add(new HistoryEntry(snapshot, snapshotState));
                this.currentBitmap = exported;
            }
        }

        if (this.undoStack.isEmpty()) {
            showToast("没有上一步");
            return;
        }

        // The current image goes onto the redo stack before the undo entry is popped, so redo can
        // return to it.
        Bitmap bitmap = this.currentBitmap;
        if (bitmap != null) {
            ArrayList<HistoryEntry> arrayList2 = this.redoStack;
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Intrinsics.checkNotNullExpressionValue(copy, "it.copy(Bitmap.Config.ARGB_8888, true)");
            EditState snapshotState2 = this.snapshotState();
            arrayList2.add(new HistoryEntry(copy, snapshotState2));
        }

        ArrayList<HistoryEntry> arrayList3 = this.undoStack;
        Object obj = arrayList3.remove(CollectionsKt.getLastIndex(arrayList3));
        Intrinsics.checkNotNullExpressionValue(obj, "undoStack.removeAt(undoStack.lastIndex)");

        HistoryEntry historyEntry = (HistoryEntry) obj;
        this.currentBitmap = historyEntry.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        this.restoreState(historyEntry.getState());
        this.baseBitmap = null;
        this.resetToBase("已回到上一步");
        this.refreshUndoRedoButtons();
    }

    private final Bitmap applyWarmTone(Bitmap bitmap, int strength) {
        // With strength 100, contrast gets 65 and brightness gets -8. The int casts truncate
        // toward zero.
        ColorMatrix temp = this.buildContrastMatrix((int) ((float) strength * 0.65f));
        temp.postConcat(this.brightnessMatrix((int) ((float) (-strength) * 0.08f)));
        return this.applyColorMatrix(bitmap, temp);
    }

    private static final void onLayerPanelClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.showAdjustPanel();
    }

    private static final void onNoBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("无边框");
    }

    private final void removeBorder() {
        Bitmap bitmap = this.currentBitmap;
        if (bitmap == null) {
            return;
        }

        // Nothing to remove: no border is recorded and no pre-border image is kept. Only the label
        // is reset.
        if (Intrinsics.areEqual(this.appliedBorder, "无边框") && this.borderBitmap == null) {
            showToast("当前没有边框");
            this.borderLabel = "无边框";
        } else {
            // The filter is reset and an undo step is pushed before currentBitmap is replaced, so
            // undo brings back the bordered image.
            this.resetFilter();
            this.pushUndo();

            // borderBitmap holds the image from before the border. Without it, the current image
            // is copied unchanged.
            Bitmap base = this.borderBitmap;
            Bitmap restored = base != null ? base.copy(Bitmap.Config.ARGB_8888, true) : null;
            if (restored == null) {
                restored = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            this.currentBitmap = restored;

            this.borderBitmap = null;
            this.clearSavedBitmap();
            this.appliedBorder = "无边框";
            this.borderLabel = "无边框";
            this.resetToBase("已移除边框");
        }

        this.bindBorderButtons();
    }

    private final void setButtonEnabled(TextView view, boolean enabled) {
        view.setEnabled(enabled);
        // A disabled button uses the same colour at 0x55 alpha instead of a different hue.
        view.setTextColor(Color.parseColor(enabled ? "#DFFBFF" : "#55DFFBFF"));
    }

    private final void deleteCurrentLayer() {
        if (((EditableImageView) this.findViewCached(ViewIds.edit_image)).removeSelected()) {
            ((TextView) this.findViewCached(ViewIds.tv_tip)).setText("已删除当前图层");
            this.updateLayerButtons();
        } else {
            showToast("请先选中图层");
        }
    }

    private static final void onVibeStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_vibe");
    }

    private static final void onWhiteBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("白框");
    }

    private final void replaceLayerImage(String path) {
        // If decoding fails, the selected layer is left as it is.
        Bitmap bitmap = this.decodeSampledBitmap(path);
        if (bitmap == null) {
            showToast("图片加载失败");
            return;
        }

        // The replacement only succeeds when the view accepts it, and the layer buttons are only
        // refreshed on success.
        if (((EditableImageView) this.findViewCached(ViewIds.edit_image)).replaceSelectedBitmap(bitmap)) {
            ((TextView) this.findViewCached(ViewIds.tv_tip)).setText("已替换当前拼图格");
            this.updateLayerButtons();
        } else {
            showToast("当前图层不支持替换");
        }
    }

    private final void refreshUndoRedoButtons() {
        TextView undoBtn = (TextView) this.findViewCached(ViewIds.btn_undo);
        Intrinsics.checkNotNullExpressionValue(undoBtn, "btn_undo");
        // Undo also stays enabled while the view holds uncommitted edits, because undo() commits
        // those edits before reverting.
        boolean undoEnabled = !this.undoStack.isEmpty() || ((EditableImageView) this.findViewCached(ViewIds.edit_image)).hasEdits();
        this.setButtonEnabled(undoBtn, undoEnabled);

        TextView redoBtn = (TextView) this.findViewCached(ViewIds.btn_redo);
        Intrinsics.checkNotNullExpressionValue(redoBtn, "btn_redo");
        this.setButtonEnabled(redoBtn, !this.redoStack.isEmpty());
    }

    private final void syncEditableBitmap() {
        // The image view is only updated while a base snapshot exists.
        if (this.baseBitmap != null) {
            ((EditableImageView) this.findViewCached(ViewIds.edit_image)).setEditableBitmap(this.currentBitmap);
        }
    }

    private static final void onBadgeStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_badge");
    }

    private static final void onHaloStyleClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("霓虹");
    }

    private final void setActiveTool(String tool) {
        // 切换到不在此列表中的工具前，先同步图层编辑结果
        if (!CollectionsKt.listOf("undo", "redo", "compare", "adjust", "layer_reset", "layer_copy", "layer_up", "layer_down", "layer_replace", "layer_delete", "save", "text", "sticker_mo", "sticker_spark", "sticker_vibe", "sticker_badge", "sticker_frame", "sticker_date", "sticker_city", "sticker_hot", "sticker_moment", "sticker_focus", "sticker_aura", "sticker_flash", "sticker_quote", "sticker_story", "sticker_weather", "sticker_place", "effect_glow", "effect_star", "effect_ring", "effect_lens", "effect_flash", "effect_scan", "effect_leak", "effect_grain", "effect_bokeh", "effect_prism", "effect_rainbow", "effect_dust", "effect_vhs", "effect_pixel", "effect_speed", "effect_zoom", "mosaic").contains(tool)) {
            this.syncEditedLayer();
        }

        // stickerKey stores every tool id chosen here, including non-sticker ones such as
        // "collage", "border" and "cutout".
        this.stickerKey = tool;
        this.onToolSelected();
    }

    private final void updateLayerButtons() {
        // All layer actions are hidden while a change is pending, even if a layer is selected.
        boolean canUse = ((EditableImageView) this.findViewCached(ViewIds.edit_image)).hasSelection() && !this.hasPendingChange;
        ((HorizontalScrollView) this.findViewCached(ViewIds.layer_actions)).setVisibility(canUse ? View.VISIBLE : View.GONE);

        TextView resetBtn = (TextView) this.findViewCached(ViewIds.btn_layer_reset);
        Intrinsics.checkNotNullExpressionValue(resetBtn, "btn_layer_reset");
        this.setButtonState(resetBtn, canUse, false);

        TextView copyBtn = (TextView) this.findViewCached(ViewIds.btn_layer_copy);
        Intrinsics.checkNotNullExpressionValue(copyBtn, "btn_layer_copy");
        this.setButtonState(copyBtn, canUse, false);

        TextView upBtn = (TextView) this.findViewCached(ViewIds.btn_layer_up);
        Intrinsics.checkNotNullExpressionValue(upBtn, "btn_layer_up");
        this.setButtonState(upBtn, canUse && ((EditableImageView) this.findViewCached(ViewIds.edit_image)).canBringForward(), true);

        TextView downBtn = (TextView) this.findViewCached(ViewIds.btn_layer_down);
        Intrinsics.checkNotNullExpressionValue(downBtn, "btn_layer_down");
        this.setButtonState(downBtn, canUse && ((EditableImageView) this.findViewCached(ViewIds.edit_image)).canSendBackward(), true);

        TextView replaceBtn = (TextView) this.findViewCached(ViewIds.btn_layer_replace);
        Intrinsics.checkNotNullExpressionValue(replaceBtn, "btn_layer_replace");
        this.setButtonState(replaceBtn, canUse && (((EditableImageView) this.findViewCached(ViewIds.edit_image)).isBitmapSelected()), true);

        TextView deleteBtn = (TextView) this.findViewCached(ViewIds.btn_layer_delete);
        Intrinsics.checkNotNullExpressionValue(deleteBtn, "btn_layer_delete");
        this.setButtonState(deleteBtn, canUse, false);
    }

    private final TextView findColorButton(String colorHex) {
        Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");

        // Locale.US makes the upper-casing independent of the device locale, so "#ffd05c" and
        // "#FFD05C" match the same case.
        String normalized = colorHex.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(normalized, "this as java.lang.String).toUpperCase(locale)");

        int viewId;
        switch (normalized) {
            case "#FFFFFF":
                viewId = ViewIds.color_white;
                break;
            case "#FFD05C":
                viewId = ViewIds.color_yellow;
                break;
            case "#A855FF":
                viewId = ViewIds.color_purple;
                break;
            case "#00D9C8":
                viewId = ViewIds.color_teal;
                break;
            case "#B7F25C":
                viewId = ViewIds.color_lime;
                break;
            case "#38F27B":
                viewId = ViewIds.color_green;
                break;
            case "#FF7CA8":
                viewId = ViewIds.color_pink;
                break;
            case "#FF4D6D":
                viewId = ViewIds.color_red;
                break;
            case "#1B1F2A":
                viewId = ViewIds.color_dark;
                break;
            case "#00E5FF":
                viewId = ViewIds.color_cyan;
                break;
            case "#8B5A35":
                viewId = ViewIds.color_brown;
                break;
            case "#EC914F":
                viewId = ViewIds.color_orange;
                break;
            // A colour outside the fixed palette has no button, and the caller gets null.
            default:
                return null;
        }

        return (TextView) this.findViewCached(viewId);
    }

    private static final void onFrameStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_frame");
    }

    private static final void onPanelToggleClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.showMosaicPanel();
    }

    private final void setBorderStyle(String style) {
        this.borderLabel = style;
        // "无边框" selects the separate "border_none" tool. Every other style goes through "border".
        this.setActiveTool(Intrinsics.areEqual(style, "无边框") ? "border_none" : "border");
    }

    private final void setButtonState(TextView view, boolean enabled, boolean gone) {
        // A button becomes GONE only when both gone is requested and the button is disabled.
        // Otherwise a disabled button stays visible at 0.35 alpha.
        view.setVisibility(gone && !enabled ? View.GONE : View.VISIBLE);
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.35f);
    }

    private final Bitmap applySaturation(Bitmap bitmap, int strength) {
        ColorMatrix temp = this.buildContrastMatrix((int) ((float) strength * 0.5f));
        ColorMatrix saturationMatrix = new ColorMatrix();
        // Saturation is 1 plus strength/250. Strength 100 gives 1.4, and strength -250 gives 0
        // (greyscale).
        saturationMatrix.setSaturation(1.0f + (float) strength / 250.0f);
        temp.postConcat(saturationMatrix);
        return this.applyColorMatrix(bitmap, temp);
    }

    private static final void onDateStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_date");
    }

    private static final void onFilmBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("胶片");
    }

    private final void setCollageLayout(String layout) {
        this.collageLayout = layout;
        this.setActiveTool("collage");
    }

    public static final void refreshOverlay(ColorMoEditActivity activity) {
        activity.applyFilter2();
    }

    /**
     * Lazily captures a mutable ARGB_8888 copy of currentBitmap as the base, and keeps it until
     * something sets baseBitmap to null. Returns null while there is no currentBitmap.
     */
    private final Bitmap getBaseBitmap() {
        Bitmap bitmap = this.currentBitmap;
        if (bitmap == null) {
            return null;
        }

        if (this.baseBitmap == null) {
            this.baseBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        return this.baseBitmap;
    }

    private static final void onCityStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_city");
    }

    private static final void onNightSceneClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("暗场");
    }

    private final void setCutoutMode(String mode) {
        this.currentShape = mode;
        ((TextView) this.findViewCached(ViewIds.tv_tip)).setText(Intrinsics.areEqual(mode, "主体抠图") ? "主体抠图会自动保留画面中心主体并去掉背景" : "只会保留一种抠图形状，切换后会重新生成");
        this.setActiveTool("cutout");
    }

    private final Bitmap applyRadialVignette(Bitmap bitmap, int strength) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        // Strength is clamped to 0..100 and scaled to 0..1. For example, strength 50 gives 0.5,
        // and the outer colour becomes black with alpha 90.
        float factor = RangesKt.coerceIn((float) RangesKt.coerceAtLeast(strength, 0) / 100.0f, 0.0f, 1.0f);

        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        // The radius is 0.72 of the longer side. For a 1000x800 image, that is 720 px from the
        // centre. The gradient is fully transparent up to 324 px (0.45 of the radius) and reaches
        // full darkness at 720 px. CLAMP keeps the corners beyond the radius at full darkness.
        float radius = (float) Math.max(bitmap.getWidth(), bitmap.getHeight()) * 0.72f;
        paint.setShader(new RadialGradient(
                (float) bitmap.getWidth() / 2.0f,
                (float) bitmap.getHeight() / 2.0f,
                radius,
                new int[]{0, Color.argb((int) (180.0f * factor), 0, 0, 0)},
                new float[]{0.45f, 1.0f},
                Shader.TileMode.CLAMP
        ));

        canvas.drawRect(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight(), paint);
        Intrinsics.checkNotNullExpressionValue(output, "output");
        return output;
    }

    public static final void triggerApplyCurrentFilter(ColorMoEditActivity activity) {
        activity.applyCurrentFilter();
    }

    // 值为 0 的像素若 8 邻域内有大于 210 的值，则标记为 96
    private final void markBrightPixels(int[] pixels, int width, int height) {
        // Neighbours are read from this untouched copy, so a pixel marked 96 earlier in the scan
        // never counts as a neighbour, and the result does not depend on scan order.
        int[] original = Arrays.copyOf(pixels, pixels.length);
        Intrinsics.checkNotNullExpressionValue(original, "copyOf(this, size)");

        // The outer ring of rows and columns is skipped so that all eight neighbour offsets stay
        // in bounds. A width or height below 3 leaves the array unchanged. The array must hold at
        // least width * height values.
        for (int y = 1; y < height - 1; y++) {
            // Index starts at column 1 of row y and moves one step per x, so it always equals y *
            // width + x.
            int index = y * width + 1;

            for (int x = 1; x < width - 1; x++) {
                if (original[index] == 0) {
                    int maxNeighbor = 0;

                    maxNeighbor = Math.max(maxNeighbor, original[index - width - 1]);
                    maxNeighbor = Math.max(maxNeighbor, original[index - width]);
                    maxNeighbor = Math.max(maxNeighbor, original[index - width + 1]);
                    maxNeighbor = Math.max(maxNeighbor, original[index - 1]);
                    maxNeighbor = Math.max(maxNeighbor, original[index + 1]);
                    maxNeighbor = Math.max(maxNeighbor, original[index + width - 1]);
                    maxNeighbor = Math.max(maxNeighbor, original[index + width]);
                    maxNeighbor = Math.max(maxNeighbor, original[index + width + 1]);

                    if (maxNeighbor > 210) {
                        pixels[index] = 96;
                    }
                }

                index++;
            }
        }
    }

    private static final void onHotStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_hot");
    }

    private static final void onPolaroidBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("拍立得");
    }

    private final void setFilterName(String filter) {
        // Both names are updated. getFilterName reads lastFilterName.
        this.filterName = filter;
        this.lastFilterName = filter;
        // Intensity is reset to this filter's own default before the filter is applied.
        this.setIntensity(this.getStrengthFor(filter));
        this.refreshChipStyles();
        this.applyFilter2();
    }

    public static final String getFilterName(ColorMoEditActivity activity) {
        return activity.lastFilterName;
    }

    private final Bitmap applyDesaturate(Bitmap bitmap, int strength) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation drops by strength/180, and negative strength is treated as 0 here. Strength
        // 100 gives about 0.44, and 180 gives greyscale. The brightness term below still uses the
        // raw strength, so 100 adds 16.
        matrix.setSaturation(1.0f - (float) RangesKt.coerceAtLeast(strength, 0) / 180.0f);
        matrix.postConcat(brightnessMatrix((int) ((float) strength * 0.16f)));
        return this.applyColorMatrix(bitmap, matrix);
    }

    private static final void onMomentStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_moment");
    }

    private static final void onGlassBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("玻璃");
    }

    private final void resetLayer() {
        if (((EditableImageView) this.findViewCached(ViewIds.edit_image)).resetSelectedTransform()) {
            ((TextView) this.findViewCached(ViewIds.tv_tip)).setText("已重置当前图层");
            this.updateLayerButtons();
        } else {
            showToast("请先选中图层");
        }
    }

    public static final boolean isCompareEnabled(ColorMoEditActivity activity) {
        return activity.compareEnabled;
    }

    /**
     * This is a weighted sum of channel differences. The weights add up to 1.0, so the result
     * stays in 0..255 for 8-bit channels. Green weighs most and blue least.
     */
    private final float colorDistance(int r1, int g1, int b1, int r2, int g2, int b2) {
        return (float) Math.abs(r1 - r2) * 0.36f
                + (float) Math.abs(g1 - g2) * 0.44f
                + (float) Math.abs(b1 - b2) * 0.2f;
    }

    private static final void onFocusStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_focus");
    }

    private static final void onProjectionBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("投影");
    }

    /**
     * Named layouts have fixed sizes: 四宫格 is 2, 九宫格 is 3, 十六宫格 is 4. 竖直 is always 1, and 水平 passes
     * the request through.
     */
    private final int computeGridCount(int requested, String layout) {
        switch (layout) {
            case "水平":
                return requested;
            case "竖直":
                return 1;
            case "四宫格":
                return 2;
            case "九宫格":
                return 3;
            case "十六宫格":
                return 4;
            default:
                // Any other layout uses the ceiling of the square root. For example, 5 images give
                // 3 and 10 give 4. A request of 0 is raised to 1.
                int base = (int) (float) Math.ceil((float) Math.sqrt((float) requested));
                return RangesKt.coerceAtLeast(base, 1);
        }
    }

    public static final int getIntensity(ColorMoEditActivity activity) {
        return activity.intensity;
    }

    // 对 1..254 之间的像素取 3x3 均值
    private final void smoothImage(int[] pixels, int width, int height) {
        // Averages are taken from this copy, not from the array being written. Otherwise a pixel
        // smoothed earlier in the scan would feed into its right and lower neighbours.
        int[] original = Arrays.copyOf(pixels, pixels.length);
        Intrinsics.checkNotNullExpressionValue(original, "copyOf(this, size)");

        for (int y = 1; y < height - 1; y++) {
            int index = y * width + 1;

            for (int x = 1; x < width - 1; x++) {
                // Only values 1..254 are averaged. Pixels at exactly 0 or 255 stay fixed, but they
                // still count as neighbours of the pixels around them.
                boolean inRange = 1 <= original[index] && original[index] < 255;

                if (inRange) {
                    int sum = 0;

                    sum += original[index - width - 1];
                    sum += original[index - width];
                    sum += original[index - width + 1];
                    sum += original[index - 1];
                    sum += original[index];
                    sum += original[index + 1];
                    sum += original[index + width - 1];
                    sum += original[index + width];
                    sum += original[index + width + 1];

                    // Integer division truncates. For example, a neighbourhood sum of 1000 gives
                    // 111, not 111.1.
                    pixels[index] = sum / 9;
                }

                index++;
            }
        }
    }

    private static final void onAuraStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_aura");
    }

    private static final void onStampBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("邮票");
    }
}
