/*
 * Photo editor: init reads the "mode" and "paths" extras, decodes each path with sides capped at
 * 2400 px, and seeds currentBitmap (an empty collage grid in "collage" mode with several images)
 * plus an originalBitmap copy for comparison. Buttons, chips and slider releases call
 * setActiveTool, which may first merge the EditableImageView layers into currentBitmap, then
 * records a tool id in currentTool for handleSelectedTool to dispatch. Edits that replace
 * currentBitmap call pushUndo first, storing a bitmap copy with an EditState snapshot; undo, redo
 * and restoreState move between these. Saving merges layers again and writes PNG after a cutout,
 * JPEG otherwise.
 */
package com.lannemex.lsiw.activty;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.lannemex.lsiw.App;
import com.lannemex.lsiw.R;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.entity.ColorMoFilterPreset;
import com.lannemex.lsiw.entity.ColorMoFilters;
import com.lannemex.lsiw.view.EditableImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import media.picker.core.param.PickerParameter;
import media.picker.core.result.PickerResult;
import media.picker.core.result.contract.PickerContract;

/**
 * Photo editing screen whose toolbar and panels depend on the "mode" extra. A save writes the
 * flattened current bitmap to the album folder.
 * 综合编辑页：
 * - 马赛克、拼图、抠图等编辑工具
 * - Compare / Undo / Redo / Save 的通用交互
 */
public final class ColorMoEditActivity extends BaseActivity {

    /**
     * Pairs a bitmap with its edit state, as held on the undo and redo stacks.
     * One history step, pairing a bitmap with the edit state captured at the same moment. undo and
     * redo always store copies here, never currentBitmap itself.
     * 撤销/重做栈中的一条记录：当时的位图与编辑状态。
     * An undo/redo snapshot pairs an image with its edit state. Equality needs both to match, and
     * hashCode requires both to be non-null.
     * One undo step. Equality compares the Bitmap with equals, which Bitmap does not override, so
     * two entries with identical pixels in different Bitmap objects are not equal.
     * Two entries are equal only when both the bitmap and the state are equal. hashCode assumes
     * neither field is null.
     * One history step: the rendered bitmap together with the editor state that produced it.
     */
    private static final class HistoryEntry {

        /**
         * Held as a private copy. pushUndo, undo and redo copy currentBitmap before wrapping it,
         * and undo and redo copy it again when restoring, so later in-place edits to the live
         * picture cannot reach a stored entry.
         */
        private final Bitmap bitmap;

        /**
         * Taken by snapshotState at the same moment as the bitmap. That snapshot already holds its
         * own copies of the filter-strength map and the cutout base bitmap.
         */
        private final EditState state;

        /** A snapshot of the working bitmap together with the editor state at that moment. */
        public HistoryEntry(Bitmap bitmap, EditState state) {
            // checkNotNullParameter throws NullPointerException naming the parameter, so no entry
            // can hold a null bitmap or state, which the unguarded calls in hashCode depend on.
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

        /**
         * component1 and component2 return the same fields as the getters, which lets Kotlin
         * callers destructure an entry into its bitmap and its state.
         */
        public final Bitmap component1() {
            return bitmap;
        }

        public final EditState component2() {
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
            HistoryEntry that = (HistoryEntry) other;
            if (!Intrinsics.areEqual(this.bitmap, that.bitmap)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.state, that.state)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Both bitmap and state must be non-null, or hashCode throws NullPointerException. It
            // uses the same two fields as equals.
            // Uses the same 31 multiplier as EditState, with bitmap first and state second,
            // matching the order in equals.
            return (this.bitmap.hashCode() * 31) + this.state.hashCode();
        }

        @Override
        public String toString() {
            return "HistoryEntry(bitmap=" + this.bitmap + ", state=" + this.state + ")";
        }
    }

    /**
     * Starts the editor. The extras are stored under the keys "mode" and "paths".
     * Starts the editor with "mode" and "paths" extras. A mode that setupTopBar does not list
     * still opens, with the generic title.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The marker argument is unused; it only selects this constructor.
         * The no-arg constructor is private, so this marker overload is the only way to build a
         * Launcher from outside the class.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * All three arguments are null-checked here and throw before any intent is built, unlike
         * startWithNullablePaths below.
         */
        public final void start(Context context, String mode, ArrayList<String> paths) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(mode, "mode");
            Intrinsics.checkNotNullParameter(paths, "paths");
            Intent intent = new Intent(context, ColorMoEditActivity.class);
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            context.startActivity(intent);
        }

