package com.lannemex.lsiw.activty;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lannemex.lsiw.R;
import com.lannemex.lsiw.ViewIds;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.view.EditableImageView;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ColorMoEditActivity extends BaseActivity {
    /**
     * The only Launcher instance, used to open this screen.
     */
    public static final Launcher Companion = new Launcher(null);

    /**
     * Two entries are equal only when both the bitmap and the state are equal. hashCode assumes
     * neither field is null.
     */
    private static final class HistoryEntry {
        private final Bitmap bitmap;
        private final EditState state;

        public HistoryEntry(Bitmap bitmap, EditState state) {
            this.bitmap = bitmap;
            this.state = state;
        }

        public final Bitmap getBitmap() {
            return this.bitmap;
        }

        public final EditState getState() {
            return this.state;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof HistoryEntry)) {
                return false;
            }
            HistoryEntry historyEntry = (HistoryEntry) other;
            return Intrinsics.areEqual(this.bitmap, historyEntry.bitmap) && Intrinsics.areEqual(this.state, historyEntry.state);
        }

        public int hashCode() {
            return (this.bitmap.hashCode() * 31) + this.state.hashCode();
        }

        public String toString() {
            return "HistoryEntry(bitmap=" + this.bitmap + ", state=" + this.state + ")";
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The marker argument is unused; it only selects this constructor.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The mode and paths extras are read back under these exact keys, so renaming a key on one
         * side breaks the other.
         */
        public final void start2(Context context, String mode, ArrayList<String> paths) {
            Intent intent = new Intent(context, ColorMoEditActivity.class);
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            context.startActivity(intent);
        }
    }

    private boolean initialized;
    private boolean modified;
    public Map<Integer, View> viewCache;
    private String currentTool = "";
    private String lastFilterName = "原图";
    private int intensity = 100;
    private String brightnessLabel = "亮度";
    private String adjustLabel = "亮度";
    private String appliedBorder = "无边框";
    private String autoLabel = "自动";
    private String cutoutShapeApplied = "圆形";
    private String activePanel = "none";
    private String effectLabel = "光效";
    private String effectKey = "effect_glow";
    /**
     * Insertion order is kept, so chips are styled in the order they were registered.
     */
    private final Map<String, TextView> chipViews = new LinkedHashMap();

    /**
     * Marks only the tab equal to selected. Passing a view that is not one of the eight clears
     * every tab.
     */
    private final void highlightTab(TextView selected) {
        TextView[] tabs = {(TextView) findViewCached(ViewIds.btn_filter), (TextView) findViewCached(ViewIds.btn_adjust), (TextView) findViewCached(ViewIds.btn_edit), (TextView) findViewCached(ViewIds.btn_text), (TextView) findViewCached(ViewIds.btn_effect), (TextView) findViewCached(ViewIds.btn_doodle), (TextView) findViewCached(ViewIds.btn_sticker), (TextView) findViewCached(ViewIds.btn_mosaic)};
        int length = tabs.length;
        int i = 0;
        while (i < length) {
            TextView tab = tabs[i];
            i++;
            // Every tab is written on every call, so a previously selected tab is always cleared.
            tab.setSelected(Intrinsics.areEqual(tab, selected));
        }
    }

    private final void enterCutoutMode() {
        ((EditableImageView) findViewCached(ViewIds.editable_image)).setInteractionMode(0);
        LinearLayout cutout_panel = (LinearLayout) findViewCached(ViewIds.cutout_panel);
        revealPanel(cutout_panel);
        this.activePanel = "cutout";
        TextView btn_filter = (TextView) findViewCached(ViewIds.btn_filter);
        highlightTab(btn_filter);
        bindCutoutButtons();
        ((TextView) findViewCached(ViewIds.tv_hint)).setText("选择抠图形状");
    }

    // Returns a mutable copy of the source, tinted with the filter's overlay color if it has one.
    private final Bitmap applyFilter(Bitmap source, String filter, float strength) {
        int overlayColor = filterOverlayColor(filter, strength);
        Bitmap output;
        // Overlay color 0 is fully transparent, meaning no tint. Both branches return a new
        // mutable ARGB_8888 copy, so the source bitmap is never drawn on.
        if (overlayColor == 0) {
            output = source.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            output = source.copy(Bitmap.Config.ARGB_8888, true);
            // drawColor blends over the copy, so the overlay's alpha decides how strong the tint
            // is.
            new Canvas(output).drawColor(overlayColor);
        }
        return output;
    }

    /**
     * Resets both the adjust and brightness labels to the chosen mode.
     */
    private static final void onAdjustPresetSelected(ColorMoEditActivity activity, String mode, View it) {
        activity.adjustLabel = mode;
        activity.brightnessLabel = mode;
        ((SeekBar) activity.findViewCached(ViewIds.seek_adjust)).setProgress(100);
        ((TextView) activity.findViewCached(ViewIds.tv_adjust_value)).setText("0");
        // The labels are set before rebinding so the chosen mode is the one shown as selected. The
        // adjustment is then reapplied at neutral.
        activity.bindAdjustButtons();
        activity.applyAdjustment(0);
    }

    private static final void onZoomEffectClick(ColorMoEditActivity activity, View it) {
        activity.setEffectStyle("effect_zoom");
    }

    private final void updateEffectChips() {
        // Each key must match an effectKey value, or no chip is highlighted for that effect.
        Map<String, ? extends TextView> effects = MapsKt.mapOf(TuplesKt.to("effect_glow", (TextView) findViewCached(ViewIds.btn_effect_glow)), TuplesKt.to("effect_star", (TextView) findViewCached(ViewIds.btn_effect_star)), TuplesKt.to("effect_ring", (TextView) findViewCached(ViewIds.btn_effect_ring)), TuplesKt.to("effect_lens", (TextView) findViewCached(ViewIds.btn_effect_lens)), TuplesKt.to("effect_flash", (TextView) findViewCached(ViewIds.btn_effect_flash)), TuplesKt.to("effect_scan", (TextView) findViewCached(ViewIds.btn_effect_scan)), TuplesKt.to("effect_leak", (TextView) findViewCached(ViewIds.btn_effect_leak)), TuplesKt.to("effect_grain", (TextView) findViewCached(ViewIds.btn_effect_grain)), TuplesKt.to("effect_bokeh", (TextView) findViewCached(ViewIds.btn_effect_bokeh)), TuplesKt.to("effect_prism", (TextView) findViewCached(ViewIds.btn_effect_prism)), TuplesKt.to("effect_rainbow", (TextView) findViewCached(ViewIds.btn_effect_rainbow)), TuplesKt.to("effect_dust", (TextView) findViewCached(ViewIds.btn_effect_dust)), TuplesKt.to("effect_vhs", (TextView) findViewCached(ViewIds.btn_effect_vhs)), TuplesKt.to("effect_pixel", (TextView) findViewCached(ViewIds.btn_effect_pixel)), TuplesKt.to("effect_speed", (TextView) findViewCached(ViewIds.btn_effect_speed)), TuplesKt.to("effect_zoom", (TextView) findViewCached(ViewIds.btn_effect_zoom)));
        highlightSelected(this.effectKey, effects);
    }

    private final void showDoodleColorPicker() {
        String[] colors = {"#EC914F", "#FFFFFF", "#1B1F2A", "#FF4D6D", "#38F27B", "#00E5FF", "#FFD05C", "#A855FF",
                "#FF7CA8", "#00D9C8", "#B7F25C", "#8B5A35", "#FFB15A", "#377BFF", "#F7F7EF", "#111318", "#C67B3E",
                "#FF784D", "#9B6BFF", "#00B86B"};
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(4);
        grid.setPadding(grid.getResources().getDimensionPixelSize(R.dimen.dp_16),
                grid.getResources().getDimensionPixelSize(R.dimen.dp_12),
                grid.getResources().getDimensionPixelSize(R.dimen.dp_16),
                grid.getResources().getDimensionPixelSize(R.dimen.dp_4));
        // The dialog is created before the swatches so each click handler can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择涂鸦颜色")
                .setView(grid).create();
        // The bound must match the length of colors; adding or removing a color needs this loop
        // changed too. With 4 columns the 20 swatches fill 5 rows.
        for (int i = 0; i < 20; i++) {
            String color = colors[i];
            TextView swatch = new TextView(this);
            swatch.setBackgroundColor(Color.parseColor(color));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = swatch.getResources().getDimensionPixelSize(R.dimen.dp_52);
            params.height = swatch.getResources().getDimensionPixelSize(R.dimen.dp_36);
            params.setMargins(0, 0, swatch.getResources().getDimensionPixelSize(R.dimen.dp_8),
                    swatch.getResources().getDimensionPixelSize(R.dimen.dp_8));
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(v -> onColorPicked(this, color, dialog, v));
            grid.addView(swatch);
        }
        dialog.show();
    }

    private final void applyCurrentFilter() {
        Bitmap bitmap = getBaseBitmap();
        if (bitmap == null) {
            return;
        }
        // The displayed bitmap is rebuilt from the base image, so the modified flag is cleared.
        // With no base bitmap nothing changes, including the flag.
        this.modified = false;
        ((EditableImageView) findViewCached(ViewIds.editable_image)).setEditableBitmap(applyFilter(bitmap, this.lastFilterName, this.intensity / 100.0F));
    }

    private static final void onTextToolClick(ColorMoEditActivity activity, View it) {
        activity.setActiveTool("text");
    }

    private static final void onEffectTabClick(ColorMoEditActivity activity, View it) {
        activity.enterEffectMode();
    }

    private final void showEffectCategory(String category, boolean selectFirst) {
        this.effectLabel = category;
        // Keys must match the category strings checked below and in the selectFirst fallback.
        Map<String, ? extends TextView> chips = MapsKt.mapOf(TuplesKt.to("光效", (TextView) findViewCached(ViewIds.btn_effect_category_light)), TuplesKt.to("质感", (TextView) findViewCached(ViewIds.btn_effect_category_texture)), TuplesKt.to("动态", (TextView) findViewCached(ViewIds.btn_effect_category_motion)));
        highlightSelected(category, chips);
        if (selectFirst) {
            // Selecting a category jumps to its first chip, and any other category falls back to
            // the light-effect chip. With selectFirst false the current effectKey is kept, even if
            // its chip ends up hidden.
            this.effectKey = Intrinsics.areEqual(category, "质感") ? "effect_grain" : Intrinsics.areEqual(category, "动态") ? "effect_scan" : "effect_glow";
        }
        ((TextView) findViewCached(ViewIds.btn_effect_glow)).setVisibility(Intrinsics.areEqual(category, "光效") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_star)).setVisibility(Intrinsics.areEqual(category, "光效") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_ring)).setVisibility(Intrinsics.areEqual(category, "光效") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_leak)).setVisibility(Intrinsics.areEqual(category, "光效") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_bokeh)).setVisibility(Intrinsics.areEqual(category, "光效") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_prism)).setVisibility(Intrinsics.areEqual(category, "光效") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_lens)).setVisibility(Intrinsics.areEqual(category, "光效") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_flash)).setVisibility(Intrinsics.areEqual(category, "光效") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_rainbow)).setVisibility(Intrinsics.areEqual(category, "光效") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_grain)).setVisibility(Intrinsics.areEqual(category, "质感") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_dust)).setVisibility(Intrinsics.areEqual(category, "质感") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_vhs)).setVisibility(Intrinsics.areEqual(category, "质感") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_pixel)).setVisibility(Intrinsics.areEqual(category, "质感") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_scan)).setVisibility(Intrinsics.areEqual(category, "动态") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_speed)).setVisibility(Intrinsics.areEqual(category, "动态") ? 0 : 8);
        ((TextView) findViewCached(ViewIds.btn_effect_zoom)).setVisibility(Intrinsics.areEqual(category, "动态") ? 0 : 8);
        // This runs last so the highlight reflects any effectKey chosen above and the visibility
        // set here.
        updateEffectChips();
    }

    private static final void onColorPicked(ColorMoEditActivity activity, String color, AlertDialog dialog, View it) {
        TextView colorView = activity.findColorButton(color);
        // Colors without a fixed button of their own are shown on the picker button instead.
        if (colorView == null) {
            colorView = (TextView) activity.findViewCached(ViewIds.btn_doodle_picker);
        }
        activity.selectDoodleColor(color, colorView);
        dialog.dismiss();
    }

    private final Bitmap clipToShape(Bitmap source, String shape) {
        // The new bitmap starts fully transparent, so everything outside the shape stays
        // transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int save = canvas.save();
        canvas.clipPath(buildShapePath(shape, source.getWidth(), source.getHeight()));
        canvas.drawBitmap(source, 0.0f, 0.0f, null);
        // Restoring to the saved count drops the clip, even though the canvas is discarded right
        // after.
        canvas.restoreToCount(save);
        return result;
    }

    private static final void onNeonTextClick(ColorMoEditActivity activity, View it) {
        activity.applyTextStyle("霓虹字");
    }

    private static final void onBrandCategoryClick(ColorMoEditActivity activity, View it) {
        showStickerCategoryDefault(activity, "品牌", false, 2, null);
    }

    // Bit 2 of the mask means selectFirst was not given and defaults to true.
    static void showEffectCategoryDefault(ColorMoEditActivity activity, String category, boolean selectFirst, int mask, Object marker) {
        // When bit 2 is set the passed selectFirst is ignored, so callers pass false as a
        // placeholder alongside mask 2.
        activity.showEffectCategory(category, (mask & 2) != 0 ? true : selectFirst);
    }

    private final void enterDoodleMode() {
        // The doodle panel is both selected and made visible here.
        selectPanel((LinearLayout) findViewCached(ViewIds.doodle_panel));
        ((EditableImageView) findViewCached(ViewIds.editable_image)).setInteractionMode(5);
        ((LinearLayout) findViewCached(ViewIds.doodle_panel)).setVisibility(0);
        this.activePanel = "doodle";
        TextView btn_doodle = (TextView) findViewCached(ViewIds.btn_doodle);
        highlightTab(btn_doodle);
        bindDoodleButtons();
        ((EditableImageView) findViewCached(ViewIds.editable_image)).setDrawingEnabled(true);
        ((EditableImageView) findViewCached(ViewIds.editable_image)).setMosaicEnabled(false);
        ((TextView) findViewCached(ViewIds.tv_hint)).setText("拖动屏幕进行涂鸦");
    }

    // Averages the colors sampled along the top/bottom rows and left/right columns of the image.
    private final int averageEdgeColor(int[] pixels, int width, int height) {
        // Sample every step-th pixel so large images stay cheap: a 1600x1200 image gives step 1200
        // / 80 = 15, and anything under 160 pixels on its short side gives step 1, which samples
        // every edge pixel.
        int step = Math.max(1, Math.min(width, height) / 80);
        IntProgression columns = RangesKt.step(RangesKt.until(0, width), step);
        int x = columns.getFirst();
        int lastX = columns.getLast();
        int stepX = columns.getStep();
        long red = 0L;
        long green = 0L;
        long blue = 0L;
        long count = 0L;
        // Guard for an empty progression, when width is 0; otherwise the loop runs inclusively
        // from first to last.
        if (stepX > 0 && x <= lastX || stepX < 0 && lastX <= x) {
            while (true) {
                int top = pixels[x];
                // Row-major index of the same column in the last row; for a 10x4 image and x = 3
                // this is 3 * 10 + 3 = 33.
                int bottom = pixels[(height - 1) * width + x];
                red += (long) (Color.red(top) + Color.red(bottom));
                green += (long) (Color.green(top) + Color.green(bottom));
                blue += (long) (Color.blue(top) + Color.blue(bottom));
                // Two pixels are added per sample, so count tracks the number of pixels actually
                // summed.
                count += (long) 2;
                if (x == lastX) {
                    break;
                }
                x += stepX;
            }
        }
        IntProgression rows = RangesKt.step(RangesKt.until(0, height), step);
        int y = rows.getFirst();
        int lastY = rows.getLast();
        int stepY = rows.getStep();
        if (stepY > 0 && y <= lastY || stepY < 0 && lastY <= y) {
            while (true) {
                int rowStart = y * width;
                int left = pixels[rowStart];
                // The last pixel of row y. Corner pixels are counted by both passes, so they weigh
                // twice in the average.
                int right = pixels[rowStart + width - 1];
                red += (long) (Color.red(left) + Color.red(right));
                green += (long) (Color.green(left) + Color.green(right));
                blue += (long) (Color.blue(left) + Color.blue(right));
                count += (long) 2;
                if (y == lastY) {
                    break;
                }
                y += stepY;
            }
        }
        // Each sum is a mean of 0..255 channel values, so the results stay in range. With width or
        // height 0 no samples are taken and count stays 0, so the image must be at least 1x1 and
        // pixels must hold width * height entries in row-major order.
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    private static final void onWhiteBoldTextClick(ColorMoEditActivity activity, View it) {
        activity.applyTextStyle("白色粗体");
    }

    private static final void onAtmosphereCategoryClick(ColorMoEditActivity activity, View it) {
        showStickerCategoryDefault(activity, "氛围", false, 2, null);
    }

    private final void updateFilterChips() {
        // highlightSelected runs first; the background and text color set below then apply to
        // every chip, selected or not.
        highlightSelected(this.lastFilterName, this.chipViews);
        for (Map.Entry<String, TextView> entry : this.chipViews.entrySet()) {
            String key = entry.getKey();
            TextView chip = entry.getValue();
            boolean selected = Intrinsics.areEqual(key, this.lastFilterName);
            chip.setBackgroundResource(selected ? R.drawable.colormo_chip_selected_bg
                    : R.drawable.colormo_chip_normal_bg);
            chip.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#CDB9E8"));
        }
    }

    private final void enterEffectMode() {
        ((EditableImageView) findViewCached(ViewIds.editable_image)).setInteractionMode(3);
        LinearLayout effect_panel = (LinearLayout) findViewCached(ViewIds.effect_panel);
        revealPanel(effect_panel);
        this.activePanel = "effect";
        TextView btn_effect = (TextView) findViewCached(ViewIds.btn_effect);
        highlightTab(btn_effect);
        // Passing false keeps the effect the user last picked instead of jumping to the category's
        // first chip.
        showEffectCategory(this.effectLabel, false);
        updateEffectChips();
        ((TextView) findViewCached(ViewIds.tv_hint)).setText("添加特效后可拖动缩放旋转");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_colormo_edit;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    // Runs the action that was queued in currentTool, then clears it.
    @Override
    protected void handle2() {
        // An empty or unknown tool falls through to the default case and does nothing. Each case
        // string must match a value stored in currentTool, and the effect cases must match the
        // keys used in updateEffectChips.
        switch (this.currentTool) {
            case "sticker_moment":
                addSticker("MOMENT", Color.parseColor("#DFFBFF"), 7);
                break;
            case "sticker_aura":
                addSticker("AURA", Color.parseColor("#EC914F"), 9);
                break;
            case "sticker_city":
                addSticker(cityLabel(), Color.parseColor("#00E5FF"), 5);
                break;
            case "sticker_date":
                addSticker(dateLabel(), Color.parseColor("#DFFBFF"), 4);
                break;
            case "sticker_vibe":
                addSticker("VIBE", Color.parseColor("#38F27B"), 2);
                break;
            case "layer_reset":
                resetLayer();
                break;
            case "adjust":
                openAdjust();
                break;
            case "border":
                openBorder();
                break;
            case "cutout":
                openCutout();
                break;
            case "layer_up":
                moveLayerUp();
                break;
            case "filter":
                openFilter();
                break;
            case "sticker_mo":
                addSticker("MO", Color.parseColor("#EC914F"), 0);
                break;
            case "mosaic":
                openMosaic();
                break;
            case "sticker_weather":
                addSticker("SUNNY", Color.parseColor("#00E5FF"), 15);
                break;
            case "effect_bokeh":
                addEffect(6);
                break;
            case "effect_flash":
                addEffect(11);
                break;
            case "effect_grain":
                addEffect(5);
                break;
            case "layer_copy":
                copyLayer();
                break;
            case "layer_down":
                moveLayerDown();
                break;
            case "effect_pixel":
                addEffect(14);
                break;
            case "effect_prism":
                addEffect(7);
                break;
            case "effect_speed":
                addEffect(9);
                break;
            case "redo":
                redo();
                break;
            case "save":
                saveImage();
                break;
            case "text":
                openText();
                break;
            case "undo":
                undo();
                break;
            case "layer_replace":
                replaceLayer();
                break;
            case "border_none":
                removeBorder();
                break;
            case "layer_delete":
                deleteLayer();
                break;
            case "collage":
                openCollage();
                break;
            case "compare":
                toggleCompare();
                break;
            case "sticker_badge":
                addSticker("CM", Color.parseColor("#EC914F"), 11);
                break;
            case "sticker_flash":
                addSticker("FLASH", Color.parseColor("#FFD05C"), 12);
                break;
            case "sticker_focus":
                addSticker("FOCUS", Color.parseColor("#00E5FF"), 8);
                break;
            case "sticker_frame":
                addSticker("胶片", Color.parseColor("#EC914F"), 3);
                break;
            case "sticker_place":
                addSticker(placeLabel(), Color.parseColor("#DFFBFF"), 10);
                break;
            case "sticker_quote":
                addSticker("TODAY", Color.parseColor("#DFFBFF"), 13);
                break;
            case "sticker_spark":
                addSticker("光感", Color.parseColor("#00E5FF"), 0);
                break;
            case "sticker_story":
                addSticker("STORY", Color.parseColor("#FF7CA8"), 14);
                break;
            case "sticker_hot":
                addSticker("HOT", Color.parseColor("#FF4D6D"), 6);
                break;
            case "effect_rainbow":
                addEffect(12);
                break;
            case "effect_dust":
                addEffect(8);
                break;
            case "effect_glow":
                addEffect(0);
                break;
            case "effect_leak":
                addEffect(4);
                break;
            case "effect_lens":
                addEffect(10);
                break;
            case "effect_ring":
                addEffect(2);
                break;
            case "effect_scan":
                addEffect(3);
                break;
            case "effect_star":
                addEffect(1);
                break;
            case "effect_zoom":
                addEffect(15);
                break;
            case "effect_vhs":
                addEffect(13);
                break;
            default:
                break;
        }
        // The tool is cleared after one dispatch, so a second call runs nothing until a new tool
        // is set.
        this.currentTool = "";
    }
}
