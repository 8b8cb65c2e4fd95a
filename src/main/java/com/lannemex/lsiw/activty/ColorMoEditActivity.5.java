package com.lannemex.lsiw.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.lannemex.lsiw.App;
import com.lannemex.lsiw.ViewIds;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.view.EditableImageView;
import photo.picker.contract.model.PickRequest;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Photo editing screen whose toolbar and panels depend on the "mode" extra. A save writes the
 * flattened current bitmap to the album folder.
 */
public final class ColorMoEditActivity extends BaseActivity {
    private Bitmap originalBitmap;
    private Bitmap currentBitmap;
    private boolean compareEnabled;
    /**
     * Stays "edit" unless changed elsewhere. setupListeners relabels the tool tab only for
     * "collage" and "cutout", so any other value keeps the layout's label.
     */
    private String mode = "edit";
    private TextView selectedChip;
    /**
     * Each entry pairs a bitmap with the EditState it was taken under, so restoring one brings
     * back pixels and settings together.
     */
    private final ArrayList<HistoryEntry> undoStack = new ArrayList<>();
    private String currentTool = "";
    /**
     * LinkedHashMap keeps adjustments in the order they were first stored, so iterating it replays
     * them in a stable order.
     */
    private final Map<String, Integer> adjustValues = new LinkedHashMap<>();
    private String brightnessLabel = "亮度";
    private String adjustLabel = "亮度";
    private String borderLabel = "无边框";
    private String appliedBorder = "无边框";
    private String collageLayout = "自动";
    private String autoKey = "自动";
    private String currentShape = "圆形";
    private String cutoutShapeApplied = "圆形";
    /**
     * Decides the save format. When true the image is written as PNG so transparent areas survive,
     * because JPEG has no alpha channel.
     */
    private boolean cutoutDone;
    private ActivityResultLauncher<PickRequest> pickImageLauncher;
    private boolean adjustReady;
    private String brandLabel = "品牌";
    private Bitmap borderBitmap;
    private String effectLabel = "光效";
    /**
     * Must stay a string that Color.parseColor accepts, since the same hex form is passed to it
     * when a color is chosen.
     */
    private String doodleColorHex = "#EC914F";
    private Bitmap backupBitmap;

    /**
     * One undo step. Equality compares the Bitmap with equals, which Bitmap does not override, so
     * two entries with identical pixels in different Bitmap objects are not equal.
     */
    private static final class HistoryEntry {
        private final Bitmap bitmap;
        private final EditState state;

        public HistoryEntry(Bitmap bitmap, EditState state) {
            this.bitmap = bitmap;
            this.state = state;
        }

        public final Bitmap getBitmap() { return this.bitmap; }

        public final EditState getState() { return this.state; }

        public boolean equals(Object other) {
            if (this == other) { return true; }
            if (!(other instanceof HistoryEntry)) { return false; }
            HistoryEntry that = (HistoryEntry) other;
            // Intrinsics.areEqual tolerates nulls here, but hashCode below dereferences both
            // fields, so entries are expected to have a non-null bitmap and state.
            if (!Intrinsics.areEqual(this.bitmap, that.bitmap)) { return false; }
            if (!Intrinsics.areEqual(this.state, that.state)) { return false; }
            return true;
        }

        public int hashCode() {
            // Standard 31-multiplier combination. It throws if either field is null, so never hash
            // an entry built with nulls.
            int result = this.bitmap.hashCode();
            return (result * 31) + this.state.hashCode();
        }

        public String toString() { return "HistoryEntry(bitmap=" + this.bitmap + ", state=" + this.state + ")"; }
    }

    public static final class Launcher {
        private Launcher() { }

        /**
         * The no-arg constructor is private, so this marker overload is the only way to build a
         * Launcher from outside the class.
         */
        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Opens the editor with "mode" and "paths" extras. Known mode values here are "edit",
         * "collage" and "cutout". Paths may be null, and the extra is then stored as null.
         */
        public final void start2(Context context, String mode, ArrayList<String> paths) {
            Intent intent = new Intent(context, ColorMoEditActivity.class);
            intent.putExtra("mode", mode);
            intent.putStringArrayListExtra("paths", paths);
            context.startActivity(intent);
        }
    }