        /**
         * The context should be an Activity, since the intent gets no FLAG_ACTIVITY_NEW_TASK. The
         * extras are keyed "mode" and "paths".
         * The activity is started with "mode" and "paths" extras.
         * Opens the editor with "mode" and "paths" extras. Known mode values here are "edit",
         * "collage" and "cutout". Paths may be null, and the extra is then stored as null.
         * The mode and paths extras are read back under these exact keys, so renaming a key on one
         * side breaks the other.
         */
        public final void startWithNullablePaths(Context context, String mode, ArrayList<String> paths) {
            // No argument is checked in this variant. A null mode travels as a null extra, which
            // init replaces with "edit", and null paths become an empty list there, which then
            // fails to load.
            Intent intent = new Intent(context, ColorMoEditActivity.class);
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            context.startActivity(intent);
        }
    }

    /**
     * Immutable record of every panel choice, stored with each undo and redo entry. Fields named
     * active hold what was last applied, and fields named pending hold what is selected but may
     * not be applied yet. snapshotState fills them from the activity fields and restoreState
     * writes them back using the same pairing.
     */
    private static final class EditState {
        /**
         * Name of the open panel as reopenActivePanel reads it, such as "filter", "adjust" or
         * "none".
         */
        private final String activePanel;
        private final String activeFilter;
        private final String pendingFilter;
        private final int filterStrength;
        /**
         * A HashMap copied from the live LinkedHashMap by snapshotState, so later strength changes
         * in the activity do not reach this record.
         */
        private final Map<String, Integer> filterStrengths;
        private final String activeAdjustType;
        private final String pendingAdjustType;
        private final String activeBorderStyle;
        private final String pendingBorderStyle;
        private final String activeCollageLayout;
        private final String pendingCollageLayout;
        private final String activeCutoutShape;
        private final String pendingCutoutShape;
        /**
         * A private copy made by snapshotState. restoreState copies it once more, so the record
         * keeps its own pixels even after the live field is edited or cleared.
         */
        private final Bitmap cutoutBaseBitmap;
        private final String pendingTextStyle;
        private final String activeStickerCategory;
        private final String activeStickerAction;
        private final String activeEffectCategory;
        private final String activeEffectAction;
        private final int activeMosaicSize;
        private final boolean mosaicEraserMode;
        private final String activeDoodleColor;
        private final boolean doodleEraserMode;
        /**
         * Only filterStrengths, pendingTextStyle, activeEffectAction and activeDoodleColor are
         * null-checked. The other strings and cutoutBaseBitmap may be null, and equals and
         * hashCode both accept null for those.
         */
        public EditState(String activePanel, String activeFilter, String pendingFilter, int filterStrength, Map<String, Integer> filterStrengths, String activeAdjustType, String pendingAdjustType, String activeBorderStyle, String pendingBorderStyle, String activeCollageLayout, String pendingCollageLayout, String activeCutoutShape, String pendingCutoutShape, Bitmap cutoutBaseBitmap, String pendingTextStyle, String activeStickerCategory, String activeStickerAction, String activeEffectCategory, String activeEffectAction, int activeMosaicSize, boolean mosaicEraserMode, String activeDoodleColor, boolean doodleEraserMode) {
            Intrinsics.checkNotNullParameter(filterStrengths, "filterStrengths");
            Intrinsics.checkNotNullParameter(pendingTextStyle, "pendingTextStyle");
            Intrinsics.checkNotNullParameter(activeEffectAction, "activeEffectAction");
            Intrinsics.checkNotNullParameter(activeDoodleColor, "activeDoodleColor");
            this.activePanel = activePanel;
            this.activeFilter = activeFilter;
            this.pendingFilter = pendingFilter;
            this.filterStrength = filterStrength;
            this.filterStrengths = filterStrengths;
            this.activeAdjustType = activeAdjustType;
            this.pendingAdjustType = pendingAdjustType;
            this.activeBorderStyle = activeBorderStyle;
            this.pendingBorderStyle = pendingBorderStyle;
            this.activeCollageLayout = activeCollageLayout;
            this.pendingCollageLayout = pendingCollageLayout;
            this.activeCutoutShape = activeCutoutShape;
            this.pendingCutoutShape = pendingCutoutShape;
            this.cutoutBaseBitmap = cutoutBaseBitmap;
            this.pendingTextStyle = pendingTextStyle;
            this.activeStickerCategory = activeStickerCategory;
            this.activeStickerAction = activeStickerAction;
            this.activeEffectCategory = activeEffectCategory;
            this.activeEffectAction = activeEffectAction;
            this.activeMosaicSize = activeMosaicSize;
            this.mosaicEraserMode = mosaicEraserMode;
            this.activeDoodleColor = activeDoodleColor;
            this.doodleEraserMode = doodleEraserMode;
        }

        public final String getActiveAdjustType() {
            return this.activeAdjustType;
        }

        public final String getActiveBorderStyle() {
            return this.activeBorderStyle;
        }

        public final String getActiveCollageLayout() {
            return this.activeCollageLayout;
        }

        public final String getActiveCutoutShape() {
            return this.activeCutoutShape;
        }

        public final String getActiveDoodleColor() {
            return this.activeDoodleColor;
        }

        /**
         * Compares all 23 fields one after another and returns false at the first mismatch.
         * cutoutBaseBitmap goes through Bitmap.equals, and snapshotState stores a fresh copy each
         * time, so two snapshots taken while a cutout base exists are not equal even when every
         * other field matches.
         */
        public boolean equals(Object other) {
            if (this == other) return true;

            if (!(other instanceof EditState)) return false;

            EditState that = (EditState) other;
            if (!Intrinsics.areEqual(this.activePanel, that.activePanel)) return false;
            if (!Intrinsics.areEqual(this.activeFilter, that.activeFilter)) return false;
            if (!Intrinsics.areEqual(this.pendingFilter, that.pendingFilter)) return false;
            if (this.filterStrength != that.filterStrength) return false;
            if (!Intrinsics.areEqual(this.filterStrengths, that.filterStrengths)) return false;
            if (!Intrinsics.areEqual(this.activeAdjustType, that.activeAdjustType)) return false;
            if (!Intrinsics.areEqual(this.pendingAdjustType, that.pendingAdjustType)) return false;
            if (!Intrinsics.areEqual(this.activeBorderStyle, that.activeBorderStyle)) return false;
            if (!Intrinsics.areEqual(this.pendingBorderStyle, that.pendingBorderStyle)) return false;
            if (!Intrinsics.areEqual(this.activeCollageLayout, that.activeCollageLayout)) return false;
            if (!Intrinsics.areEqual(this.pendingCollageLayout, that.pendingCollageLayout)) return false;
            if (!Intrinsics.areEqual(this.activeCutoutShape, that.activeCutoutShape)) return false;
            if (!Intrinsics.areEqual(this.pendingCutoutShape, that.pendingCutoutShape)) return false;
            if (!Intrinsics.areEqual(this.cutoutBaseBitmap, that.cutoutBaseBitmap)) return false;
            if (!Intrinsics.areEqual(this.pendingTextStyle, that.pendingTextStyle)) return false;
            if (!Intrinsics.areEqual(this.activeStickerCategory, that.activeStickerCategory)) return false;
            if (!Intrinsics.areEqual(this.activeStickerAction, that.activeStickerAction)) return false;
            if (!Intrinsics.areEqual(this.activeEffectCategory, that.activeEffectCategory)) return false;
            if (!Intrinsics.areEqual(this.activeEffectAction, that.activeEffectAction)) return false;
            if (this.activeMosaicSize != that.activeMosaicSize) return false;
            if (this.mosaicEraserMode != that.mosaicEraserMode) return false;
            if (!Intrinsics.areEqual(this.activeDoodleColor, that.activeDoodleColor)) return false;
            return this.doodleEraserMode == that.doodleEraserMode;
        }

        public final String getActiveEffectAction() {
            return this.activeEffectAction;
        }

        public final String getActiveEffectCategory() {
            return this.activeEffectCategory;
        }

        public final String getActiveFilter() {
            return this.activeFilter;
        }

        /**
         * Each field is folded in as result * 31 + fieldHash, in the same order that equals
         * compares them, so equal states give equal hashes; a null field counts as 0, as equals
         * accepts null. Int overflow wraps silently, which is harmless for hashing.
         */
        public int hashCode() {
            int result = Objects.hashCode(this.activePanel);
            result = (result * 31 + Objects.hashCode(this.activeFilter)) * 31 + Objects.hashCode(this.pendingFilter);
            result = (result * 31 + Integer.hashCode(this.filterStrength)) * 31 + this.filterStrengths.hashCode();
            result = (result * 31 + Objects.hashCode(this.activeAdjustType)) * 31 + Objects.hashCode(this.pendingAdjustType);
            result = (result * 31 + Objects.hashCode(this.activeBorderStyle)) * 31 + Objects.hashCode(this.pendingBorderStyle);
            result = (result * 31 + Objects.hashCode(this.activeCollageLayout)) * 31 + Objects.hashCode(this.pendingCollageLayout);
            result = (result * 31 + Objects.hashCode(this.activeCutoutShape)) * 31 + Objects.hashCode(this.pendingCutoutShape);
            // An absent bitmap is folded in as 0, the same value Objects.hashCode gives a null
            // string above.
            int bitmapHash = this.cutoutBaseBitmap == null ? 0 : this.cutoutBaseBitmap.hashCode();
            // pendingTextStyle is hashed directly because the constructor already refuses null for
            // it.
            result = (result * 31 + bitmapHash) * 31 + this.pendingTextStyle.hashCode();
            result = (result * 31 + Objects.hashCode(this.activeStickerCategory)) * 31 + Objects.hashCode(this.activeStickerAction);
            result = (result * 31 + Objects.hashCode(this.activeEffectCategory)) * 31 + this.activeEffectAction.hashCode();
            result = (result * 31 + Integer.hashCode(this.activeMosaicSize)) * 31;
            // Booleans are folded in as 1 for true and 0 for false, here and for doodleEraserMode
            // below.
            int mosaicHash = this.mosaicEraserMode ? 1 : 0;
            int partial = (result + mosaicHash) * 31 + this.activeDoodleColor.hashCode();
            int doodleHash = this.doodleEraserMode ? 1 : 0;
            return partial * 31 + doodleHash;
        }

        public final int getActiveMosaicSize() {
            return this.activeMosaicSize;
        }

        public final String getActivePanel() {
            return this.activePanel;
        }

        public final String getActiveStickerAction() {
            return this.activeStickerAction;
        }

        public final String getActiveStickerCategory() {
            return this.activeStickerCategory;
        }

        public final Bitmap getCutoutBaseBitmap() {
            return this.cutoutBaseBitmap;
        }

        public final boolean getDoodleEraserMode() {
            return this.doodleEraserMode;
        }

        public final int getFilterStrength() {
            return this.filterStrength;
        }

        public final Map<String, Integer> getFilterStrengths() {
            return this.filterStrengths;
        }

        public final boolean getMosaicEraserMode() {
            return this.mosaicEraserMode;
        }

        public final String getPendingAdjustType() {
            return this.pendingAdjustType;
        }

        public final String getPendingBorderStyle() {
            return this.pendingBorderStyle;
        }

        public final String getPendingCollageLayout() {
            return this.pendingCollageLayout;
        }

        public final String getPendingCutoutShape() {
            return this.pendingCutoutShape;
        }

        public final String getPendingFilter() {
            return this.pendingFilter;
        }

        public final String getPendingTextStyle() {
            return this.pendingTextStyle;
        }

        public String toString() {
            // The printed label is EditorUiState rather than the class name, so searches through
            // log output have to use that label.
            return "EditorUiState(activePanel=" + this.activePanel + ", activeFilter=" + this.activeFilter + ", pendingFilter=" + this.pendingFilter + ", filterStrength=" + this.filterStrength + ", filterStrengths=" + this.filterStrengths + ", activeAdjustType=" + this.activeAdjustType + ", pendingAdjustType=" + this.pendingAdjustType + ", activeBorderStyle=" + this.activeBorderStyle + ", pendingBorderStyle=" + this.pendingBorderStyle + ", activeCollageLayout=" + this.activeCollageLayout + ", pendingCollageLayout=" + this.pendingCollageLayout + ", activeCutoutShape=" + this.activeCutoutShape + ", pendingCutoutShape=" + this.pendingCutoutShape + ", cutoutBaseBitmap=" + this.cutoutBaseBitmap + ", pendingTextStyle=" + this.pendingTextStyle + ", activeStickerCategory=" + this.activeStickerCategory + ", activeStickerAction=" + this.activeStickerAction + ", activeEffectCategory=" + this.activeEffectCategory + ", activeEffectAction=" + this.activeEffectAction + ", activeMosaicSize=" + this.activeMosaicSize + ", mosaicEraserMode=" + this.mosaicEraserMode + ", activeDoodleColor=" + this.activeDoodleColor + ", doodleEraserMode=" + this.doodleEraserMode + ')';
        }
    }

    /**
     * Shared Launcher built through the marker constructor. The static start method below and
     * outside callers go through this one instance.
     */
    public static final Launcher Companion = new Launcher(null);

    /**
     * Opens the editor with "mode" and "paths" extras, as Companion.start does.
     */
    public static void start(Context context, String mode, ArrayList<String> paths) {
        Companion.start(context, mode, paths);
    }

    private Bitmap workingBitmap;

    // Set while the strength seek bar is moved from code.
    private boolean settingStrengthProgress;

    private boolean saving;

    private Bitmap secondaryBitmap;

    /**
     * Uncut picture kept between cutouts. clearCutoutBase drops it after any other edit that
     * replaces currentBitmap, such as a layer merge, an adjustment, a filter, a border or a new
     * collage, so the next cutout starts from the edited image.
     */
    private Bitmap cutoutBaseBitmap;

    private boolean cutoutApplied;

    /**
     * Mosaic eraser toggle. It is passed to EditableImageView by setMosaicEraserMode,
     * showMosaicPanel and openMosaic, and it is stored in each EditState.
     */
    private boolean mosaicEraserMode;

    private TextView activeTabView;

    private ActivityResultLauncher<PickerParameter> resultLauncher;

    // True while the original image is shown for comparison.
    private boolean comparing;

    private boolean exporting;

    /**
     * Image shown while the compare button is held or the compare tool is toggled. It is copied
     * from the seed image at load and replaced whenever a new collage layout is built.
     */
    private Bitmap originalBitmap;

    /**
     * The committed image that undo, filters, adjustments, borders, cutouts and saving all work
     * from. Overlay layers stay inside EditableImageView until syncEditedLayer merges them into a
     * new bitmap stored here.
     */
    private Bitmap currentBitmap;

    /**
     * Filled lazily by findViewCached with each found view keyed by its id. A lookup that finds no
     * view is not stored, so it is tried again on the next call.
     */
    public Map<Integer, View> viewCache;

    /**
     * "edit" matches no named mode, so the top bar falls back to the generic title.
     * Stays "edit" unless changed elsewhere. setupListeners relabels the tool tab only for
     * "collage" and "cutout", so any other value keeps the layout's label.
     */
    private String mode = "edit";

    private ArrayList<String> paths = new ArrayList<>();

    /**
     * Holds at most 20 entries; see pushUndo.
     * Each entry pairs a bitmap with the EditState it was taken under, so restoring one brings
     * back pixels and settings together.
     */
    private final ArrayList<HistoryEntry> undoStack = new ArrayList<>();

    /**
     * Emptied by pushUndo and by the view's edit-change listener, so any new edit discards the
     * steps that could have been redone.
     */
    private final ArrayList<HistoryEntry> redoStack = new ArrayList<>();

    private String currentPath = "";

    /**
     * Filter chosen but possibly not yet applied. snapshotState stores it as pendingFilter and
     * applyPendingFilter copies it into lastFilterName.
     */
    private String filterName = "原图";

    /**
     * Filter name that previews, chip highlights and committed filters use; snapshotState stores
     * it as activeFilter. resetFilter sets both filter names back to "原图".
     */
    private String lastFilterName = "原图";

    /**
     * setIntensity keeps this within 0 to 100.
     * Starts at full strength, 100.
     */
    private int intensity = 100;

    /**
     * LinkedHashMap keeps adjustment entries in insertion order.
     * Per-filter strengths keyed by filter name. A LinkedHashMap keeps insertion order, and
     * restoreState replaces the whole content.
     * LinkedHashMap keeps adjustments in the order they were first stored, so iterating it replays
     * them in a stable order.
     */
    private final Map<String, Integer> filterStrengths = new LinkedHashMap<>();

    private String adjustType = "亮度";

    private String lastAdjustType = "亮度";

    private String borderStyle = "无边框";

    private String lastBorderStyle = "无边框";

    private String layoutMode = "自动";

    private String lastLayoutMode = "自动";

    private String shapeName = "圆形";

    private String lastShapeName = "圆形";

    /**
     * Style that addTextOverlay uses for the next text layer. It is chosen by setTextStyle and
     * highlighted by updateTextStyleSelection.
     */
    private String textStyle = "霓虹字";

    private String stickerCategory = "品牌";

    /**
     * Id of the highlighted sticker. The same string is the tool id that setStickerStyle queues,
     * so it must match a case in handleSelectedTool.
     */
    private String stickerKey = "sticker_mo";

    private String effectCategory = "光效";

    /**
     * Id of the highlighted effect. The same string is the tool id that setEffectStyle queues and
     * handleSelectedTool maps to an overlay style number.
     */
    private String effectKey = "effect_glow";

    /**
     * 22, 44 and 68 match the small, medium and large buttons; 44 shows as medium.
     * Default mosaic brush width, updated by setMosaicSize.
     */
    private int brushSize = 44;

    private String textColor = "#EC914F";

    /**
     * LinkedHashMap keeps the chips in insertion order.
     * Insertion order is kept, so chips are styled in the order they were registered.
     */
    private final Map<String, TextView> chipViews = new LinkedHashMap<>();

    /**
     * Paths from the "paths" extra. They are decoded at load and again for each collage layout,
     * and the first one is read for the EXIF date and position.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Snapshot of currentBitmap that filter previews are drawn from. getBaseBitmap creates it on
     * demand, and resetFilter, dropFilterPreview, undo and redo drop it.
     */
    private Bitmap baseBitmap;
    /**
     * Flipped by toggleOriginal for the "compare" tool id. It is separate from comparing, which
     * the hold-to-compare button sets.
     */
    private boolean showingOriginal;
    /**
     * Stored as pendingAdjustType in EditState. It is set together with activeAdjustType when an
     * adjustment chip is tapped and again after a commit.
     */
    private String pendingAdjustType = "亮度";
    /**
     * Adjustment that applyAdjustment previews and commitAdjustment bakes in, and the key that
     * refreshAdjustButtons highlights.
     */
    private String activeAdjustType = "亮度";
    /**
     * Border style last tapped. applyBorder draws this style, and snapshotState stores it as the
     * pending border.
     */
    private String borderLabel = "无边框";
    /**
     * Border currently drawn on currentBitmap, or "无边框". It decides whether applyBorder takes a
     * fresh unbordered base and which border button is highlighted.
     */
    private String appliedBorder = "无边框";
    /**
     * Layout last tapped. applyCollageLayout copies it into activeCollageLayout before building
     * the new grid.
     */
    private String collageLayout = "自动";
    /**
     * Layout of the grid now shown. It is used for the first collage at load and by the deferred
     * callbacks that place images into cells.
     */
    private String activeCollageLayout = "自动";
    private String selectedShape = "圆形";
    /**
     * Shape of the last finished cutout, which refreshCutoutButtons highlights.
     */
    private String cutoutShapeApplied = "圆形";
    // The open panel; restoreState reopens it through reopenActivePanel.
    private String activePanel = "none";
    /**
     * Effect category shown when the effect panel opens; showEffectCategory updates it.
     */
    private String effectLabel = "光效";
    /**
     * Doodle colour as a hex string. restoreState uses findColorButton to map it back to a chip.
     */
    private String doodleColorHex = "#EC914F";
    /**
     * Registered in init. pickCellImage launches it and onImagePicked receives the result.
     */
    private ActivityResultLauncher<PickerParameter> pickImageLauncher;
    /**
     * Image from before the current border. With it, a new border style replaces the old frame
     * instead of framing it again, and removeBorder can return to the unbordered picture.
     */
    private Bitmap unborderedBitmap;
    private Bitmap previewBitmap;
    /**
     * Set by startCutout before the worker thread starts and cleared on the UI thread by
     * onCutoutFinished.
     */
    private boolean cutoutRunning;
    /**
     * Shape chosen by setCutoutShape that the next startCutout will use.
     */
    private String currentShape = "圆形";
    private boolean compareHolding;
    /**
     * Set only while restoreState reopens a panel. showAdjustPanel and showFilterPanel then skip
     * merging layers, which would push an undo entry during a restore.
     */
    private boolean restoringState;
    private String collageLabel = "自动";
    /**
     * Set after a finished cutout. saveImage then writes PNG, so transparent areas survive in the
     * saved file.
     */
    private boolean cutoutDone;
    /**
     * Doodle chip shown as selected. The picker button stands in for colours that have no chip of
     * their own.
     */
    private TextView selectedChip;
    // The action queued by setActiveTool; handleSelectedTool runs it, then clears it.
    private String currentTool = "";
    private String defaultCollageLayout = "自动";
    private boolean initialized;
    private boolean modified;
    private String autoLabel = "自动";

    /**
     * viewCache is created here, before init runs, so findViewCached works from its first call.
     */
    public ColorMoEditActivity() {
        viewCache = new LinkedHashMap<>();
    }

    // Averages the colour of the pixels inside rect, sampling on a coarse grid.
    private final int averageColor(int[] pixels, int width, int height, RectF rect) {
        // Clamping keeps at least one column and one row: a rect from 500 to 600 on a 400-wide
        // image gives left 399 and right 400.
        int left = RangesKt.coerceIn((int) rect.left, 0, width - 1);
        int right = RangesKt.coerceIn((int) rect.right, left + 1, width);
        int top = RangesKt.coerceIn((int) rect.top, 0, height - 1);
        int bottom = RangesKt.coerceIn((int) rect.bottom, top + 1, height);
        // The step gives about 48 samples along the shorter side of the box: a 300 x 200 box
        // samples every 4th pixel (200 / 48 = 4), while a 40 x 40 box samples every pixel.
        int sampleStep = Math.max(1, Math.min(right - left, bottom - top) / 48);
        long rSum = 0L;
        long gSum = 0L;
        long bSum = 0L;
        long count = 0L;
        // Kotlin's until and step build the progression. getLast is the last value actually
        // reached, so the loop can stop on an exact equality check.
        IntProgression yRange = RangesKt.step(RangesKt.until(top, bottom), sampleStep);
        int y = yRange.getFirst();
        int yEnd = yRange.getLast();
        int yStep = yRange.getStep();
        if ((yStep > 0 && y <= yEnd) || (yStep < 0 && yEnd <= y)) {
            while (true) {
                int row = y * width;
                IntProgression xRange = RangesKt.step(RangesKt.until(left, right), sampleStep);
                int x = xRange.getFirst();
                int xEnd = xRange.getLast();
                int xStep = xRange.getStep();
                if ((xStep > 0 && x <= xEnd) || (xStep < 0 && xEnd <= x)) {
                    while (true) {
                        int pixel = pixels[row + x];
                        rSum += Color.red(pixel);
                        gSum += Color.green(pixel);
                        bSum += Color.blue(pixel);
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
        // Guards against dividing by zero; with the clamps above at least one pixel is sampled.
        if (count == 0L) {
            return 0;
        }
        // Integer division truncates each channel mean, and the alpha of the samples plays no
        // part.
        return Color.rgb((int) (rSum / count), (int) (gSum / count), (int) (bSum / count));
    }

    private static final void onTextWarmSignatureClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("暖橙签名");
    }

    private static final void onInfoCategoryClick(ColorMoEditActivity activity, View view) {
        // Flags 2 makes applyStickerCategory select the category preview too, so this also picks
        // "sticker_date".
        applyStickerCategory(activity, "信息", false, 2, null);
    }

    /**
     * Highlights one of three size buttons from brushSize. Only 22 and 68 map to small and large;
     * any other width, such as 30 from the size slider, highlights medium. The eraser toggle's
     * selected state and label follow mosaicEraserMode.
     */
    private final void updateSizeButtons() {
        int size = this.brushSize;
        TextView small = (TextView) findViewCached(R.id.btn_size_small);
        TextView medium = (TextView) findViewCached(R.id.btn_size_medium);
        TextView large = (TextView) findViewCached(R.id.btn_size_large);
        Map<String, TextView> sizeButtons = MapsKt.mapOf(
            TuplesKt.to("small", small),
            TuplesKt.to("medium", medium),
            TuplesKt.to("large", large)
        );
        String sizeKey;
        if (size == 22) {
            sizeKey = "small";
        } else if (size == 68) {
            sizeKey = "large";
        } else {
            sizeKey = "medium";
        }
        highlightSelected(sizeKey, sizeButtons);
        TextView eraserToggle = (TextView) findViewCached(R.id.mosaicEraserButton);
        eraserToggle.setSelected(this.mosaicEraserMode);
        eraserToggle.setText(this.mosaicEraserMode ? "橡皮开" : "橡皮关");
    }

    /**
     * Opens the filter panel and restores the slider to the strength saved for the last applied
     * filter.
     */
    private final void showFilterPanel() {
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(0);
        // As for the adjust panel, pending layer edits are merged first, so the filter previews
        // what is shown.
        if (!restoringState) {
            prepareAdjustBase();
        }
        LinearLayout layout = (LinearLayout) this.findViewCached(R.id.filter_panel);
        this.revealPanel(layout);
        this.activePanel = "filter";
        TextView tab = (TextView) this.findViewCached(R.id.btn_filter);
        this.highlightTab(tab);
        // A chosen but unapplied filter is dropped here in favour of the last applied one.
        this.filterName = this.lastFilterName;
        // getStrengthFor inserts 100 for a filter not seen before, so each filter keeps its own
        // slider value from then on.
        int progress = this.getStrengthFor(this.filterName);
        this.setIntensity(progress);
        this.refreshChipStyles();
        ((TextView) this.findViewCached(R.id.tv_tip)).setText("选择滤镜风格");
    }

    /**
     * Clamps to 0..100, so 150 becomes 100 and -5 becomes 0, then mirrors the value into the
     * strength slider and its label.
     */
    private final void setIntensity(int value) {
        this.intensity = RangesKt.coerceIn(value, 0, 100);
        // The slider is touched only when it shows a different value, and the flag set around
        // setProgress tells the strength listener that the change came from code.
        if (((SeekBar) findViewCached(R.id.seek_strength)).getProgress() != this.intensity) {
            this.settingStrengthProgress = true;
            ((SeekBar) this.findViewCached(R.id.seek_strength)).setProgress(this.intensity);
            this.settingStrengthProgress = false;
        }
        ((TextView) this.findViewCached(R.id.tv_strength)).setText(String.valueOf(this.intensity));
    }

    private static final void onTextShadowTitleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("暗影标题");
    }

    private static final void onLightCategoryClick(ColorMoEditActivity activity, View view) {
        applyEffectCategory(activity, "光效", false, 2, null);
    }

    /**
     * Selects each button whose key equals selected and deselects every other one. A value
     * matching no key leaves all buttons unselected.
     */
    private final void highlightSelected(String selected, Map<String, ? extends TextView> buttons) {
        Iterator<? extends Map.Entry<String, ? extends TextView>> entries = buttons.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ? extends TextView> entry = entries.next();
            String key = entry.getKey();
            TextView value = entry.getValue();
            value.setSelected(Intrinsics.areEqual(key, selected));
        }
    }

    /**
     * Opens the mosaic panel with interaction mode 0. Painting starts only after the mosaic button
     * queues "mosaic", which openMosaic handles by switching to mode 6.
     */
    private final void showMosaicPanel() {
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(0);
        ((EditableImageView) findViewCached(R.id.edit_image)).setMosaicEraserMode(this.mosaicEraserMode);
        LinearLayout panel = (LinearLayout) findViewCached(R.id.mosaicPanel);
        revealPanel(panel);
        this.activePanel = "mosaic";
        TextView tab = (TextView) findViewCached(R.id.btn_mosaic);
        highlightTab(tab);
        updateSizeButtons();
        ((TextView) findViewCached(R.id.tv_tip)).setText("选择颗粒后点击开始涂抹");
    }

    /**
     * Puts currentBitmap into the view and ends any compare display, so the layer buttons can
     * reappear if a layer is selected.
     */
    private final void showCurrentBitmap(String message) {
        this.comparing = false;
        ((EditableImageView) findViewCached(R.id.edit_image)).setEditableBitmap(this.currentBitmap);
        ((TextView) findViewCached(R.id.tv_tip)).setText(message);
        updateLayerButtons();
        refreshUndoRedoButtons();
    }

    private static final void onTextSerifTitleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("衬线标题");
    }

    private static final void onTextureCategoryClick(ColorMoEditActivity activity, View view) {
        applyEffectCategory(activity, "质感", false, 2, null);
    }

    /**
     * Highlights the sticker chip matching stickerKey among sixteen chips; a key not in the map
     * leaves all of them unselected.
     */
    private final void updateStickerSelection() {
        Pair[] pairs = new Pair[16];
        pairs[0] = TuplesKt.to("sticker_mo", (TextView) findViewCached(R.id.item_sticker_mo));
        pairs[1] = TuplesKt.to("sticker_spark", (TextView) findViewCached(R.id.item_sticker_spark));
        pairs[2] = TuplesKt.to("sticker_vibe", (TextView) findViewCached(R.id.item_sticker_vibe));
        pairs[3] = TuplesKt.to("sticker_badge", (TextView) findViewCached(R.id.item_sticker_badge));
        pairs[4] = TuplesKt.to("sticker_frame", (TextView) findViewCached(R.id.item_sticker_frame));
        pairs[5] = TuplesKt.to("sticker_date", (TextView) findViewCached(R.id.item_sticker_date));
        pairs[6] = TuplesKt.to("sticker_city", (TextView) findViewCached(R.id.item_sticker_city));
        pairs[7] = TuplesKt.to("sticker_hot", (TextView) findViewCached(R.id.item_sticker_hot));
        pairs[8] = TuplesKt.to("sticker_moment", (TextView) findViewCached(R.id.item_sticker_moment));
        pairs[9] = TuplesKt.to("sticker_focus", (TextView) findViewCached(R.id.item_sticker_focus));
        pairs[10] = TuplesKt.to("sticker_aura", (TextView) findViewCached(R.id.item_sticker_aura));
        pairs[11] = TuplesKt.to("sticker_flash", (TextView) findViewCached(R.id.item_sticker_flash));
        pairs[12] = TuplesKt.to("sticker_quote", (TextView) findViewCached(R.id.item_sticker_quote));
        pairs[13] = TuplesKt.to("sticker_story", (TextView) findViewCached(R.id.item_sticker_story));
        pairs[14] = TuplesKt.to("sticker_weather", (TextView) findViewCached(R.id.item_sticker_weather));
        pairs[15] = TuplesKt.to("sticker_place", (TextView) findViewCached(R.id.item_sticker_place));
        Map buttons = MapsKt.mapOf(pairs);
        this.highlightSelected(this.stickerKey, buttons);
    }

    /**
     * Pressing shows originalBitmap and releasing shows currentBitmap again. comparing is set
     * before updateLayerButtons runs, so the layer actions hide while the original is up.
     */
    private final void setComparing(boolean enabled) {
        String message;
        if (enabled) {
            this.comparing = true;
            ((EditableImageView) this.findViewCached(R.id.edit_image)).showBitmap(this.originalBitmap, true);
            message = "松开返回当前效果";
        } else {
            this.comparing = false;
            ((EditableImageView) this.findViewCached(R.id.edit_image)).showBitmap(this.currentBitmap, false);
            message = "已返回当前效果";
        }

        ((TextView) this.findViewCached(R.id.tv_tip)).setText(message);
        this.updateLayerButtons();
    }

    /**
     * Adds value to red, green and blue on the 0..255 scale and leaves alpha alone: value 20 lifts
     * 100 to 120, and the colour filter clamps results at 0 and 255.
     */
    private final ColorMatrix brightnessMatrix(int value) {
        float offset = value;
        float[] array = {1.0f, 0.0f, 0.0f, 0.0f, offset, 0.0f, 1.0f, 0.0f, 0.0f, offset, 0.0f, 0.0f, 1.0f, 0.0f, offset, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        return new ColorMatrix(array);
    }

    private static final void onTextMonoClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("等宽");
    }

    private static final void onMotionCategoryClick(ColorMoEditActivity activity, View view) {
        applyEffectCategory(activity, "动态", false, 2, null);
    }

    /**
     * Sets the sticker category, highlights its tab and shows only that category's chips. With
     * selectPreview the first sticker of the category is also selected: "氛围" picks sticker_spark,
     * "信息" picks sticker_date, and any other category sticker_mo.
     */
    private final void selectStickerCategory(String category, boolean selectPreview) {
        this.stickerCategory = category;
        Pair[] pairs = new Pair[3];
        pairs[0] = TuplesKt.to("品牌", (TextView) findViewCached(R.id.tab_brand));
        pairs[1] = TuplesKt.to("氛围", (TextView) findViewCached(R.id.tab_mood));
        pairs[2] = TuplesKt.to("信息", (TextView) findViewCached(R.id.tab_info));
        Map buttons = MapsKt.mapOf(pairs);
        this.highlightSelected(category, buttons);
        if (selectPreview) {
            this.stickerKey = Intrinsics.areEqual(category, "氛围") ? "sticker_spark" : (Intrinsics.areEqual(category, "信息") ? "sticker_date" : "sticker_mo");
        }

        // "品牌" shows 3 chips, "氛围" 9 and "信息" 4; a category outside these three hides all sixteen.
        boolean brand = Intrinsics.areEqual(category, "品牌");
        boolean vibe = Intrinsics.areEqual(category, "氛围");
        boolean info = Intrinsics.areEqual(category, "信息");
        ((TextView) this.findViewCached(R.id.item_sticker_mo)).setVisibility(brand ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_vibe)).setVisibility(brand ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_badge)).setVisibility(brand ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_spark)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_frame)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_hot)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_moment)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_focus)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_aura)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_flash)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_quote)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_story)).setVisibility(vibe ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_date)).setVisibility(info ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_city)).setVisibility(info ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_place)).setVisibility(info ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewCached(R.id.item_sticker_weather)).setVisibility(info ? View.VISIBLE : View.GONE);
        this.updateStickerSelection();
    }

    /**
     * Opens the sticker panel with interaction mode 2. The category is reselected without picking
     * a preview, so the last chosen sticker stays highlighted.
     */
    private final void showStickerPanel() {
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(2);
        LinearLayout layout = (LinearLayout) this.findViewCached(R.id.sticker_panel);
        this.revealPanel(layout);
        this.activePanel = "sticker";
        TextView tab = (TextView) this.findViewCached(R.id.btn_sticker);
        this.highlightTab(tab);
        this.selectStickerCategory(this.stickerCategory, false);
        this.updateStickerSelection();
        ((TextView) this.findViewCached(R.id.tv_tip)).setText("添加贴纸后可拖动缩放旋转");
    }

    /**
     * Draws an empty collage grid: a dark square background, one filled rounded cell per grid
     * slot, then an outline for each cell.
     */
    private final Bitmap makeCollageBackground(List<Bitmap> sources, String grid) {
        int gridSize = collageCellCount(sources.size(), grid);
        // The background is always an 1800 x 1800 square whatever the source sizes. Here sources
        // only decide the count passed to collageCellCount.
        int size = 1800;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#05070D"));
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.parseColor("#182033"));
        fill.setStyle(Paint.Style.FILL);
        for (RectF cell : buildGridRects(gridSize, grid, size)) {
            canvas.drawRoundRect(cell, 18f, 18f, fill);
        }
        fill.setStyle(Paint.Style.STROKE);
        fill.setStrokeWidth(5f);
        fill.setColor(Color.parseColor("#6600E5FF"));
        // Outlines are drawn in a second pass, so every stroke lies on top of all the fills.
        for (RectF cell : buildGridRects(gridSize, grid, size)) {
            canvas.drawRoundRect(cell, 18f, 18f, fill);
        }
        return result;
    }

    private static final void onTextItalicClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("斜体");
    }

    private static final void onSizeSmallClick(ColorMoEditActivity activity, View view) {
        activity.setMosaicSize(22);
    }

    // When bit 2 of flags is set, the preview sticker of the category is selected as well.
    static void applyStickerCategory(ColorMoEditActivity activity, String category, boolean selectPreview, int flags, Object extra) {
        activity.selectStickerCategory(category, (flags & 2) != 0 ? true : selectPreview);
    }

    /**
     * Opens the text panel with interaction mode 1 and highlights the current text style.
     */
    private final void showTextPanel() {
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(1);
        LinearLayout panel = (LinearLayout) findViewCached(R.id.text_panel);
        revealPanel(panel);
        this.activePanel = "text";
        TextView tab = (TextView) findViewCached(R.id.btn_text);
        highlightTab(tab);
        updateTextStyleSelection();
        ((TextView) findViewCached(R.id.tv_tip)).setText("选择文字样式后可拖动旋转");
    }

    // Builds the outline of the named shape inside an inset of the given size; unknown names give an oval.
    private final Path buildShapePath(String shape, int width, int height) {
        Path path = new Path();
        float w = width;
        // The shape box is inset by 10% of the width on each side and 8% of the height at top and
        // bottom: a 1000 x 800 image gives the box 100, 64, 900, 736.
        float left = 0.1F * w;
        float h = height;
        float top = h * 0.08F;
        float right = w - left;
        float bottom = h - top;
        RectF bounds = new RectF(left, top, right, bottom);
        switch (shape) {
            // Triangle with its apex at the top centre and its base along the bottom edge of the
            // box.
            case "三角":
                path.moveTo(w / 2.0F, top);
                path.lineTo(right, bottom);
                path.lineTo(left, bottom);
                break;
            // Diamond whose points sit at the midpoints of the box's four sides.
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
                // Corner radius is 8% of the shorter side, which is 64 px for a 1000 x 800 image.
                path.addRoundRect(bounds, Math.min(width, height) * 0.08F, Math.min(width, height) * 0.08F, Path.Direction.CW);
                return path;
            default:
                // Any name not matched above, including "圆形", becomes an oval filling the box.
                path.addOval(bounds, Path.Direction.CW);
                return path;
        }
        // Only the triangle and diamond reach here; close joins their last point back to the
        // first.
        path.close();
        return path;
    }

    /**
     * The first tab serves three purposes depending on mode: the collage panel in "collage", the
     * cutout panel in "cutout", and the filter panel for every other mode.
     */
    private static final void onToolClick(ColorMoEditActivity activity, View it) {
        String currentMode = activity.mode;
        if (Intrinsics.areEqual(currentMode, "collage")) {
            activity.showCollagePanel();
        } else if (Intrinsics.areEqual(currentMode, "cutout")) {
            activity.enterCutoutMode();
        } else {
            activity.showFilterPanel();
        }
    }

    private static final void onSizeMediumClick(ColorMoEditActivity activity, View view) {
        activity.setMosaicSize(44);
    }

    /**
     * Highlights the chip for textStyle among the fifteen text styles.
     */
    private final void updateTextStyleSelection() {
        Pair[] pairs = new Pair[15];
        pairs[0] = TuplesKt.to("霓虹字", (TextView) findViewCached(R.id.item_text_neon));
        pairs[1] = TuplesKt.to("白色粗体", (TextView) findViewCached(R.id.item_text_white_bold));
        pairs[2] = TuplesKt.to("暖橙签名", (TextView) findViewCached(R.id.item_text_warm_signature));
        pairs[3] = TuplesKt.to("暗影标题", (TextView) findViewCached(R.id.item_text_shadow_title));
        pairs[4] = TuplesKt.to("衬线标题", (TextView) findViewCached(R.id.item_text_serif_title));
        pairs[5] = TuplesKt.to("等宽", (TextView) findViewCached(R.id.item_text_mono));
        pairs[6] = TuplesKt.to("斜体", (TextView) findViewCached(R.id.item_text_italic));
        pairs[7] = TuplesKt.to("描边", (TextView) findViewCached(R.id.item_text_outline));
        pairs[8] = TuplesKt.to("印章", (TextView) findViewCached(R.id.item_text_stamp));
        pairs[9] = TuplesKt.to("柔光", (TextView) findViewCached(R.id.item_text_soft_light));
        pairs[10] = TuplesKt.to("胶片", (TextView) findViewCached(R.id.item_text_film));
        pairs[11] = TuplesKt.to("手写", (TextView) findViewCached(R.id.item_text_handwriting));
        pairs[12] = TuplesKt.to("块面", (TextView) findViewCached(R.id.item_text_block));
        pairs[13] = TuplesKt.to("细体", (TextView) findViewCached(R.id.item_text_thin));
        pairs[14] = TuplesKt.to("像素", (TextView) findViewCached(R.id.item_text_pixel));
        Map buttons = MapsKt.mapOf(pairs);
        this.highlightSelected(this.textStyle, buttons);
    }

    /**
     * Wraps a value callback in ProgressListener for sliders that only need the new progress
     * value.
     */
    private final SeekBar.OnSeekBarChangeListener createSeekListener(Function1<? super Integer, Unit> block) {
        return new ProgressListener(block);
    }

    /**
     * Drops the uncut image kept for cutouts; restoring an EditState can bring a copy back.
     */
    private final void clearCutoutBase() {
        this.cutoutBaseBitmap = null;
    }

    private static final void onTextOutlineClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("描边");
    }

    private static void onSizeLargeClick(ColorMoEditActivity activity, View view) {
        activity.setMosaicSize(68);
    }

    /** Merges the editor's layers into the current bitmap. */
    private void syncEditedLayer() {
        EditableImageView editor = (EditableImageView) findViewCached(R.id.edit_image);
        Bitmap flattened = editor.exportBitmap();
        // A null export leaves currentBitmap and the history untouched.
        if (flattened == null) {
            return;
        }
        // An export that is the same object as currentBitmap counts as nothing to merge, so no
        // undo entry is created.
        if (flattened != currentBitmap) {
            // The undo entry is pushed before currentBitmap changes, so undo returns the picture
            // without the merged layers.
            pushUndo();
            currentBitmap = flattened;
            // The filter base is dropped because it was taken from the pixels before the merge.
            resetFilter();
            clearCutoutBase();
            showCurrentBitmap("已合成编辑图层");
        }
    }

    /** Runs {@link #separateSubject} on a copy no larger than 640px and scales the result back. */
    private Bitmap separateSubjectScaled(Bitmap bitmap) {
        // The longer side decides the scale: a 3000 x 2000 photo is processed at 640 x 426 (scale
        // 0.2133) and the mask result is scaled back up to 3000 x 2000.
        float ratio = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio > 640f) {
            float scale = 640f / ratio;
            int w = Math.max((int) (bitmap.getWidth() * scale), 1);
            int h = Math.max((int) (bitmap.getHeight() * scale), 1);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
            Bitmap result = separateSubject(small);
            Bitmap scaled = Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), true);
            // Both intermediates are recycled here; the caller's bitmap is left alone.
            small.recycle();
            result.recycle();
            return scaled;
        }
        // Images whose longer side is 640 px or less are processed at full size.
        return separateSubject(bitmap);
    }

    /**
     * Forgets the filter after the picture has changed: no base snapshot, both filter names back
     * to "原图", and the slider shows that entry's stored strength, 100 unless it was changed.
     */
    private void resetFilter() {
        baseBitmap = null;
        lastFilterName = "原图";
        filterName = "原图";
        setIntensity(getStrengthFor("原图"));
        refreshChipStyles();
    }

    private static void onSealStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("印章");
    }

    private static void onMosaicClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("mosaic");
    }

    /**
     * Asks the view to move the selected layer one step back; the returned flag decides between
     * the tip and the toast.
     */
    private void moveLayerDown() {
        EditableImageView editor = (EditableImageView) findViewCached(R.id.edit_image);
        if (editor.sendBackward()) {
            ((TextView) findViewCached(R.id.tv_tip)).setText("当前图层已下移");
            updateLayerButtons();
        } else {
            showMessage("当前图层无法下移");
        }
    }

    /**
     * Builds an alpha mask that keeps pixels unlike the border colour and near the centre,
     * and applies it to the source pixels.
     */
    private Bitmap separateSubject(Bitmap source) {
        // Works on a flat ARGB array of width * height pixels, read row by row.
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // Two reference colours: the mean of the image border stands for background and the mean
        // of a central box stands for the subject.
        int edgeColor = averageEdgeColor(pixels, width, height);
        // The subject box spans 36% to 64% of the width and 30% to 72% of the height, slightly
        // below the middle.
        int centerColor = averageColor(pixels, width, height, new RectF(width * 0.36f, height * 0.30f,
                width * 0.64f, height * 0.72f));
        int edgeR = Color.red(edgeColor);
        int edgeG = Color.green(edgeColor);
        int edgeB = Color.blue(edgeColor);
        int centerR = Color.red(centerColor);
        int centerG = Color.green(centerColor);
        int centerB = Color.blue(centerColor);

        float centerX = width / 2f;
        // The centre weight peaks at 52% of the height, and offsets are divided by 52% of the
        // shorter side.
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
                // A weighted sum of horizontal and vertical offsets that grows away from the
                // centre point, capped at 1.35.
                float ellipse = Math.min(dx * 0.72f + dy * 0.72f, 1.35f);
                // Pixels within 24 of the border colour score 0 and the score reaches 1 at 134: an
                // edge distance of 79 gives (79 - 24) / 110 = 0.5.
                float backgroundScore = Math.max(0f, Math.min(110f, edgeDistance - 24f)) / 110f;
                // Rises as a pixel looks more like the centre colour than the border colour; equal
                // distances give 48 / 120 = 0.4.
                float subjectScore = Math.max(0f, Math.min(120f, edgeDistance - centerDistance + 48f)) / 120f;
                // Equals 1 for ellipse values up to 0.08 and falls to 0 at 1.08.
                float centerScore = Math.max(0f, Math.min(1f, 1.08f - ellipse));
                // The weights 0.58, 0.20 and 0.22 add up to 1, so the sum of the clamped parts
                // already stays within 0..1.
                float score = Math.max(0f, Math.min(1f,
                        backgroundScore * 0.58f + subjectScore * 0.20f + centerScore * 0.22f));
                // Four alpha levels. A pixel with edge distance 30, centre distance 30 and ellipse
                // 0.3 scores 0.0545 * 0.58 + 0.4 * 0.2 + 0.78 * 0.22 = 0.283, below every
                // threshold, yet being near the centre and more than 26 from the border colour it
                // still gets 190.
                alpha[index] = score > 0.72f ? 255
                        : score > 0.58f ? 218
                        : score > 0.46f ? 150
                        : ellipse < 0.48f && edgeDistance > 26f ? 190 : 0;
                index++;
            }
        }

        // markBrightPixels first gives empty pixels next to strong ones an alpha of 96, then
        // smoothImage averages the in-between values, which softens the mask's edges.
        markBrightPixels(alpha, width, height);
        smoothImage(alpha, width, height);
        applyAlphaChannel(pixels, alpha);

        // The result is a new bitmap; the source is only read.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Hides every tool panel except {@code view} and turns off drawing and mosaic outside their panels. */
    private void hidePanelsExcept(View view) {
        int adjustPanelId = R.id.adjust_panel;
        // Switching to any panel other than adjust drops the filter preview base and puts
        // currentBitmap back in the view.
        if (view != (LinearLayout) findViewCached(adjustPanelId)) {
            dropFilterPreview();
        }
        LinearLayout[] panels = {(LinearLayout) findViewCached(adjustPanelId),
                (LinearLayout) findViewCached(R.id.filter_panel),
                (LinearLayout) findViewCached(R.id.doodle_panel), (LinearLayout) findViewCached(R.id.text_panel),
                (LinearLayout) findViewCached(R.id.sticker_panel),
                (LinearLayout) findViewCached(R.id.border_panel),
                (LinearLayout) findViewCached(R.id.mosaicPanel),
                (LinearLayout) findViewCached(R.id.collage_panel),
                (LinearLayout) findViewCached(R.id.cutout_panel),
                (LinearLayout) findViewCached(R.id.effect_panel)};
        // All ten panels are hidden except view; passing null, as reopenActivePanel does for
        // "none", hides every one of them.
        for (int i = 0; i < 10; i++) {
            LinearLayout panel = panels[i];
            if (panel != view) {
                panel.setVisibility(View.GONE);
            }
        }
        // Doodle drawing stays on only for the doodle panel and mosaic painting only for the
        // mosaic panel; otherwise the mosaic button is deselected too.
        if (view != (LinearLayout) findViewCached(R.id.doodle_panel)) {
            ((EditableImageView) findViewCached(R.id.edit_image)).setDrawingEnabled(false);
        }
        if (view != (LinearLayout) findViewCached(R.id.mosaicPanel)) {
            ((EditableImageView) findViewCached(R.id.edit_image)).setMosaicEnabled(false);
            ((TextView) findViewCached(R.id.mosaicButton)).setSelected(false);
        }
    }

    private static void onSoftLightStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("柔光");
    }

    private static void onDoodleClick(ColorMoEditActivity activity, View view) {
        activity.enterDoodleMode();
    }

    private void moveLayerUp() {
        EditableImageView editor = (EditableImageView) findViewCached(R.id.edit_image);
        if (editor.bringForward()) {
            ((TextView) findViewCached(R.id.tv_tip)).setText("当前图层已上移");
            updateLayerButtons();
        } else {
            showMessage("当前图层无法上移");
        }
    }

    /**
     * Captures the activity's edit fields into an EditState. The strength map and the cutout base
     * are copied, so later edits cannot change the snapshot.
     */
    private EditState snapshotState() {
        HashMap<String, Integer> strengths = new HashMap<>(filterStrengths);
        Bitmap backup;
        if (cutoutBaseBitmap != null) {
            backup = cutoutBaseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            backup = null;
        }
        boolean doodleEraser = ((EditableImageView) findViewCached(R.id.edit_image)).isEraserMode();
        // Argument order pairs the fields: activeFilter from lastFilterName and pendingFilter from
        // filterName, borders from appliedBorder and borderLabel, collage from activeCollageLayout
        // and collageLayout, cutout from cutoutShapeApplied and currentShape. restoreState
        // reverses exactly this mapping.
        return new EditState(activePanel, lastFilterName, filterName, intensity, strengths, activeAdjustType,
                pendingAdjustType, appliedBorder, borderLabel, activeCollageLayout, collageLayout, cutoutShapeApplied,
                currentShape, backup, textStyle, stickerCategory, stickerKey, effectLabel, effectKey, brushSize,
                mosaicEraserMode, doodleColorHex, doodleEraser);
    }

    /** Lays out {@code count} cells in a square of {@code size} pixels with 12px gaps. */
    private List<RectF> buildGridRects(int count, String layout, int size) {
        // Five cells in an 1800 square with the auto layout: 3 columns and 2 rows, cells 584 wide
        // and 882 high, and index 4 lands at left 608, top 906.
        int columns = collageColumnCount(count, layout);
        float columnCount = columns;
        // Rows are rounded up, so the last row may be partly empty.
        int rows = (int) Math.ceil(count / columnCount);
        float total = size;
        float cellWidth = (total - (columns + 1) * 12f) / columnCount;
        float cellHeight = (total - (rows + 1) * 12f) / rows;
        ArrayList<RectF> cells = new ArrayList<>();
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
        activity.setMosaicEraserMode(!activity.mosaicEraserMode);
    }

    /**
     * Replacing needs a selected bitmap layer. The picker asks for one picture only, and the
     * result arrives in onImagePicked through the launcher registered in init.
     */
    private void pickCellImage() {
        if (!((EditableImageView) findViewCached(R.id.edit_image)).isBitmapSelected()) {
            showMessage("请先选中拼图格");
            return;
        }
        ActivityResultLauncher<PickerParameter> launcher = pickImageLauncher;
        // The launcher is null until init registers it, in which case nothing is launched.
        if (launcher != null) {
            PickerParameter options = new PickerParameter();
            options.pictureOnly();
            options.setMaxCount(1);
            options.setRequestCode(61);
            launcher.launch(options);
        }
    }

    /**
     * The first path is treated as the photo for EXIF reads; with no paths the result is null.
     */
    private File currentImageFile() {
        String path = CollectionsKt.firstOrNull(imagePaths);
        return path != null ? new File(path) : null;
    }

    /**
     * Draws source through the colour matrix onto a new bitmap of the same size; source itself is
     * not changed.
     */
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

    /**
     * Preview only: the view shows an adjusted copy while currentBitmap stays as it was until
     * commitAdjustment runs.
     */
    private void applyAdjustment(int percent) {
        if (currentBitmap == null) {
            return;
        }
        EditableImageView editor = (EditableImageView) findViewCached(R.id.edit_image);
        editor.setEditableBitmap(applyColorAdjustment(currentBitmap, activeAdjustType, percent));
    }

    /**
     * Turns on mosaic painting with interaction mode 6. The panel is shown directly without hiding
     * others, and "mosaic" is in setActiveTool's list, so layers are not merged first.
     */
    private void openMosaic() {
        int editorId = R.id.edit_image;
        ((EditableImageView) findViewCached(editorId)).setInteractionMode(6);
        ((EditableImageView) findViewCached(editorId)).setMosaicEraserMode(mosaicEraserMode);
        ((LinearLayout) findViewCached(R.id.mosaicPanel)).setVisibility(View.VISIBLE);
        ((TextView) findViewCached(R.id.mosaicButton)).setSelected(true);
        ((TextView) findViewCached(R.id.tv_tip))
                .setText(mosaicEraserMode ? "拖动屏幕擦除马赛克" : "拖动屏幕涂抹马赛克");
    }

    /** Bakes the seek bar's adjustment (centred on 100) into the current bitmap. */
    private void commitAdjustment() {
        Bitmap bitmap = currentBitmap;
        if (bitmap == null) {
            return;
        }
        // The slider is centred on 100: progress 70 means -30, and progress 100 means no change at
        // all.
        int value = ((SeekBar) findViewCached(R.id.seek_adjust)).getProgress() - 100;
        String message;
        if (value == 0) {
            message = "未调整参数";
        } else {
            // pushUndo runs before the reset, so undo brings back the filter with its picture.
            pushUndo();
            resetFilter();
            currentBitmap = applyColorAdjustment(bitmap, activeAdjustType, value);
            clearCutoutBase();
            pendingAdjustType = activeAdjustType;
            message = "已调整" + activeAdjustType + " " + value;
        }
        showCurrentBitmap(message);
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
            // The copy keeps later edits to currentBitmap out of the stored entry.
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            EditState state = snapshotState();
            undoStack.add(new HistoryEntry(copy, state));
        }
        // The oldest entry is dropped once a 21st is added.
        if (undoStack.size() > 20) {
            undoStack.remove(0);
        }
        // A new edit makes the redo steps stale, so they are discarded; this happens even when
        // currentBitmap is null.
        redoStack.clear();
        refreshUndoRedoButtons();
    }

    /** Shifts red up and blue down by {@code amount}. */
    private Bitmap applyTemperature(Bitmap bitmap, int amount) {
        return applyColorMatrix(bitmap, buildTemperatureMatrix(amount));
    }

    /**
     * Commits the filter: it is drawn on the base snapshot at intensity / 100 rather than on the
     * previewed picture, so repeated strength changes do not compound.
     */
    private void applySelectedFilter() {
        Bitmap base = getBaseBitmap();
        if (base == null) {
            return;
        }
        Bitmap filtered = applyFilter(base, lastFilterName, intensity / 100f);
        Bitmap current = currentBitmap;
        StringBuilder builder;
        // sameAs compares pixels: when the filtered result matches currentBitmap no undo entry is
        // added, although the message is still shown.
        if (current != null && current.sameAs(filtered)) {
            builder = new StringBuilder();
        } else {
            pushUndo();
            currentBitmap = filtered;
            clearCutoutBase();
            builder = new StringBuilder();
        }
        showCurrentBitmap(builder.append("已应用").append(lastFilterName).append("滤镜").toString());
        refreshChipStyles();
    }

    private static void onThinStyleClick(ColorMoEditActivity activity, View view) {
        activity.setTextStyle("细体");
    }

    private static void onVerticalLayoutClick(ColorMoEditActivity activity, View view) {
        activity.setCollageLayout("竖直");
    }

    /**
     * Returns the EXIF capture date, falling back to the DateTime tag. Both use the EXIF form
     * "yyyy:MM:dd HH:mm:ss", parsed with Locale.US so digits are read the same under any device
     * locale.
     */
    private Date readExifDate(ExifInterface exif) {
        String attribute = exif.getAttribute("DateTimeOriginal");
        Date date = null;
        if (attribute == null) {
            attribute = exif.getAttribute("DateTime");
            if (attribute == null) {
                return null;
            }
        }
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
        // Offsets on the 0..255 scale: amount 40 adds 18 to green and takes 8 from blue.
        return applyColorMatrix(bitmap,
                new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, amount * 0.45F,
                        0.0F, 0.0F, 1.0F, 0.0F, -amount * 0.2F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F}));
    }

    /** Contrast matrix scaling each channel around mid-grey by {@code value} percent. */
    private ColorMatrix buildContrastMatrix(int value) {
        // Value 50 gives scale 1.5 and offset -63.75, so 128 stays near 128 while 200 rises to
        // 236.25. Value -40 gives scale 0.6 and offset 51, lifting black to 51.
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

    /**
     * Opens EXIF for the first image path; a missing path or any failure while reading gives null.
     */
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
        try {
            return new ExifInterface(absolutePath);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Flips between originalBitmap and currentBitmap for the "compare" tool id. Unlike
     * setComparing it leaves comparing and the layer buttons as they are.
     */
    private void toggleOriginal() {
        showingOriginal = !showingOriginal;
        ((EditableImageView) findViewCached(R.id.edit_image))
                .setEditableBitmap(showingOriginal ? originalBitmap : currentBitmap);
        ((TextView) findViewCached(R.id.tv_tip))
                .setText(showingOriginal ? "正在查看原图" : "已返回当前效果");
    }

    /**
     * Copies the selected layer in the view; the returned flag decides between the tip and the
     * toast.
     */
    private void duplicateLayer() {
        if (((EditableImageView) findViewCached(R.id.edit_image)).duplicateSelected()) {
            ((TextView) findViewCached(R.id.tv_tip)).setText("已复制当前图层");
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

    /**
     * Returns latitude then longitude, or null when there is no EXIF or getLatLong reports no
     * position.
     */
    private float[] getExifLatLong() {
        float[] latLong = new float[2];
        ExifInterface exif = readExif();
        if (exif == null) {
            return null;
        }
        return !exif.getLatLong(latLong) ? null : latLong;
    }

    /**
     * Shows view after hiding every other panel.
     */
    private void revealPanel(View view) {
        hidePanelsExcept(view);
        view.setVisibility(View.VISIBLE);
    }

    /** Decodes the file, halving the sample size until both sides fit within 2400px. */
    private Bitmap decodeSampledBitmap(String path) {
        // The first pass only reads the size; an unreadable file leaves outWidth and outHeight at
        // 0 and the method returns null.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        int sampleSize = 1;
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            // Doubling keeps inSampleSize a power of two: a 5000 x 3000 photo needs 4, since 2500
            // is still over 2400, and decodes at 1250 x 750.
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

    private static final void onSparkStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_spark");
    }

    private static final void onSixteenGridClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setCollageLayout("十六宫格");
    }

    /**
     * Reapplies the most recently undone step, moving the present picture onto the undo stack.
     */
    private final void redo() {
        if (this.redoStack.isEmpty()) {
            showToast("没有下一步");
            return;
        }

        Bitmap bitmap = this.currentBitmap;
        if (bitmap != null) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Intrinsics.checkNotNullExpressionValue(copy, "it.copy(Bitmap.Config.ARGB_8888, true)");
            // undoStack.add is used directly rather than pushUndo, which would empty the redo
            // stack that is being read here.
            this.undoStack.add(new HistoryEntry(copy, this.snapshotState()));
        }

        ArrayList<HistoryEntry> stack = this.redoStack;
        Object popped = stack.remove(CollectionsKt.getLastIndex(stack));
        Intrinsics.checkNotNullExpressionValue(popped, "redoStack.removeAt(redoStack.lastIndex)");

        HistoryEntry historyEntry = (HistoryEntry) popped;
        // The popped bitmap is copied so later in-place edits of currentBitmap cannot reach it.
        this.currentBitmap = historyEntry.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        this.restoreState(historyEntry.getState());
        // baseBitmap is dropped after the restore, so the next filter preview starts from the
        // restored picture.
        this.baseBitmap = null;
        this.showCurrentBitmap("已恢复下一步");
        this.refreshUndoRedoButtons();
    }

    /**
     * Steps back one entry, moving the present picture onto the redo stack.
     */
    private final void undo() {
        // Unmerged layers are merged first, with the pre-merge picture pushed as an undo entry;
        // the pop below then returns that picture, so the first undo removes the layers.
        if (((EditableImageView) this.findViewCached(R.id.edit_image)).hasEdits()) {
            Bitmap snapshot = this.currentBitmap != null ? this.currentBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
            Bitmap exported = ((EditableImageView) this.findViewCached(R.id.edit_image)).exportBitmap();
            if (snapshot != null && exported != null && exported != this.currentBitmap) {
                this.undoStack.add(new HistoryEntry(snapshot, this.snapshotState()));
                this.currentBitmap = exported;
            }
        }

        if (this.undoStack.isEmpty()) {
            showToast("没有上一步");
            return;
        }

        // The present picture goes to redo before it is replaced.
        Bitmap bitmap = this.currentBitmap;
        if (bitmap != null) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Intrinsics.checkNotNullExpressionValue(copy, "it.copy(Bitmap.Config.ARGB_8888, true)");
            this.redoStack.add(new HistoryEntry(copy, this.snapshotState()));
        }

        ArrayList<HistoryEntry> stack = this.undoStack;
        Object popped = stack.remove(CollectionsKt.getLastIndex(stack));
        Intrinsics.checkNotNullExpressionValue(popped, "undoStack.removeAt(undoStack.lastIndex)");

        HistoryEntry historyEntry = (HistoryEntry) popped;
        this.currentBitmap = historyEntry.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        this.restoreState(historyEntry.getState());
        this.baseBitmap = null;
        this.showCurrentBitmap("已回到上一步");
        this.refreshUndoRedoButtons();
    }

    /**
     * Strength 40 raises contrast by 26 and lowers brightness by 3.
     */
    private final Bitmap applyContrastAndDim(Bitmap bitmap, int strength) {
        ColorMatrix matrix = this.buildContrastMatrix((int) (strength * 0.65f));
        matrix.postConcat(this.brightnessMatrix((int) (-strength * 0.08f)));
        return this.applyColorMatrix(bitmap, matrix);
    }

    private static final void onAdjustTabClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.showAdjustPanel();
    }

    private static final void onNoBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("无边框");
    }

    /**
     * Returns to the unbordered image. When no unbordered base is kept, it still pushes an undo
     * step and installs an unchanged copy.
     */
    private final void removeBorder() {
        Bitmap bitmap = this.currentBitmap;
        if (bitmap == null) {
            return;
        }

        // There is nothing to remove when no border is recorded and no unbordered base is kept;
        // borderLabel is reset anyway.
        if (Intrinsics.areEqual(this.appliedBorder, "无边框") && this.unborderedBitmap == null) {
            showToast("当前没有边框");
            this.borderLabel = "无边框";
        } else {
            // An undo step is pushed and the filter is reset before currentBitmap is replaced, so
            // undo brings back the bordered image.
            this.pushUndo();
            this.resetFilter();

            // unborderedBitmap holds the image from before the border. Without it, the current image
            // is copied unchanged.
            Bitmap base = this.unborderedBitmap;
            Bitmap restored = base != null ? base.copy(Bitmap.Config.ARGB_8888, true) : null;
            if (restored == null) {
                restored = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            this.currentBitmap = restored;

            this.unborderedBitmap = null;
            this.clearCutoutBase();
            this.appliedBorder = "无边框";
            this.borderLabel = "无边框";
            this.showCurrentBitmap("已移除边框");
        }

        // Button highlights follow appliedBorder in both branches.
        this.refreshBorderButtons();
    }

    /**
     * Disabled buttons keep their colour at lower opacity through the #55 alpha prefix.
     */
    private final void setButtonEnabled(TextView view, boolean enabled) {
        view.setEnabled(enabled);
        view.setTextColor(Color.parseColor(enabled ? "#DFFBFF" : "#55DFFBFF"));
    }

    /**
     * Removes the selected layer in the view; the returned flag decides between the tip and the
     * toast.
     */
    private final void deleteCurrentLayer() {
        if (((EditableImageView) this.findViewCached(R.id.edit_image)).removeSelected()) {
            ((TextView) this.findViewCached(R.id.tv_tip)).setText("已删除当前图层");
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

    /**
     * Loads the picked image with the same 2400 px cap and puts it in the selected collage cell.
     */
    private final void replaceLayerImage(String path) {
        Bitmap bitmap = this.decodeSampledBitmap(path);
        if (bitmap == null) {
            showToast("图片加载失败");
            return;
        }

        if (((EditableImageView) this.findViewCached(R.id.edit_image)).replaceSelectedBitmap(bitmap)) {
            ((TextView) this.findViewCached(R.id.tv_tip)).setText("已替换当前拼图格");
            this.updateLayerButtons();
        } else {
            showToast("当前图层不支持替换");
        }
    }

    /**
     * Undo is enabled when there is history or when the view holds unmerged edits, since undo can
     * merge and then pop those.
     */
    private final void refreshUndoRedoButtons() {
        TextView undoBtn = (TextView) this.findViewCached(R.id.btn_undo);
        Intrinsics.checkNotNullExpressionValue(undoBtn, "btn_undo");
        boolean undoEnabled = !this.undoStack.isEmpty() || ((EditableImageView) this.findViewCached(R.id.edit_image)).hasEdits();
        this.setButtonEnabled(undoBtn, undoEnabled);

        TextView redoBtn = (TextView) this.findViewCached(R.id.btn_redo);
        Intrinsics.checkNotNullExpressionValue(redoBtn, "btn_redo");
        this.setButtonEnabled(redoBtn, !this.redoStack.isEmpty());
    }

    private final void dropFilterPreview() {
        // The image view is only updated while a base snapshot exists. The snapshot is dropped
        // with the filter preview, so edits made in the next panels are not cleared again.
        if (this.baseBitmap != null) {
            ((EditableImageView) this.findViewCached(R.id.edit_image)).setEditableBitmap(this.currentBitmap);
            this.baseBitmap = null;
        }
    }

    private static final void onBadgeStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_badge");
    }

    private static final void onNeonBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("霓虹");
    }

    private final void setActiveTool(String tool) {
        // 切换到不在此列表中的工具前，先同步图层编辑结果
        if (!CollectionsKt.listOf("undo", "redo", "compare", "adjust", "filter", "layer_reset", "layer_copy", "layer_up", "layer_down", "layer_replace", "layer_delete", "save", "text", "sticker_mo", "sticker_spark", "sticker_vibe", "sticker_badge", "sticker_frame", "sticker_date", "sticker_city", "sticker_hot", "sticker_moment", "sticker_focus", "sticker_aura", "sticker_flash", "sticker_quote", "sticker_story", "sticker_weather", "sticker_place", "effect_glow", "effect_star", "effect_ring", "effect_lens", "effect_flash", "effect_scan", "effect_leak", "effect_grain", "effect_bokeh", "effect_prism", "effect_rainbow", "effect_dust", "effect_vhs", "effect_pixel", "effect_speed", "effect_zoom", "mosaic").contains(tool)) {
            // Tool ids outside the list, such as "collage", "border", "border_none" and "cutout",
            // merge layers first so they work on what is shown.
            this.syncEditedLayer();
        }

        // currentTool stores every tool id chosen here, including non-sticker ones such as
        // "collage", "border" and "cutout".
        this.currentTool = tool;
        // onToolSelected comes from the base class.
        this.onToolSelected();
    }

    /**
     * Shows the layer action bar only while a layer is selected and the original is not shown.
     * Reset, copy and delete dim when unusable, while up, down and replace disappear.
     */
    private final void updateLayerButtons() {
        // All layer actions are hidden while comparing, even if a layer is selected.
        boolean canUse = ((EditableImageView) this.findViewCached(R.id.edit_image)).hasSelection() && !this.comparing;
        ((HorizontalScrollView) this.findViewCached(R.id.layer_actions)).setVisibility(canUse ? View.VISIBLE : View.GONE);

        TextView resetBtn = (TextView) this.findViewCached(R.id.btn_layer_reset);
        Intrinsics.checkNotNullExpressionValue(resetBtn, "btn_layer_reset");
        this.setButtonState(resetBtn, canUse, false);

        TextView copyBtn = (TextView) this.findViewCached(R.id.btn_layer_copy);
        Intrinsics.checkNotNullExpressionValue(copyBtn, "btn_layer_copy");
        this.setButtonState(copyBtn, canUse, false);

        TextView upBtn = (TextView) this.findViewCached(R.id.btn_layer_up);
        Intrinsics.checkNotNullExpressionValue(upBtn, "btn_layer_up");
        this.setButtonState(upBtn, canUse && ((EditableImageView) this.findViewCached(R.id.edit_image)).canBringForward(), true);

        TextView downBtn = (TextView) this.findViewCached(R.id.btn_layer_down);
        Intrinsics.checkNotNullExpressionValue(downBtn, "btn_layer_down");
        this.setButtonState(downBtn, canUse && ((EditableImageView) this.findViewCached(R.id.edit_image)).canSendBackward(), true);

        TextView replaceBtn = (TextView) this.findViewCached(R.id.btn_layer_replace);
        Intrinsics.checkNotNullExpressionValue(replaceBtn, "btn_layer_replace");
        this.setButtonState(replaceBtn, canUse && (((EditableImageView) this.findViewCached(R.id.edit_image)).isBitmapSelected()), true);

        TextView deleteBtn = (TextView) this.findViewCached(R.id.btn_layer_delete);
        Intrinsics.checkNotNullExpressionValue(deleteBtn, "btn_layer_delete");
        this.setButtonState(deleteBtn, canUse, false);
    }

    /**
     * Maps a hex colour to its doodle chip. Upper-casing with Locale.US lets "#ec914f" match;
     * colours outside the twelve chips return null, and callers fall back to the picker button.
     */
    private final TextView findColorButton(String colorHex) {
        Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");

        String normalized = colorHex.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(normalized, "this as java.lang.String).toUpperCase(locale)");

        int viewId;
        switch (normalized) {
            case "#FFFFFF":
                viewId = R.id.btn_doodle_white;
                break;
            case "#FFD05C":
                viewId = R.id.btn_doodle_yellow;
                break;
            case "#A855FF":
                viewId = R.id.btn_doodle_purple;
                break;
            case "#00D9C8":
                viewId = R.id.btn_doodle_mint;
                break;
            case "#B7F25C":
                viewId = R.id.btn_doodle_lime;
                break;
            case "#38F27B":
                viewId = R.id.btn_doodle_green;
                break;
            case "#FF7CA8":
                viewId = R.id.btn_doodle_pink;
                break;
            case "#FF4D6D":
                viewId = R.id.btn_doodle_red;
                break;
            case "#1B1F2A":
                viewId = R.id.btn_doodle_black;
                break;
            case "#00E5FF":
                viewId = R.id.btn_doodle_blue;
                break;
            case "#8B5A35":
                viewId = R.id.btn_doodle_brown;
                break;
            case "#EC914F":
                viewId = R.id.btn_doodle_orange;
                break;
            default:
                return null;
        }

        return (TextView) this.findViewCached(viewId);
    }

    private static final void onFrameStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_frame");
    }

    private static final void onMosaicTabClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.showMosaicPanel();
    }

    /**
     * borderLabel is set before queuing because applyBorder draws borderLabel; "无边框" queues
     * removal instead.
     */
    private final void setBorderStyle(String style) {
        this.borderLabel = style;
        this.setActiveTool(Intrinsics.areEqual(style, "无边框") ? "border_none" : "border");
    }

    private final void setButtonState(TextView view, boolean enabled, boolean hideWhenDisabled) {
        // A button becomes GONE only when both hideWhenDisabled is requested and the button is disabled.
        // Otherwise a disabled button stays visible at 0.35 alpha.
        view.setVisibility(hideWhenDisabled && !enabled ? View.GONE : View.VISIBLE);
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.35f);
    }

    /**
     * Strength 50 raises contrast by 25 and sets saturation to 1.2.
     */
    private final Bitmap applySaturation(Bitmap bitmap, int strength) {
        ColorMatrix matrix = this.buildContrastMatrix((int) (strength * 0.5f));
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(1.0f + strength / 250.0f);
        matrix.postConcat(saturationMatrix);
        return this.applyColorMatrix(bitmap, matrix);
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

    /**
     * Lazily snapshots currentBitmap as the base for filter previews. The snapshot stays until
     * something drops it, so repeated previews all start from the same pixels instead of from the
     * last preview.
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

    private static final void onDarkBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("暗场");
    }

    /**
     * Stores the shape, explains it in the tip and queues "cutout", which merges layers before
     * cutting.
     */
    private final void setCutoutShape(String shape) {
        this.currentShape = shape;
        ((TextView) this.findViewCached(R.id.tv_tip)).setText(Intrinsics.areEqual(shape, "主体抠图") ? "主体抠图会自动保留画面中心主体并去掉背景" : "只会保留一种抠图形状，切换后会重新生成");
        this.setActiveTool("cutout");
    }

    /**
     * Darkens the corners with a radial gradient from the centre: clear up to 45% of a radius of
     * 72% of the longer side, reaching black at alpha 180 * strength / 100. Strength 50 gives edge
     * alpha 90; zero or negative strength leaves the edges unchanged.
     */
    private final Bitmap applyRadialVignette(Bitmap bitmap, int strength) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        float factor = RangesKt.coerceIn(RangesKt.coerceAtLeast(strength, 0) / 100.0f, 0.0f, 1.0f);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = Math.max(bitmap.getWidth(), bitmap.getHeight()) * 0.72f;
        paint.setShader(new RadialGradient(
                bitmap.getWidth() / 2.0f,
                bitmap.getHeight() / 2.0f,
                radius,
                new int[]{Color.TRANSPARENT, Color.argb((int) (180.0f * factor), 0, 0, 0)},
                new float[]{0.45f, 1.0f},
                Shader.TileMode.CLAMP
        ));

        canvas.drawRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), paint);
        Intrinsics.checkNotNullExpressionValue(output, "output");
        return output;
    }

    public static final void triggerApplyCurrentFilter(ColorMoEditActivity activity) {
        activity.applyCurrentFilter();
    }

    // 值为 0 的像素若 8 邻域内有大于 210 的值，则标记为 96
    private final void markBrightPixels(int[] pixels, int width, int height) {
        // Neighbours are read from a copy, so a pixel set to 96 in this pass does not mark its own
        // neighbours; the outer ring of pixels is never changed.
        int[] original = Arrays.copyOf(pixels, pixels.length);
        Intrinsics.checkNotNullExpressionValue(original, "copyOf(this, size)");

        for (int y = 1; y < height - 1; y++) {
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

    /**
     * A chip tap makes the filter both the pending and the applied name, restores its saved
     * strength and previews it; committing happens later through the "filter" tool.
     */
    private final void setFilterName(String filter) {
        this.filterName = filter;
        this.lastFilterName = filter;
        this.setIntensity(this.getStrengthFor(filter));
        this.refreshChipStyles();
        this.applyCurrentFilter();
    }

    /**
     * Bridge for the strength listener; it returns the applied name, lastFilterName, not the
     * pending one.
     */
    public static final String getFilterName(ColorMoEditActivity activity) {
        return activity.lastFilterName;
    }

    /**
     * Strength 90 lowers saturation to 0.5 and adds 14 brightness; a negative strength keeps
     * saturation at 1 but darkens.
     */
    private final Bitmap applyDesaturate(Bitmap bitmap, int strength) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1.0f - RangesKt.coerceAtLeast(strength, 0) / 180.0f);
        matrix.postConcat(brightnessMatrix((int) (strength * 0.16f)));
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

    /**
     * Resets the selected layer's transform; the returned flag decides between the tip and the
     * toast.
     */
    private final void resetLayer() {
        if (((EditableImageView) this.findViewCached(R.id.edit_image)).resetSelectedTransform()) {
            ((TextView) this.findViewCached(R.id.tv_tip)).setText("已重置当前图层");
            this.updateLayerButtons();
        } else {
            showToast("请先选中图层");
        }
    }

    /**
     * Read by the strength listener so slider changes made from code are not stored as a filter's
     * strength.
     */
    public static final boolean isSettingStrengthProgress(ColorMoEditActivity activity) {
        return activity.settingStrengthProgress;
    }

    /**
     * Weighted absolute channel difference whose weights add up to 1, so results range over
     * 0..255: pure red against black gives 255 * 0.36 = 91.8.
     */
    private final float colorDistance(int r1, int g1, int b1, int r2, int g2, int b2) {
        return Math.abs(r1 - r2) * 0.36f
                + Math.abs(g1 - g2) * 0.44f
                + Math.abs(b1 - b2) * 0.2f;
    }

    private static final void onFocusStickerClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setStickerStyle("sticker_focus");
    }

    private static final void onShadowBorderClick(ColorMoEditActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setBorderStyle("投影");
    }

    /**
     * Columns per layout: "水平" puts every image in one row, "竖直" in one column, the grids use 2, 3
     * or 4, and auto uses the rounded-up square root, so 7 images give 3 columns and 0 gives 1.
     */
    private final int collageColumnCount(int requested, String layout) {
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
                int base = (int) Math.ceil((float) Math.sqrt((float) requested));
                return RangesKt.coerceAtLeast(base, 1);
        }
    }

    public static final int getIntensity(ColorMoEditActivity activity) {
        return activity.intensity;
    }

    // 对 1..254 之间的像素取 3x3 均值
    private final void smoothImage(int[] pixels, int width, int height) {
        // Averages use the values from before this pass, so each output depends only on the input;
        // 0 and 255 are left alone, as are the border pixels.
        int[] original = Arrays.copyOf(pixels, pixels.length);
        Intrinsics.checkNotNullExpressionValue(original, "copyOf(this, size)");

        for (int y = 1; y < height - 1; y++) {
            int index = y * width + 1;

            for (int x = 1; x < width - 1; x++) {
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

    private int collageCellCount(int imageCount, String layout) {
        int value;
        switch (layout) {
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
                value = imageCount;
                break;
        }
        // The result is capped at imageCount and then raised to at least 1, so a layout can only
        // lower the grid size. With imageCount 9, "十六宫格" gives 16, which is capped to 9. An
        // imageCount of 0 or less yields 1.
        return RangesKt.coerceAtLeast(RangesKt.coerceAtMost(value, imageCount), 1);
    }

    /**
     * Looks up the first preset with this name and scales its overlay alpha by strength: overlay
     * alpha 120 at strength 0.5 gives 60. An unknown name or an overlay colour of 0 yields 0,
     * which applyFilter treats as no tint.
     */
    private int presetColorWithAlpha(String name, float strength) {
        int overlayColor = 0;
        for (ColorMoFilterPreset item : ColorMoFilters.INSTANCE.getPresets()) {
            if (Intrinsics.areEqual(item.getName(), name)) {
                overlayColor = item.getOverlayColor();
                break;
            }
        }
        if (overlayColor == 0) return 0;
        int alpha = RangesKt.coerceIn((int) (Color.alpha(overlayColor) * RangesKt.coerceIn(strength, 0.0f, 1.0f)), 0, 255);
        return Color.argb(alpha, Color.red(overlayColor), Color.green(overlayColor), Color.blue(overlayColor));
    }

    private String formatCoordinates() {
        float[] location = getExifLatLong();
        if (location == null) return "无坐标";
        return formatLatLng(location[0], location[1]);
    }

    /**
     * Latitude 12.5 and longitude -45.25 print as "N 12.5000  W 45.2500", with two spaces between
     * the parts.
     */
    private String formatLatLng(float latitude, float longitude) {
        String latPrefix = latitude >= 0.0f ? "N" : "S";
        String lonPrefix = longitude >= 0.0f ? "E" : "W";
        return String.format(Locale.US, "%s %.4f  %s %.4f", Arrays.copyOf(new Object[]{latPrefix, Float.valueOf(Math.abs(latitude)), lonPrefix, Float.valueOf(Math.abs(longitude))}, 4));
    }

    /**
     * Date text for the date sticker: the EXIF capture date, else the file's modification time,
     * else the present time.
     */
    private String formatPhotoDate() {
        ExifInterface exif = readExif();
        Date date = exif != null ? readExifDate(exif) : null;
        if (date == null) {
            File firstFile = currentImageFile();
            Date fileDate = firstFile != null && firstFile.exists() ? new Date(firstFile.lastModified()) : null;
            date = fileDate != null ? fileDate : new Date();
        }
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(date);
    }

    /**
     * Reading a missing name stores the default of 100 in filterStrengths, so this lookup also
     * mutates the map.
     */
    private int getStrengthFor(String name) {
        Integer value = filterStrengths.get(name);
        if (value == null) {
            value = 100;
            filterStrengths.put(name, value);
        }
        return value;
    }

    /**
     * Place text for the city sticker; no EXIF position or no geocoder result gives "未知地点".
     */
    private String currentLocationName() {
        float[] location = getExifLatLong();
        if (location == null) return "未知地点";
        String address = reverseGeocode(location[0], location[1]);
        return address != null ? address : "未知地点";
    }

    /**
     * Reopens the panel named by activePanel after a restore; "none" and unknown names hide all
     * panels.
     */
    private void reopenActivePanel() {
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
            default:
                hidePanelsExcept(null);
                break;
        }
    }

    /**
     * Binds the twelve preset chips and the picker button. Orange starts selected to match the
     * default doodleColorHex.
     */
    private void initDoodleColorButtons() {
        ((TextView) findViewCached(R.id.btn_doodle_picker)).setOnClickListener(view -> onColorPickerClick(this, view));
        TextView orangeChip = (TextView) findViewCached(R.id.btn_doodle_orange);
        bindColorChip(orangeChip, "#EC914F");
        TextView whiteChip = (TextView) findViewCached(R.id.btn_doodle_white);
        bindColorChip(whiteChip, "#FFFFFF");
        TextView blackChip = (TextView) findViewCached(R.id.btn_doodle_black);
        bindColorChip(blackChip, "#1B1F2A");
        TextView redChip = (TextView) findViewCached(R.id.btn_doodle_red);
        bindColorChip(redChip, "#FF4D6D");
        TextView greenChip = (TextView) findViewCached(R.id.btn_doodle_green);
        bindColorChip(greenChip, "#38F27B");
        TextView blueChip = (TextView) findViewCached(R.id.btn_doodle_blue);
        bindColorChip(blueChip, "#00E5FF");
        TextView yellowChip = (TextView) findViewCached(R.id.btn_doodle_yellow);
        bindColorChip(yellowChip, "#FFD05C");
        TextView purpleChip = (TextView) findViewCached(R.id.btn_doodle_purple);
        bindColorChip(purpleChip, "#A855FF");
        TextView pinkChip = (TextView) findViewCached(R.id.btn_doodle_pink);
        bindColorChip(pinkChip, "#FF7CA8");
        TextView mintChip = (TextView) findViewCached(R.id.btn_doodle_mint);
        bindColorChip(mintChip, "#00D9C8");
        TextView limeChip = (TextView) findViewCached(R.id.btn_doodle_lime);
        bindColorChip(limeChip, "#B7F25C");
        TextView brownChip = (TextView) findViewCached(R.id.btn_doodle_brown);
        bindColorChip(brownChip, "#8B5A35");
        selectedChip = (TextView) findViewCached(R.id.btn_doodle_orange);
        refreshDoodleColorChips();
    }

    /**
     * Titles the top bar by mode, with a generic title for unlisted modes, and adds back and save
     * buttons; save goes through the tool queue like other actions.
     */
    private void setupTopBar() {
        QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(R.id.topbar);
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
            default:
                title = "ColorMo修图";
                break;
        }
        topBar.setTitle(title);
        ((QMUITopBarLayout) findViewCached(R.id.topbar)).addLeftBackImageButton().setOnClickListener(view -> onBackClick(this, view));
        ((QMUITopBarLayout) findViewCached(R.id.topbar)).addRightTextButton("保存", com.lannemex.lsiw.R.id.topbar_setting_btn).setOnClickListener(view -> onSaveClick(this, view));
    }

    /**
     * The fields are restored first, and reopenActivePanel runs last, so the panel it opens sees the
     * restored values.
     */
    private void restoreState(EditState state) {
        activePanel = state.getActivePanel();
        lastFilterName = state.getActiveFilter();
        filterName = state.getPendingFilter();
        intensity = state.getFilterStrength();
        filterStrengths.clear();
        filterStrengths.putAll(state.getFilterStrengths());
        activeAdjustType = state.getActiveAdjustType();
        pendingAdjustType = state.getPendingAdjustType();
        appliedBorder = state.getActiveBorderStyle();
        borderLabel = state.getPendingBorderStyle();
        activeCollageLayout = state.getActiveCollageLayout();
        collageLayout = state.getPendingCollageLayout();
        cutoutShapeApplied = state.getActiveCutoutShape();
        currentShape = state.getPendingCutoutShape();
        Bitmap cutoutBase = state.getCutoutBaseBitmap();
        // A fresh copy keeps the history entry's bitmap separate from the live field.
        cutoutBaseBitmap = cutoutBase != null ? cutoutBase.copy(Bitmap.Config.ARGB_8888, true) : null;
        textStyle = state.getPendingTextStyle();
        stickerCategory = state.getActiveStickerCategory();
        stickerKey = state.getActiveStickerAction();
        effectLabel = state.getActiveEffectCategory();
        effectKey = state.getActiveEffectAction();
        brushSize = state.getActiveMosaicSize();
        mosaicEraserMode = state.getMosaicEraserMode();
        doodleColorHex = state.getActiveDoodleColor();
        ((EditableImageView)findViewCached(R.id.edit_image)).setEraserMode(state.getDoodleEraserMode());
        ((EditableImageView)findViewCached(R.id.edit_image)).setMosaicEraserMode(mosaicEraserMode);
        TextView matchedChip = findColorButton(doodleColorHex);
        // Colours without a chip select the picker button, whose background is then set to the
        // colour.
        selectedChip = matchedChip != null ? matchedChip : (TextView) findViewCached(R.id.btn_doodle_picker);
        findViewCached(R.id.btn_doodle_picker).setBackgroundColor(Color.parseColor(doodleColorHex));
        // restoringState is true only while reopenActivePanel runs during a restore, and is reset right
        // after.
        restoringState = true;
        reopenActivePanel();
        restoringState = false;
    }

    /**
     * Reverse-geocodes through the platform Geocoder for one result. Locality, sub-locality and
     * feature name are joined with " / " after blank and duplicate parts are removed, so a feature
     * name equal to the locality appears once. IO and argument errors, or empty output, give null.
     */
    private String reverseGeocode(float latitude, float longitude) {
        try {
            List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(latitude, longitude, 1);
            Address address = addresses != null ? CollectionsKt.firstOrNull(addresses) : null;
            if (address == null) return null;
            Iterable<String> parts = CollectionsKt.listOf(new String[]{address.getLocality(), address.getSubLocality(), address.getFeatureName()});
            Collection<String> filtered = new ArrayList<>();
            for (String value : parts) {
                if (value != null && !StringsKt.isBlank(value)) filtered.add(value);
            }
            String joined = CollectionsKt.joinToString(CollectionsKt.distinct(filtered), " / ", "", "", -1, "...", null);
            return StringsKt.isBlank(joined) ? null : joined;
        } catch (IOException | IllegalArgumentException ignored) {
            return null;
        }
    }

    private void bindSliders() {
        ((SeekBar)findViewCached(R.id.seek_adjust)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 100 is neutral, so the label shows the signed offset, for example -30
                // at progress 70.
                int offsetValue = progress - 100;
                ((TextView)findViewCached(R.id.tv_adjust_value)).setText(String.valueOf(offsetValue));
                // Only user drags preview; programmatic resets to 100 do not redraw the view.
                if (fromUser) applyAdjustment(offsetValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the slider commits through the "adjust" tool, which handleSelectedTool
                // sends to commitAdjustment.
                setActiveTool("adjust");
            }
        });
        ((SeekBar)findViewCached(R.id.seek_strength)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Kept within 0..100 whatever the bar reports.
                intensity = RangesKt.coerceIn(progress, 0, 100);
                // While the code itself sets the bar, the per-filter strength is not recorded.
                if (!isSettingStrengthProgress(ColorMoEditActivity.this)) {
                    // The strength is stored under lastFilterName, the filter being previewed.
                    filterStrengths.put(getFilterName(ColorMoEditActivity.this), getIntensity(ColorMoEditActivity.this));
                }
                ((TextView)findViewCached(R.id.tv_strength)).setText(String.valueOf(getIntensity(ColorMoEditActivity.this)));
                // Only user drags redraw the preview.
                if (fromUser) triggerApplyCurrentFilter(ColorMoEditActivity.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the slider queues the "filter" commit.
                commitIntensity(ColorMoEditActivity.this);
            }
        });
        ((SeekBar)findViewCached(R.id.seek_doodle_width)).setOnSeekBarChangeListener(createSeekListener(value -> {
            // Doodle width never drops below 4.
            int width = Math.max(value, 4);
            ((TextView)findViewCached(R.id.tv_doodle_width)).setText(String.valueOf(width));
            ((EditableImageView)findViewCached(R.id.edit_image)).setDoodleStrokeWidth(width);
            return Unit.INSTANCE;
        }));
        ((SeekBar)findViewCached(R.id.seek_text_size)).setOnSeekBarChangeListener(createSeekListener(value -> {
            ((TextView)findViewCached(R.id.tv_text_size)).setText(String.valueOf(RangesKt.coerceAtLeast((int) value, 24)));
            return Unit.INSTANCE;
        }));
        ((SeekBar)findViewCached(R.id.seek_sticker_size)).setOnSeekBarChangeListener(createSeekListener(value -> {
            ((TextView)findViewCached(R.id.tv_sticker_size)).setText(String.valueOf(RangesKt.coerceAtLeast((int) value, 40)));
            return Unit.INSTANCE;
        }));
        ((SeekBar)findViewCached(R.id.seek_effect_strength)).setOnSeekBarChangeListener(createSeekListener(value -> {
            ((TextView)findViewCached(R.id.tv_effect_strength)).setText(String.valueOf(RangesKt.coerceAtLeast((int) value, 40)));
            return Unit.INSTANCE;
        }));
        ((SeekBar)findViewCached(R.id.mosaicSizeSeekBar)).setOnSeekBarChangeListener(createSeekListener(value -> {
            // Slider values below 12 are raised to 12 before setMosaicSize.
            setMosaicSize(RangesKt.coerceAtLeast((int) value, 12));
            return Unit.INSTANCE;
        }));
    }

    /**
     * Commits the previewed filter at the strength just set, through the tool queue.
     */
    public static final void commitIntensity(ColorMoEditActivity activity) {
        activity.setActiveTool("filter");
    }

    private static void onFlashStickerClick(ColorMoEditActivity activity, View view) {
        activity.setStickerStyle("sticker_flash");
    }

    private static void onGradientBorderClick(ColorMoEditActivity activity, View view) {
        activity.setBorderStyle("渐变");
    }

    private static void onGlowEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_glow");
    }

    private static void onStoryClick(ColorMoEditActivity activity, View view) {
        activity.setStickerStyle("sticker_story");
    }

    private static void onCircleClick(ColorMoEditActivity activity, View view) {
        activity.setCutoutShape("圆形");
    }

    private static void onRoundRectClick(ColorMoEditActivity activity, View view) {
        activity.setCutoutShape("圆角矩形");
    }

    private static void onTextTabClick(ColorMoEditActivity activity, View view) {
        activity.showTextPanel();
    }

    private static void onTapeBorderClick(ColorMoEditActivity activity, View view) {
        activity.setBorderStyle("胶带");
    }

    private static void onQuoteClick(ColorMoEditActivity activity, View view) {
        activity.setStickerStyle("sticker_quote");
    }

    private static void onColorPickerClick(ColorMoEditActivity activity, View view) {
        activity.showDoodleColorPicker();
    }

    private static void onWeatherClick(ColorMoEditActivity activity, View view) {
        activity.setStickerStyle("sticker_weather");
    }

    private static void onPlaceClick(ColorMoEditActivity activity, View view) {
        activity.setStickerStyle("sticker_place");
    }

    /**
     * Closes the editor without saving.
     */
    private static void onBackClick(ColorMoEditActivity activity, View view) {
        activity.finish();
    }

    /**
     * Save goes through the queue, and saveImage merges pending layers itself.
     */
    private static void onSaveClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("save");
    }

    private static void onImagePicked(ColorMoEditActivity activity, PickerResult result) {
        // Nothing is replaced unless the result is picked and a non-null path is obtained.
        if (!result.isPicked()) return;
        String first = CollectionsKt.firstOrNull(result.getMediaList());
        if (first == null) return;
        activity.replaceLayerImage(first);
    }

    /**
     * Merges pending layers, then writes currentBitmap to the album folder under a
     * millisecond-stamped name.
     */
    private final void saveImage() {
        syncEditedLayer();
        Bitmap bitmap = currentBitmap;
        if (bitmap == null) return;
        // PNG after a cutout keeps transparent pixels, which JPEG cannot store.
        String suffix = cutoutDone ? "png" : "jpg";
        File file = new File(App.getInstance().getAlbumPath(), "ColorMo_" + System.currentTimeMillis() + "." + suffix);
        Throwable failure = null;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 96 applies to JPEG; PNG is lossless and ignores the quality value.
                bitmap.compress(cutoutDone ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 96, out);
            } catch (Throwable th) {
                // closeFinally closes the stream while keeping the original failure as the one
                // rethrown.
                CloseableKt.closeFinally(out, th);
                throw th;
            }
            CloseableKt.closeFinally(out, null);
            // The media scanner is told about the file so gallery apps can list it.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            showStatus((EditableImageView) findViewCached(R.id.edit_image), "已保存");
            ((TextView) findViewCached(R.id.savedPathText)).setText(file.getAbsolutePath());
            refreshUndoRedoButtons();
        } catch (Throwable th) {
            failure = th;
        }
        // Any failure while opening or writing ends in a single toast.
        if (failure != null) {
            showToast("保存失败");
        }
    }

    /**
     * Called by the view's selection listener to show or hide the layer actions.
     */
    public static final void onOverlaySelected(ColorMoEditActivity activity) {
        activity.updateLayerButtons();
    }

    public static final ArrayList<HistoryEntry> getRedoStack(ColorMoEditActivity activity) {
        return activity.redoStack;
    }

    /**
     * The undo button also follows hasEdits(), so it is refreshed after every edit in the view.
     */
    public static final void refreshUndoRedo(ColorMoEditActivity activity) {
        activity.refreshUndoRedoButtons();
    }

    /**
     * Relabels the first tab for collage and cutout modes and binds every button, chip and view
     * listener; the closing calls set the first undo, redo and layer button states.
     */
    private final void setupListeners() {
        if (Intrinsics.areEqual(this.mode, "collage")) { ((TextView) findViewCached(R.id.btn_filter)).setText("布局"); }
        if (Intrinsics.areEqual(this.mode, "cutout")) { ((TextView) findViewCached(R.id.btn_filter)).setText("形状"); }
        ColorMoEditActivity activity = this;
        ((TextView) findViewCached(R.id.btn_filter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onToolClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_adjust)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onAdjustTabClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextTabClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_sticker)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onStickerTabClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onEffectTabClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_doodle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDoodleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_mosaic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onMosaicTabClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBorderTabClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_layer_reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerResetClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_layer_copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerCopyClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_layer_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerUpClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_layer_down)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerDownClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_layer_replace)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerReplaceClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_layer_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerDeleteClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_undo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onUndoClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_redo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onRedoClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.pressButton)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, which keeps the hold-to-compare button
                // receiving the release.
                return ColorMoEditActivity.onCompareTouch(activity, view, motionEvent);
            }
        });
        ((EditableImageView) findViewCached(R.id.edit_image)).setOverlaySelectionListener(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean selected) {
                // Any selection change refreshes the layer action bar.
                ColorMoEditActivity.onOverlaySelected(ColorMoEditActivity.this);
                return Unit.INSTANCE;
            }
        });
        ((EditableImageView) findViewCached(R.id.edit_image)).setEditChangeListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Any edit inside the view empties redo, matching what pushUndo does for bitmap
                // edits.
                ColorMoEditActivity.getRedoStack(ColorMoEditActivity.this).clear();
                ColorMoEditActivity.refreshUndoRedo(ColorMoEditActivity.this);
                return Unit.INSTANCE;
            }
        });
        // Filter chips are created from the preset list before the remaining listeners are bound.
        buildFilterChips();
        // Each adjustment chip selects the adjustment named next to it.
        java.util.Iterator<Map.Entry<TextView, String>> iterator = MapsKt.mapOf(TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_brightness), "亮度"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_contrast), "对比"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_saturation), "饱和"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_sharpness), "锐度"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_vignette), "暗角"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_highlight), "高光"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_shadow), "阴影"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_temperature), "色温"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_tint), "色调"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_fade), "褪色"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_enhance), "增强"), TuplesKt.to((TextView) findViewCached(R.id.btn_adjust_dehaze), "去雾")).entrySet().iterator();
        // Each chip's listener captures its own adjustment name.
        while (iterator.hasNext()) {
            Map.Entry<TextView, String> entry = iterator.next();
            final String name = entry.getValue();
            entry.getKey().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ColorMoEditActivity.onAdjustPresetSelected(activity, name, view);
                }
            });
        }
        ((TextView) findViewCached(R.id.textStyleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onAddTextClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_neon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onNeonTextClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_white_bold)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onWhiteBoldTextClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_warm_signature)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextWarmSignatureClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_shadow_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextShadowTitleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_serif_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextSerifTitleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_mono)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextMonoClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_italic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextItalicClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_outline)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextOutlineClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_stamp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSealStyleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_soft_light)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSoftLightStyleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_film)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFilmStyleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_handwriting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onHandwritingStyleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_block)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBlockStyleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_thin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onThinStyleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_text_pixel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPixelStyleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_mo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onStickerMoClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_spark)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSparkStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_vibe)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onVibeStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_badge)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBadgeStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_frame)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFrameStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDateStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_city)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onCityStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_hot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onHotStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_moment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onMomentStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_focus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFocusStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_aura)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onAuraStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_flash)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFlashStickerClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_quote)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onQuoteClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_story)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onStoryClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_weather)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onWeatherClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.item_sticker_place)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPlaceClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_glow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onGlowEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_star)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onStarEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_ring)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onEffectRingClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_lens)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLensEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_flash)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFlashEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_scan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onScanEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_leak)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLeakEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_grain)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onGrainEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_bokeh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBokehEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_prism)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPrismEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_rainbow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onRainbowEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_dust)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDustEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_vhs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onVhsEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_pixel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPixelEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_speed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSpeedEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_zoom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onZoomEffectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.tab_brand)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBrandCategoryClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.tab_mood)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onAtmosphereCategoryClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.tab_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onInfoCategoryClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_category_light)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLightCategoryClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_category_texture)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextureCategoryClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_effect_category_motion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onMotionCategoryClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_size_small)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSizeSmallClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_size_medium)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSizeMediumClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_size_large)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSizeLargeClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.mosaicButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onMosaicClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.mosaicEraserButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onMosaicEraserToggleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_collage_auto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onAutoLayoutClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_collage_horizontal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onHorizontalLayoutClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_collage_vertical)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onVerticalLayoutClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_collage_grid4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFourGridLayoutClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_collage_grid9)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onNineGridLayoutClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_collage_grid16)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSixteenGridClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_none)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onNoBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_white)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onWhiteBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_neon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onNeonBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_film)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFilmBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_dark)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDarkBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_polaroid)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPolaroidBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_glass)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onGlassBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_shadow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onShadowBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_stamp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onStampBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_gradient)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onGradientBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_border_tape)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTapeBorderClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_cutout_circle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onCircleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_cutout_round_rect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onRoundRectClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_cutout_triangle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTriangleClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_cutout_diamond)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDiamondClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_cutout_subject)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSubjectCutoutClick(activity, view);
            }
        });
        ((TextView) findViewCached(R.id.btn_eraser)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onEraserToggleClick(activity, view);
            }
        });
        // Sets the initial enabled states once every listener is bound.
        refreshUndoRedoButtons();
        updateLayerButtons();
    }

    private static final void onStarEffectClick(ColorMoEditActivity activity, View it) {
        activity.setEffectStyle("effect_star");
    }

    /**
     * Applies a colour from the picker dialog: sets the doodle colour, turns the eraser off,
     * records the chip and paints the picker button with the colour.
     */
    private final void selectDoodleColor(String color, TextView chip) {
        int parsed = Color.parseColor(color);
        ((EditableImageView) findViewCached(R.id.edit_image)).setDoodleColor(parsed);
        ((EditableImageView) findViewCached(R.id.edit_image)).setEraserMode(false);
        this.doodleColorHex = color;
        this.selectedChip = chip;
        ((TextView) findViewCached(R.id.btn_doodle_picker)).setBackgroundColor(parsed);
        refreshDoodleColorChips();
        ((TextView) findViewCached(R.id.btn_eraser)).setText("橡皮关");
    }

    // Draws the source image on a padded canvas and decorates the padding according to the frame style.
    private final Bitmap drawStyledFrame(Bitmap source, String style) {
        // The margin is 4.5% of the shorter side, at least 18 px: 1000 x 800 gives 36, and 300 x
        // 300 gives 18.
        int border = Math.max((int) (Math.min(source.getWidth(), source.getHeight()) * 0.045F), 18);
        Bitmap output = Bitmap.createBitmap(source.getWidth() + border * 2, source.getHeight() + border * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dark background for "暗场", white for every other style.
        canvas.drawColor(style.equals("暗场") ? Color.parseColor("#05070D") : Color.WHITE);
        float inset = border;
        // The image is drawn once inside the margin; styles that repaint the background draw it
        // again.
        canvas.drawBitmap(source, inset, inset, null);

        switch (style) {
            // Two translucent strokes shifted toward the bottom right.
            case "投影": {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset * 0.18F);
                paint.setColor(Color.parseColor("#33000000"));
                canvas.drawRect(inset * 1.12F, inset * 1.12F, output.getWidth() - inset * 0.68F,
                        output.getHeight() - inset * 0.68F, paint);
                paint.setStrokeWidth(inset * 0.08F);
                paint.setColor(Color.parseColor("#22000000"));
                canvas.drawRect(inset * 1.38F, inset * 1.38F, output.getWidth() - inset * 0.42F,
                        output.getHeight() - inset * 0.42F, paint);
                break;
            }
            case "渐变": {
                paint.setStyle(Paint.Style.STROKE);
                // Four nested rectangles at 0.35, 0.61, 0.87 and 1.13 times the margin, so the
                // last one crosses onto the image.
                List<Integer> colors = Arrays.asList(Color.parseColor("#00E5FF"), Color.parseColor("#38F27B"),
                        Color.parseColor("#EC914F"), Color.parseColor("#FF4D6D"));
                int index = 0;
                for (Integer color : colors) {
                    paint.setStrokeWidth(inset * 0.13F);
                    paint.setColor(color);
                    float lineInset = inset * (index * 0.26F + 0.35F);
                    canvas.drawRect(lineInset, lineInset, output.getWidth() - lineInset,
                            output.getHeight() - lineInset, paint);
                    index++;
                }
                break;
            }
            // A wide pale rounded stroke near the outer edge and a thin tinted one at the image
            // edge.
            case "玻璃": {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset * 0.22F);
                paint.setColor(Color.parseColor("#AAE8FFFF"));
                float outer = inset * 0.4F;
                canvas.drawRoundRect(new RectF(outer, outer, output.getWidth() - outer, output.getHeight() - outer),
                        inset, inset, paint);
                paint.setStrokeWidth(inset * 0.08F);
                paint.setColor(Color.parseColor("#6600E5FF"));
                canvas.drawRoundRect(new RectF(inset, inset, output.getWidth() - inset, output.getHeight() - inset),
                        inset * 0.7F, inset * 0.7F, paint);
                break;
            }
            case "胶带": {
                // drawColor covers the whole canvas, so the source is drawn again on top.
                canvas.drawColor(Color.parseColor("#F7F7EF"));
                canvas.drawBitmap(source, inset, inset, null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#AAFFD05C"));
                float tapeW = inset * 1.7F;
                float tapeH = inset * 0.48F;
                float pivotX = inset * 1.35F;
                float pivotY = inset * 0.92F;
                canvas.save();
                // Each tape strip is rotated about a point near its corner: -12 degrees at the top
                // left and 11 degrees at the bottom right.
                canvas.rotate(-12.0F, pivotX, pivotY);
                float tapeTop = inset * 0.68F;
                canvas.drawRoundRect(new RectF(tapeH, tapeTop, tapeH + tapeW, tapeTop + tapeH), 6.0F, 6.0F, paint);
                canvas.restore();
                canvas.save();
                canvas.rotate(11.0F, output.getWidth() - pivotX, output.getHeight() - pivotY);
                float bottomOffset = inset * 1.16F;
                canvas.drawRoundRect(new RectF(output.getWidth() - tapeH - tapeW, output.getHeight() - bottomOffset,
                        output.getWidth() - tapeH, output.getHeight() - bottomOffset + tapeH), 6.0F, 6.0F, paint);
                canvas.restore();
                break;
            }
            case "胶片": {
                canvas.drawColor(Color.parseColor("#111318"));
                canvas.drawBitmap(source, inset, inset, null);
                paint.setColor(Color.parseColor("#DFFBFF"));
                // Sprocket holes are a third of the margin wide and repeat every 2.2 hole widths:
                // margin 36 gives 12 px holes every 26.4 px.
                float hole = inset / 3.0F;
                for (float x = hole; x < output.getWidth(); x += hole * 2.2F) {
                    float barHeight = inset * 0.45F;
                    canvas.drawRoundRect(new RectF(x, 4.0F, x + hole, barHeight), 4.0F, 4.0F, paint);
                    canvas.drawRoundRect(new RectF(x, output.getHeight() - barHeight, x + hole,
                            output.getHeight() - 4.0F), 4.0F, 4.0F, paint);
                }
                break;
            }
            case "邮票": {
                canvas.drawColor(Color.parseColor("#F8F4EA"));
                canvas.drawBitmap(source, inset, inset, null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset * 0.12F);
                paint.setColor(Color.parseColor("#EC914F"));
                // Perforation circles sit every 0.32 margin along each side, with a radius of 0.42
                // times that spacing.
                float dot = inset * 0.32F;
                float edge = inset * 0.5F;
                float limit = inset * 0.35F;
                for (float cx = edge; cx < output.getWidth() - limit; cx += dot) {
                    canvas.drawCircle(cx, edge, dot * 0.42F, paint);
                    canvas.drawCircle(cx, output.getHeight() - edge, dot * 0.42F, paint);
                }
                for (float cy = edge; cy < output.getHeight() - limit; cy += dot) {
                    canvas.drawCircle(edge, cy, dot * 0.42F, paint);
                    canvas.drawCircle(output.getWidth() - edge, cy, dot * 0.42F, paint);
                }
                break;
            }
            // An outer cyan stroke centred in the margin and a thinner orange stroke at the image
            // edge.
            case "霓虹": {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(inset * 0.38F);
                paint.setColor(Color.parseColor("#00E5FF"));
                float half = inset / 2.0F;
                canvas.drawRect(half, half, output.getWidth() - half, output.getHeight() - half, paint);
                paint.setStrokeWidth(inset * 0.16F);
                paint.setColor(Color.parseColor("#EC914F"));
                canvas.drawRect(inset, inset, output.getWidth() - inset, output.getHeight() - inset, paint);
                break;
            }
            case "拍立得": {
                // The image is scaled into a box leaving 2.8 margins at the bottom for the caption
                // strip; the earlier unscaled draw is covered by drawColor.
                RectF image = new RectF(inset, inset, output.getWidth() - inset, output.getHeight() - inset * 2.8F);
                canvas.drawColor(Color.parseColor("#F7F7EF"));
                canvas.drawBitmap(source, null, image, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                paint.setColor(Color.parseColor("#33444A55"));
                paint.setTextSize(inset * 0.72F);
                paint.setFakeBoldText(true);
                canvas.drawText("ColorMo", inset * 1.4F, output.getHeight() - inset * 0.8F, paint);
                break;
            }
            // Other names, including "白框", keep the plain margin.
            default:
                break;
        }
        return output;
    }

    // Click handlers bound to the editor's buttons.
    private static void onBorderTabClick(ColorMoEditActivity activity, View view) {
        activity.showBorderPanel();
    }

    /**
     * Highlights the effect and queues its id, which handleSelectedTool maps to an overlay style
     * number.
     */
    private final void setEffectStyle(String style) {
        effectKey = style;
        updateEffectChips();
        setActiveTool(style);
    }

    private static void onEffectRingClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_ring");
    }

    private static void onTriangleClick(ColorMoEditActivity activity, View view) {
        activity.setCutoutShape("三角");
    }

    /**
     * Adds each collage image as a layer in its grid cell. Cells are laid out against
     * currentBitmap's width and only the first count images are placed: five images with "四宫格"
     * fill four cells.
     */
    private final void placeBitmaps(List<Bitmap> bitmaps, String layout) {
        Bitmap source = currentBitmap;
        if (source == null) {
            return;
        }
        int count = collageCellCount(bitmaps.size(), layout);
        List<RectF> rects = buildGridRects(count, layout, source.getWidth());
        int index = 0;
        for (Bitmap bitmap : bitmaps.subList(0, Math.min(count, bitmaps.size()))) {
            ((EditableImageView) findViewCached(R.id.edit_image)).addBitmapOverlay(bitmap, rects.get(index));
            index++;
        }
    }

    private static void onLensEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_lens");
    }

    /**
     * Highlights the sticker and queues its id.
     */
    private final void setStickerStyle(String style) {
        stickerKey = style;
        updateStickerSelection();
        setActiveTool(style);
    }

    /**
     * Adds an effect overlay at the slider strength, at least 0.4: progress 25 still gives 0.4.
     */
    private final void addEffect(int style) {
        updateEffectChips();
        float scale = Math.max(((SeekBar) findViewCached(R.id.seek_effect_strength)).getProgress(), 40) / 100.0F;
        ((EditableImageView) findViewCached(R.id.edit_image)).addEffectOverlay(style, scale);
        updateLayerButtons();
        ((TextView) findViewCached(R.id.tv_tip)).setText("特效已添加，可拖动缩放旋转");
    }

    private static void onDiamondClick(ColorMoEditActivity activity, View view) {
        activity.setCutoutShape("菱形");
    }

    private static void onFlashEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_flash");
    }

    /**
     * Only selects a style; the text layer is added when the add button queues "text".
     */
    private final void setTextStyle(String style) {
        textStyle = style;
        updateTextStyleSelection();
        ((TextView) findViewCached(R.id.tv_tip)).setText("已选择" + style + "，点击添加生成文字");
    }

    /**
     * Adds a sticker overlay at the sticker slider size, at least 0.4.
     */
    private final void addSticker(String text, int color, int style) {
        updateStickerSelection();
        float scale = Math.max(((SeekBar) findViewCached(R.id.seek_sticker_size)).getProgress(), 40) / 100.0F;
        ((EditableImageView) findViewCached(R.id.edit_image)).addStickerOverlay(text, color, style, scale);
        updateLayerButtons();
        ((TextView) findViewCached(R.id.tv_tip)).setText("贴纸已添加，可拖动缩放旋转");
    }

    private static void onSubjectCutoutClick(ColorMoEditActivity activity, View view) {
        activity.setCutoutShape("主体抠图");
    }

    private static void onScanEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_scan");
    }

    /**
     * Stores the eraser flag, passes it to the view and refreshes the toggle; the tip changes only
     * while the mosaic button is selected.
     */
    private final void setMosaicEraserMode(boolean enabled) {
        mosaicEraserMode = enabled;
        ((EditableImageView) findViewCached(R.id.edit_image)).setMosaicEraserMode(enabled);
        updateSizeButtons();
        if (((TextView) findViewCached(R.id.mosaicButton)).isSelected()) {
            ((TextView) findViewCached(R.id.tv_tip))
                    .setText(enabled ? "拖动屏幕擦除马赛克" : "拖动屏幕涂抹马赛克");
        }
    }

    /**
     * Builds a text layer from the input box: the trimmed text, or a fixed default word when
     * blank, at the slider size with a minimum of 24.
     */
    private final void addTextOverlay() {
        Editable text = ((EditText) findViewCached(R.id.textInput)).getText();
        String content = text != null ? StringsKt.trim(text.toString()).toString() : "";
        if (content.isEmpty()) {
            content = "ColorMo";
        }
        float size = Math.max(((SeekBar) findViewCached(R.id.seek_text_size)).getProgress(), 24);
        int color;
        // Styles not listed, including "霓虹字", "斜体" and "胶片", take the default colour.
        switch (textStyle) {
            case "像素":
                color = Color.parseColor("#00E5FF");
                break;
            case "印章":
                color = Color.parseColor("#FF4D6D");
                break;
            case "块面":
                color = Color.parseColor("#111318");
                break;
            case "手写":
                color = Color.parseColor("#FFD05C");
                break;
            case "描边":
            case "白色粗体":
                color = Color.WHITE;
                break;
            case "柔光":
                color = Color.parseColor("#FFE7C2");
                break;
            case "等宽":
                color = Color.parseColor("#38F27B");
                break;
            case "细体":
                color = Color.parseColor("#E8FFFF");
                break;
            case "暗影标题":
                color = Color.parseColor("#F5F6FF");
                break;
            case "暖橙签名":
                color = Color.parseColor("#EC914F");
                break;
            case "衬线标题":
                color = Color.parseColor("#F7F7EF");
                break;
            default:
                color = Color.parseColor("#DFFBFF");
                break;
        }
        int style;
        // Style numbers are handed to the view unchanged; "霓虹字" and unknown styles use 0.
        switch (textStyle) {
            case "像素":
                style = 12;
                break;
            case "印章":
                style = 6;
                break;
            case "块面":
                style = 10;
                break;
            case "手写":
                style = 9;
                break;
            case "斜体":
                style = 4;
                break;
            case "描边":
                style = 5;
                break;
            case "柔光":
                style = 7;
                break;
            case "等宽":
                style = 3;
                break;
            case "细体":
                style = 11;
                break;
            case "胶片":
                style = 8;
                break;
            case "暗影标题":
                style = 1;
                break;
            case "暖橙签名":
                style = 14;
                break;
            case "白色粗体":
                style = 13;
                break;
            case "衬线标题":
                style = 2;
                break;
            default:
                style = 0;
                break;
        }
        ((EditableImageView) findViewCached(R.id.edit_image)).addTextOverlay(content, color, style, size);
        updateLayerButtons();
        ((TextView) findViewCached(R.id.tv_tip)).setText("文字已添加，可拖动缩放旋转");
    }

    /**
     * Flips the doodle eraser; chip highlights clear while the eraser is on.
     */
    private static void onEraserToggleClick(ColorMoEditActivity activity, View view) {
        ((EditableImageView) activity.findViewCached(R.id.edit_image))
                .setEraserMode(!((EditableImageView) activity.findViewCached(R.id.edit_image)).isEraserMode());
        activity.refreshDoodleColorChips();
        ((TextView) activity.findViewCached(R.id.btn_eraser))
                .setText(((EditableImageView) activity.findViewCached(R.id.edit_image)).isEraserMode()
                        ? "橡皮开" : "橡皮关");
    }

    private static void onStickerTabClick(ColorMoEditActivity activity, View view) {
        activity.showStickerPanel();
    }

    /**
     * Sets the mosaic brush width and keeps the slider, label, view and size buttons in step.
     * setProgress is skipped when the bar already shows the size.
     */
    private final void setMosaicSize(int size) {
        brushSize = size;
        if (((SeekBar) findViewCached(R.id.mosaicSizeSeekBar)).getProgress() != size) {
            ((SeekBar) findViewCached(R.id.mosaicSizeSeekBar)).setProgress(size);
        }
        ((TextView) findViewCached(R.id.mosaicSizeText)).setText(String.valueOf(size));
        ((EditableImageView) findViewCached(R.id.edit_image)).setMosaicStrokeWidth(size);
        updateSizeButtons();
    }

    /**
     * Returns a new bitmap with the named adjustment at value, which the slider supplies as an
     * offset from 100. Names outside the twelve give an unchanged copy.
     */
    private final Bitmap applyColorAdjustment(Bitmap source, String adjustment, int value) {
        ColorMatrix matrix;
        switch (adjustment) {
            case "亮度":
                matrix = brightnessMatrix(value);
                break;
            case "去雾":
                return applyDesaturate(source, value);
            case "增强":
                return applySaturation(source, value);
            case "对比":
                matrix = buildContrastMatrix(value);
                break;
            case "暗角":
                return applyRadialVignette(source, value);
            case "色温":
                return applyContrastAndDim(source, value);
            case "色调":
                return applyTint(source, value);
            case "褪色":
                return applyFade(source, value);
            case "锐度":
                return applySharpness(source, value);
            case "阴影":
                // Shadows reduce contrast by 45% of value.
                matrix = buildContrastMatrix(-(int) (value * 0.45F));
                break;
            case "饱和":
                matrix = new ColorMatrix();
                // Saturation is 1 + value / 100: value 50 gives 1.5, and value -100 gives 0, which
                // is grey.
                matrix.setSaturation(value / 100.0F + 1.0F);
                break;
            case "高光":
                // Highlights add 45% of value as brightness.
                matrix = brightnessMatrix((int) (value * 0.45F));
                break;
            default:
                return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return applyColorMatrix(source, matrix);
    }

    /**
     * Fades the image: contrast drops by 0.4 and saturation by 1/250 of strength, which lifts the
     * blacks. Strength 100 gives contrast 60% around mid-grey and saturation 0.6.
     */
    private Bitmap applyFade(Bitmap bitmap, int strength) {
        ColorMatrix matrix = buildContrastMatrix(-(int) (strength * 0.4F));
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(1.0F - strength / 250.0F);
        matrix.postConcat(saturation);
        return applyColorMatrix(bitmap, matrix);
    }

    /**
     * Moves each channel away from the mean of its four neighbours by strength percent, which
     * sharpens; a negative strength moves it toward the mean and softens. The outer ring of pixels
     * is kept as it is.
     */
    private Bitmap applySharpness(Bitmap bitmap, int strength) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = pixels.clone();
        // A channel of 120 whose four neighbours average 100 becomes 120 + 20 * 0.5 = 130 at
        // strength 50.
        float amount = strength / 100.0F;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int index = y * width + x;
                int color = pixels[index];
                // Alpha is copied unchanged; the loop below handles blue, green and red in turn.
                int sharpened = color & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int value = (color >> shift) & 0xff;
                    int mean = (((pixels[index - 1] >> shift) & 0xff) + ((pixels[index + 1] >> shift) & 0xff)
                            + ((pixels[index - width] >> shift) & 0xff) + ((pixels[index + width] >> shift) & 0xff)) / 4;
                    int channel = Math.round(value + (value - mean) * amount);
                    sharpened |= Math.max(0, Math.min(255, channel)) << shift;
                }
                result[index] = sharpened;
            }
        }
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        output.setPixels(result, 0, width, 0, 0, width, height);
        return output;
    }

    private static final void onLayerResetClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("layer_reset");
    }

    private static final void onLeakEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_leak");
    }

    /**
     * 涂鸦面板里的颜色按钮：点一下换颜色并高亮。
     */
    private final void bindColorChip(final TextView view, final String color) {
        final int value = Color.parseColor(color);
        view.setBackgroundColor(value);
        ColorMoEditActivity activity = this;
        view.setOnClickListener(click -> onColorChipClick(activity, value, color, view, click));
    }

    /**
     * 用 alpha 数组（截断到 0..255）替换每个像素的透明度，保留 RGB。
     */
    private final void applyAlphaChannel(int[] pixels, int[] alpha) {
        for (int index = 0; index < pixels.length; index++) {
            int clamped = Math.max(0, Math.min(alpha[index], 255));
            pixels[index] = (pixels[index] & 0xffffff) | (clamped << 24);
        }
    }

    private static final void onLayerCopyClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("layer_copy");
    }

    private static final void onGrainEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_grain");
    }

    /**
     * 加载传进来的一张或多张照片：
     * 拼图模式下多张组成拼图，否则取第一张，随后进入对应模式。
     */
    private final void loadEditorImages() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (String path : imagePaths) {
            Bitmap bitmap = decodeSampledBitmap(path);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        // With no decodable image the screen cannot work, so it closes after the toast.
        if (bitmaps.isEmpty()) {
            showToast("图片加载失败");
            finish();
            return;
        }
        // An empty collage grid is used only in collage mode with two or more images, otherwise
        // the first image; either is copied as mutable.
        Bitmap seed = (Objects.equals(mode, "collage") && bitmaps.size() > 1
                ? makeCollageBackground(bitmaps, activeCollageLayout) : bitmaps.get(0))
                .copy(Bitmap.Config.ARGB_8888, true);
        currentBitmap = seed;
        // originalBitmap is a separate copy used for comparison.
        originalBitmap = seed != null ? seed.copy(Bitmap.Config.ARGB_8888, true) : null;
        showCurrentBitmap("可拖动贴纸、文字、特效，完成后保存");
        if (Objects.equals(mode, "collage") && bitmaps.size() > 1) {
            // Cells are placed later through post, after the grid bitmap has been shown.
            ColorMoEditActivity activity = this;
            ((EditableImageView) findViewCached(R.id.edit_image)).post(() -> onCollagePlaced(activity, bitmaps));
        }
        // Each mode opens its own panel; "edit" and unknown modes open none.
        if (Objects.equals(mode, "filter")) {
            showFilterPanel();
        }
        if (Objects.equals(mode, "collage")) {
            showCollagePanel();
        }
        if (Objects.equals(mode, "cutout")) {
            enterCutoutMode();
        }
        if (Objects.equals(mode, "adjust")) {
            showAdjustPanel();
        }
        if (Objects.equals(mode, "text")) {
            showTextPanel();
        }
        if (Objects.equals(mode, "sticker")) {
            showStickerPanel();
        }
        if (Objects.equals(mode, "effect")) {
            enterEffectMode();
        }
        if (Objects.equals(mode, "doodle")) {
            enterDoodleMode();
        }
        if (Objects.equals(mode, "mosaic")) {
            showMosaicPanel();
        }
        if (Objects.equals(mode, "border")) {
            showBorderPanel();
        }
    }

    /**
     * Chip tap: sets the colour, turns the eraser off, records the chip and refreshes highlights;
     * unlike selectDoodleColor it leaves the picker button's background as it is.
     */
    private static final void onColorChipClick(ColorMoEditActivity activity, int color, String colorHex, TextView chip, View view) {
        int editorId = R.id.edit_image;
        ((EditableImageView) activity.findViewCached(editorId)).setDoodleColor(color);
        ((EditableImageView) activity.findViewCached(editorId)).setEraserMode(false);
        activity.doodleColorHex = colorHex;
        activity.selectedChip = chip;
        activity.refreshDoodleColorChips();
        ((TextView) activity.findViewCached(R.id.btn_eraser)).setText("橡皮关");
    }

    /**
     * 边框总是加在无边框的底图上，避免边框叠加。
     */
    private final void applyBorder() {
        Bitmap current = currentBitmap;
        if (current == null) {
            return;
        }
        // History is saved and the filter state dropped before the picture changes.
        pushUndo();
        resetFilter();
        // A new base is taken only when no border is drawn or none is kept; switching from one
        // style to another reuses the kept base, so frames do not nest.
        if (Objects.equals(appliedBorder, "无边框") || unborderedBitmap == null) {
            unborderedBitmap = current.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap base = unborderedBitmap;
        currentBitmap = drawStyledFrame(base != null ? base : current, borderLabel);
        clearCutoutBase();
        appliedBorder = borderLabel;
        showCurrentBitmap("已添加" + appliedBorder + "边框");
        refreshBorderButtons();
    }

    private static final void onLayerUpClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("layer_up");
    }

    private static final void onBokehEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_bokeh");
    }

    /**
     * Places the decoded images after the first collage grid is shown.
     */
    private static final void onCollagePlaced(ColorMoEditActivity activity, List<Bitmap> bitmaps) {
        activity.placeBitmaps(bitmaps, activity.activeCollageLayout);
        ((TextView) activity.findViewCached(R.id.tv_tip)).setText("可拖动每格图片调整构图");
    }

    /**
     * Rebuilds one chip per preset; clearing the map and the row first keeps repeated calls from
     * duplicating chips.
     */
    private final void buildFilterChips() {
        chipViews.clear();
        ((LinearLayout) findViewCached(R.id.filter_list)).removeAllViews();
        for (ColorMoFilterPreset preset : ColorMoFilters.INSTANCE.getPresets()) {
            TextView view = new TextView(this);
            view.setText(preset.getName());
            view.setGravity(Gravity.CENTER);
            view.setBackgroundResource(com.lannemex.lsiw.R.drawable.colormo_chip_normal_bg);
            view.setTextColor(Color.parseColor("#CDB9E8"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(com.lannemex.lsiw.R.dimen.sp_12));
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getResources()
                    .getDimensionPixelSize(com.lannemex.lsiw.R.dimen.dp_72),
                    view.getResources().getDimensionPixelSize(com.lannemex.lsiw.R.dimen.dp_32));
            params.setMarginEnd(view.getResources().getDimensionPixelSize(com.lannemex.lsiw.R.dimen.dp_6));
            view.setLayoutParams(params);
            ColorMoEditActivity activity = this;
            view.setOnClickListener(click -> onFilterChipClick(activity, preset, click));
            chipViews.put(preset.getName(), view);
            ((LinearLayout) findViewCached(R.id.filter_list)).addView(view);
        }
    }

    /**
     * Rebuilds the collage with the chosen layout from the original files, so earlier cell edits
     * are replaced.
     */
    private final void applyCollageLayout() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (String path : imagePaths) {
            Bitmap bitmap = decodeSampledBitmap(path);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        // No undo entry is pushed when nothing decodes.
        if (bitmaps.isEmpty()) {
            return;
        }
        pushUndo();
        resetFilter();
        // activeCollageLayout is set to the chosen layout before the collage is built. The layout used and
        // the highlighted button are therefore always the chosen one.
        currentBitmap = makeCollageBackground(bitmaps, activeCollageLayout = collageLayout);
        clearCutoutBase();
        Bitmap current = currentBitmap;
        // The compare image becomes the new empty grid.
        originalBitmap = current != null ? current.copy(Bitmap.Config.ARGB_8888, true) : null;
        showCurrentBitmap("已切换" + activeCollageLayout + "布局");
        ColorMoEditActivity activity = this;
        ((EditableImageView) findViewCached(R.id.edit_image)).post(() -> onCollageLayoutPlaced(activity, bitmaps));
        refreshCollageButtons();
    }

    private static final void onLayerDownClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("layer_down");
    }

    private static final void onPrismEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_prism");
    }

    private final void refreshAdjustButtons() {
        // The keys must match the labels stored in activeAdjustType exactly, or no button is
        // highlighted.
        Map<String, TextView> buttons = new LinkedHashMap<String, TextView>();
        buttons.put("亮度", (TextView) findViewCached(R.id.btn_adjust_brightness));
        buttons.put("对比", (TextView) findViewCached(R.id.btn_adjust_contrast));
        buttons.put("饱和", (TextView) findViewCached(R.id.btn_adjust_saturation));
        buttons.put("锐度", (TextView) findViewCached(R.id.btn_adjust_sharpness));
        buttons.put("暗角", (TextView) findViewCached(R.id.btn_adjust_vignette));
        buttons.put("高光", (TextView) findViewCached(R.id.btn_adjust_highlight));
        buttons.put("阴影", (TextView) findViewCached(R.id.btn_adjust_shadow));
        buttons.put("色温", (TextView) findViewCached(R.id.btn_adjust_temperature));
        buttons.put("色调", (TextView) findViewCached(R.id.btn_adjust_tint));
        buttons.put("褪色", (TextView) findViewCached(R.id.btn_adjust_fade));
        buttons.put("增强", (TextView) findViewCached(R.id.btn_adjust_enhance));
        buttons.put("去雾", (TextView) findViewCached(R.id.btn_adjust_dehaze));
        highlightSelected(activeAdjustType, buttons);
    }

    private static final void onFilterChipClick(ColorMoEditActivity activity, ColorMoFilterPreset filter, View view) {
        activity.setFilterName(filter.getName());
    }

    /**
     * Places the images into the new grid and refreshes the layer actions.
     */
    private static final void onCollageLayoutPlaced(ColorMoEditActivity activity, List<Bitmap> bitmaps) {
        activity.placeBitmaps(bitmaps, activity.activeCollageLayout);
        activity.updateLayerButtons();
        ((TextView) activity.findViewCached(R.id.tv_tip))
                .setText("已切换" + activity.activeCollageLayout + "布局，可拖动每格图片");
    }

    private static final void onLayerReplaceClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("layer_replace");
    }

    private static final void onRainbowEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_rainbow");
    }

    /**
     * Highlights the button for appliedBorder, the border actually drawn, rather than the last
     * tapped style.
     */
    private final void refreshBorderButtons() {
        Map<String, TextView> buttons = new LinkedHashMap<String, TextView>();
        buttons.put("无边框", (TextView) findViewCached(R.id.btn_border_none));
        buttons.put("白框", (TextView) findViewCached(R.id.btn_border_white));
        buttons.put("霓虹", (TextView) findViewCached(R.id.btn_border_neon));
        buttons.put("胶片", (TextView) findViewCached(R.id.btn_border_film));
        buttons.put("暗场", (TextView) findViewCached(R.id.btn_border_dark));
        buttons.put("拍立得", (TextView) findViewCached(R.id.btn_border_polaroid));
        buttons.put("玻璃", (TextView) findViewCached(R.id.btn_border_glass));
        buttons.put("投影", (TextView) findViewCached(R.id.btn_border_shadow));
        buttons.put("邮票", (TextView) findViewCached(R.id.btn_border_stamp));
        buttons.put("渐变", (TextView) findViewCached(R.id.btn_border_gradient));
        buttons.put("胶带", (TextView) findViewCached(R.id.btn_border_tape));
        highlightSelected(appliedBorder, buttons);
    }

    /**
     * 先按强度的 35% 套色彩矩阵，再按强度提高饱和度。
     */
    private final Bitmap applyColorBoost(Bitmap bitmap, int amount) {
        float strength = amount;
        ColorMatrix matrix = buildTemperatureMatrix((int) (0.35F * strength));
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(strength / 220.0F + 1.0F);
        matrix.postConcat(saturation);
        return applyColorMatrix(bitmap, matrix);
    }

    /**
     * Shifts red up and blue down by 0.7 of {@code amount}: the matrix of applyTemperature and
     * applyColorBoost.
     */
    private final ColorMatrix buildTemperatureMatrix(int amount) {
        float[] matrix = {1.0F, 0.0F, 0.0F, 0.0F, amount * 0.7F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                0.0F, -amount * 0.7F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        return new ColorMatrix(matrix);
    }

    /**
     * 选中抠图形状后的实际处理：拷贝当前图，按形状剪裁/分离主体。
     * 处理耗时放后台线程，避免阻塞界面，回到主线程后提交结果。
     */
    private final void startCutout() {
        Bitmap current = currentBitmap;
        if (current == null) {
            return;
        }
        // cutoutRunning stays true while the background cutout runs. A second tap is refused here until
        // onCutoutFinished clears it, so two threads never work on the same shape at once.
        if (cutoutRunning) {
            showToast("抠图处理中");
            return;
        }
        // History and the filter reset happen on the UI thread before the work starts.
        pushUndo();
        resetFilter();
        // The first cutout starts from a copy of the current image. Later cutouts reuse
        // cutoutBaseBitmap, so each new shape is cut from the uncut picture instead of from the
        // previous result.
        Bitmap working = cutoutBaseBitmap;
        if (working == null) {
            working = current.copy(Bitmap.Config.ARGB_8888, true);
        }
        cutoutBaseBitmap = working.copy(Bitmap.Config.ARGB_8888, true);
        // The shape is captured now, so a tap during processing does not change what this run
        // produces.
        String shape = currentShape;
        // The thread gets its own immutable copy. Nothing the UI thread later does to working or
        // cutoutBaseBitmap can change the pixels being processed.
        Bitmap source = working.copy(Bitmap.Config.ARGB_8888, false);
        cutoutRunning = true;
        ((TextView) findViewCached(R.id.tv_tip)).setText("抠图处理中...");
        ColorMoEditActivity activity = this;
        // The cutout runs on a plain background thread; the result comes back through
        // runOnUiThread.
        new Thread(() -> runCutout(shape, activity, source)).start();
    }

    private static final void onLayerDeleteClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("layer_delete");
    }

    private static final void onDustEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_dust");
    }

    /**
     * Highlights the layout of the grid currently shown.
     */
    private final void refreshCollageButtons() {
        Map<String, TextView> buttons = new LinkedHashMap<String, TextView>();
        buttons.put("自动", (TextView) findViewCached(R.id.btn_collage_auto));
        buttons.put("水平", (TextView) findViewCached(R.id.btn_collage_horizontal));
        buttons.put("竖直", (TextView) findViewCached(R.id.btn_collage_vertical));
        buttons.put("四宫格", (TextView) findViewCached(R.id.btn_collage_grid4));
        buttons.put("九宫格", (TextView) findViewCached(R.id.btn_collage_grid9));
        buttons.put("十六宫格", (TextView) findViewCached(R.id.btn_collage_grid16));
        highlightSelected(activeCollageLayout, buttons);
    }

    /**
     * Opens the adjust panel with the slider back at neutral and the current adjustment
     * highlighted.
     */
    private final void showAdjustPanel() {
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(0);
        // The adjust base is prepared each time, except while a saved state is being restored.
        if (!restoringState) {
            prepareAdjustBase();
        }
        LinearLayout panel = (LinearLayout) findViewCached(R.id.adjust_panel);
        revealPanel(panel);
        activePanel = "adjust";
        highlightTab((TextView) findViewCached(R.id.btn_adjust));
        ((SeekBar) findViewCached(R.id.seek_adjust)).setProgress(100);
        ((TextView) findViewCached(R.id.tv_adjust_value)).setText("0");
        refreshAdjustButtons();
        ((TextView) findViewCached(R.id.tv_tip)).setText("滑动调节参数");
    }

    /**
     * Merges pending layer edits into currentBitmap, so adjustments and filters start from what is
     * shown. It is skipped while a state is restored, which must not push an undo entry.
     */
    private final void prepareAdjustBase() {
        syncEditedLayer();
    }

    /**
     * Runs off the UI thread on an immutable copy: a subject cutout for "主体抠图", a shape clip
     * otherwise.
     */
    private static final void runCutout(String shape, ColorMoEditActivity activity, Bitmap working) {
        boolean subject = Objects.equals(shape, "主体抠图");
        Bitmap result = subject ? activity.separateSubjectScaled(working) : activity.clipToShape(working, shape);
        activity.runOnUiThread(() -> onCutoutFinished(activity, result, shape));
    }

    private static final void onUndoClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("undo");
    }

    private static final void onVhsEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_vhs");
    }

    /**
     * Highlights the shape of the last finished cutout.
     */
    private final void refreshCutoutButtons() {
        Map<String, TextView> buttons = new LinkedHashMap<String, TextView>();
        buttons.put("圆形", (TextView) findViewCached(R.id.btn_cutout_circle));
        buttons.put("圆角矩形", (TextView) findViewCached(R.id.btn_cutout_round_rect));
        buttons.put("三角", (TextView) findViewCached(R.id.btn_cutout_triangle));
        buttons.put("菱形", (TextView) findViewCached(R.id.btn_cutout_diamond));
        buttons.put("主体抠图", (TextView) findViewCached(R.id.btn_cutout_subject));
        highlightSelected(cutoutShapeApplied, buttons);
    }

    /**
     * Opens the border panel and highlights the drawn border.
     */
    private final void showBorderPanel() {
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(0);
        LinearLayout panel = (LinearLayout) findViewCached(R.id.border_panel);
        revealPanel(panel);
        activePanel = "border";
        highlightTab((TextView) findViewCached(R.id.btn_border));
        refreshBorderButtons();
        ((TextView) findViewCached(R.id.tv_tip)).setText("选择边框样式");
    }

    private static final void onCutoutFinished(ColorMoEditActivity activity, Bitmap result, String shape) {
        // The flag is cleared before the finishing check, so it is reset even when the activity is
        // closing.
        activity.cutoutRunning = false;
        if (activity.isFinishing()) {
            return;
        }
        // No undo entry here; startCutout pushed it before the work began.
        activity.currentBitmap = result;
        activity.cutoutDone = true;
        activity.currentShape = shape;
        activity.cutoutShapeApplied = shape;
        activity.showCurrentBitmap(Objects.equals(shape, "主体抠图") ? "已完成主体抠图"
                : "已完成" + activity.cutoutShapeApplied + "抠图");
        activity.refreshCutoutButtons();
    }

    private static final void onRedoClick(ColorMoEditActivity activity, View view) {
        activity.setActiveTool("redo");
    }

    private static final void onPixelEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_pixel");
    }

    /**
     * 只有选中的颜色按钮高亮；橡皮模式下全部取消高亮。
     */
    private final void refreshDoodleColorChips() {
        TextView[] chips = {(TextView) findViewCached(R.id.btn_doodle_orange), (TextView) findViewCached(R.id.btn_doodle_white),
                (TextView) findViewCached(R.id.btn_doodle_black), (TextView) findViewCached(R.id.btn_doodle_red),
                (TextView) findViewCached(R.id.btn_doodle_green), (TextView) findViewCached(R.id.btn_doodle_blue),
                (TextView) findViewCached(R.id.btn_doodle_yellow), (TextView) findViewCached(R.id.btn_doodle_purple),
                (TextView) findViewCached(R.id.btn_doodle_pink), (TextView) findViewCached(R.id.btn_doodle_mint),
                (TextView) findViewCached(R.id.btn_doodle_lime), (TextView) findViewCached(R.id.btn_doodle_brown),
                (TextView) findViewCached(R.id.btn_doodle_picker)};
        for (int index = 0; index < 13; index++) {
            TextView chip = chips[index];
            // Alpha 1 marks the selected chip and 0.62 the rest.
            chip.setSelected(Objects.equals(chip, selectedChip) && !((EditableImageView) findViewCached(R.id.edit_image)).isEraserMode());
            chip.setAlpha(chip.isSelected() ? 1.0F : 0.62F);
        }
        ((TextView) findViewCached(R.id.btn_eraser)).setSelected(((EditableImageView) findViewCached(R.id.edit_image)).isEraserMode());
    }

    /**
     * Opens the collage panel with interaction mode 4, using the first tab as its tab.
     */
    private final void showCollagePanel() {
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(4);
        LinearLayout panel = (LinearLayout) findViewCached(R.id.collage_panel);
        revealPanel(panel);
        activePanel = "collage";
        highlightTab((TextView) findViewCached(R.id.btn_filter));
        refreshCollageButtons();
        ((TextView) findViewCached(R.id.tv_tip))
                .setText("选择拼图布局，每格可独立拖动");
    }

    private final void applyPendingFilter() {
        // lastFilterName takes the selected name before the filter is applied. The success
        // message then names the filter just applied.
        lastFilterName = filterName;
        applySelectedFilter();
    }

    /**
     * 按住时显示对比，松开或取消时恢复。
     */
    private static final boolean onCompareTouch(ColorMoEditActivity activity, View view, MotionEvent event) {
        int actionMasked = event.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                activity.setComparing(false);
            }
        } else {
            activity.setComparing(true);
        }
        // Returning true consumes the gesture, so its release still arrives here.
        return true;
    }

    private static final void onSpeedEffectClick(ColorMoEditActivity activity, View view) {
        activity.setEffectStyle("effect_speed");
    }

    /**
     * Selects the tab matching selected among eight; a view outside them clears them all.
     */
    private final void highlightTab(TextView selected) {
        TextView[] tabs = {(TextView) findViewCached(R.id.btn_filter), (TextView) findViewCached(R.id.btn_adjust), (TextView) findViewCached(R.id.btn_edit), (TextView) findViewCached(R.id.btn_text), (TextView) findViewCached(R.id.btn_effect), (TextView) findViewCached(R.id.btn_doodle), (TextView) findViewCached(R.id.btn_sticker), (TextView) findViewCached(R.id.btn_mosaic)};
        int length = tabs.length;
        int i = 0;
        while (i < length) {
            TextView tab = tabs[i];
            i++;
            tab.setSelected(Intrinsics.areEqual(tab, selected));
        }
    }

    /**
     * Opens the cutout panel on the first tab and highlights the last applied shape.
     */
    private final void enterCutoutMode() {
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(0);
        LinearLayout panel = (LinearLayout) findViewCached(R.id.cutout_panel);
        revealPanel(panel);
        this.activePanel = "cutout";
        TextView tab = (TextView) findViewCached(R.id.btn_filter);
        highlightTab(tab);
        refreshCutoutButtons();
        ((TextView) findViewCached(R.id.tv_tip)).setText("选择抠图形状");
    }

    // Returns a mutable copy of the source, tinted with the filter's overlay color if it has one.
    private final Bitmap applyFilter(Bitmap source, String filter, float strength) {
        int overlayColor = presetColorWithAlpha(filter, strength);
        Bitmap output;
        if (overlayColor == 0) {
            output = source.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            output = source.copy(Bitmap.Config.ARGB_8888, true);
            // drawColor blends the overlay over the whole copy using its scaled alpha.
            new Canvas(output).drawColor(overlayColor);
        }
        return output;
    }

    /**
     * Choosing an adjustment resets the slider to neutral and previews value 0, so the view shows
     * currentBitmap unadjusted.
     */
    private static final void onAdjustPresetSelected(ColorMoEditActivity activity, String adjustment, View it) {
        activity.activeAdjustType = adjustment;
        activity.pendingAdjustType = adjustment;
        ((SeekBar) activity.findViewCached(R.id.seek_adjust)).setProgress(100);
        ((TextView) activity.findViewCached(R.id.tv_adjust_value)).setText("0");
        activity.refreshAdjustButtons();
        activity.applyAdjustment(0);
    }

    private static final void onZoomEffectClick(ColorMoEditActivity activity, View it) {
        activity.setEffectStyle("effect_zoom");
    }

    /**
     * Highlights effectKey among the sixteen effect chips.
     */
    private final void updateEffectChips() {
        Map<String, ? extends TextView> effects = MapsKt.mapOf(TuplesKt.to("effect_glow", (TextView) findViewCached(R.id.btn_effect_glow)), TuplesKt.to("effect_star", (TextView) findViewCached(R.id.btn_effect_star)), TuplesKt.to("effect_ring", (TextView) findViewCached(R.id.btn_effect_ring)), TuplesKt.to("effect_lens", (TextView) findViewCached(R.id.btn_effect_lens)), TuplesKt.to("effect_flash", (TextView) findViewCached(R.id.btn_effect_flash)), TuplesKt.to("effect_scan", (TextView) findViewCached(R.id.btn_effect_scan)), TuplesKt.to("effect_leak", (TextView) findViewCached(R.id.btn_effect_leak)), TuplesKt.to("effect_grain", (TextView) findViewCached(R.id.btn_effect_grain)), TuplesKt.to("effect_bokeh", (TextView) findViewCached(R.id.btn_effect_bokeh)), TuplesKt.to("effect_prism", (TextView) findViewCached(R.id.btn_effect_prism)), TuplesKt.to("effect_rainbow", (TextView) findViewCached(R.id.btn_effect_rainbow)), TuplesKt.to("effect_dust", (TextView) findViewCached(R.id.btn_effect_dust)), TuplesKt.to("effect_vhs", (TextView) findViewCached(R.id.btn_effect_vhs)), TuplesKt.to("effect_pixel", (TextView) findViewCached(R.id.btn_effect_pixel)), TuplesKt.to("effect_speed", (TextView) findViewCached(R.id.btn_effect_speed)), TuplesKt.to("effect_zoom", (TextView) findViewCached(R.id.btn_effect_zoom)));
        highlightSelected(this.effectKey, effects);
    }

    /**
     * Shows twenty swatches in a four-column grid; the first twelve match chips, and the rest
     * select the picker button because findColorButton returns null for them.
     */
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
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择涂鸦颜色")
                .setView(grid).create();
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

    /**
     * Preview only: draws the filter over the base snapshot into the view without touching
     * currentBitmap or history.
     */
    private final void applyCurrentFilter() {
        Bitmap bitmap = getBaseBitmap();
        if (bitmap == null) {
            return;
        }
        this.modified = false;
        ((EditableImageView) findViewCached(R.id.edit_image)).setEditableBitmap(applyFilter(bitmap, this.lastFilterName, this.intensity / 100.0F));
    }

    private static final void onAddTextClick(ColorMoEditActivity activity, View it) {
        activity.setActiveTool("text");
    }

    private static final void onEffectTabClick(ColorMoEditActivity activity, View it) {
        activity.enterEffectMode();
    }

    /**
     * Shows one category's effect chips: 9 for "光效", 4 for "质感" and 3 for "动态". With selectFirst
     * the category's first effect becomes effectKey; an unknown name picks effect_glow and hides
     * every chip.
     */
    private final void showEffectCategory(String category, boolean selectFirst) {
        this.effectLabel = category;
        Map<String, ? extends TextView> chips = MapsKt.mapOf(TuplesKt.to("光效", (TextView) findViewCached(R.id.btn_effect_category_light)), TuplesKt.to("质感", (TextView) findViewCached(R.id.btn_effect_category_texture)), TuplesKt.to("动态", (TextView) findViewCached(R.id.btn_effect_category_motion)));
        highlightSelected(category, chips);
        if (selectFirst) {
            this.effectKey = Intrinsics.areEqual(category, "质感") ? "effect_grain" : Intrinsics.areEqual(category, "动态") ? "effect_scan" : "effect_glow";
        }
        ((TextView) findViewCached(R.id.btn_effect_glow)).setVisibility(Intrinsics.areEqual(category, "光效") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_star)).setVisibility(Intrinsics.areEqual(category, "光效") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_ring)).setVisibility(Intrinsics.areEqual(category, "光效") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_leak)).setVisibility(Intrinsics.areEqual(category, "光效") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_bokeh)).setVisibility(Intrinsics.areEqual(category, "光效") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_prism)).setVisibility(Intrinsics.areEqual(category, "光效") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_lens)).setVisibility(Intrinsics.areEqual(category, "光效") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_flash)).setVisibility(Intrinsics.areEqual(category, "光效") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_rainbow)).setVisibility(Intrinsics.areEqual(category, "光效") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_grain)).setVisibility(Intrinsics.areEqual(category, "质感") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_dust)).setVisibility(Intrinsics.areEqual(category, "质感") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_vhs)).setVisibility(Intrinsics.areEqual(category, "质感") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_pixel)).setVisibility(Intrinsics.areEqual(category, "质感") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_scan)).setVisibility(Intrinsics.areEqual(category, "动态") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_speed)).setVisibility(Intrinsics.areEqual(category, "动态") ? View.VISIBLE : View.GONE);
        ((TextView) findViewCached(R.id.btn_effect_zoom)).setVisibility(Intrinsics.areEqual(category, "动态") ? View.VISIBLE : View.GONE);
        updateEffectChips();
    }

    /**
     * Picker swatch tap: applies the colour to its matching chip or, without one, to the picker
     * button, then closes the dialog.
     */
    private static final void onColorPicked(ColorMoEditActivity activity, String color, AlertDialog dialog, View it) {
        TextView colorView = activity.findColorButton(color);
        if (colorView == null) {
            colorView = (TextView) activity.findViewCached(R.id.btn_doodle_picker);
        }
        activity.selectDoodleColor(color, colorView);
        dialog.dismiss();
    }

    /**
     * Copies source inside the shape path onto a transparent bitmap of the same size; pixels
     * outside the path stay fully transparent.
     */
    private final Bitmap clipToShape(Bitmap source, String shape) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int save = canvas.save();
        canvas.clipPath(buildShapePath(shape, source.getWidth(), source.getHeight()));
        canvas.drawBitmap(source, 0.0f, 0.0f, null);
        canvas.restoreToCount(save);
        return result;
    }

    private static final void onNeonTextClick(ColorMoEditActivity activity, View it) {
        activity.setTextStyle("霓虹字");
    }

    private static final void onBrandCategoryClick(ColorMoEditActivity activity, View it) {
        applyStickerCategory(activity, "品牌", false, 2, null);
    }

    // Bit 2 of the mask means selectFirst was not given and defaults to true.
    static void applyEffectCategory(ColorMoEditActivity activity, String category, boolean selectFirst, int mask, Object marker) {
        activity.showEffectCategory(category, (mask & 2) != 0 ? true : selectFirst);
    }

    /**
     * Opens doodle mode with interaction mode 5; drawing is enabled after hidePanelsExcept, which
     * leaves it on for the doodle panel, and mosaic painting is turned off.
     */
    private final void enterDoodleMode() {
        hidePanelsExcept((LinearLayout) findViewCached(R.id.doodle_panel));
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(5);
        ((LinearLayout) findViewCached(R.id.doodle_panel)).setVisibility(View.VISIBLE);
        this.activePanel = "doodle";
        TextView tab = (TextView) findViewCached(R.id.btn_doodle);
        highlightTab(tab);
        refreshDoodleColorChips();
        ((EditableImageView) findViewCached(R.id.edit_image)).setDrawingEnabled(true);
        ((EditableImageView) findViewCached(R.id.edit_image)).setMosaicEnabled(false);
        ((TextView) findViewCached(R.id.tv_tip)).setText("拖动屏幕进行涂鸦");
    }

    // Averages the colors sampled along the top/bottom rows and left/right columns of the image.
    private final int averageEdgeColor(int[] pixels, int width, int height) {
        // Samples every step-th pixel of the top and bottom rows and the left and right columns,
        // about 80 along the shorter side: 640 x 426 uses every 5th pixel. Corner pixels are
        // counted more than once.
        int step = Math.max(1, Math.min(width, height) / 80);
        IntProgression columns = RangesKt.step(RangesKt.until(0, width), step);
        int x = columns.getFirst();
        int lastX = columns.getLast();
        int stepX = columns.getStep();
        long red = 0L;
        long green = 0L;
        long blue = 0L;
        long count = 0L;
        if (stepX > 0 && x <= lastX || stepX < 0 && lastX <= x) {
            while (true) {
                int top = pixels[x];
                int bottom = pixels[(height - 1) * width + x];
                red += Color.red(top) + Color.red(bottom);
                green += Color.green(top) + Color.green(bottom);
                blue += Color.blue(top) + Color.blue(bottom);
                count += 2;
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
                int right = pixels[rowStart + width - 1];
                red += Color.red(left) + Color.red(right);
                green += Color.green(left) + Color.green(right);
                blue += Color.blue(left) + Color.blue(right);
                count += 2;
                if (y == lastY) {
                    break;
                }
                y += stepY;
            }
        }
        // count is positive for any non-empty image, so no division by zero occurs.
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    private static final void onWhiteBoldTextClick(ColorMoEditActivity activity, View it) {
        activity.setTextStyle("白色粗体");
    }

    private static final void onAtmosphereCategoryClick(ColorMoEditActivity activity, View it) {
        applyStickerCategory(activity, "氛围", false, 2, null);
    }

    /**
     * Styles the filter chips for lastFilterName: the selected background and white text for the
     * active chip, the normal background and muted text for the rest.
     */
    private final void refreshChipStyles() {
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

    /**
     * Opens effect mode with interaction mode 3 and the last effect category, without changing the
     * highlighted effect.
     */
    private final void enterEffectMode() {
        ((EditableImageView) findViewCached(R.id.edit_image)).setInteractionMode(3);
        LinearLayout panel = (LinearLayout) findViewCached(R.id.effect_panel);
        revealPanel(panel);
        this.activePanel = "effect";
        TextView tab = (TextView) findViewCached(R.id.btn_effect);
        highlightTab(tab);
        showEffectCategory(this.effectLabel, false);
        updateEffectChips();
        ((TextView) findViewCached(R.id.tv_tip)).setText("添加特效后可拖动缩放旋转");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_colormo_edit;
    }

    /**
     * The activity draws its own top bar in setupTopBar.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    // Runs the action that was queued in currentTool, then clears it.
    @Override
    protected void handleSelectedTool() {
        switch (this.currentTool) {
            case "sticker_moment":
                addSticker("MOMENT", Color.parseColor("#DFFBFF"), 7);
                break;
            case "sticker_aura":
                addSticker("AURA", Color.parseColor("#EC914F"), 9);
                break;
            case "sticker_city":
                // City sticker text comes from the EXIF position and the platform Geocoder.
                addSticker(currentLocationName(), Color.parseColor("#00E5FF"), 5);
                break;
            case "sticker_date":
                // Date sticker text comes from EXIF, the file time or the present time.
                addSticker(formatPhotoDate(), Color.parseColor("#DFFBFF"), 4);
                break;
            case "sticker_vibe":
                addSticker("VIBE", Color.parseColor("#38F27B"), 2);
                break;
            case "layer_reset":
                resetLayer();
                break;
            case "adjust":
                commitAdjustment();
                break;
            case "border":
                applyBorder();
                break;
            case "cutout":
                startCutout();
                break;
            case "layer_up":
                moveLayerUp();
                break;
            case "filter":
                applyPendingFilter();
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
                duplicateLayer();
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
                addTextOverlay();
                break;
            case "undo":
                undo();
                break;
            case "layer_replace":
                pickCellImage();
                break;
            case "border_none":
                removeBorder();
                break;
            case "layer_delete":
                deleteCurrentLayer();
                break;
            case "collage":
                applyCollageLayout();
                break;
            case "compare":
                toggleOriginal();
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
                // Coordinate text from EXIF, or "无坐标" without a position.
                addSticker(formatCoordinates(), Color.parseColor("#DFFBFF"), 10);
                break;
            case "sticker_quote":
                addSticker("TODAY", Color.parseColor("#DFFBFF"), 13);
                break;
            case "sticker_spark":
                addSticker("光感", Color.parseColor("#00E5FF"), 1);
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
        // Cleared even for ids with no case, so an unknown id does nothing and is not run again.
        this.currentTool = "";
    }

    /**
     * Returns the view for viewId, looking it up once and reusing the cached view afterwards.
     */
    public View findViewCached(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view != null) {
                viewCache.put(viewId, view);
            }
        }
        return view;
    }

    @Override
    protected void init() {
        // A missing "mode" extra falls back to "edit".
        mode = getIntent().getStringExtra("mode");
        if (mode == null) mode = "edit";
        imagePaths = getIntent().getStringArrayListExtra("paths");
        // A missing "paths" extra becomes an empty list, which loadEditorImages treats as a load
        // failure.
        if (imagePaths == null) imagePaths = new ArrayList<>();

        final ColorMoEditActivity activity = this;
        // The picker launcher is registered during init, so it exists before any cell replacement
        // can launch it.
        pickImageLauncher = registerForActivityResult(new PickerContract(), result -> onImagePicked(activity, result));

        // Order matters: views are bound before loadEditorImages opens a panel for the mode.
        setupTopBar();
        setupListeners();
        bindSliders();
        initDoodleColorButtons();
        loadEditorImages();
    }
}
