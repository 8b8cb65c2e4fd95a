package com.lannemex.lsiw.activty;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lannemex.lsiw.ViewIds;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.entity.ColorMoFilterPreset;
import com.lannemex.lsiw.entity.ColorMoFilters;
import com.lannemex.lsiw.view.EditableImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ColorMoEditActivity extends BaseActivity {
    /**
     * "edit" matches no named mode, so the top bar falls back to the generic title.
     */
    private String mode = "edit";
    private Bitmap originalBitmap;
    private String filterName = "原图";
    private String lastFilterName = "原图";
    private int intensity = 100;
    private boolean dirty;
    private boolean compareHolding;
    private boolean adjustReady;
    /**
     * Per-filter strengths keyed by filter name. A LinkedHashMap keeps insertion order, and
     * restoreState replaces the whole content.
     */
    private final Map<String, Integer> adjustValues = new LinkedHashMap<>();
    private String adjustLabel = "亮度";
    private String brightnessLabel = "亮度";
    private String appliedBorder = "无边框";
    private String borderLabel = "无边框";
    private String autoKey = "自动";
    private String collageLabel = "自动";
    private String currentShape = "圆形";
    private String cutoutShapeApplied = "圆形";
    private boolean cutoutDone;
    private Bitmap backupBitmap;
    private String textStyle = "霓虹字";
    private String activePanel = "none";
    private String brandLabel = "品牌";
    private String stickerKey = "sticker_mo";
    private String effectLabel = "光效";
    private String effectKey = "effect_glow";
    private int brushSize = 44;
    private boolean mosaicEraserMode;
    private String doodleColorHex = "#EC914F";
    private TextView selectedChip;
    private final ArrayList<HistoryEntry> undoStack = new ArrayList<>();
    private final ArrayList<HistoryEntry> redoStack = new ArrayList<>();
    private androidx.activity.result.c_2<e.e.a.h.c_2> pickImageLauncher;

    /**
     * An undo/redo snapshot pairs an image with its edit state. Equality needs both to match, and
     * hashCode requires both to be non-null.
     */
    private static final class HistoryEntry {
        private final Bitmap bitmap;
        private final EditState state;

        public HistoryEntry(Bitmap bitmap, EditState state) {
            this.bitmap = bitmap;
            this.state = state;
        }

        public final Bitmap component1() {
            return bitmap;
        }

        public final EditState component2() {
            return state;
        }

        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof HistoryEntry)) return false;
            HistoryEntry entry = (HistoryEntry) other;
            if (!Intrinsics.areEqual(bitmap, entry.bitmap)) return false;
            return Intrinsics.areEqual(state, entry.state);
        }

        public int hashCode() {
            return bitmap.hashCode() * 31 + state.hashCode();
        }

        public String toString() {
            return "HistoryEntry(bitmap=" + bitmap + ", state=" + state + ")";
        }
    }

    /**
     * Starts the editor with "mode" and "paths" extras. A mode that setupTopBar does not list
     * still opens, with the generic title.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context, String mode, ArrayList<String> paths) {
            Intent intent = new Intent(context, ColorMoEditActivity.class);
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            context.startActivity(intent);
        }
    }

    private int parseGridSize(int defaultSize, String label) {
        int value;
        switch (label) {
            case "四宫格":
                value = 4;
                break;
            case "九宫格":
                value = 9;
                break;
            case "十六宫格":
                value = 16;
                break;
            default:
                value = defaultSize;
                break;
        }
        // The result is capped at defaultSize and then raised to at least 1, so a label can only
        // lower the grid size. With defaultSize 9, "十六宫格" gives 16, which is capped to 9. A
        // defaultSize of 0 or less yields 1.
        return RangesKt.coerceAtLeast(RangesKt.coerceAtMost(value, defaultSize), 1);
    }

    private int presetColorWithAlpha(String name, float strength) {
        int overlayColor = 0;
        for (ColorMoFilterPreset item : ColorMoFilters.INSTANCE.getPresets()) {
            if (Intrinsics.areEqual(item.getName(), name)) {
                overlayColor = item.getOverlayColor();
                break;
            }
        }
        // A name with no matching preset leaves overlayColor at 0. A preset whose colour is
        // exactly 0 is treated the same way. Either case returns 0.
        if (overlayColor == 0) return 0;
        // The preset's own alpha is scaled by strength, which is first clamped to 0..1. Example: a
        // preset alpha of 200 at strength 0.5 gives 100. RGB is kept as is.
        int alpha = RangesKt.coerceIn((int) (Color.alpha(overlayColor) * RangesKt.coerceIn(strength, 0.0f, 1.0f)), 0, 255);
        return Color.argb(alpha, Color.red(overlayColor), Color.green(overlayColor), Color.blue(overlayColor));
    }

    private String formatCoordinates() {
        float[] location = getExifLatLong();
        if (location == null) return "无坐标";
        return formatLatLng(location[0], location[1]);
    }

    private String formatLatLng(float latitude, float longitude) {
        String latPrefix = latitude >= 0.0f ? "N" : "S";
        String lonPrefix = longitude >= 0.0f ? "E" : "W";
        // Locale.US keeps '.' as the decimal mark. The hemisphere letter carries the sign, so
        // values are printed as absolute. Example: 31.2304, -121.4737 gives "N 31.2304  W
        // 121.4737", with two spaces between the parts.
        String format = String.format(Locale.US, "%s %.4f  %s %.4f", Arrays.copyOf(new Object[]{latPrefix, Float.valueOf(Math.abs(latitude)), lonPrefix, Float.valueOf(Math.abs(longitude))}, 4));
        return format;
    }

    private String formatPhotoDate() {
        ExifInterface exif = readExifInterface();
        // The date comes from the first source that has one: the EXIF date taken, then the first
        // image file's last-modified time, then the current time. It is never null at formatting.
        Date date = exif != null ? parseDateTaken(exif) : null;
        if (date == null) {
            File firstFile = getFirstImageFile();
            Date fileDate = firstFile != null && firstFile.exists() ? new Date(firstFile.lastModified()) : null;
            date = fileDate != null ? fileDate : new Date();
        }
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(date);
    }

    /**
     * Reading a missing name stores the default of 100 in adjustValues, so this lookup also
     * mutates the map.
     */
    private int getStrengthFor(String name) {
        Integer value = adjustValues.get(name);
        if (value == null) {
            value = 100;
            adjustValues.put(name, value);
        }
        return value;
    }

    private String currentLocationName() {
        float[] location = getExifLatLong();
        if (location == null) return "未知地点";
        String address = reverseGeocode(location[0], location[1]);
        return address != null ? address : "未知地点";
    }

    /**
     * Any panel value not listed here, including the initial "none", clears the panel selection.
     */
    private void dispatchMode() {
        switch (activePanel) {
            case "doodle":
                enterDoodleMode();
                break;
            case "effect":
                enterEffectMode();
                break;
            case "adjust":
                showAdjustPanel();
                break;
            case "mosaic":
                showMosaicPanel();
                break;
            case "cutout":
                enterCutoutMode();
                break;
            case "text":
                showTextPanel();
                break;
            case "collage":
                showCollagePanel();
                break;
            case "border":
                showBorderPanel();
                break;
            case "sticker":
                showStickerPanel();
                break;
            case "filter":
                showFilterPanel();
                break;
            // An unknown panel name lands here instead of throwing.
            default:
                selectPanel(null);
                break;
        }
    }

    private void initDoodleColorButtons() {
        ((TextView) findViewCached(ViewIds.btn_doodle_picker)).setOnClickListener(view -> onColorPickerClick(this, view));
        TextView view1 = (TextView) findViewCached(ViewIds.btn_doodle_orange);
        bindColorChip(view1, "#EC914F");
        TextView view2 = (TextView) findViewCached(ViewIds.btn_doodle_white);
        bindColorChip(view2, "#FFFFFF");
        TextView view3 = (TextView) findViewCached(ViewIds.btn_doodle_black);
        bindColorChip(view3, "#1B1F2A");
        TextView view4 = (TextView) findViewCached(ViewIds.btn_doodle_red);
        bindColorChip(view4, "#FF4D6D");
        TextView view5 = (TextView) findViewCached(ViewIds.btn_doodle_green);
        bindColorChip(view5, "#38F27B");
        TextView view6 = (TextView) findViewCached(ViewIds.btn_doodle_blue);
        bindColorChip(view6, "#00E5FF");
        TextView view7 = (TextView) findViewCached(ViewIds.btn_doodle_yellow);
        bindColorChip(view7, "#FFD05C");
        TextView view8 = (TextView) findViewCached(ViewIds.btn_doodle_purple);
        bindColorChip(view8, "#A855FF");
        TextView view9 = (TextView) findViewCached(ViewIds.btn_doodle_pink);
        bindColorChip(view9, "#FF7CA8");
        TextView view10 = (TextView) findViewCached(ViewIds.btn_doodle_mint);
        bindColorChip(view10, "#00D9C8");
        TextView view11 = (TextView) findViewCached(ViewIds.btn_doodle_lime);
        bindColorChip(view11, "#B7F25C");
        TextView view12 = (TextView) findViewCached(ViewIds.btn_doodle_brown);
        bindColorChip(view12, "#8B5A35");
        // The orange chip starts selected because it matches the default doodleColorHex "#EC914F".
        selectedChip = (TextView) findViewCached(ViewIds.btn_doodle_orange);
        refreshPanelSelection();
    }

    private void setupTopBar() {
        QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topbar);
        String title;
        switch (mode) {
            case "adjust":
                title = "ColorMo调色";
                break;
            case "filter":
                title = "ColorMo滤镜";
                break;
            case "mosaic":
                title = "ColorMo马赛克";
                break;
            case "doodle":
                title = "ColorMo涂鸦";
                break;
            case "cutout":
                title = "ColorMo抠图";
                break;
            case "effect":
                title = "ColorMo特效";
                break;
            case "collage":
                title = "ColorMo拼图";
                break;
            case "sticker":
                title = "ColorMo贴纸";
                break;
            case "border":
                title = "ColorMo边框";
                break;
            case "text":
                title = "ColorMo文字";
                break;
            // Any unlisted mode, including the default "edit", gets this title.
            default:
                title = "ColorMo修图";
                break;
        }
        topBar.setTitle(title);
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(view -> onBackClick(this, view));
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).addRightTextButton("保存", com.lannemex.lsiw.R.id.topbar_setting_btn).setOnClickListener(view -> onSaveClick(this, view));
    }

    /**
     * The fields are restored first, and dispatchMode runs last, so the panel it opens sees the
     * restored values.
     */
    private void restoreState(EditState state) {
        activePanel = state.getActivePanel();
        lastFilterName = state.getActiveFilter();
        filterName = state.getPendingFilter();
        intensity = state.getFilterStrength();
        adjustValues.clear();
        adjustValues.putAll(state.getFilterStrengths());
        adjustLabel = state.getActiveAdjustType();
        brightnessLabel = state.getPendingAdjustType();
        appliedBorder = state.getActiveBorderStyle();
        borderLabel = state.getPendingBorderStyle();
        autoKey = state.getActiveCollageLayout();
        collageLabel = state.getPendingCollageLayout();
        cutoutShapeApplied = state.getActiveCutoutShape();
        currentShape = state.getPendingCutoutShape();
        Bitmap cutoutBase = state.getCutoutBaseBitmap();
        // The cutout base is copied into a new mutable ARGB_8888 bitmap. Later cutout edits then
        // do not change the bitmap held by the history entry.
        backupBitmap = cutoutBase != null ? cutoutBase.copy(Bitmap.Config.ARGB_8888, true) : null;
        textStyle = state.getPendingTextStyle();
        brandLabel = state.getActiveStickerCategory();
        stickerKey = state.getActiveStickerAction();
        effectLabel = state.getActiveEffectCategory();
        effectKey = state.getActiveEffectAction();
        brushSize = state.getActiveMosaicSize();
        mosaicEraserMode = state.getMosaicEraserMode();
        doodleColorHex = state.getActiveDoodleColor();
        ((EditableImageView)findViewCached(ViewIds.image_editor)).setEraserMode(state.getDoodleEraserMode());
        ((EditableImageView)findViewCached(ViewIds.image_editor)).setMosaicEraserMode(mosaicEraserMode);
        TextView matchedChip = findColorButton(doodleColorHex);
        // A colour that matches no preset chip marks the picker button as selected instead.
        selectedChip = matchedChip != null ? matchedChip : (TextView) findViewCached(ViewIds.btn_doodle_picker);
        // Color.parseColor throws on a malformed hex, so doodleColorHex in a saved state must be a
        // valid colour string.
        findViewCached(ViewIds.btn_doodle_picker).setBackgroundColor(Color.parseColor(doodleColorHex));
        // adjustReady is true only while dispatchMode runs during a restore, and is reset right
        // after.
        adjustReady = true;
        dispatchMode();
        adjustReady = false;
    }

    private String reverseGeocode(float latitude, float longitude) {
        try {
            // At most one result is requested. IOException and IllegalArgumentException (e.g.
            // out-of-range coordinates) both end as null, and the caller then shows "未知地点".
            List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(latitude, longitude, 1);
            Address address = addresses != null ? g.t.j.y(addresses) : null;
            if (address == null) return null;
            Iterable<String> parts = g.t.j.i(new String[]{address.getLocality(), address.getSubLocality(), address.getFeatureName()});
            Collection<String> filtered = new ArrayList<>();
            for (Object item : parts) {
                String value = (String) item;
                // Null and blank address parts are dropped, so a result with no usable parts
                // becomes null below rather than an empty label.
                if (value != null && !StringsKt.isBlank(value)) filtered.add(value);
            }
            String joined = g.t.j.D(g.t.j.u(filtered), " / ", null, null, 0, null, null, 62, null);
            return StringsKt.isBlank(joined) ? null : joined;
        } catch (IOException | IllegalArgumentException ignored) {
            return null;
        }
    }

    private void bindSliders() {
        ((SeekBar)findViewCached(ViewIds.seek_adjust)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by 100, so progress 100 means no change. Progress 150 shows
                // +50 and progress 0 shows -100.
                int offsetValue = progress - 100;
                ((TextView)findViewCached(ViewIds.tv_adjust_value)).setText(String.valueOf(offsetValue));
                // Only user drags apply the adjustment. Programmatic progress changes update the
                // label alone.
                if (fromUser) applyAdjustment(offsetValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The adjust tool is activated on release, not while dragging.
                setActiveTool("adjust");
            }
        });
        ((SeekBar)findViewCached(ViewIds.seek_intensity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Intensity is clamped to 0..100 whatever the bar's max is.
                intensity = RangesKt.coerceIn(progress, 0, 100);
                // While compare is held, the per-filter strength is not recorded.
                if (!isCompareEnabled(ColorMoEditActivity.this)) {
                    adjustValues.put(getFilterName(ColorMoEditActivity.this), getIntensity(ColorMoEditActivity.this));
                }
                ((TextView)findViewCached(ViewIds.tv_intensity)).setText(String.valueOf(getIntensity(ColorMoEditActivity.this)));
                // The overlay is redrawn only for user drags.
                if (fromUser) refreshOverlay(ColorMoEditActivity.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The intensity is committed once, on release, rather than on every progress step.
                commitIntensity(ColorMoEditActivity.this);
            }
        });
        ((SeekBar)findViewCached(ViewIds.seek_doodle_width)).setOnSeekBarChangeListener(createSeekListener(value -> {
            // Stroke width never goes below 4. The label and the editor get the same clamped
            // value.
            int width = Math.max(value, 4);
            ((TextView)findViewCached(ViewIds.tv_doodle_width)).setText(String.valueOf(width));
            ((EditableImageView)findViewCached(ViewIds.image_editor)).setDoodleStrokeWidth(width);
            return Unit.INSTANCE;
        }));
        ((SeekBar)findViewCached(ViewIds.seek_text_size)).setOnSeekBarChangeListener(createSeekListener(value -> {
            ((TextView)findViewCached(ViewIds.tv_text_size)).setText(String.valueOf(RangesKt.coerceAtLeast(value, 24)));
            return Unit.INSTANCE;
        }));
        ((SeekBar)findViewCached(ViewIds.seek_sticker_size)).setOnSeekBarChangeListener(createSeekListener(value -> {
            ((TextView)findViewCached(ViewIds.tv_sticker_size)).setText(String.valueOf(RangesKt.coerceAtLeast(value, 40)));
            return Unit.INSTANCE;
        }));
        ((SeekBar)findViewCached(ViewIds.seek_effect_strength)).setOnSeekBarChangeListener(createSeekListener(value -> {
            ((TextView)findViewCached(ViewIds.tv_effect_strength)).setText(String.valueOf(RangesKt.coerceAtLeast(value, 40)));
            return Unit.INSTANCE;
        }));
        ((SeekBar)findViewCached(ViewIds.seek_mosaic_size)).setOnSeekBarChangeListener(createSeekListener(value -> {
            // Mosaic size is at least 12.
            setMosaicSize(RangesKt.coerceAtLeast(value, 12));
            return Unit.INSTANCE;
        }));
    }

    private static void onFlashStickerClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setStickerStyle("sticker_flash");
    }

    private static void onGradientClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setBorderStyle("渐变");
    }

    private static void onGlowClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setEffectStyle("effect_glow");
    }

    private static void onStoryClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setStickerStyle("sticker_story");
    }

    private static void onCircleClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setCutoutMode("圆形");
    }

    private static void onRoundRectClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setCutoutMode("圆角矩形");
    }

    private static void onTextClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.showTextPanel();
    }

    private static void onTapeClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setBorderStyle("胶带");
    }

    private static void onQuoteClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setStickerStyle("sticker_quote");
    }

    private static void onColorPickerClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.showColorPicker();
    }

    private static void onWeatherClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setStickerStyle("sticker_weather");
    }

    private static void onPlaceClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setStickerStyle("sticker_place");
    }

    private static void onBackClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.finish();
    }

    /**
     * Saving goes through setActiveTool rather than a separate save routine.
     */
    private static void onSaveClick(ColorMoEditActivity colorMoEditActivity, View view) {
        colorMoEditActivity.setActiveTool("save");
    }

    private static void onImagePicked(ColorMoEditActivity colorMoEditActivity, e.e.a.i.a result) {
        // Nothing is replaced unless the result passes e() and a non-null path is obtained.
        if (!result.e()) return;
        String first = g.t.j.y(result.c());
        if (first == null) return;
        colorMoEditActivity.replaceLayerImage(first);
    }
}