    /**
     * Writes the edited image to the album path and registers it with the media scanner. Any
     * failure shows one "保存失败" toast and nothing is rethrown.
     */
    private final void saveImage() {
        // Must run before currentBitmap is read so pending layer edits are part of the saved
        // pixels. Reading first would save the image without them.
        syncEditedLayer();
        Bitmap bitmap = currentBitmap;
        // With nothing loaded the save is a silent no-op: no file, no toast.
        if (bitmap == null) return;
        // The extension follows the same cutoutDone flag as the compress format below, so the file
        // name always matches its contents.
        String suffix = cutoutDone ? "png" : "jpg";
        // The name comes from the current time in milliseconds. Two saves within the same
        // millisecond would resolve to the same file.
        File file = new File(App.getInstance().getAlbumPath(), "ColorMo_" + System.currentTimeMillis() + "." + suffix);
        Throwable failure = null;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 96 only affects JPEG. PNG is lossless and ignores the quality argument.
                bitmap.compress(cutoutDone ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 96, out);
            } catch (Throwable th) {
                // Closes the stream before rethrowing. A failure during close is attached to th
                // rather than replacing it, so the compress error is the one reported.
                CloseableKt.closeFinally(out, th);
                throw th;
            }
            // On the success path the stream is closed before the scan, so the scanner reads a
            // complete file.
            CloseableKt.closeFinally(out, null);
            // Makes the new file visible to gallery apps through the media store. No callback is
            // used, so the result of the scan is not observed.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            showStatus((EditableImageView) findViewCached(ViewIds.editImageView), "已保存");
            ((TextView) findViewCached(ViewIds.savedPathText)).setText(file.getAbsolutePath());
            refreshUndoRedoButtons();
        } catch (Throwable th) {
            failure = th;
        }
        if (failure != null) {
            showToast("保存失败");
        }
    }

    /**
     * The selection flag from the view is ignored. Layer buttons are refreshed on both select and
     * deselect, so their enabled state follows the view.
     */
    public static final void onOverlaySelected(ColorMoEditActivity activity) {
        activity.updateLayerButtons();
    }

    /**
     * Wires every panel control once. The mode must already be set, because the tool tab label is
     * chosen from it before any listener is attached.
     */
    private final void setupListeners() {
        // Collage mode uses the tool tab for layouts and cutout mode uses it for shapes. The two
        // checks are exclusive because mode holds a single value.
        if (Intrinsics.areEqual(this.mode, "collage")) { ((TextView) findViewCached(ViewIds.toolTab)).setText("布局"); }
        if (Intrinsics.areEqual(this.mode, "cutout")) { ((TextView) findViewCached(ViewIds.toolTab)).setText("形状"); }
        // Local alias captured by the anonymous listeners below. Each one forwards to a static
        // handler that takes the activity explicitly.
        ColorMoEditActivity colorMoEditActivity = this;
        ((TextView) findViewCached(ViewIds.toolTab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onToolClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.layerPanelButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerPanelClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.textButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.resetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onResetClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.effectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.clearButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onClearClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.panelToggleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPanelToggleClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.presetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPresetClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.layerResetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerResetClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.layerCopyButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerCopyClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.layerUpButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerUpClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.layerDownButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerDownClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.layerReplaceButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerReplaceClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.layerDeleteButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLayerDeleteClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.undoButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onUndoClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.redoButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onRedoClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.pressButton)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // The handler's boolean is returned as-is. True consumes the gesture so later MOVE
                // and UP events reach this listener, and false drops them.
                return ColorMoEditActivity.onPressTouch(colorMoEditActivity, view, motionEvent);
            }
        });
        ((EditableImageView) findViewCached(ViewIds.editImageView)).setOverlaySelectionListener(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean selected) {
                // Runs for selection and deselection alike, since the Boolean argument is not
                // passed on.
                ColorMoEditActivity.onOverlaySelected(ColorMoEditActivity.this);
                return Unit.INSTANCE;
            }
        });
        ((EditableImageView) findViewCached(ViewIds.editImageView)).setEditChangeListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Any new edit makes the redo history invalid, so it is emptied before the display
                // is refreshed.
                ColorMoEditActivity.getRedoStack(ColorMoEditActivity.this).clear();
                ColorMoEditActivity.refreshDisplay(ColorMoEditActivity.this);
                return Unit.INSTANCE;
            }
        });
        // Filter chips are built before the adjustment chips are wired.
        buildFilterChips();
        // Each adjustment chip selects the adjustment named next to it.
        java.util.Iterator<Map.Entry<TextView, String>> iterator = MapsKt.mapOf(TuplesKt.to((TextView) findViewCached(ViewIds.brightnessButton), "亮度"), TuplesKt.to((TextView) findViewCached(ViewIds.contrastButton), "对比"), TuplesKt.to((TextView) findViewCached(ViewIds.saturationButton), "饱和"), TuplesKt.to((TextView) findViewCached(ViewIds.sharpnessButton), "锐度"), TuplesKt.to((TextView) findViewCached(ViewIds.vignetteButton), "暗角"), TuplesKt.to((TextView) findViewCached(ViewIds.highlightButton), "高光"), TuplesKt.to((TextView) findViewCached(ViewIds.shadowButton), "阴影"), TuplesKt.to((TextView) findViewCached(ViewIds.temperatureButton), "色温"), TuplesKt.to((TextView) findViewCached(ViewIds.tintButton), "色调"), TuplesKt.to((TextView) findViewCached(ViewIds.fadeButton), "褪色"), TuplesKt.to((TextView) findViewCached(ViewIds.enhanceButton), "增强"), TuplesKt.to((TextView) findViewCached(ViewIds.dehazeButton), "去雾")).entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TextView, String> preset = iterator.next();
            // Copied into a final local each iteration so every listener keeps its own adjustment
            // name instead of the last one in the loop.
            final String name = preset.getValue();
            preset.getKey().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ColorMoEditActivity.onAdjustPresetSelected(colorMoEditActivity, name, view);
                }
            });
        }
        ((TextView) findViewCached(ViewIds.textStyleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTextClick2(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.neonButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onNeonClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.boldWhiteButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBoldWhiteClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.warmTagButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onWarmTagClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.darkTitleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDarkTitleClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.outlineTitleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onOutlineTitleClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.equalWidthButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onEqualWidthClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.italicButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onItalicClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.borderButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBorderClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.stampButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onStampClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.softLightButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSoftLightClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.filmButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFilmClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.handwritingButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onHandwritingClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.blockButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBlockClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.thinButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onThinClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.pixelButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPixelClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.stickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.sparkStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSparkStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.vibeStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onVibeStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.badgeStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBadgeStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.frameStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFrameStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.dateStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDateStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.cityStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onCityStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.hotStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onHotStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.momentStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onMomentStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.focusStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFocusStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.auraStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onAuraStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.flashStickerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFlashStickerClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.quoteButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onQuoteClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.storyButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onStoryClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.weatherButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onWeatherClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.placeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPlaceClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.glowButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onGlowClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.starEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onStarEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.effectRingButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onEffectRingClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.lensEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLensEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.flashEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFlashEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.scanEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onScanEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.leakEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLeakEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.grainEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onGrainEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.bokehEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBokehEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.prismEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPrismEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.rainbowEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onRainbowEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.dustEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDustEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.vhsEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onVhsEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.pixelEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPixelEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.speedEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSpeedEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.zoomEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onZoomEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.brandButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBrandClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.atmosphereButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onAtmosphereClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.infoButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onInfoClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.lightEffectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onLightEffectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.qualityButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onQualityClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.dynamicButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDynamicClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.size22Button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSize22Click(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.size44Button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSize44Click(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.brushSizeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBrushSizeClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.mosaicButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onMosaicClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.mosaicEraserButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onMosaicEraserToggle(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.autoLayoutButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onAutoLayoutClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.horizontalLayoutButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onHorizontalLayoutClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.verticalLayoutButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onVerticalLayoutClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.fourGridButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFourGridClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.nineGridButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onNineGridClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.sixteenGridButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onSixteenGridClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.noBorderButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onNoBorderClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.whiteBorderButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onWhiteBorderClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.haloStyleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onHaloStyleClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.filmBorderButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onFilmBorderClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.nightSceneButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onNightSceneClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.polaroidBorderButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onPolaroidBorderClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.glassBorderButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onGlassBorderClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.projectionBorderButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onProjectionBorderClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.envelopeBorderButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onEnvelopeBorderClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.gradientButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onGradientClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.tapeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTapeClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.circleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onCircleClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.roundRectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onRoundRectClick(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.triangleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onTriangleClick2(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.diamondButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onDiamondClick2(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.bodyBrushButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onBodyBrushClick2(colorMoEditActivity, view);
            }
        });
        ((TextView) findViewCached(ViewIds.eraserToggleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorMoEditActivity.onEraserToggleClick2(colorMoEditActivity, view);
            }
        });
        // Called only after all listeners are in place, so the first button state reflects the
        // initial undo and redo stacks and layer selection.
        refreshUndoRedoButtons();
        updateLayerButtons();
    }

    /**
     * Star effect button. It delegates to setEffectStyle with the "effect_star" key.
     */
    private static final void onStarEffectClick(ColorMoEditActivity this$0, View it) {
        this$0.setEffectStyle("effect_star");
    }

    private final void selectDoodleColor(String color, TextView chip) {
        // parseColor throws IllegalArgumentException for a string it cannot parse. That happens
        // before any field or view is touched, so a bad color leaves the previous selection
        // intact. Choosing a color also turns eraser mode off.
        int parsed = Color.parseColor(color);
        ((EditableImageView) findViewCached(ViewIds.editImageView)).setDoodleColor(parsed);
        ((EditableImageView) findViewCached(ViewIds.editImageView)).setEraserMode(false);
        // Stored only after the parse succeeded, so doodleColorHex always holds a value parseColor
        // has accepted.
        this.doodleColorHex = color;
        this.selectedChip = chip;
        ((TextView) findViewCached(ViewIds.doodleColorPreview)).setBackgroundColor(parsed);
        // selectedChip is set first so the refresh highlights the chip just tapped. The eraser
        // label is then reset to match the eraser mode switched off above.
        refreshPanelSelection();
        ((TextView) findViewCached(ViewIds.eraserToggleButton)).setText("橡皮关");
    }
}
