package com.lannemex.lsiw.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.lannemex.lsiw.ViewIds;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.view.EditableImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class ColorMoEditActivity extends BaseActivity {

    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Holds at most 20 entries; see pushUndo.
     */
    private final ArrayList<HistoryEntry> undoStack = new ArrayList<>();
    private final ArrayList<HistoryEntry> redoStack = new ArrayList<>();

    private Bitmap currentBitmap;
    private Bitmap baseBitmap;
    private Bitmap originalBitmap;
    private Bitmap backupBitmap;

    private boolean showingOriginal;
    private boolean mosaicEraserMode;
    private String filterName = "原图";
    private String lastFilterName = "原图";
    private int intensity = 100;
    private final Map<String, Integer> adjustValues = new LinkedHashMap<>();
    private String brightnessLabel = "亮度";
    private String adjustLabel = "亮度";
    private String borderLabel = "无边框";
    private String appliedBorder = "无边框";
    private String collageLayout = "自动";
    private String autoKey = "自动";
    private String selectedShape = "圆形";
    private String cutoutShapeApplied = "圆形";
    private String textStyle = "霓虹字";
    private String activePanel = "none";

    private String brandLabel = "品牌";
    private String stickerKey = "sticker_mo";
    private String effectLabel = "光效";
    private String effectKey = "effect_glow";
    private int brushSize = 44;
    private String doodleColorHex = "#EC914F";
    private ActivityResultLauncher<e.e.a.h.c_2> pickImageLauncher;

    /** A snapshot of the working bitmap together with the editor state at that moment. */
    private static final class HistoryEntry {
        private final Bitmap bitmap;
        private final EditState state;

        public HistoryEntry(Bitmap bitmap, EditState state) {
            this.bitmap = bitmap;
            this.state = state;
        }

        public final Bitmap getBitmap() {
            return bitmap;
        }

        public final EditState getState() {
            return state;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof HistoryEntry)) {
                return false;
            }
            HistoryEntry entry = (HistoryEntry) other;
            if (!Objects.equals(bitmap, entry.bitmap)) {
                return false;
            }
            if (!Objects.equals(state, entry.state)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Both fields are dereferenced here, so an entry must hold a non-null bitmap and
            // state. equals, by contrast, tolerates nulls.
            return bitmap.hashCode() * 31 + state.hashCode();
        }

        @Override
        public String toString() {
            return "HistoryEntry(bitmap=" + bitmap + ", state=" + state + ")";
        }
    }

    public static final class Launcher {
        private Launcher() {}

        /**
         * The activity is started with "mode" and "paths" extras.
         */
        public final void start2(Context context, String mode, ArrayList<String> paths) {
            Intent intent = new Intent(context, ColorMoEditActivity.class);
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            context.startActivity(intent);
        }
    }

    private static void onStroke68Click(ColorMoEditActivity activity, View view) {
        activity.setMosaicStrokeWidth2(68);
    }

    /** Merges the editor's layers into the current bitmap. */
    private void syncEditedLayer() {
        EditableImageView editor = (EditableImageView) findViewCached(ViewIds.editImage);
        Bitmap flattened = editor.exportBitmap();
        if (flattened == null) {
            return;
        }
        // This is a reference comparison: only a new object from exportBitmap counts as a merge.
        if (flattened != currentBitmap) {
            // The snapshot is pushed before the swap so that undo returns to the unmerged bitmap.
            pushUndo();
            currentBitmap = flattened;
            // Filter state is reset because the merged bitmap becomes the new starting point.
            resetFilter();
            clearSavedBitmap();
            resetToBase("已合成编辑图层");
        }
    }

    /** Runs {@link #applyColorGrade} on a copy no larger than 640px and scales the result back. */
    private Bitmap applyEffectScaled(Bitmap bitmap) {
        // The longest side decides the scale. Example: 1920x1080 is scaled by 1/3 to 640x360,
        // graded, then scaled back to 1920x1080.
        float ratio = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio > 640f) {
            float scale = 640f / ratio;
            // The floor of 1 keeps a very thin image from scaling to zero width or height.
            int w = Math.max((int) (bitmap.getWidth() * scale), 1);
            int h = Math.max((int) (bitmap.getHeight() * scale), 1);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
            Bitmap result = applyColorGrade(small);
            Bitmap scaled = Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), true);
            // Both intermediate bitmaps are recycled. Only the scaled-back copy is returned, and
            // it is a bitmap separate from the input.
            small.recycle();
            result.recycle();
            return scaled;
        }
        // Images whose longest side is 640px or less are graded at full size.
        return applyColorGrade(bitmap);
    }

    private void resetFilter() {
        // Dropping baseBitmap discards the saved filter base.
        baseBitmap = null;
        lastFilterName = "原图";
        filterName = "原图";
        setIntensity(getStrengthFor("原图"));
        refreshChipStyles();
    }

    private static void onSealStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("印章");
    }

    private static void onMosaicClick(ColorMoEditActivity activity, View _v) {
        activity.setActiveTool("mosaic");
    }

    private void moveLayerDown() {
        EditableImageView editor = (EditableImageView) findViewCached(ViewIds.editImage);
        if (editor.sendBackward()) {
            ((TextView) findViewCached(ViewIds.statusText)).setText("当前图层已下移");
            updateLayerButtons();
        } else {
            showMessage("当前图层无法下移");
        }
    }

    /**
     * Builds an alpha mask that keeps pixels unlike the border colour and near the centre,
     * and applies it to the source pixels.
     */
    private Bitmap applyColorGrade(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int edgeColor = estimateEdgeColor(pixels, width, height);
        // The sample box covers 36–64% of the width and 30–72% of the height. Its average is used
        // as the subject colour.
        int centerColor = averageColor(pixels, width, height, new RectF(width * 0.36f, height * 0.30f,
                width * 0.64f, height * 0.72f));
        int edgeR = Color.red(edgeColor);
        int edgeG = Color.green(edgeColor);
        int edgeB = Color.blue(edgeColor);
        int centerR = Color.red(centerColor);
        int centerG = Color.green(centerColor);
        int centerB = Color.blue(centerColor);

        float centerX = width / 2f;
        // The centre sits at 52% of the height, slightly below the middle.
        float centerY = height * 0.52f;
        float inverseRadius = 1f / (Math.min(width, height) * 0.52f);
        int[] alpha = new int[width * height];
        int index = 0;
        for (int y = 0; y < height; y++) {
            float dy = Math.abs(y - centerY) * inverseRadius;
            for (int x = 0; x < width; x++) {
                int color = pixels[index];
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                float edgeDistance = colorDistance(r, g, b, edgeR, edgeG, edgeB);
                float centerDistance = colorDistance(r, g, b, centerR, centerG, centerB);
                float dx = Math.abs(x - centerX) * inverseRadius;
                // The position term is a weighted sum of the normalised x and y offsets, capped at
                // 1.35. The radius is 0.52 of the short side, so a 1000x800 image gives a radius
                // of 416. A pixel 208px right of and 208px below the centre then scores 0.72 *
                // (0.5 + 0.5) = 0.72.
                float ellipse = Math.min(dx * 0.72f + dy * 0.72f, 1.35f);
                // Colours within 24 of the border colour get no background score. Above that the
                // score grows linearly and reaches 1 at a distance of 134. Example: a distance of
                // 80 gives (80 - 24) / 110 ≈ 0.51.
                float backgroundScore = Math.max(0f, Math.min(110f, edgeDistance - 24f)) / 110f;
                // This is positive when the pixel is closer to the centre colour than to the
                // border colour. The +48 bias means equal distances still score 0.4.
                float subjectScore = Math.max(0f, Math.min(120f, edgeDistance - centerDistance + 48f)) / 120f;
                // This reaches 0 once the weighted offset is 1.08 or more, so pixels near the
                // corners get nothing from their position.
                float centerScore = Math.max(0f, Math.min(1f, 1.08f - ellipse));
                float score = Math.max(0f, Math.min(1f,
                        backgroundScore * 0.58f + subjectScore * 0.20f + centerScore * 0.22f));
                // Scores map to four alpha steps. Below 0.46 a pixel is still kept at 190 if it
                // lies well inside the centre and differs from the border colour by more than 26.
                alpha[index] = score > 0.72f ? 255
                        : score > 0.58f ? 218
                        : score > 0.46f ? 150
                        : ellipse < 0.48f && edgeDistance > 26f ? 190 : 0;
                index++;
            }
        }

        // The alpha mask is completed in these steps before it is applied to the pixels, so they
        // must stay ahead of applyAlphaChannel.
        markBrightPixels(alpha, width, height);
        smoothImage(alpha, width, height);
        applyAlphaChannel(pixels, alpha);

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Hides every tool panel except {@code view} and turns off drawing and mosaic outside their panels. */
    private void hidePanelsExcept(View view) {
        int adjustPanelId = ViewIds.adjustPanel;
        // Showing any panel other than the adjust panel syncs the editable bitmap first.
        if (view != (LinearLayout) findViewCached(adjustPanelId)) {
            syncEditableBitmap();
        }
        LinearLayout[] panels = {(LinearLayout) findViewCached(adjustPanelId),
                (LinearLayout) findViewCached(ViewIds.filterPanel),
                (LinearLayout) findViewCached(ViewIds.drawPanel), (LinearLayout) findViewCached(ViewIds.textPanel),
                (LinearLayout) findViewCached(ViewIds.stickerPanel),
                (LinearLayout) findViewCached(ViewIds.borderPanel),
                (LinearLayout) findViewCached(ViewIds.mosaicPanel),
                (LinearLayout) findViewCached(ViewIds.collagePanel),
                (LinearLayout) findViewCached(ViewIds.cutoutPanel),
                (LinearLayout) findViewCached(ViewIds.effectPanel)};
        // The loop count must match the length of the panels array.
        for (int i = 0; i < 10; i++) {
            LinearLayout panel = panels[i];
            if (panel != view) {
                panel.setVisibility(View.GONE);
            }
        }
        // Drawing and mosaic stay enabled only while their own panel is the one shown.
        if (view != (LinearLayout) findViewCached(ViewIds.drawPanel)) {
            ((EditableImageView) findViewCached(ViewIds.editImage)).setDrawingEnabled(false);
        }
        if (view != (LinearLayout) findViewCached(ViewIds.mosaicPanel)) {
            ((EditableImageView) findViewCached(ViewIds.editImage)).setMosaicEnabled(false);
            ((TextView) findViewCached(ViewIds.mosaicButton)).setSelected(false);
        }
    }

    private static void onSoftLightStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("柔光");
    }

    private static void onDoodleClick(ColorMoEditActivity activity, View view) {
        activity.enterDoodleMode();
    }

    private void moveLayerUp() {
        EditableImageView editor = (EditableImageView) findViewCached(ViewIds.editImage);
        if (editor.bringForward()) {
            ((TextView) findViewCached(ViewIds.statusText)).setText("当前图层已上移");
            updateLayerButtons();
        } else {
            showMessage("当前图层无法上移");
        }
    }

    private EditState captureState() {
        // The map and the backup bitmap are copied so the snapshot doesn't change when the editor
        // does.
        HashMap<String, Integer> values = new HashMap<>(adjustValues);
        Bitmap backup;
        if (backupBitmap != null) {
            backup = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            backup = null;
        }
        boolean drawing = ((EditableImageView) findViewCached(ViewIds.editImage)).isDrawingEnabled();
        return new EditState(activePanel, lastFilterName, filterName, intensity, values, adjustLabel,
                brightnessLabel, appliedBorder, borderLabel, autoKey, collageLayout, cutoutShapeApplied,
                selectedShape, backup, textStyle, brandLabel, stickerKey, effectLabel, effectKey, brushSize,
                mosaicEraserMode, doodleColorHex, drawing);
    }

    /** Lays out {@code count} cells in a square of {@code size} pixels with 12px gaps. */
    private List<RectF> buildGridCells(int count, String type, int size) {
        int columns = computeGridCount(count, type);
        float columnCount = columns;
        // Rows round up: 5 cells in 3 columns give 2 rows.
        int rows = (int) (float) Math.ceil(count / columnCount);
        float total = size;
        // Gaps sit on both outer edges and between cells. Example: size 1000 with 3 columns and 2
        // rows gives cells 317.33 wide and 482 high.
        float cellWidth = (total - (columns + 1) * 12f) / columnCount;
        float cellHeight = (total - (rows + 1) * 12f) / rows;
        ArrayList<RectF> cells = new ArrayList<>();
        // Cells fill row by row, left to right. A count of 0 yields an empty list.
        for (int index = 0; index < count; index++) {
            int row = index / columns;
            int column = index % columns;
            float left = column * (cellWidth + 12f) + 12f;
            float top = row * (cellHeight + 12f) + 12f;
            cells.add(new RectF(left, top, left + cellWidth, top + cellHeight));
        }
        return cells;
    }

    private static void onFilmStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("胶片");
    }

    private static void onMosaicEraserToggleClick(ColorMoEditActivity activity, View view) {
        activity.setMosaicEraserMode2(!activity.mosaicEraserMode);
    }

    private void pickCellImage() {
        // A collage cell must be selected first. When the launcher is null, nothing happens and no
        // message is shown.
        if (!((EditableImageView) findViewCached(ViewIds.editImage)).hasSelectedCell()) {
            showMessage("请先选中拼图格");
            return;
        }
        ActivityResultLauncher<e.e.a.h.c_2> launcher = pickImageLauncher;
        if (launcher != null) {
            e.e.a.h.c_2 options = new e.e.a.h.c_2();
            options.W();
            options.Y(1);
            options.a0(61);
            launcher.launch(options);
        }
    }

    private File currentImageFile() {
        String path = g.t.j.y(imagePaths);
        return path != null ? new File(path) : null;
    }

    private Bitmap applyColorMatrix(Bitmap source, ColorMatrix matrix) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(source, 0f, 0f, paint);
        return output;
    }

    private static void onHandwritingStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("手写");
    }

    private static void onAutoLayoutClick(ColorMoEditActivity activity, View view) {
        activity.setCollageLayout("自动");
    }

    private void applyAdjustment(int percent) {
        if (currentBitmap == null) {
            return;
        }
        EditableImageView editor = (EditableImageView) findViewCached(ViewIds.editImage);
        // This is a preview only. It always starts from currentBitmap, so moving the seek bar
        // doesn't stack adjustments and pushes no undo entry.
        editor.setEditableBitmap(applyColorAdjustment(currentBitmap, adjustLabel, percent));
    }

    private void showMosaicPanel() {
        int editorId = ViewIds.editImage;
        ((EditableImageView) findViewCached(editorId)).setInteractionMode(6);
        ((EditableImageView) findViewCached(editorId)).setMosaicEraserMode(mosaicEraserMode);
        ((LinearLayout) findViewCached(ViewIds.mosaicPanel)).setVisibility(View.VISIBLE);
        ((TextView) findViewCached(ViewIds.mosaicButton)).setSelected(true);
        ((TextView) findViewCached(ViewIds.statusText))
                .setText(mosaicEraserMode ? "拖动屏幕擦除马赛克" : "拖动屏幕涂抹马赛克");
    }

    /** Bakes the seek bar's adjustment (centred on 100) into the current bitmap. */
    private void commitAdjustment() {
        Bitmap bitmap = currentBitmap;
        if (bitmap == null) {
            return;
        }
        // The seek bar is centred on 100: progress 130 gives +30 and progress 70 gives -30.
        int value = ((SeekBar) findViewCached(ViewIds.adjustSeekBar)).getProgress() - 100;
        String message;
        // A zero change leaves the history and filter state untouched.
        if (value == 0) {
            message = "未调整参数";
        } else {
            // The reset runs before pushUndo, so the saved state already shows the filter as 原图.
            resetFilter();
            pushUndo();
            currentBitmap = applyColorAdjustment(bitmap, adjustLabel, value);
            clearSavedBitmap();
            brightnessLabel = adjustLabel;
            message = "已调整" + adjustLabel + " " + value;
        }
        resetToBase(message);
    }

    private static void onBlockStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("块面");
    }

    private static void onHorizontalLayoutClick(ColorMoEditActivity activity, View view) {
        activity.setCollageLayout("水平");
    }

    /** Saves the current bitmap and state for undo, keeping at most 20 entries, and clears redo. */
    private void pushUndo() {
        Bitmap bitmap = currentBitmap;
        if (bitmap != null) {
            // A copy is stored so later edits to currentBitmap can't change the history entry.
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            EditState state = captureState();
            undoStack.add(new HistoryEntry(copy, state));
        }
        // Each call adds at most one entry, so dropping the oldest keeps the stack at 20 or fewer.
        if (undoStack.size() > 20) {
            undoStack.remove(0);
        }
        // Any new edit invalidates the redo branch. Redo is cleared even when there was no bitmap
        // to save.
        redoStack.clear();
        refreshUndoRedoButtons();
    }

    /** Shifts red up and blue down by {@code amount}. */
    private Bitmap applyTemperature(Bitmap bitmap, int amount) {
        // Offsets are in 0–255 channel units: amount 20 adds 14 to red and takes 14 from blue.
        float[] matrix = {1.0F, 0.0F, 0.0F, 0.0F, amount * 0.7F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                0.0F, -amount * 0.7F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        return applyColorMatrix(bitmap, new ColorMatrix(matrix));
    }

    private void applySelectedFilter() {
        Bitmap base = getBaseBitmap();
        if (base == null) {
            return;
        }
        // The filter is applied to the base bitmap rather than currentBitmap, so switching filters
        // replaces the previous one instead of stacking on it. Intensity 100 gives a strength of
        // 1.0.
        Bitmap filtered = tintBitmap(base, lastFilterName, intensity / 100f);
        Bitmap current = currentBitmap;
        StringBuilder builder;
        // The pixel comparison skips the undo entry when the filter produces an identical bitmap.
        if (current != null && current.sameAs(filtered)) {
            builder = new StringBuilder();
        } else {
            pushUndo();
            currentBitmap = filtered;
            clearSavedBitmap();
            builder = new StringBuilder();
        }
        resetToBase(builder.append("已应用").append(lastFilterName).append("滤镜").toString());
        refreshChipStyles();
    }

    private static void onThinStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("细体");
    }

    private static void onVerticalLayoutClick(ColorMoEditActivity activity, View view) {
        activity.setCollageLayout("竖直");
    }

    private Date readExifDate(ExifInterface exif) {
        // DateTimeOriginal is preferred, with DateTime as the fallback.
        String attribute = exif.getAttribute("DateTimeOriginal");
        Date date = null;
        if (attribute == null) {
            attribute = exif.getAttribute("DateTime");
            if (attribute == null) {
                return null;
            }
        }
        // Locale.US keeps parsing independent of the device locale. The pattern is the EXIF
        // colon-separated form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        try {
            date = format.parse(attribute);
        } catch (ParseException e) {
            // An unparseable date is treated as missing.
        }
        return date;
    }

    /** Shifts green up and blue down by {@code amount}. */
    private Bitmap applyTint(Bitmap bitmap, int amount) {
        // Amount 20 adds 9 to green and takes 4 from blue.
        return applyColorMatrix(bitmap,
                new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, amount * 0.45F,
                        0.0F, 0.0F, 1.0F, 0.0F, -amount * 0.2F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F}));
    }

    /** Contrast matrix scaling each channel around mid-grey by {@code value} percent. */
    private ColorMatrix contrastMatrix(int value) {
        // Value 50 gives scale 1.5 and offset -63.75, which keeps mid-grey 127.5 fixed. Value -100
        // gives scale 0 and offset 127.5, a flat grey.
        float scale = value / 100.0F + 1.0F;
        float offset = (-0.5F * scale + 0.5F) * 255.0F;
        return new ColorMatrix(new float[]{scale, 0.0F, 0.0F, 0.0F, offset, 0.0F, scale, 0.0F, 0.0F, offset, 0.0F,
                0.0F, scale, 0.0F, offset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
    }

    private static void onPixelStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("像素");
    }

    private static void onFourGridLayoutClick(ColorMoEditActivity activity, View view) {
        activity.setCollageLayout("四宫格");
    }

    private ExifInterface readExif() {
        File file = currentImageFile();
        String absolutePath;
        if (file != null) {
            absolutePath = file.getAbsolutePath();
        } else {
            absolutePath = null;
        }
        if (absolutePath == null) {
            return null;
        }
        // Any failure, including a missing file, yields null.
        try {
            return new ExifInterface(absolutePath);
        } catch (Throwable e) {
            return null;
        }
    }

    private void toggleOriginal() {
        // Only the displayed bitmap changes; currentBitmap and the history stay as they are.
        showingOriginal = !showingOriginal;
        ((EditableImageView) findViewCached(ViewIds.editImage))
                .setEditableBitmap(showingOriginal ? originalBitmap : currentBitmap);
        ((TextView) findViewCached(ViewIds.statusText))
                .setText(showingOriginal ? "正在查看原图" : "已返回当前效果");
    }

    private void duplicateLayer() {
        if (((EditableImageView) findViewCached(ViewIds.editImage)).duplicateSelectedLayer()) {
            ((TextView) findViewCached(ViewIds.statusText)).setText("已复制当前图层");
            updateLayerButtons();
        } else {
            showMessage("请先选中图层");
        }
    }

    private static void onStickerMoClick(ColorMoEditActivity activity, View view) {
        activity.setStickerStyle("sticker_mo");
    }

    private static void onNineGridLayoutClick(ColorMoEditActivity activity, View view) {
        activity.setCollageLayout("九宫格");
    }

    private float[] readLatLong() {
        float[] latLong = new float[2];
        ExifInterface exif = readExif();
        if (exif == null) {
            return null;
        }
        // Returns null when the image has no usable location; otherwise the array holds latitude
        // then longitude.
        return !exif.getLatLong(latLong) ? null : latLong;
    }

    private void showPanel(View view) {
        // Panels are hidden first and the target shown afterwards, so the target is never left
        // hidden.
        hidePanelsExcept(view);
        view.setVisibility(View.VISIBLE);
    }

    /** Decodes the file, halving the sample size until both sides fit within 2400px. */
    private Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        int sampleSize = 1;
        // The first pass reads only the dimensions.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // Unknown dimensions, such as for a missing or non-image file, return null.
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            // The sample size doubles each step. Example: 5000x3000 goes through 1, 2 and 4, and
            // decodes at about 1250x750.
            while (bounds.outWidth / sampleSize > 2400 || bounds.outHeight / sampleSize > 2400) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(path, options);
        }
        return null;
    }
}
