package com.lannemex.lsiw.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.lannemex.lsiw.ViewIds;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.view.EditableImageView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class ColorMoEditActivity extends BaseActivity {

    /**
     * Pairs a bitmap with its edit state, as held on the undo and redo stacks.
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

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof HistoryEntry)) {
                return false;
            }
            HistoryEntry other = (HistoryEntry) obj;
            if (!Intrinsics.areEqual(this.bitmap, other.bitmap)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.state, other.state)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Both bitmap and state must be non-null, or hashCode throws NullPointerException. It
            // uses the same two fields as equals.
            return (this.bitmap.hashCode() * 31) + this.state.hashCode();
        }

        @Override
        public String toString() {
            return "HistoryEntry(bitmap=" + this.bitmap + ", state=" + this.state + ")";
        }
    }

    public static final class Launcher {
        /**
         * The private constructor leaves Companion as the only instance.
         */
        private Launcher() {
        }

        /**
         * The context should be an Activity, since the intent gets no FLAG_ACTIVITY_NEW_TASK. The
         * extras are keyed "mode" and "paths".
         */
        public final void start2(Context context, String mode, ArrayList<String> paths) {
            Intent intent = new Intent(context, ColorMoEditActivity.class);
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            context.startActivity(intent);
        }
    }

    public static final ColorMoEditActivity.Launcher Companion = new ColorMoEditActivity.Launcher();

    private Bitmap workingBitmap;

    // Set while the strength seek bar is moved from code.
    private boolean compareEnabled;

    private boolean saving;

    private Bitmap secondaryBitmap;

    private Bitmap backupBitmap;

    private boolean cutoutApplied;

    private boolean mosaicEraserMode;

    private TextView activeTabView;

    private ActivityResultLauncher<e.e.a.h.c_2> resultLauncher;

    // True while the original image is shown for comparison.
    private boolean hasPendingChange;

    private boolean exporting;

    private Bitmap originalBitmap;

    private Bitmap currentBitmap;

    public Map<Integer, View> viewCache;

    private String mode = "edit";

    private ArrayList<String> paths = new ArrayList<>();

    private final ArrayList<HistoryEntry> undoStack = new ArrayList<>();

    private final ArrayList<HistoryEntry> redoStack = new ArrayList<>();

    private String currentPath = "";

    private String filterName = "原图";

    /**
     * This is copied into filterName whenever the filter panel opens.
     */
    private String lastFilterName = "原图";

    /**
     * setIntensity keeps this within 0 to 100.
     */
    private int intensity = 100;

    /**
     * LinkedHashMap keeps adjustment entries in insertion order.
     */
    private final Map<String, Integer> adjustValues = new LinkedHashMap<>();

    private String adjustType = "亮度";

    private String lastAdjustType = "亮度";

    private String borderStyle = "无边框";

    private String lastBorderStyle = "无边框";

    private String layoutMode = "自动";

    private String lastLayoutMode = "自动";

    private String shapeName = "圆形";

    private String lastShapeName = "圆形";

    private String textStyle = "霓虹字";

    private String currentTool = "none";

    private String brandLabel = "品牌";

    private String stickerKey = "sticker_mo";

    private String effectCategory = "光效";

    private String effectKey = "effect_glow";

    /**
     * 22, 44 and 68 match the small, medium and large buttons; 44 shows as medium.
     */
    private int brushSize = 44;

    private String textColor = "#EC914F";

    private final Map<String, TextView> chipViews = new LinkedHashMap<>();

    public ColorMoEditActivity() {
        viewCache = new LinkedHashMap<>();
    }

    // Averages the colour of the pixels inside rect, sampling on a coarse grid.
    private final int averageColor(int[] pixels, int width, int height, RectF rect) {
        // width and height must be at least 1, or coerceIn gets an empty range and throws. Right
        // and bottom are forced past left and top, so at least one column and one row are always
        // sampled. For example, rect.left -5 becomes 0, and rect.right 2000 on a 1000-wide image
        // becomes 1000.
        int left = RangesKt.coerceIn((int) rect.left, 0, width - 1);
        int right = RangesKt.coerceIn((int) rect.right, left + 1, width);
        int top = RangesKt.coerceIn((int) rect.top, 0, height - 1);
        int bottom = RangesKt.coerceIn((int) rect.bottom, top + 1, height);
        // This gives about 48 samples along the shorter side. A 960 x 480 rect gives step 10, so
        // 96 x 48 samples, and rects under 48 pixels on a side use every pixel.
        int sampleStep = Math.max(1, Math.min(right - left, bottom - top) / 48);
        // Long sums keep the channel totals from overflowing on large rects.
        long rSum = 0L;
        long gSum = 0L;
        long bSum = 0L;
        long count = 0L;
        IntProgression yRange = RangesKt.step(RangesKt.until(top, bottom), sampleStep);
        int y = yRange.getFirst();
        int yEnd = yRange.getLast();
        int yStep = yRange.getStep();
        // This mirrors iteration over a Kotlin progression. getLast is the last value the step
        // actually reaches, so the loop ends on equality and never passes bottom.
        if ((yStep > 0 && y <= yEnd) || (yStep < 0 && yEnd <= y)) {
            while (true) {
                int row = y * width;
                IntProgression xRange = RangesKt.step(RangesKt.until(left, right), sampleStep);
                int x = xRange.getFirst();
                int xEnd = xRange.getLast();
                int xStep = xRange.getStep();
                if ((xStep > 0 && x <= xEnd) || (xStep < 0 && xEnd <= x)) {
                    while (true) {
                        // pixels must be row-major with width entries per row and hold at least
                        // width * height values.
                        int pixel = pixels[row + x];
                        rSum += (long) Color.red(pixel);
                        gSum += (long) Color.green(pixel);
                        bSum += (long) Color.blue(pixel);
                        count++;
                        if (x == xEnd) {
                            break;
                        }
                        x += xStep;
                    }
                }
                if (y == yEnd) {
                    break;
                }
                y += yStep;
            }
        }
        // Nothing sampled gives 0, which is fully transparent black. Otherwise the result from
        // Color.rgb is opaque.
        if (count == 0L) {
            return 0;
        }
        // Integer division truncates each channel mean.
        return Color.rgb((int) (rSum / count), (int) (gSum / count), (int) (bSum / count));
    }

    private static final void onTextWarmSignatureClick(ColorMoEditActivity this$0, View view) {
        this$0.setTextStyle("暖橙签名");
    }

    private static final void onInfoCategoryClick(ColorMoEditActivity this$0, View view) {
        // Flags 2 makes applyCategory select the category preview too, so this also picks
        // "sticker_date".
        applyCategory(this$0, "信息", false, 2, null);
    }

    private final void updateSizeButtons() {
        int size = this.brushSize;
        TextView small = (TextView) findViewCached(ViewIds.btn_size_small);
        TextView medium = (TextView) findViewCached(ViewIds.btn_size_medium);
        TextView large = (TextView) findViewCached(ViewIds.btn_size_large);
        Map<String, TextView> sizeButtons = MapsKt.mapOf(
            TuplesKt.to("small", small),
            TuplesKt.to("medium", medium),
            TuplesKt.to("large", large)
        );
        String sizeKey;
        // Only 22 and 68 have their own buttons. 44, the default, and any other width highlight
        // "medium".
        if (size == 22) {
            sizeKey = "small";
        } else if (size == 68) {
            sizeKey = "large";
        } else {
            sizeKey = "medium";
        }
        highlightSelected(sizeKey, sizeButtons);
        TextView eraserToggle = (TextView) findViewCached(ViewIds.btn_eraser);
        // The selected state and label of the toggle both follow mosaicEraserMode.
        eraserToggle.setSelected(this.mosaicEraserMode);
        eraserToggle.setText(this.mosaicEraserMode ? "橡皮开" : "橡皮关");
    }

    private final void showFilterPanel() {
        ((EditableImageView) findViewCached(ViewIds.edit_image)).setInteractionMode(0);
        LinearLayout layout = (LinearLayout) this.findViewCached(ViewIds.filter_panel);
        this.revealPanel(layout);
        this.currentTool = "filter";
        TextView tab = (TextView) this.findViewCached(ViewIds.btn_filter);
        this.highlightTab(tab);
        // Reopening the panel restores the last chosen filter and the strength stored for it.
        this.filterName = this.lastFilterName;
        int progress = this.getStrengthFor(this.filterName);
        // This goes through setIntensity so the value is clamped and the seek bar and label follow
        // it.
        this.setIntensity(progress);
        this.refreshChipStyles();
        ((TextView) this.findViewCached(ViewIds.tv_hint)).setText("选择滤镜风格");
    }

    private final void setIntensity(int value) {
        // Out-of-range input is clamped, so 150 becomes 100 and -3 becomes 0.
        this.intensity = RangesKt.coerceIn(value, 0, 100);
        // The bar is only touched when its value differs. The flag is true only around
        // setProgress, so the change listener can tell this call from a drag.
        if (((SeekBar) findViewCached(ViewIds.seek_strength)).getProgress() != this.intensity) {
            this.compareEnabled = true;
            ((SeekBar) this.findViewCached(ViewIds.seek_strength)).setProgress(this.intensity);
            this.compareEnabled = false;
        }
        ((TextView) this.findViewCached(ViewIds.tv_strength)).setText(String.valueOf(this.intensity));
    }

    private static final void onTextShadowTitleClick(ColorMoEditActivity this$0, View view) {
        this$0.setTextStyle("暗影标题");
    }

    private static final void onGlowEffectClick(ColorMoEditActivity this$0, View view) {
        applyEffectCategory(this$0, "光效", false, 2, null);
    }

    private final void highlightSelected(String selected, Map<String, ? extends TextView> buttons) {
        Iterator<? extends Map.Entry<String, ? extends TextView>> entries = buttons.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ? extends TextView> next = entries.next();
            String key = next.getKey();
            TextView value = next.getValue();
            // Exactly the button whose key equals selected ends up selected. A key missing from
            // the map leaves every button unselected.
            value.setSelected(Intrinsics.areEqual(key, selected));
        }
    }

    private final void showMosaicPanel() {
        ((EditableImageView) findViewCached(ViewIds.edit_image)).setInteractionMode(0);
        ((EditableImageView) findViewCached(ViewIds.edit_image)).setMosaicEraserMode(this.mosaicEraserMode);
        LinearLayout panel = (LinearLayout) findViewCached(ViewIds.mosaic_panel);
        revealPanel(panel);
        this.currentTool = "mosaic";
        TextView tab = (TextView) findViewCached(ViewIds.btn_mosaic);
        highlightTab(tab);
        updateSizeButtons();
        ((TextView) findViewCached(ViewIds.tv_hint)).setText("选择颗粒后点击开始涂抹");
    }

    private final void resetToBase(String message) {
        // This leaves compare mode, so currentBitmap is shown again before the hint and buttons
        // are refreshed.
        this.hasPendingChange = false;
        ((EditableImageView) findViewCached(ViewIds.edit_image)).setEditableBitmap(this.currentBitmap);
        ((TextView) findViewCached(ViewIds.tv_hint)).setText(message);
        updateLayerButtons();
        refreshUndoRedoButtons();
    }

    private static final void onTextSerifTitleClick(ColorMoEditActivity this$0, View view) {
        this$0.setTextStyle("衬线标题");
    }

    private static final void onTextureEffectClick(ColorMoEditActivity this$0, View view) {
        applyEffectCategory(this$0, "质感", false, 2, null);
    }

    private final void updateStickerSelection() {
        Pair[] pairs = new Pair[16];
        Pair pair = TuplesKt.to("sticker_mo", (TextView) findViewCached(ViewIds.item_sticker_mo));
        pairs[0] = pair;
        pair = TuplesKt.to("sticker_spark", (TextView) findViewCached(ViewIds.item_sticker_spark));
        pairs[1] = pair;
        pair = TuplesKt.to("sticker_vibe", (TextView) findViewCached(ViewIds.item_sticker_vibe));
        pairs[2] = pair;
        pair = TuplesKt.to("sticker_badge", (TextView) findViewCached(ViewIds.item_sticker_badge));
        pairs[3] = pair;
        pair = TuplesKt.to("sticker_frame", (TextView) findViewCached(ViewIds.item_sticker_frame));
        pairs[4] = pair;
        pair = TuplesKt.to("sticker_date", (TextView) findViewCached(ViewIds.item_sticker_date));
        pairs[5] = pair;
        pair = TuplesKt.to("sticker_city", (TextView) findViewCached(ViewIds.item_sticker_city));
        pairs[6] = pair;
        pair = TuplesKt.to("sticker_hot", (TextView) findViewCached(ViewIds.item_sticker_hot));
        pairs[7] = pair;
        pair = TuplesKt.to("sticker_moment", (TextView) findViewCached(ViewIds.item_sticker_moment));
        pairs[8] = pair;
        pair = TuplesKt.to("sticker_focus", (TextView) findViewCached(ViewIds.item_sticker_focus));
        pairs[9] = pair;
        pair = TuplesKt.to("sticker_aura", (TextView) findViewCached(ViewIds.item_sticker_aura));
        pairs[10] = pair;
        pair = TuplesKt.to("sticker_flash", (TextView) findViewCached(ViewIds.item_sticker_flash));
        pairs[11] = pair;
        pair = TuplesKt.to("sticker_quote", (TextView) findViewCached(ViewIds.item_sticker_quote));
        pairs[12] = pair;
        pair = TuplesKt.to("sticker_story", (TextView) findViewCached(ViewIds.item_sticker_story));
        pairs[13] = pair;
        pair = TuplesKt.to("sticker_weather", (TextView) findViewCached(ViewIds.item_sticker_weather));
        pairs[14] = pair;
        pair = TuplesKt.to("sticker_place", (TextView) findViewCached(ViewIds.item_sticker_place));
        pairs[15] = pair;
        Map map = MapsKt.mapOf(pairs);
        // A stickerKey outside these 16 keys leaves no item selected.
        this.highlightSelected(this.stickerKey, map);
    }

    private final void toggleCompare(boolean enabled) {
        String message;
        // While enabled, originalBitmap replaces currentBitmap on screen. The flag is cleared on
        // release so the edit result comes back.
        if (enabled) {
            this.hasPendingChange = true;
            ((EditableImageView) this.findViewCached(ViewIds.edit_image)).showBitmap(this.originalBitmap, true);
            message = "松开返回当前效果";
        } else {
            this.hasPendingChange = false;
            ((EditableImageView) this.findViewCached(ViewIds.edit_image)).showBitmap(this.currentBitmap, false);
            message = "已返回当前效果";
        }

        ((TextView) this.findViewCached(ViewIds.tv_hint)).setText(message);
        this.updateLayerButtons();
    }

    private final ColorMatrix brightnessMatrix(int value) {
        float factor = (float) value;
        // This 4 x 5 colour matrix adds value to red, green and blue and leaves alpha alone. A
        // value of 30 turns a red of 100 into 130.
        float[] array = {1.0f, 0.0f, 0.0f, 0.0f, factor, 0.0f, 1.0f, 0.0f, 0.0f, factor, 0.0f, 0.0f, 1.0f, 0.0f, factor, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        return new ColorMatrix(array);
    }

    private static final void onTextMonoClick(ColorMoEditActivity this$0, View view) {
        this$0.setTextStyle("等宽");
    }

    private static final void onDynamicEffectClick(ColorMoEditActivity this$0, View view) {
        applyEffectCategory(this$0, "动态", false, 2, null);
    }

    private final void selectStickerCategory(String category, boolean selectPreview) {
        this.brandLabel = category;
        Pair[] pairs = new Pair[3];
        Pair pair = TuplesKt.to("品牌", (TextView) findViewCached(ViewIds.tab_brand));
        pairs[0] = pair;
        pair = TuplesKt.to("氛围", (TextView) findViewCached(ViewIds.tab_mood));
        pairs[1] = pair;
        pair = TuplesKt.to("信息", (TextView) findViewCached(ViewIds.tab_info));
        pairs[2] = pair;
        Map buttons = MapsKt.mapOf(pairs);
        this.highlightSelected(category, buttons);
        // With selectPreview false, stickerKey keeps its value even if the new category hides that
        // sticker.
        if (selectPreview) {
            // Only "氛围" and "信息" have their own preview sticker. Any other category, including an
            // unknown one, falls back to "sticker_mo".
            this.stickerKey = Intrinsics.areEqual(category, "氛围") ? "sticker_spark" : (Intrinsics.areEqual(category, "信息") ? "sticker_date" : "sticker_mo");
        }

        // The three groups cover all 16 stickers in updateStickerSelection: 3 for "品牌", 9 for "氛围"
        // and 4 for "信息". A category outside these hides every sticker.
        boolean brand = Intrinsics.areEqual(category, "品牌");
        boolean vibe = Intrinsics.areEqual(category, "氛围");
        boolean info = Intrinsics.areEqual(category, "信息");
        ((TextView) this.findViewCached(ViewIds.item_sticker_mo)).setVisibility(brand ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_vibe)).setVisibility(brand ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_badge)).setVisibility(brand ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_spark)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_frame)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_hot)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_moment)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_focus)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_aura)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_flash)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_quote)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_story)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_date)).setVisibility(info ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_city)).setVisibility(info ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_place)).setVisibility(info ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(ViewIds.item_sticker_weather)).setVisibility(info ? View.VISIBLE : View.GONE);
        this.updateStickerSelection();
    }

    private final void showStickerPanel() {
        ((EditableImageView) findViewCached(ViewIds.edit_image)).setInteractionMode(2);
        LinearLayout layout = (LinearLayout) this.findViewCached(ViewIds.sticker_panel);
        this.revealPanel(layout);
        this.currentTool = "sticker";
        TextView tab = (TextView) this.findViewCached(ViewIds.btn_sticker);
        this.highlightTab(tab);
        // Passing false keeps the sticker the user last chose instead of resetting to the category
        // preview.
        this.selectStickerCategory(this.brandLabel, false);
        this.updateStickerSelection();
        ((TextView) this.findViewCached(ViewIds.tv_hint)).setText("添加贴纸后可拖动缩放旋转");
    }

    private final Bitmap makeCollageBackground(List<Bitmap> sources, String grid) {
        int gridSize = parseGridSize(sources.size(), grid);
        // The background is always an 1800 x 1800 square whatever the source sizes. Here sources
        // only decide the count passed to parseGridSize.
        int output = 1800;
        Bitmap result = Bitmap.createBitmap(output, output, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#05070D"));
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.parseColor("#182033"));
        fill.setStyle(Paint.Style.FILL);
        for (RectF cell : buildGridRects(gridSize, grid, output)) {
            canvas.drawRoundRect(cell, 18f, 18f, fill);
        }
        // Outlines are stroked in a second pass so no neighbouring cell fill can paint over them.
        // Both passes must get the same rects from buildGridRects.
        fill.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the cell edge, so 2.5 px of it falls outside each cell.
        fill.setStrokeWidth(5f);
        fill.setColor(Color.parseColor("#6600E5FF"));
        for (RectF cell : buildGridRects(gridSize, grid, output)) {
            canvas.drawRoundRect(cell, 18f, 18f, fill);
        }
        return result;
    }

    private static final void onTextItalicClick(ColorMoEditActivity this$0, View view) {
        this$0.setTextStyle("斜体");
    }

    private static final void onSize22Click(ColorMoEditActivity this$0, View view) {
        this$0.setMosaicStrokeWidth2(22);
    }

    // When bit 2 of flags is set, the preview sticker of the category is selected as well.
    static void applyCategory(ColorMoEditActivity activity, String category, boolean highlight, int flags, Object extra) {
        activity.selectStickerCategory(category, (flags & 2) != 0 ? true : highlight);
    }

    private final void showTextPanel() {
        ((EditableImageView) findViewCached(ViewIds.edit_image)).setInteractionMode(1);
        LinearLayout panel = (LinearLayout) findViewCached(ViewIds.text_panel);
        revealPanel(panel);
        this.currentTool = "text";
        TextView tab = (TextView) findViewCached(ViewIds.btn_text);
        highlightTab(tab);
        updateTextStyleSelection();
        ((TextView) findViewCached(ViewIds.tv_hint)).setText("选择文字样式后可拖动旋转");
    }

    // Builds the outline of the named shape inside an inset of the given size; unknown names give an oval.
    private final Path buildShapePath(String shape, int width, int height) {
        Path path = new Path();
        float w = width;
        // The inset is 10% of the width on each side and 8% of the height. A 1000 x 800 area gives
        // bounds 100, 64, 900, 736.
        float left = 0.1F * w;
        float h = height;
        float top = h * 0.08F;
        float right = w - left;
        float bottom = h - top;
        RectF bounds = new RectF(left, top, right, bottom);
        switch (shape) {
            case "三角":
                path.moveTo(w / 2.0F, top);
                path.lineTo(right, bottom);
                path.lineTo(left, bottom);
                break;
            case "菱形": {
                float centerX = w / 2.0F;
                path.moveTo(centerX, top);
                float centerY = h / 2.0F;
                path.lineTo(right, centerY);
                path.lineTo(centerX, bottom);
                path.lineTo(left, centerY);
                break;
            }
            case "圆角矩形":
                // The corner radius is 8% of the shorter side, which is 64 px for 1000 x 800.
                // Round rect and oval are already closed contours, so they return without close().
                path.addRoundRect(bounds, Math.min(width, height) * 0.08F, Math.min(width, height) * 0.08F, Path.Direction.CW);
                return path;
            default:
                path.addOval(bounds, Path.Direction.CW);
                return path;
        }
        // Only the triangle and the diamond reach here. close() adds the last edge back to the
        // start point.
        path.close();
        return path;
    }

    private static final void onToolClick(ColorMoEditActivity this$0, View it) {
        String currentMode = this$0.mode;
        // The modes "collage" and "cutout" get their own tools. "edit", the default, and any other
        // mode open the filter panel.
        if (Intrinsics.areEqual(currentMode, "collage")) {
            this$0.showCollagePanel();
        } else if (Intrinsics.areEqual(currentMode, "cutout")) {
            this$0.enterCutoutMode();
        } else {
            this$0.showFilterPanel();
        }
    }

    private static final void onSize44Click(ColorMoEditActivity this$0, View view) {
        this$0.setMosaicStrokeWidth2(44);
    }

    private final void updateTextStyleSelection() {
        Pair[] pairs = new Pair[15];
        Pair pair = TuplesKt.to("霓虹字", (TextView) findViewCached(ViewIds.item_text_neon));
        pairs[0] = pair;
        pair = TuplesKt.to("白色粗体", (TextView) findViewCached(ViewIds.item_text_white_bold));
        pairs[1] = pair;
        pair = TuplesKt.to("暖橙签名", (TextView) findViewCached(ViewIds.item_text_warm_signature));
        pairs[2] = pair;
        pair = TuplesKt.to("暗影标题", (TextView) findViewCached(ViewIds.item_text_shadow_title));
        pairs[3] = pair;
        pair = TuplesKt.to("衬线标题", (TextView) findViewCached(ViewIds.item_text_serif_title));
        pairs[4] = pair;
        pair = TuplesKt.to("等宽", (TextView) findViewCached(ViewIds.item_text_mono));
        pairs[5] = pair;
        pair = TuplesKt.to("斜体", (TextView) findViewCached(ViewIds.item_text_italic));
        pairs[6] = pair;
        pair = TuplesKt.to("描边", (TextView) findViewCached(ViewIds.item_text_outline));
        pairs[7] = pair;
        pair = TuplesKt.to("印章", (TextView) findViewCached(ViewIds.item_text_stamp));
        pairs[8] = pair;
        pair = TuplesKt.to("柔光", (TextView) findViewCached(ViewIds.item_text_soft_light));
        pairs[9] = pair;
        pair = TuplesKt.to("胶片", (TextView) findViewCached(ViewIds.item_text_film));
        pairs[10] = pair;
        pair = TuplesKt.to("手写", (TextView) findViewCached(ViewIds.item_text_handwriting));
        pairs[11] = pair;
        pair = TuplesKt.to("块面", (TextView) findViewCached(ViewIds.item_text_block));
        pairs[12] = pair;
        pair = TuplesKt.to("细体", (TextView) findViewCached(ViewIds.item_text_thin));
        pairs[13] = pair;
        pair = TuplesKt.to("像素", (TextView) findViewCached(ViewIds.item_text_pixel));
        pairs[14] = pair;
        Map buttons = MapsKt.mapOf(pairs);
        this.highlightSelected(this.textStyle, buttons);
    }

    /**
     * Seek bar changes are handed to block through ProgressListener.
     */
    private final SeekBar.OnSeekBarChangeListener createSeekListener(Function1<? super Integer, Unit> block) {
        return new ProgressListener(block);
    }

    private final void clearSavedBitmap() {
        // This only drops the reference; the bitmap itself is not recycled here.
        this.backupBitmap = null;
    }

    private static final void onTextOutlineClick(ColorMoEditActivity this$0, View view) {
        this$0.setTextStyle("描边");
    }
}
