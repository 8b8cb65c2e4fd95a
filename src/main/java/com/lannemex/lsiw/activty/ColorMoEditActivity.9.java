package com.lannemex.lsiw.activty;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import com.lannemex.lsiw.ad.BaseActivity;
import g.z.d.j;
import java.util.ArrayList;
import java.util.Map;

public final class ColorMoEditActivity extends BaseActivity {

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The "mode" and "paths" keys written here must match the keys that init reads back from
         * the intent.
         */
        public final void start(Context context, String mode, ArrayList<String> paths) {
            j.f(context, "context");
            j.f(mode, "mode");
            j.f(paths, "paths");
            Intent intent = new Intent(context, ColorMoEditActivity.class);
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            context.startActivity(intent);
        }
    }

    private String mode = "edit";
    private ArrayList<String> imagePaths = new ArrayList<>();
    private Bitmap originalBitmap;

    private String cutoutShapeApplied = "圆形";


    public Map<Integer, View> viewCache;
    /**
     * Returns the view for an id, looking it up once and caching it for later calls.
     */
    public View findViewCached(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            // Only views that were found get cached. An id with no view is searched again on every
            // call and returns null each time.
            if (view != null) {
                viewCache.put(viewId, view);
            }
        }
        return view;
    }

    private ActivityResultLauncher<e.e.a.h.c_2> pickImageLauncher;


    @Override
    protected void init() {
        // When the intent carries no "mode", the activity falls back to "edit".
        mode = getIntent().getStringExtra("mode");
        if (mode == null) mode = "edit";
        // A missing "paths" extra becomes an empty list, so later code can iterate imagePaths
        // without a null check.
        imagePaths = getIntent().getStringArrayListExtra("paths");
        if (imagePaths == null) imagePaths = new ArrayList<>();

        final ColorMoEditActivity activity = this;
        // AndroidX only allows registerForActivityResult before the activity reaches STARTED; a
        // later call throws. That is why registration happens during init, not when the user first
        // picks an image.
        pickImageLauncher = registerForActivityResult(new e.e.a.i.b.a(), result -> onLocationResult(activity, result));

        setupTopBar();
        setupListeners();
        bindSliders();
        initDoodleColorButtons();
        // Images load last, after mode and imagePaths have been read and the top bar, listeners,
        // sliders and color buttons are set up.
        loadEditorImages();
    }

    /**
     * A snapshot of the editor's panel and tool selections. Most tools keep an active value and a
     * pending value side by side. All fields are final, so a snapshot does not change after it is
     * built.
     */
    private static final class EditState {
        private final String activePanel;
        private final String activeFilter;
        private final String pendingFilter;
        private final int filterStrength;
        private final Map<String, Integer> filterStrengths;
        private final String activeAdjustType;
        private final String pendingAdjustType;
        private final String activeBorderStyle;
        private final String pendingBorderStyle;
        private final String activeCollageLayout;
        private final String pendingCollageLayout;
        private final String activeCutoutShape;
        private final String pendingCutoutShape;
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
         * The filterStrengths map is stored as given and not copied. Changing that map later also
         * changes this snapshot's equals and hashCode results.
         */
        public EditState(String activePanel, String activeFilter, String pendingFilter, int filterStrength, Map<String, Integer> filterStrengths, String activeAdjustType, String pendingAdjustType, String activeBorderStyle, String pendingBorderStyle, String activeCollageLayout, String pendingCollageLayout, String activeCutoutShape, String pendingCutoutShape, Bitmap cutoutBaseBitmap, String pendingTextStyle, String activeStickerCategory, String activeStickerAction, String activeEffectCategory, String activeEffectAction, int activeMosaicSize, boolean mosaicEraserMode, String activeDoodleColor, boolean doodleEraserMode) {
            j.f(filterStrengths, "filterStrengths");
            j.f(pendingTextStyle, "pendingTextStyle");
            j.f(activeEffectAction, "activeEffectAction");
            j.f(activeDoodleColor, "activeDoodleColor");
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
         * Two states are equal only when every field matches, including both ints and both
         * booleans. The cheap identity and type checks run first.
         */
        public boolean equals(Object other) {
            if (this == other) return true;

            if (!(other instanceof EditState)) return false;

            EditState that = (EditState) other;
            if (!j.a(this.activePanel, that.activePanel)) return false;
            if (!j.a(this.activeFilter, that.activeFilter)) return false;
            if (!j.a(this.pendingFilter, that.pendingFilter)) return false;
            if (this.filterStrength != that.filterStrength) return false;
            if (!j.a(this.filterStrengths, that.filterStrengths)) return false;
            if (!j.a(this.activeAdjustType, that.activeAdjustType)) return false;
            if (!j.a(this.pendingAdjustType, that.pendingAdjustType)) return false;
            if (!j.a(this.activeBorderStyle, that.activeBorderStyle)) return false;
            if (!j.a(this.pendingBorderStyle, that.pendingBorderStyle)) return false;
            if (!j.a(this.activeCollageLayout, that.activeCollageLayout)) return false;
            if (!j.a(this.pendingCollageLayout, that.pendingCollageLayout)) return false;
            if (!j.a(this.activeCutoutShape, that.activeCutoutShape)) return false;
            if (!j.a(this.pendingCutoutShape, that.pendingCutoutShape)) return false;
            if (!j.a(this.cutoutBaseBitmap, that.cutoutBaseBitmap)) return false;
            if (!j.a(this.pendingTextStyle, that.pendingTextStyle)) return false;
            if (!j.a(this.activeStickerCategory, that.activeStickerCategory)) return false;
            if (!j.a(this.activeStickerAction, that.activeStickerAction)) return false;
            if (!j.a(this.activeEffectCategory, that.activeEffectCategory)) return false;
            if (!j.a(this.activeEffectAction, that.activeEffectAction)) return false;
            if (this.activeMosaicSize != that.activeMosaicSize) return false;
            if (this.mosaicEraserMode != that.mosaicEraserMode) return false;
            if (!j.a(this.activeDoodleColor, that.activeDoodleColor)) return false;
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
         * compares them, so equal states give equal hashes. Int overflow wraps silently, which is
         * harmless for hashing.
         */
        public int hashCode() {
            int result = this.activePanel.hashCode();
            result = (result * 31 + this.activeFilter.hashCode()) * 31 + this.pendingFilter.hashCode();
            // Integer.hashCode returns the value itself, so a filterStrength of 50 adds 50 at this
            // step. The map contributes the hash of its current entries.
            result = (result * 31 + Integer.hashCode(this.filterStrength)) * 31 + this.filterStrengths.hashCode();
            result = (result * 31 + this.activeAdjustType.hashCode()) * 31 + this.pendingAdjustType.hashCode();
            result = (result * 31 + this.activeBorderStyle.hashCode()) * 31 + this.pendingBorderStyle.hashCode();
            result = (result * 31 + this.activeCollageLayout.hashCode()) * 31 + this.pendingCollageLayout.hashCode();
            result = (result * 31 + this.activeCutoutShape.hashCode()) * 31 + this.pendingCutoutShape.hashCode();
            // A null cutoutBaseBitmap hashes as 0, so a state with no cutout base still produces a
            // hash.
            int bitmapHash = this.cutoutBaseBitmap == null ? 0 : this.cutoutBaseBitmap.hashCode();
            result = (result * 31 + bitmapHash) * 31 + this.pendingTextStyle.hashCode();
            result = (result * 31 + this.activeStickerCategory.hashCode()) * 31 + this.activeStickerAction.hashCode();
            result = (result * 31 + this.activeEffectCategory.hashCode()) * 31 + this.activeEffectAction.hashCode();
            // The trailing * 31 makes room for mosaicEraserMode, which is added on the next step.
            result = (result * 31 + Integer.hashCode(this.activeMosaicSize)) * 31;
            // Booleans count as 1 or 0. With doodleEraserMode true, the final result is partial *
            // 31 + 1.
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
            return "EditorUiState(activePanel=" + this.activePanel + ", activeFilter=" + this.activeFilter + ", pendingFilter=" + this.pendingFilter + ", filterStrength=" + this.filterStrength + ", filterStrengths=" + this.filterStrengths + ", activeAdjustType=" + this.activeAdjustType + ", pendingAdjustType=" + this.pendingAdjustType + ", activeBorderStyle=" + this.activeBorderStyle + ", pendingBorderStyle=" + this.pendingBorderStyle + ", activeCollageLayout=" + this.activeCollageLayout + ", pendingCollageLayout=" + this.pendingCollageLayout + ", activeCutoutShape=" + this.activeCutoutShape + ", pendingCutoutShape=" + this.pendingCutoutShape + ", cutoutBaseBitmap=" + this.cutoutBaseBitmap + ", pendingTextStyle=" + this.pendingTextStyle + ", activeStickerCategory=" + this.activeStickerCategory + ", activeStickerAction=" + this.activeStickerAction + ", activeEffectCategory=" + this.activeEffectCategory + ", activeEffectAction=" + this.activeEffectAction + ", activeMosaicSize=" + this.activeMosaicSize + ", mosaicEraserMode=" + this.mosaicEraserMode + ", activeDoodleColor=" + this.activeDoodleColor + ", doodleEraserMode=" + this.doodleEraserMode + ')';
        }
    }

    /**
     * One history step: the rendered bitmap together with the editor state that produced it.
     */
    private static final class HistoryEntry {
        private final Bitmap bitmap;
        private final EditState state;
        public HistoryEntry(Bitmap bitmap, EditState state) {
            j.f(bitmap, "bitmap");
            j.f(state, "state");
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
            if (this == other) return true;

            if (!(other instanceof HistoryEntry)) return false;

            HistoryEntry that = (HistoryEntry) other;
            if (!j.a(this.bitmap, that.bitmap)) return false;

            return j.a(this.state, that.state);
        }

        public int hashCode() {
            // Uses the same 31 multiplier as EditState, with bitmap first and state second,
            // matching the order in equals.
            return this.bitmap.hashCode() * 31 + this.state.hashCode();
        }

        public String toString() {
            return "HistoryEntry(bitmap=" + this.bitmap + ", state=" + this.state + ')';
        }
    }
}
