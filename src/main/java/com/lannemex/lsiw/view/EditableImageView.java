/*
 * Records doodle strokes, mosaic strokes and overlay elements in view coordinates over a base
 * bitmap, paints them each frame in onDraw, and bakes them into a bitmap-sized copy in
 * exportBitmap. Touches are routed by interactionMode: modes 5 and 6 build a smoothed Path that is
 * committed to doodles or mosaicStrokes on release, while modes 1 to 4 hit-test, drag, pinch-scale
 * and rotate the one selected overlay of the matching type. Because positions are stored in view
 * space, export inverts the image matrix to map them onto bitmap pixels. Mutating calls end with
 * invalidate and, where content or selection changed, the edit and selection callbacks. Mosaic
 * rendering and export both need setEditableBitmap to have run first, since they read
 * editableBitmap.
 */
package com.lannemex.lsiw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import kotlin.ranges.RangesKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Image view that layers doodles, mosaic strokes and movable overlays over the edited bitmap
 * and can export the combined result.
 */
public final class EditableImageView extends AppCompatImageView {
    /**
     * Values of touchMode: TOUCH_MOVE drags the selected overlay with one finger and TOUCH_PINCH
     * scales and rotates it with two; only handleOverlayTouch changes it.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_PINCH = 2;

    /**
     * Committed doodles, drawn in list order, so an eraser stroke clears only doodles committed
     * before it.
     */
    private final ArrayList<DoodlePath> doodles = new ArrayList<>();
    /**
     * Each entry adds to the pixelation mask, or removes from it when its eraser flag is set;
     * order matters for the same reason as with doodles.
     */
    private final ArrayList<DoodlePath> mosaicStrokes = new ArrayList<>();
    /**
     * List order is both paint order and stacking order: index 0 is drawn first and sits at the
     * bottom, and findOverlayAt walks from the end so the topmost element wins a tap.
     */
    private final ArrayList<OverlayElement> overlays = new ArrayList<>();
    /**
     * The on-screen doodle pass builds its own paint; exportBitmap copies this one as a template
     * and then overwrites color, width, style and xfermode for every stroke.
     */
    private final Paint doodlePaint;
    /**
     * Only its stroke width is read: it sizes the live mosaic stroke and is stored into each
     * mosaic stroke on release.
     */
    private final Paint mosaicPaint;
    /**
     * Scratch array reused by getImageToBitmapMatrix so each export does not allocate a new one.
     */
    private final float[] imageMatrixValues = new float[9];
    /**
     * Shared by both touch paths: the previous finger position for stroke smoothing in modes 5 and
     * 6, and the base for drag deltas in modes 1 to 4.
     */
    private final PointF lastTouchPoint = new PointF();

    /**
     * Source pixels for the mosaic and for export; it stays the base even while showBitmap
     * displays a different bitmap.
     */
    private Bitmap editableBitmap;
    /**
     * Stroke in progress between ACTION_DOWN and ACTION_UP, null otherwise; drawDoodles or
     * drawMosaic renders it live depending on which enable flag is set.
     */
    private Path activeStrokePath;
    /**
     * The single overlay that drag, pinch, layer-order, duplicate, remove, replace and reset calls
     * act on; onDraw frames it.
     */
    private OverlayElement selectedOverlay;
    /**
     * 0 means touches are ignored; setInteractionMode gives the meaning of 1 to 6.
     */
    private int interactionMode = 0;
    private int touchMode = TOUCH_NONE;
    private boolean drawingEnabled = false;
    private boolean mosaicEnabled = false;
    private boolean eraserMode = false;
    private boolean mosaicEraserMode = false;
    /**
     * When true, onDraw paints only the image and onTouchEvent rejects every touch, so edits are
     * hidden and frozen.
     */
    private boolean showingResult = false;
    /**
     * Set by any drag or pinch so the edit callback fires once on release instead of for every
     * move event.
     */
    private boolean overlayMoved = false;
    /**
     * Distance and angle of the two pointers at the previous pinch event; each move applies only
     * the change since then.
     */
    private float lastPinchDistance = 0f;
    private float lastPinchAngle = 0f;
    private int doodleColor = Color.parseColor("#EC914F");
    private float doodleStrokeWidth = 12f;
    /**
     * Receives whether an overlay is selected; called through notifySelectionChanged after
     * selection changes and during drags, so it may fire many times per gesture.
     */
    private Function1<? super Boolean, Unit> overlaySelectionListener;
    /**
     * Called through notifyEdited after content changes: committed strokes, added, removed,
     * duplicated, reordered, replaced or reset overlays, and the end of a drag or pinch.
     */
    private Function0<Unit> editChangeListener;

    public EditableImageView(Context context) {
        this(context, null);
    }

    public EditableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both paints use round caps and joins so stroke ends and corners stay smooth; the mosaic
     * width starts at 44 until setMosaicStrokeWidth runs.
     */
    public EditableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        doodlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        doodlePaint.setDither(true);
        doodlePaint.setColor(doodleColor);
        doodlePaint.setStyle(Paint.Style.STROKE);
        doodlePaint.setStrokeCap(Paint.Cap.ROUND);
        doodlePaint.setStrokeJoin(Paint.Join.ROUND);
        doodlePaint.setStrokeWidth(doodleStrokeWidth);

        mosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mosaicPaint.setDither(true);
        mosaicPaint.setColor(Color.parseColor("#99000000"));
        mosaicPaint.setStyle(Paint.Style.STROKE);
        mosaicPaint.setStrokeCap(Paint.Cap.ROUND);
        mosaicPaint.setStrokeJoin(Paint.Join.ROUND);
        mosaicPaint.setStrokeWidth(44f);
    }

    /**
     * All strokes and overlays are discarded because their view positions were laid out against
     * the previous image. The selection listener is told false, but notifyEdited is not called.
     */
    public void setEditableBitmap(Bitmap bitmap) {
        editableBitmap = bitmap;
        showingResult = false;
        setImageBitmap(bitmap);
        doodles.clear();
        mosaicStrokes.clear();
        overlays.clear();
        selectedOverlay = null;
        notifySelectionChanged();
        invalidate();
    }

    public void setEditChangeListener(Function0<Unit> editChangeListener) {
        this.editChangeListener = editChangeListener;
    }

    /**
     * A null bitmap falls back to the editable base. The edit lists are untouched; with isResult
     * true they stay hidden and touch stays disabled until a later call passes false or
     * setEditableBitmap runs.
     */
    public void showBitmap(Bitmap bitmap, boolean isResult) {
        showingResult = isResult;
        setImageBitmap(bitmap != null ? bitmap : editableBitmap);
        invalidate();
    }

    // Modes 1-4 move overlays of one type each, 5 draws doodles, 6 paints mosaic.
    public void setInteractionMode(int mode) {
        // The enable flags follow the mode so onDraw knows which live stroke to render. Any mode
        // outside 1 to 4 drops the selection and reports it, so selection-based calls return false
        // while drawing.
        interactionMode = mode;
        drawingEnabled = mode == 5;
        mosaicEnabled = mode == 6;
        if (!CollectionsKt.listOf(new Integer[]{1, 2, 3, 4}).contains(mode)) {
            selectedOverlay = null;
            notifySelectionChanged();
        }
        invalidate();
    }

    /**
     * Same test exportBitmap uses to decide whether it can hand back the base unchanged.
     */
    public boolean hasEdits() {
        return !doodles.isEmpty() || !mosaicStrokes.isEmpty() || !overlays.isEmpty();
    }

    public boolean hasSelection() {
        return selectedOverlay != null;
    }

    public void setOverlaySelectionListener(Function1<? super Boolean, Unit> overlaySelectionListener) {
        this.overlaySelectionListener = overlaySelectionListener;
    }

    public boolean isBitmapSelected() {
        return selectedOverlay != null && selectedOverlay.getType() == ElementType.BITMAP;
    }

    public boolean isEraserMode() {
        return eraserMode;
    }

    /**
     * The selected element itself is looked up, not the first one equal in value; only an element
     * above index 0 can move down.
     */
    public boolean canSendBackward() {
        return selectedOverlay != null && CollectionsKt.indexOfFirst(overlays, overlay -> overlay == selectedOverlay) > 0;
    }

    public boolean canBringForward() {
        if (selectedOverlay == null) {
            return false;
        }
        // Compares against CollectionsKt.getLastIndex(overlays), the same test bringForward uses, so this answer matches
        // what bringForward will do.
        int selectedIndex = CollectionsKt.indexOfFirst(overlays, overlay -> overlay == selectedOverlay);
        return selectedIndex >= 0 && selectedIndex < CollectionsKt.getLastIndex(overlays);
    }

    /**
     * Returns false unless a bitmap overlay is selected. Rotation always resets; when the element
     * has no initial clip rectangle, position and scale stay as they were and only the pixels
     * change.
     */
    public boolean replaceSelectedBitmap(Bitmap bitmap) {
        if (selectedOverlay == null || selectedOverlay.getType() != ElementType.BITMAP) {
            return false;
        }
        selectedOverlay.setBitmap(bitmap);
        selectedOverlay.setRotation(0f);
        RectF initialClipRect = selectedOverlay.getInitialClipRect();
        if (initialClipRect != null) {
            // The larger ratio makes the new bitmap cover the clip area: a 300 by 200 clip and a
            // 600 by 600 bitmap give max(0.5, 0.333) = 0.5, a drawn size of 300 by 300 that the
            // clip trims to 300 by 200. The pinch limits then become 0.225 and 1.75.
            float scale = Math.max(
                initialClipRect.width() / bitmap.getWidth(),
                initialClipRect.height() / bitmap.getHeight()
            );
            selectedOverlay.setScale(scale);
            selectedOverlay.setInitialScale(scale);
            selectedOverlay.setMinScale(scale * 0.45f);
            selectedOverlay.setMaxScale(scale * 3.5f);
            // Centre and reset targets both move to the clip centre, so a later
            // resetSelectedTransform returns here rather than to the replaced bitmap's placement.
            selectedOverlay.setX(initialClipRect.centerX());
            selectedOverlay.setY(initialClipRect.centerY());
            selectedOverlay.setInitialX(selectedOverlay.getX());
            selectedOverlay.setInitialY(selectedOverlay.getY());
        }
        notifySelectionChanged();
        notifyEdited();
        invalidate();
        return true;
    }

    /**
     * Restores the stored initial position and scale with zero rotation; returns false only when
     * nothing is selected.
     */
    public boolean resetSelectedTransform() {
        if (selectedOverlay == null) {
            return false;
        }
        selectedOverlay.setX(selectedOverlay.getInitialX());
        selectedOverlay.setY(selectedOverlay.getInitialY());
        selectedOverlay.setScale(selectedOverlay.getInitialScale());
        selectedOverlay.setRotation(0f);
        RectF initialClipRect = selectedOverlay.getInitialClipRect();
        // A fresh copy keeps clipRect and initialClipRect as separate objects, so the reset target
        // is never shared with the live rectangle.
        selectedOverlay.setClipRect(initialClipRect != null ? new RectF(initialClipRect) : null);
        notifySelectionChanged();
        notifyEdited();
        invalidate();
        return true;
    }

    /**
     * Moves the selection one step toward the bottom of the stack by swapping it with the element
     * drawn just before it.
     */
    public boolean sendBackward() {
        if (selectedOverlay == null) {
            return false;
        }
        int selectedIndex = CollectionsKt.indexOfFirst(overlays, overlay -> overlay == selectedOverlay);
        if (selectedIndex <= 0) {
            return false;
        }
        // With [A, B, C] and C selected at index 2, removal gives [A, B] and inserting at 1 gives
        // [A, C, B], so C now sits under B.
        overlays.remove(selectedIndex);
        overlays.add(selectedIndex - 1, selectedOverlay);
        notifySelectionChanged();
        notifyEdited();
        invalidate();
        return true;
    }

    /**
     * Moves the selection one step toward the top; false when it is absent from the list or
     * already at the index CollectionsKt.getLastIndex reports.
     */
    public boolean bringForward() {
        if (selectedOverlay == null) {
            return false;
        }
        int selectedIndex = CollectionsKt.indexOfFirst(overlays, overlay -> overlay == selectedOverlay);
        if (selectedIndex < 0 || selectedIndex == CollectionsKt.getLastIndex(overlays)) {
            return false;
        }
        // With [A, B, C] and A selected at index 0, removal gives [B, C] and inserting at 1 gives
        // [B, A, C], one step up.
        overlays.remove(selectedIndex);
        overlays.add(selectedIndex + 1, selectedOverlay);
        notifySelectionChanged();
        notifyEdited();
        invalidate();
        return true;
    }

    /**
     * Turning one live-stroke flag on turns the other off; neither touches interactionMode, which
     * still decides whether touches draw at all.
     */
    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
        if (drawingEnabled) {
            mosaicEnabled = false;
        }
    }

    public void setMosaicEnabled(boolean mosaicEnabled) {
        this.mosaicEnabled = mosaicEnabled;
        if (mosaicEnabled) {
            drawingEnabled = false;
        }
    }

    /**
     * Picking a color also leaves eraser mode, so the next stroke paints rather than erases.
     */
    public void setDoodleColor(int doodleColor) {
        this.doodleColor = doodleColor;
        eraserMode = false;
        updateDoodlePaint();
    }

    public void setDoodleStrokeWidth(float doodleStrokeWidth) {
        this.doodleStrokeWidth = doodleStrokeWidth;
        updateDoodlePaint();
    }

    /**
     * The eraser flag is stored with each committed stroke and drawn with CLEAR; the color change
     * in updateDoodlePaint does not decide that.
     */
    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
        updateDoodlePaint();
    }

    /**
     * Applies to the mosaic stroke being drawn now and to every stroke committed after it.
     */
    public void setMosaicEraserMode(boolean mosaicEraserMode) {
        this.mosaicEraserMode = mosaicEraserMode;
    }

    /**
     * The requested width goes through RangesKt.coerceIn with 12 and 80 before reaching mosaicPaint; already
     * committed strokes keep the width they were stored with.
     */
    public void setMosaicStrokeWidth(float strokeWidth) {
        mosaicPaint.setStrokeWidth(RangesKt.coerceIn(strokeWidth, 12f, 80f));
    }

    /**
     * Text starts at the view centre with scale 1, and those values are also stored as reset
     * targets. getWidth and getHeight are 0 before layout, which would place it at 0, 0.
     */
    public void addTextOverlay(String text, int color, int style, float textSize) {
        overlays.add(new OverlayElement(
            ElementType.TEXT,
            text,
            getWidth() * 0.5f,
            getHeight() * 0.5f,
            1f,
            0f,
            null,
            null,
            color,
            style,
            textSize,
            getWidth() * 0.5f,
            getHeight() * 0.5f,
            1f,
            null
        ));
        // selectedOverlay comes from CollectionsKt.last over the list the element was just appended to; both
        // listeners then fire so they learn of the selection and the content change.
        selectedOverlay = CollectionsKt.last(overlays);
        notifySelectionChanged();
        notifyEdited();
        invalidate();
    }

    /**
     * Stickers start at 72% of the width and 25% of the height. size becomes the scale,
     * multiplying the fixed shape sizes in drawOverlay; the stored 58 text size is not read when
     * stickers are drawn.
     */
    public void addStickerOverlay(String text, int color, int style, float size) {
        overlays.add(new OverlayElement(
            ElementType.STICKER,
            text,
            getWidth() * 0.72f,
            getHeight() * 0.25f,
            size,
            0f,
            null,
            null,
            color,
            style,
            58f,
            getWidth() * 0.72f,
            getHeight() * 0.25f,
            size,
            null
        ));
        selectedOverlay = CollectionsKt.last(overlays);
        notifySelectionChanged();
        notifyEdited();
        invalidate();
    }

    /**
     * bitmapRect is in base-bitmap pixels; mapping it through the image matrix yields its
     * on-screen rectangle, which supplies the centre, the clip and the reset targets.
     */
    public void addBitmapOverlay(Bitmap bitmap, RectF bitmapRect) {
        RectF displayRect = new RectF(bitmapRect);
        getImageMatrix().mapRect(displayRect);
        // Cover fit: if the mapped rectangle is 300 by 200 and the bitmap 600 by 600, the scale is
        // max(0.5, 0.333) = 0.5, and the 300 by 300 result is trimmed by the clip.
        float scale = Math.max(
            displayRect.width() / bitmap.getWidth(),
            displayRect.height() / bitmap.getHeight()
        );
        // displayRect becomes the live clip while a separate copy is kept as the initial clip; the
        // BITMAP drawing branch reads neither the color nor the style.
        overlays.add(new OverlayElement(
            ElementType.BITMAP,
            "",
            displayRect.centerX(),
            displayRect.centerY(),
            scale,
            0f,
            bitmap,
            displayRect,
            Color.WHITE,
            0,
            58f,
            displayRect.centerX(),
            displayRect.centerY(),
            scale,
            new RectF(displayRect)
        ));
        selectedOverlay = CollectionsKt.last(overlays);
        notifySelectionChanged();
        notifyEdited();
        invalidate();
    }

    /**
     * Effects start at 35% of the width and 32% of the height; size is the scale applied to the
     * fixed-unit shapes in drawEffect.
     */
    public void addEffectOverlay(int style, float size) {
        overlays.add(new OverlayElement(
            ElementType.EFFECT,
            "",
            getWidth() * 0.35f,
            getHeight() * 0.32f,
            size,
            0f,
            null,
            null,
            Color.WHITE,
            style,
            58f,
            getWidth() * 0.35f,
            getHeight() * 0.32f,
            size,
            null
        ));
        selectedOverlay = CollectionsKt.last(overlays);
        notifySelectionChanged();
        notifyEdited();
        invalidate();
    }

    /**
     * Places a copy 36 pixels right and down and selects it. Nulls keep type, text, scale,
     * rotation, color, style, text size and reset targets; the bitmap instance is shared while
     * both rectangles are new copies. The clip keeps the original's area, and the constructor
     * recomputes min and max scale from the current scale.
     */
    public boolean duplicateSelected() {
        if (selectedOverlay == null) {
            return false;
        }
        OverlayElement duplicate = selectedOverlay.copy(
            null,
            null,
            selectedOverlay.getX() + 36f,
            selectedOverlay.getY() + 36f,
            null,
            null,
            selectedOverlay.getBitmap(),
            selectedOverlay.getClipRect() != null ? new RectF(selectedOverlay.getClipRect()) : null,
            null,
            null,
            null,
            null,
            null,
            null,
            selectedOverlay.getInitialClipRect() != null ? new RectF(selectedOverlay.getInitialClipRect()) : null
        );
        overlays.add(duplicate);
        selectedOverlay = duplicate;
        notifySelectionChanged();
        notifyEdited();
        invalidate();
        return true;
    }

    /**
     * Returns whether the list held the selection; the selection then becomes whatever CollectionsKt.lastOrNull yields
     * for the remaining list, and both listeners fire even when nothing was removed.
     */
    public boolean removeSelected() {
        if (selectedOverlay == null) {
            return false;
        }
        boolean removed = CollectionsKt.removeAll(overlays, overlay -> overlay == selectedOverlay);
        selectedOverlay = CollectionsKt.lastOrNull(overlays);
        notifySelectionChanged();
        notifyEdited();
        invalidate();
        return removed;
    }

    /**
     * With no edits the base bitmap instance itself is returned, not a copy, so callers must not
     * recycle it if they still display it. Otherwise edits are painted onto a mutable ARGB_8888
     * copy in the order onDraw shows them: doodles, mosaic, overlays.
     */
    public Bitmap exportBitmap() {
        if (editableBitmap == null) {
            return null;
        }
        if (doodles.isEmpty() && mosaicStrokes.isEmpty() && overlays.isEmpty()) {
            return editableBitmap;
        }

        Bitmap result = editableBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas exportCanvas = new Canvas(result);
        Matrix imageToBitmapMatrix = getImageToBitmapMatrix();
        // A zero scale in the image matrix leaves no way to map view coordinates, so the copy is
        // returned without edits.
        if (imageToBitmapMatrix == null) {
            return result;
        }

        // Doodles go on a separate transparent layer so CLEAR from eraser strokes removes only
        // earlier doodle pixels; on result itself it would punch transparent holes into the image.
        Bitmap doodleLayer = Bitmap.createBitmap(
            editableBitmap.getWidth(),
            editableBitmap.getHeight(),
            Bitmap.Config.ARGB_8888
        );
        Canvas doodleCanvas = new Canvas(doodleLayer);
        Paint exportDoodlePaint = new Paint(doodlePaint);
        for (DoodlePath doodle : doodles) {
            Path mappedPath = new Path(doodle.getPath());
            mappedPath.transform(imageToBitmapMatrix);
            exportDoodlePaint.setColor(doodle.getColor());
            // Widths were recorded in view pixels; the matrix scale converts them, so a 12 px
            // stroke on an image shown at twice its size (matrix scale 0.5) becomes 6 bitmap
            // pixels.
            exportDoodlePaint.setStrokeWidth(doodle.getStrokeWidth() * getMatrixScale(imageToBitmapMatrix));
            exportDoodlePaint.setStyle(Paint.Style.STROKE);
            exportDoodlePaint.setStrokeCap(Paint.Cap.ROUND);
            exportDoodlePaint.setStrokeJoin(Paint.Join.ROUND);
            exportDoodlePaint.setXfermode(doodle.isEraser()
                ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                : null);
            doodleCanvas.drawPath(mappedPath, exportDoodlePaint);
        }
        exportDoodlePaint.setXfermode(null);
        exportCanvas.drawBitmap(doodleLayer, 0f, 0f, null);
        doodleLayer.recycle();

        if (!mosaicStrokes.isEmpty()) {
            // The mosaic reads from the untouched base, so it pixelates original pixels.
            applyMosaicToBitmap(exportCanvas, editableBitmap, imageToBitmapMatrix);
        }

        // Passing the matrix maps each overlay's clip, centre and scale into bitmap space and
        // suppresses the selection frame.
        for (OverlayElement overlay : overlays) {
            drawOverlay(exportCanvas, overlay, imageToBitmapMatrix);
        }
        return result;
    }

    /**
     * Paints image, doodles, mosaic, then overlays, so on screen the mosaic covers doodles and
     * overlays cover both. showingResult stops right after the image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showingResult) {
            return;
        }
        drawDoodles(canvas);
        // The mosaic pass runs only when committed mosaic strokes exist or a mosaic stroke is
        // being drawn.
        if (!mosaicStrokes.isEmpty() || (mosaicEnabled && activeStrokePath != null)) {
            drawMosaic(canvas);
        }
        for (OverlayElement overlay : overlays) {
            drawOverlay(canvas, overlay, null);
        }
    }

    /**
     * Returns false, passing the event on, while a result is shown or for modes outside 1 to 6.
     * Overlay modes always consume the event whatever handleOverlayTouch returns.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showingResult) {
            return false;
        }
        if (CollectionsKt.listOf(new Integer[]{1, 2, 3, 4}).contains(interactionMode)) {
            handleOverlayTouch(event);
            return true;
        }
        if (interactionMode != 5 && interactionMode != 6) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke starts here; asking the parent not to intercept keeps a scrolling
                // container from taking over the gesture.
                activeStrokePath = new Path();
                activeStrokePath.moveTo(event.getX(), event.getY());
                lastTouchPoint.set(event.getX(), event.getY());
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeStrokePath != null) {
                    // The previous point is the control point and the midpoint to the new point is
                    // the end: from (100, 100) to (110, 120) the curve ends at (105, 110). The
                    // last half segment to the final point is never added.
                    activeStrokePath.quadTo(
                        lastTouchPoint.x,
                        lastTouchPoint.y,
                        (event.getX() + lastTouchPoint.x) / 2f,
                        (event.getY() + lastTouchPoint.y) / 2f
                    );
                }
                lastTouchPoint.set(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A copy is stored so clearing activeStrokePath cannot touch it; a tap without movement
                // still commits a path holding only its start. Color, width and eraser flag are
                // captured now, so later setting changes leave committed strokes alone.
                if (activeStrokePath != null) {
                    if (mosaicEnabled) {
                        // The black color stored here is never read back; mask paints set their
                        // own color.
                        mosaicStrokes.add(new DoodlePath(
                            new Path(activeStrokePath),
                            Color.BLACK,
                            mosaicPaint.getStrokeWidth(),
                            mosaicEraserMode
                        ));
                    } else {
                        doodles.add(new DoodlePath(
                            new Path(activeStrokePath),
                            doodleColor,
                            doodleStrokeWidth,
                            eraserMode
                        ));
                    }
                    notifyEdited();
                }
                // Up and cancel share this path, so a cancelled gesture still commits what was
                // drawn, and the parent may intercept again.
                activeStrokePath = null;
                ViewParent upParent = getParent();
                if (upParent != null) {
                    upParent.requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                return true;
            default:
                break;
        }
        // Other actions, such as a second pointer, are consumed without effect.
        return true;
    }

    /**
     * In eraser mode the paint turns white; otherwise it takes the chosen color.
     */
    private void updateDoodlePaint() {
        doodlePaint.setColor(eraserMode ? Color.WHITE : doodleColor);
        doodlePaint.setStrokeWidth(doodleStrokeWidth);
    }

    /**
     * Skipped when there are no committed doodles and no live doodle stroke. Otherwise builds a
     * view-sized transparent layer on every call, composites it and recycles it.
     */
    private void drawDoodles(Canvas canvas) {
        if (doodles.isEmpty() && (!drawingEnabled || activeStrokePath == null)) {
            return;
        }
        int layerWidth = RangesKt.coerceAtLeast(getWidth(), 1);
        int layerHeight = RangesKt.coerceAtLeast(getHeight(), 1);
        Bitmap layer = Bitmap.createBitmap(
            layerWidth,
            layerHeight,
            Bitmap.Config.ARGB_8888
        );
        Canvas layerCanvas = new Canvas(layer);
        Paint layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layerPaint.setDither(true);
        layerPaint.setStyle(Paint.Style.STROKE);
        layerPaint.setStrokeCap(Paint.Cap.ROUND);
        layerPaint.setStrokeJoin(Paint.Join.ROUND);

        for (DoodlePath doodle : doodles) {
            layerPaint.setColor(doodle.getColor());
            layerPaint.setStrokeWidth(doodle.getStrokeWidth());
            // setAlpha(255) after setColor forces every stroke opaque even if its color carries
            // alpha; eraser strokes use CLEAR so they wipe earlier strokes on this layer only.
            layerPaint.setAlpha(255);
            layerPaint.setXfermode(doodle.isEraser()
                ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                : null);
            layerCanvas.drawPath(doodle.getPath(), layerPaint);
        }
        // The live stroke goes last, so an active eraser already clears committed doodles under
        // the finger while it moves.
        if (activeStrokePath != null && drawingEnabled) {
            layerPaint.setColor(doodleColor);
            layerPaint.setStrokeWidth(doodleStrokeWidth);
            layerPaint.setAlpha(255);
            layerPaint.setXfermode(eraserMode
                ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                : null);
            layerCanvas.drawPath(activeStrokePath, layerPaint);
        }
        layerPaint.setXfermode(null);
        canvas.drawBitmap(layer, 0f, 0f, null);
        layer.recycle();
    }

    /**
     * Export-side mosaic in bitmap pixels: the source is shrunk and scaled back with filtering
     * off, which turns each small pixel into a flat block, then masked by the strokes.
     */
    private void applyMosaicToBitmap(Canvas targetCanvas, Bitmap sourceBitmap, Matrix imageToBitmapMatrix) {
        // The shrink sizes come from width / 28 and height / 28 passed to RangesKt.coerceAtLeast with 24; a 1400 px
        // width gives 50 there.
        Bitmap smallBitmap = Bitmap.createScaledBitmap(
            sourceBitmap,
            RangesKt.coerceAtLeast(sourceBitmap.getWidth() / 28, 24),
            RangesKt.coerceAtLeast(sourceBitmap.getHeight() / 28, 24),
            false
        );
        Bitmap pixelatedBitmap = Bitmap.createScaledBitmap(
            smallBitmap,
            sourceBitmap.getWidth(),
            sourceBitmap.getHeight(),
            false
        );
        // Mask in bitmap coordinates; stroke alpha marks where pixelation shows and CLEAR strokes
        // take coverage away again.
        Bitmap maskLayer = Bitmap.createBitmap(
            sourceBitmap.getWidth(),
            sourceBitmap.getHeight(),
            Bitmap.Config.ARGB_8888
        );
        Canvas maskCanvas = new Canvas(maskLayer);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);

        for (DoodlePath stroke : mosaicStrokes) {
            Path mappedPath = new Path(stroke.getPath());
            mappedPath.transform(imageToBitmapMatrix);
            // Widths scale from view to bitmap pixels the same way as in exportBitmap: 44 at
            // matrix scale 0.5 becomes 22.
            maskPaint.setStrokeWidth(stroke.getStrokeWidth() * getMatrixScale(imageToBitmapMatrix));
            maskPaint.setXfermode(stroke.isEraser()
                ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                : null);
            maskCanvas.drawPath(mappedPath, maskPaint);
        }
        maskPaint.setXfermode(null);

        Bitmap clippedMosaic = Bitmap.createBitmap(
            sourceBitmap.getWidth(),
            sourceBitmap.getHeight(),
            Bitmap.Config.ARGB_8888
        );
        Canvas clippedCanvas = new Canvas(clippedMosaic);
        clippedCanvas.drawBitmap(pixelatedBitmap, 0f, 0f, null);
        Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the pixelated pixels only where the mask has alpha, so only stroked regions
        // turn blocky before being drawn over the target.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clippedCanvas.drawBitmap(maskLayer, 0f, 0f, clipPaint);
        targetCanvas.drawBitmap(clippedMosaic, 0f, 0f, null);
        // All four temporaries are recycled once composited.
        smallBitmap.recycle();
        pixelatedBitmap.recycle();
        maskLayer.recycle();
        clippedMosaic.recycle();
    }

    /**
     * On-screen mosaic, rebuilt in full on each call. The pixelated image keeps bitmap size and is
     * drawn through the image matrix, while the mask is view-sized because the strokes were
     * recorded in view coordinates.
     */
    private void drawMosaic(Canvas canvas) {
        if (editableBitmap == null) {
            return;
        }
        Bitmap smallBitmap = Bitmap.createScaledBitmap(
            editableBitmap,
            RangesKt.coerceAtLeast(editableBitmap.getWidth() / 28, 24),
            RangesKt.coerceAtLeast(editableBitmap.getHeight() / 28, 24),
            false
        );
        Bitmap pixelatedBitmap = Bitmap.createScaledBitmap(
            smallBitmap,
            editableBitmap.getWidth(),
            editableBitmap.getHeight(),
            false
        );
        Bitmap maskLayer = Bitmap.createBitmap(
            RangesKt.coerceAtLeast(getWidth(), 1),
            RangesKt.coerceAtLeast(getHeight(), 1),
            Bitmap.Config.ARGB_8888
        );
        Canvas maskCanvas = new Canvas(maskLayer);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        // This width is overwritten per stroke below; it only matters if no stroke is drawn.
        maskPaint.setStrokeWidth(mosaicPaint.getStrokeWidth());

        for (DoodlePath stroke : mosaicStrokes) {
            maskPaint.setStrokeWidth(stroke.getStrokeWidth());
            maskPaint.setXfermode(stroke.isEraser()
                ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                : null);
            maskCanvas.drawPath(stroke.getPath(), maskPaint);
        }
        // The live stroke uses the current width and mosaicEraserMode, the same values the release
        // handler stores.
        if (mosaicEnabled && activeStrokePath != null) {
            maskPaint.setStrokeWidth(mosaicPaint.getStrokeWidth());
            maskPaint.setXfermode(mosaicEraserMode
                ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                : null);
            maskCanvas.drawPath(activeStrokePath, maskPaint);
        }
        maskPaint.setXfermode(null);

        Bitmap clippedMosaic = Bitmap.createBitmap(
            RangesKt.coerceAtLeast(getWidth(), 1),
            RangesKt.coerceAtLeast(getHeight(), 1),
            Bitmap.Config.ARGB_8888
        );
        Canvas clippedCanvas = new Canvas(clippedMosaic);
        // Drawing through the same matrix that positions the displayed image puts each mosaic
        // block over the pixels it replaces.
        clippedCanvas.drawBitmap(pixelatedBitmap, getImageMatrix(),
            new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clippedCanvas.drawBitmap(maskLayer, 0f, 0f, clipPaint);
        canvas.drawBitmap(clippedMosaic, 0f, 0f, null);

        smallBitmap.recycle();
        pixelatedBitmap.recycle();
        maskLayer.recycle();
        clippedMosaic.recycle();
    }

    /**
     * Draws one overlay around its own centre: the canvas is clipped if the element has a clip,
     * moved to the centre, rotated in degrees and scaled, then content is drawn in local units
     * around 0, 0. With a matrix, the clip and centre are mapped and the scale multiplied: scale
     * 1.5 at matrix scale 0.5 draws at 0.75.
     */
    private void drawOverlay(Canvas canvas, OverlayElement overlay, Matrix imageToBitmapMatrix) {
        // The clip and transforms stay confined to this overlay because restoreToCount undoes them
        // at the end.
        int saveCount = canvas.save();
        RectF clipRect = overlay.getClipRect();
        if (clipRect != null) {
            RectF mappedClip = new RectF(clipRect);
            if (imageToBitmapMatrix != null) {
                imageToBitmapMatrix.mapRect(mappedClip);
            }
            canvas.clipRect(mappedClip);
        }
        float[] point = new float[]{overlay.getX(), overlay.getY()};
        float scale = overlay.getScale();
        if (imageToBitmapMatrix != null) {
            imageToBitmapMatrix.mapPoints(point);
            scale *= getMatrixScale(imageToBitmapMatrix);
        }
        canvas.translate(point[0], point[1]);
        canvas.rotate(overlay.getRotation());
        canvas.scale(scale, scale);

        // A fresh paint per overlay, centre-aligned so text is centred on x 0.
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setTextAlign(Paint.Align.CENTER);
        overlayPaint.setTypeface(Typeface.DEFAULT_BOLD);
        switch (overlay.getType()) {
            case EFFECT:
                drawEffect(canvas, overlayPaint, overlay.getStyle());
                break;
            case BITMAP:
                // Centred on the origin, so its drawn size is its pixel size times the overlay
                // scale.
                Bitmap bitmap = overlay.getBitmap();
                if (bitmap != null) {
                    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, bitmapPaint);
                }
                break;
            case STICKER:
                // Body in the overlay color, then a white label. Styles outside 1 to 15 fall back
                // to the same 54 radius circle as style 2.
                overlayPaint.setColor(overlay.getColor());
                switch (overlay.getStyle()) {
                    case 1:
                        canvas.drawRoundRect(new RectF(-70f, -46f, 70f, 46f), 22f, 22f, overlayPaint);
                        break;
                    case 2:
                        canvas.drawCircle(0f, 0f, 54f, overlayPaint);
                        break;
                    case 3:
                        // Outline styles set FILL back afterwards so the label that follows is
                        // drawn filled.
                        overlayPaint.setStyle(Paint.Style.STROKE);
                        overlayPaint.setStrokeWidth(8f);
                        canvas.drawRoundRect(new RectF(-82f, -50f, 82f, 50f), 18f, 18f, overlayPaint);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        break;
                    case 4:
                        overlayPaint.setStyle(Paint.Style.STROKE);
                        overlayPaint.setStrokeWidth(5f);
                        canvas.drawRoundRect(new RectF(-92f, -42f, 92f, 42f), 14f, 14f, overlayPaint);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        break;
                    case 5:
                        overlayPaint.setStyle(Paint.Style.STROKE);
                        overlayPaint.setStrokeWidth(4f);
                        canvas.drawLine(-92f, -34f, 92f, -34f, overlayPaint);
                        canvas.drawLine(-92f, 34f, 92f, 34f, overlayPaint);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        break;
                    case 6:
                        canvas.drawRoundRect(new RectF(-66f, -42f, 66f, 42f), 42f, 42f, overlayPaint);
                        break;
                    case 7:
                        overlayPaint.setStyle(Paint.Style.STROKE);
                        overlayPaint.setStrokeWidth(4f);
                        canvas.drawRoundRect(new RectF(-112f, -46f, 112f, 46f), 8f, 8f, overlayPaint);
                        canvas.drawLine(-88f, -24f, 88f, -24f, overlayPaint);
                        canvas.drawLine(-88f, 24f, 88f, 24f, overlayPaint);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        break;
                    case 8:
                        overlayPaint.setStyle(Paint.Style.STROKE);
                        overlayPaint.setStrokeWidth(5f);
                        canvas.drawCircle(0f, 0f, 62f, overlayPaint);
                        canvas.drawLine(-82f, 0f, -42f, 0f, overlayPaint);
                        canvas.drawLine(42f, 0f, 82f, 0f, overlayPaint);
                        canvas.drawLine(0f, -82f, 0f, -42f, overlayPaint);
                        canvas.drawLine(0f, 42f, 0f, 82f, overlayPaint);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        break;
                    case 9:
                        overlayPaint.setStyle(Paint.Style.STROKE);
                        overlayPaint.setStrokeWidth(8f);
                        canvas.drawOval(new RectF(-96f, -52f, 96f, 52f), overlayPaint);
                        overlayPaint.setStrokeWidth(3f);
                        canvas.drawOval(new RectF(-64f, -34f, 64f, 34f), overlayPaint);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        break;
                    case 10:
                        overlayPaint.setStyle(Paint.Style.STROKE);
                        overlayPaint.setStrokeWidth(4f);
                        canvas.drawRoundRect(new RectF(-118f, -44f, 118f, 44f), 18f, 18f, overlayPaint);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(-86f, 0f, 12f, overlayPaint);
                        break;
                    case 11:
                        Path hexPath = new Path();
                        hexPath.moveTo(0f, -76f);
                        hexPath.lineTo(66f, -38f);
                        hexPath.lineTo(66f, 38f);
                        hexPath.lineTo(0f, 76f);
                        hexPath.lineTo(-66f, 38f);
                        hexPath.lineTo(-66f, -38f);
                        hexPath.close();
                        canvas.drawPath(hexPath, overlayPaint);
                        // Style 11 strokes the same outline in white and then restores the element
                        // color.
                        overlayPaint.setColor(Color.WHITE);
                        overlayPaint.setStyle(Paint.Style.STROKE);
                        overlayPaint.setStrokeWidth(5f);
                        canvas.drawPath(hexPath, overlayPaint);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        overlayPaint.setColor(overlay.getColor());
                        break;
                    case 12:
                        Path boltPath = new Path();
                        boltPath.moveTo(-18f, -82f);
                        boltPath.lineTo(58f, -12f);
                        boltPath.lineTo(18f, -8f);
                        boltPath.lineTo(44f, 82f);
                        boltPath.lineTo(-58f, -22f);
                        boltPath.lineTo(-16f, -24f);
                        boltPath.close();
                        canvas.drawPath(boltPath, overlayPaint);
                        break;
                    case 13:
                        canvas.drawRoundRect(new RectF(-126f, -54f, 126f, 54f), 20f, 20f, overlayPaint);
                        overlayPaint.setColor(Color.parseColor("#CC111318"));
                        canvas.drawCircle(-92f, -12f, 8f, overlayPaint);
                        canvas.drawCircle(-70f, -12f, 8f, overlayPaint);
                        overlayPaint.setColor(overlay.getColor());
                        break;
                    case 14:
                        canvas.drawRoundRect(new RectF(-92f, -70f, 92f, 70f), 28f, 28f, overlayPaint);
                        overlayPaint.setColor(Color.parseColor("#55FFFFFF"));
                        canvas.drawRect(-92f, 18f, 92f, 70f, overlayPaint);
                        overlayPaint.setColor(overlay.getColor());
                        break;
                    case 15:
                        overlayPaint.setStyle(Paint.Style.STROKE);
                        overlayPaint.setStrokeWidth(6f);
                        canvas.drawArc(new RectF(-86f, -66f, 86f, 66f), 205f, 130f, false, overlayPaint);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(-36f, -4f, 24f, overlayPaint);
                        canvas.drawCircle(8f, -12f, 32f, overlayPaint);
                        canvas.drawCircle(46f, -2f, 22f, overlayPaint);
                        break;
                    default:
                        canvas.drawCircle(0f, 0f, 54f, overlayPaint);
                        break;
                }
                // Label size depends on style, 32 by default: style 4 uses 34, styles 13 and 14
                // use 27, styles 2 and 5 use 26, styles 7 and 10 use 28, and styles 8, 9, 11, 12
                // and 15 use 24.
                overlayPaint.setColor(Color.WHITE);
                overlayPaint.setTextSize(overlay.getStyle() == 4 ? 34f
                    : overlay.getStyle() == 13 ? 27f
                        : overlay.getStyle() == 14 ? 27f
                            : overlay.getStyle() == 5 || overlay.getStyle() == 2 ? 26f
                                : overlay.getStyle() == 7 || overlay.getStyle() == 10 ? 28f
                                    : overlay.getStyle() == 11 || overlay.getStyle() == 8 || overlay.getStyle() == 9 || overlay.getStyle() == 12 || overlay.getStyle() == 15 ? 24f : 32f);
                // Style 10 moves its label 14 units right, away from the dot drawn at x -86; every
                // label sits on a baseline 10 units below the centre.
                float textOffset = overlay.getStyle() == 10 ? 14f : 0f;
                canvas.drawText(overlay.getText(), textOffset, 10f, overlayPaint);
                break;
            case TEXT:
                drawTextOverlay(canvas, overlayPaint, overlay);
                break;
        }

        // Only on screen, since export passes a matrix; a null selection is no element, so
        // nothing is framed then.
        if (overlay == selectedOverlay && imageToBitmapMatrix == null) {
            overlayPaint.clearShadowLayer();
            overlayPaint.setStyle(Paint.Style.STROKE);
            // The canvas is already scaled, so dividing by scale keeps the frame near 2 pixels: at
            // scale 0.5 it is 4 units wide. The 0.1 floor caps it at 20 units.
            overlayPaint.setStrokeWidth(2f / Math.max(scale, 0.1f));
            overlayPaint.setColor(Color.parseColor("#88FFFFFF"));
            canvas.drawRect(overlay.getBounds(), overlayPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws the chosen effect in unscaled units around the origin, then a fixed set of tick marks
     * added for every style. The paint is left in STROKE style with no shader.
     */
    private void drawEffect(Canvas canvas, Paint paint, int style) {
        paint.setStyle(Paint.Style.FILL);
        switch (style) {
            case 1:
                paint.setColor(Color.parseColor("#55FFFFFF"));
                canvas.drawCircle(0f, 0f, 92f, paint);
                paint.setColor(Color.parseColor("#9900E5FF"));
                canvas.drawCircle(0f, 0f, 52f, paint);
                paint.setColor(Color.parseColor("#CCFFFFFF"));
                canvas.drawCircle(0f, 0f, 22f, paint);
                break;
            case 2:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(14f);
                paint.setColor(Color.parseColor("#AA00E5FF"));
                canvas.drawCircle(0f, 0f, 88f, paint);
                paint.setStrokeWidth(4f);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(0f, 0f, 42f, paint);
                break;
            case 3:
                paint.setColor(Color.parseColor("#7700E5FF"));
                canvas.drawRect(-110f, -44f, 110f, -28f, paint);
                paint.setColor(Color.parseColor("#99FFFFFF"));
                canvas.drawRect(-96f, -8f, 96f, 8f, paint);
                paint.setColor(Color.parseColor("#77EC914F"));
                canvas.drawRect(-110f, 28f, 110f, 44f, paint);
                break;
            case 4:
                paint.setColor(Color.parseColor("#66FF6B35"));
                canvas.drawOval(new RectF(-150f, -80f, 130f, 70f), paint);
                paint.setColor(Color.parseColor("#44FFD166"));
                canvas.drawOval(new RectF(-120f, -110f, 170f, 42f), paint);
                break;
            case 5:
                paint.setColor(Color.parseColor("#55FFFFFF"));
                // Dot heights come from x squared modulo 90: x = -100 gives 10000 % 90 = 10, so y
                // = -35.
                for (int x = -100; x <= 100; x += 24) {
                    canvas.drawCircle(x, (x * x) % 90 - 45, 3.5f, paint);
                }
                paint.setColor(Color.parseColor("#33EC914F"));
                // Java keeps the sign of the dividend here: x = -84 gives -588 % 110 = -38, so y =
                // -93.
                for (int x = -84; x <= 96; x += 30) {
                    canvas.drawCircle(x, (x * 7) % 110 - 55, 2.5f, paint);
                }
                break;
            case 6: {
                int circleIndex = 0;
                // Each entry's component1(), component2() and component3() are read as centre x, centre y and radius. Even
                // indices take the first color and odd ones the second, and each gradient fades to
                // transparent at its radius.
                for (Triple circle : CollectionsKt.listOf(new Triple[]{
                    new Triple<>(-76f, -44f, 32f),
                    new Triple<>(18f, -68f, 46f),
                    new Triple<>(88f, -8f, 28f),
                    new Triple<>(-22f, 54f, 38f)
                })) {
                    float centerX = ((Number) circle.component1()).floatValue();
                    float centerY = ((Number) circle.component2()).floatValue();
                    float radius = ((Number) circle.component3()).floatValue();
                    RadialGradient gradient = new RadialGradient(
                        centerX,
                        centerY,
                        radius,
                        circleIndex % 2 == 0 ? Color.parseColor("#AA00E5FF") : Color.parseColor("#AAEC914F"),
                        Color.TRANSPARENT,
                        Shader.TileMode.CLAMP
                    );
                    paint.setShader(gradient);
                    canvas.drawCircle(centerX, centerY, radius, paint);
                    circleIndex++;
                }
                // Cleared so the solid colors set later are not masked by the last gradient.
                paint.setShader(null);
                break;
            }
            case 7:
                paint.setColor(Color.parseColor("#66FF4D6D"));
                Path redFlare = new Path();
                redFlare.moveTo(-136f, -74f);
                redFlare.lineTo(28f, -18f);
                redFlare.lineTo(-92f, 92f);
                redFlare.close();
                canvas.drawPath(redFlare, paint);
                paint.setColor(Color.parseColor("#6600E5FF"));
                Path cyanFlare = new Path();
                cyanFlare.moveTo(18f, -92f);
                cyanFlare.lineTo(138f, -22f);
                cyanFlare.lineTo(42f, 82f);
                cyanFlare.close();
                canvas.drawPath(cyanFlare, paint);
                paint.setColor(Color.parseColor("#55FFFFFF"));
                canvas.drawRect(-120f, -8f, 120f, 8f, paint);
                break;
            case 8:
                paint.setColor(Color.parseColor("#66FFFFFF"));
                // Pseudo-scattered sparkles: index 7 gives x = 259 % 220 - 110 = -71, y = 371 %
                // 160 - 80 = -29, radius 1.8 + 2 = 3.8.
                for (int index = 0; index < 28; index++) {
                    float x = index * 37f % 220f - 110f;
                    float y = index * 53f % 160f - 80f;
                    canvas.drawCircle(x, y, 1.8f + index % 5, paint);
                }
                paint.setColor(Color.parseColor("#44EC914F"));
                canvas.drawLine(-116f, 56f, 118f, -46f, paint);
                break;
            case 9:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                for (int row = -4; row <= 4; row++) {
                    // Widths cycle 4, 5, 6: row -4 gives 4, row -3 gives 5. For colors, -3 % 2 is
                    // -1, so odd rows take the second color even when negative.
                    paint.setStrokeWidth(4f + ((row + 4) % 3));
                    paint.setColor(row % 2 == 0 ? Color.parseColor("#AA00E5FF") : Color.parseColor("#AAEC914F"));
                    float y = row * 22f;
                    canvas.drawLine(-150f, y, 150f, y - 34f, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                break;
            case 10:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(10f);
                paint.setColor(Color.parseColor("#AAFFFFFF"));
                canvas.drawCircle(0f, 0f, 84f, paint);
                paint.setStrokeWidth(4f);
                paint.setColor(Color.parseColor("#9900E5FF"));
                canvas.drawCircle(0f, 0f, 54f, paint);
                paint.setColor(Color.parseColor("#AAEC914F"));
                canvas.drawLine(58f, 58f, 118f, 118f, paint);
                break;
            case 11:
                paint.setColor(Color.parseColor("#BBFFFFFF"));
                canvas.drawRect(-160f, -100f, 160f, 100f, paint);
                paint.setColor(Color.parseColor("#88FFD05C"));
                canvas.drawCircle(-44f, -20f, 82f, paint);
                break;
            case 12:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(11f);
                int[] colors = new int[]{
                    Color.parseColor("#CCFF4D6D"),
                    Color.parseColor("#CCFFD05C"),
                    Color.parseColor("#CC38F27B"),
                    Color.parseColor("#CC00E5FF")
                };
                // Four concentric arcs, each inset by 10 more: the last uses (-88, -52, 88, 82),
                // all starting at 205 degrees and sweeping 130.
                for (int index = 0; index < colors.length; index++) {
                    paint.setColor(colors[index]);
                    float inset = index * 10f;
                    canvas.drawArc(new RectF(-118f + inset, -82f + inset, 118f - inset, 112f - inset), 205f, 130f, false, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                break;
            case 13:
                paint.setColor(Color.parseColor("#6600E5FF"));
                for (int index = -4; index <= 4; index++) {
                    float y = index * 22f;
                    canvas.drawRect(-132f, y - 5f, 132f, y + 3f, paint);
                }
                paint.setColor(Color.parseColor("#66FF4D6D"));
                canvas.drawRect(-120f, -52f, 110f, -34f, paint);
                paint.setColor(Color.parseColor("#66FFFFFF"));
                canvas.drawRect(-106f, 36f, 126f, 52f, paint);
                break;
            case 14:
                paint.setStyle(Paint.Style.FILL);
                // A 9 by 13 grid on an 18-unit pitch with squares just under 13 wide, leaving a
                // gap of about 5. Sums such as -3 give remainder 0 and take the first color; -1
                // gives -1 and the second.
                for (int row = -4; row <= 4; row++) {
                    for (int col = -6; col <= 6; col++) {
                        paint.setColor((row + col) % 3 == 0 ? Color.parseColor("#7700E5FF") : Color.parseColor("#55FFFFFF"));
                        float x = col * 18f;
                        float y = row * 18f;
                        canvas.drawRect(x, y, x + 12.960001f, y + 12.960001f, paint);
                    }
                }
                break;
            case 15:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                for (int line = 0; line < 6; line++) {
                    paint.setStrokeWidth(16 - line * 2f);
                    paint.setColor(line % 2 == 0 ? Color.parseColor("#7700E5FF") : Color.parseColor("#77EC914F"));
                    float offset = line * 22f;
                    canvas.drawLine(-150f + offset, -96f + offset * 0.5f, 150f - offset, 96f - offset * 0.5f, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                break;
            // Style 0 and any unlisted style share this drawing.
            case 0:
            default:
                paint.setColor(Color.parseColor("#55FFFFFF"));
                canvas.drawCircle(0f, 0f, 92f, paint);
                paint.setColor(Color.parseColor(style == 1 ? "#9900E5FF" : "#99FFD166"));
                canvas.drawCircle(0f, 0f, 52f, paint);
                paint.setColor(Color.parseColor("#CCFFFFFF"));
                canvas.drawCircle(0f, 0f, 22f, paint);
                break;
        }
        // Common marks for every style; the shader is cleared first in case a style left one.
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(null);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(8f);
        paint.setColor(Color.parseColor("#CCFFFFFF"));
        canvas.drawLine(-8f, -104f, 8f, -76f, paint);
        canvas.drawLine(-8f, 76f, 8f, 104f, paint);
        canvas.drawLine(-104f, -8f, -76f, 8f, paint);
        canvas.drawLine(76f, -8f, 104f, 8f, paint);
        paint.setStrokeWidth(5f);
        paint.setColor(Color.parseColor("#AAEC914F"));
        canvas.drawLine(-76f, -76f, -54f, -54f, paint);
        canvas.drawLine(54f, 54f, 76f, 76f, paint);
        canvas.drawLine(54f, -54f, 76f, -76f, paint);
        canvas.drawLine(-76f, 76f, -54f, 54f, paint);
    }

    /**
     * Picks a typeface by style, applies per-style extras, then draws the main text centred with
     * its baseline at y 0. The paint is reset afterwards so the selection frame drawn with it
     * carries no shadow or spacing.
     */
    private void drawTextOverlay(Canvas canvas, Paint overlayPaint, OverlayElement overlay) {
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(overlay.getColor());
        overlayPaint.setTextSize(overlay.getTextSize());
        overlayPaint.setTextAlign(Paint.Align.CENTER);
        overlayPaint.setLetterSpacing(0f);
        overlayPaint.clearShadowLayer();
        // Styles 2, 3, 4, 9, 11 and 12 get specific typefaces and everything else bold sans serif;
        // style 14 replaces its typeface again in the switch below.
        overlayPaint.setTypeface(overlay.getStyle() == 2
            ? Typeface.create(Typeface.SERIF, Typeface.BOLD)
            : overlay.getStyle() == 3
                ? Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
                : overlay.getStyle() == 4 || overlay.getStyle() == 9
                    ? Typeface.create(Typeface.SERIF, Typeface.ITALIC)
                    : overlay.getStyle() == 11
                        ? Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                        : overlay.getStyle() == 12
                            ? Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
                            : Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        switch (overlay.getStyle()) {
            case 0:
                overlayPaint.setShadowLayer(14f, 0f, 0f, Color.parseColor("#AA00E5FF"));
                break;
            case 1:
                overlayPaint.setShadowLayer(8f, 0f, 4f, Color.parseColor("#AA000000"));
                break;
            case 5:
                overlayPaint.setStyle(Paint.Style.STROKE);
                // Outline pass under the fill: 8% of the text size but at least 3, so size 58
                // gives 4.64; the fill text drawn after the switch covers its inside.
                overlayPaint.setStrokeWidth(Math.max(3f, overlay.getTextSize() * 0.08f));
                overlayPaint.setColor(Color.parseColor("#DD111318"));
                canvas.drawText(overlay.getText(), 0f, 0f, overlayPaint);
                overlayPaint.setStyle(Paint.Style.FILL);
                overlayPaint.setColor(overlay.getColor());
                break;
            case 6:
                overlayPaint.setStyle(Paint.Style.STROKE);
                overlayPaint.setStrokeWidth(Math.max(2f, overlay.getTextSize() * 0.04f));
                overlayPaint.setColor(overlay.getColor());
                // A frame proportional to text size: at 58 it spans x ±136.3 and y -55.1 to 22.04
                // with corners of 6.96.
                canvas.drawRoundRect(new RectF(-overlay.getTextSize() * 2.35f, -overlay.getTextSize() * 0.95f,
                    overlay.getTextSize() * 2.35f, overlay.getTextSize() * 0.38f),
                    overlay.getTextSize() * 0.12f, overlay.getTextSize() * 0.12f, overlayPaint);
                overlayPaint.setStyle(Paint.Style.FILL);
                break;
            case 7:
                overlayPaint.setShadowLayer(22f, 0f, 0f, Color.parseColor("#99FFD05C"));
                break;
            case 8:
                overlayPaint.setLetterSpacing(0.08f);
                overlayPaint.setColor(Color.parseColor("#EEDFFBFF"));
                canvas.drawText(overlay.getText().toUpperCase(Locale.ROOT), 0f, 0f, overlayPaint);
                overlayPaint.setStrokeWidth(3f);
                overlayPaint.setColor(Color.parseColor("#88EC914F"));
                canvas.drawLine(-overlay.getTextSize() * 1.9f, overlay.getTextSize() * 0.18f,
                    overlay.getTextSize() * 1.9f, overlay.getTextSize() * 0.18f, overlayPaint);
                overlayPaint.clearShadowLayer();
                overlayPaint.setLetterSpacing(0f);
                return;
            case 10:
                // A filled panel is drawn behind the text, then the color goes back to the element
                // color for the text drawn at the end.
                RectF ticketRect = new RectF(-overlay.getTextSize() * 2.15f, -overlay.getTextSize() * 0.92f,
                    overlay.getTextSize() * 2.15f, overlay.getTextSize() * 0.42f);
                overlayPaint.setColor(Color.parseColor("#EEDFFBFF"));
                canvas.drawRoundRect(ticketRect, overlay.getTextSize() * 0.08f, overlay.getTextSize() * 0.08f, overlayPaint);
                overlayPaint.setColor(overlay.getColor());
                break;
            case 11:
                overlayPaint.setLetterSpacing(0.05f);
                break;
            case 12:
                overlayPaint.setSubpixelText(false);
                overlayPaint.setLinearText(false);
                overlayPaint.setLetterSpacing(0.04f);
                overlayPaint.setShadowLayer(0f, 3f, 3f, Color.parseColor("#CC111318"));
                break;
            case 13:
                overlayPaint.setShadowLayer(4f, 0f, 2f, Color.parseColor("#66000000"));
                break;
            case 14:
                overlayPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
                overlayPaint.setShadowLayer(9f, 0f, 3f, Color.parseColor("#88000000"));
                break;
        }
        // Locale.ROOT makes the uppercase result independent of the device locale.
        String renderText = overlay.getStyle() == 11 || overlay.getStyle() == 12
            ? overlay.getText().toUpperCase(Locale.ROOT)
            : overlay.getText();
        canvas.drawText(renderText, 0f, 0f, overlayPaint);
        overlayPaint.clearShadowLayer();
        overlayPaint.setLetterSpacing(0f);
    }

    /**
     * Inverts only the scale and translation of the image matrix: view x becomes (x - transX) /
     * scaleX, so with scale 2 and translation 100, view x 300 maps to bitmap x 100. Skew entries
     * are not read; a zero scale returns null.
     */
    private Matrix getImageToBitmapMatrix() {
        getImageMatrix().getValues(imageMatrixValues);
        float scaleX = imageMatrixValues[Matrix.MSCALE_X];
        float scaleY = imageMatrixValues[Matrix.MSCALE_Y];
        float transX = imageMatrixValues[Matrix.MTRANS_X];
        float transY = imageMatrixValues[Matrix.MTRANS_Y];
        if (scaleX == 0f || scaleY == 0f) {
            return null;
        }
        Matrix matrix = new Matrix();
        // postTranslate then postScale applies the translation first, matching the formula above.
        matrix.postTranslate(-transX, -transY);
        matrix.postScale(1f / scaleX, 1f / scaleY);
        return matrix;
    }

    /**
     * Reads only the x scale; callers use it to convert stroke widths and overlay scale between
     * view and bitmap pixels.
     */
    private float getMatrixScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Maps modes 1 to 4 to the one element type each may select; other modes select nothing.
     */
    private boolean isSelectableType(ElementType type) {
        switch (interactionMode) {
            case 1:
                return type == ElementType.TEXT;
            case 2:
                return type == ElementType.STICKER;
            case 3:
                return type == ElementType.EFFECT;
            case 4:
                return type == ElementType.BITMAP;
            default:
                return false;
        }
    }

    /**
     * Handles drag and pinch for the selected overlay; onTouchEvent ignores the returned value.
     */
    private boolean handleOverlayTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                OverlayElement previousSelection = selectedOverlay;
                // Every first touch re-runs the hit test, so a tap on empty space clears the
                // selection; a redraw is only requested when an old frame needs clearing.
                selectedOverlay = findOverlayAt(event.getX(), event.getY());
                notifySelectionChanged();
                if (selectedOverlay == null) {
                    if (previousSelection != null) {
                        invalidate();
                    }
                    return false;
                }
                touchMode = TOUCH_MOVE;
                overlayMoved = false;
                lastTouchPoint.set(event.getX(), event.getY());
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only when something is selected; the current
                // distance and angle become the baseline.
                if (selectedOverlay == null || event.getPointerCount() < 2) {
                    return false;
                }
                touchMode = TOUCH_PINCH;
                lastPinchDistance = pointerDistance(event);
                lastPinchAngle = pointerAngle(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedOverlay == null) {
                    return false;
                }
                // Moves by the delta since the last event: a finger going from x 120 to 135 moves
                // the overlay 15 to the right.
                if (touchMode == TOUCH_MOVE && event.getPointerCount() == 1) {
                    selectedOverlay.setX(selectedOverlay.getX() + (event.getX() - lastTouchPoint.x));
                    selectedOverlay.setY(selectedOverlay.getY() + (event.getY() - lastTouchPoint.y));
                    lastTouchPoint.set(event.getX(), event.getY());
                    overlayMoved = true;
                    invalidate();
                    notifySelectionChanged();
                    return true;
                }
                if (touchMode == TOUCH_PINCH && event.getPointerCount() >= 2) {
                    float distance = pointerDistance(event);
                    // Scale follows the distance ratio: going from 200 to 220 multiplies it by
                    // 1.1, then the result passes through RangesKt.coerceIn with the element's min and max.
                    // The zero check avoids dividing by a distance of 0.
                    if (lastPinchDistance > 0f) {
                        selectedOverlay.setScale(selectedOverlay.getScale() * (distance / lastPinchDistance));
                        selectedOverlay.setScale(RangesKt.coerceIn(
                            selectedOverlay.getScale(),
                            selectedOverlay.getMinScale(),
                            selectedOverlay.getMaxScale()
                        ));
                    }
                    float angle = pointerAngle(event);
                    // Rotation grows by the change in pointer angle, in degrees.
                    selectedOverlay.setRotation(selectedOverlay.getRotation() + (angle - lastPinchAngle));
                    lastPinchDistance = distance;
                    lastPinchAngle = angle;
                    overlayMoved = true;
                    invalidate();
                    notifySelectionChanged();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, one-finger dragging resumes from the finger left down.
                touchMode = TOUCH_MOVE;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchPoint.set(event.getX(remaining), event.getY(remaining));
                return selectedOverlay != null;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // One edit notification per gesture, and only if something moved.
                if (overlayMoved) {
                    notifyEdited();
                }
                overlayMoved = false;
                touchMode = TOUCH_NONE;
                ViewParent upParent = getParent();
                if (upParent != null) {
                    upParent.requestDisallowInterceptTouchEvent(false);
                }
                return selectedOverlay != null;
            default:
                break;
        }
        return false;
    }

    /**
     * Walks from the top of the stack and skips types the current mode cannot select. A point
     * inside the clip rectangle hits at once; an element without a clip is hit inside a circle
     * around the centre that ignores rotation.
     */
    private OverlayElement findOverlayAt(float x, float y) {
        for (int index = overlays.size() - 1; index >= 0; index--) {
            OverlayElement overlay = overlays.get(index);
            if (!isSelectableType(overlay.getType())) {
                continue;
            }
            RectF clipRect = overlay.getClipRect();
            if (clipRect != null && clipRect.contains(x, y)) {
                return overlay;
            }
            // A clipped element (a collage cell) shows only inside its clip, so a point outside
            // it misses, however far its cover-scaled bitmap reaches.
            if (clipRect != null) {
                continue;
            }
            float radius;
            if (overlay.getType() == ElementType.BITMAP) {
                Bitmap overlayBitmap = overlay.getBitmap();
                if (overlayBitmap == null) {
                    continue;
                }
                // A 400 by 300 bitmap at scale 0.5 gives a radius of 200; stickers at scale 1.5
                // get 120.
                radius = Math.max(overlayBitmap.getWidth(), overlayBitmap.getHeight()) * overlay.getScale() * 0.5f;
            } else if (overlay.getType() == ElementType.STICKER) {
                radius = 80f * overlay.getScale();
            } else if (overlay.getType() == ElementType.EFFECT) {
                radius = 150f * overlay.getScale();
            } else {
                radius = 140f * overlay.getScale();
            }
            // Distance from the overlay centre, both in view coordinates.
            float distance = (float) Math.hypot(x - overlay.getX(), y - overlay.getY());
            if (distance <= radius) {
                return overlay;
            }
        }
        return null;
    }

    /**
     * Uses the first two pointers only; fewer than two returns 0, which the pinch code treats as
     * no baseline.
     */
    private float pointerDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.hypot(dx, dy);
    }

    /**
     * Angle of the line between the first two pointers in degrees, from -180 to 180.
     */
    private float pointerAngle(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        return (float) Math.toDegrees(Math.atan2(
            event.getY(0) - event.getY(1),
            event.getX(0) - event.getX(1)
        ));
    }

    /**
     * Both notifiers are no-ops until a listener is set.
     */
    private void notifyEdited() {
        if (editChangeListener != null) {
            editChangeListener.invoke();
        }
    }

    private void notifySelectionChanged() {
        if (overlaySelectionListener != null) {
            overlaySelectionListener.invoke(selectedOverlay != null);
        }
    }

    /**
     * The type picks the drawing branch in drawOverlay, the hit radius, the frame bounds and which
     * interaction mode may select the element.
     */
    private enum ElementType {
        TEXT,
        STICKER,
        BITMAP,
        EFFECT
    }

    /**
     * One stroke as committed: its path in view coordinates plus the color, width and eraser flag
     * captured on release.
     */
    private static final class DoodlePath {
        private final Path path;
        private final int color;
        private final float strokeWidth;
        private final boolean eraser;

        private DoodlePath(Path path, int color, float strokeWidth, boolean eraser) {
            this.path = path;
            this.color = color;
            this.strokeWidth = strokeWidth;
            this.eraser = eraser;
        }

        private int getColor() {
            return color;
        }

        private boolean isEraser() {
            return eraser;
        }

        private Path getPath() {
            return path;
        }

        private float getStrokeWidth() {
            return strokeWidth;
        }

        /**
         * Value equality over all four fields, matching hashCode.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof DoodlePath)) {
                return false;
            }
            DoodlePath that = (DoodlePath) other;
            if (!path.equals(that.path)) {
                return false;
            }
            if (color != that.color) {
                return false;
            }
            if (Float.compare(strokeWidth, that.strokeWidth) != 0) {
                return false;
            }
            return eraser == that.eraser;
        }

        @Override
        public int hashCode() {
            int result = path.hashCode();
            result = result * 31 + Integer.hashCode(color);
            result = result * 31 + Float.hashCode(strokeWidth);
            return result * 31 + (eraser ? 1 : 0);
        }

        @Override
        public String toString() {
            return "DoodlePath(path=" + path + ", color=" + color + ", strokeWidth=" + strokeWidth + ", eraser="
                + eraser + ")";
        }
    }

    /**
     * One overlay: a mutable transform (centre x and y in view coordinates, scale, rotation in
     * degrees) plus fixed content. The initial fields are reset targets, and min and max bound
     * pinch scaling.
     */
    private static final class OverlayElement {
        private final ElementType type;
        private final String text;
        private float x;
        private float y;
        private float scale;
        private float rotation;
        private Bitmap bitmap;
        private RectF clipRect;
        private final int color;
        private final int style;
        private final float textSize;
        private float initialX;
        private float initialY;
        private float initialScale;
        private RectF initialClipRect;
        private float minScale;
        private float maxScale;

        private OverlayElement(
            ElementType type,
            String text,
            float x,
            float y,
            float scale,
            float rotation,
            Bitmap bitmap,
            RectF clipRect,
            int color,
            int style,
            float textSize,
            float initialX,
            float initialY,
            float initialScale,
            RectF initialClipRect
        ) {
            this.type = type;
            this.text = text;
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.rotation = rotation;
            this.bitmap = bitmap;
            this.clipRect = clipRect;
            this.color = color;
            this.style = style;
            this.textSize = textSize;
            this.initialX = initialX;
            this.initialY = initialY;
            this.initialScale = initialScale;
            this.initialClipRect = initialClipRect;
            // Bitmap limits are relative to the fit scale: 0.5 gives 0.225 to 1.75. Other types
            // use 0.45 to 3 whatever their starting scale.
            minScale = type == ElementType.BITMAP ? scale * 0.45f : 0.45f;
            maxScale = type == ElementType.BITMAP ? scale * 3.5f : 3f;
        }

        // A null argument keeps this element's value.
        private OverlayElement copy(
            ElementType type,
            String text,
            float x,
            float y,
            Float scale,
            Float rotation,
            Bitmap bitmap,
            RectF clipRect,
            Integer color,
            Integer style,
            Float textSize,
            Float initialX,
            Float initialY,
            Float initialScale,
            RectF initialClipRect
        ) {
            // Unlike the boxed fields, bitmap and clipRect are taken exactly as passed, so a null
            // there yields null rather than this element's value; x and y are always the passed
            // values.
            return new OverlayElement(
                type != null ? type : this.type,
                text != null ? text : this.text,
                x,
                y,
                scale != null ? scale : this.scale,
                rotation != null ? rotation : this.rotation,
                bitmap,
                clipRect,
                color != null ? color : this.color,
                style != null ? style : this.style,
                textSize != null ? textSize : this.textSize,
                initialX != null ? initialX : this.initialX,
                initialY != null ? initialY : this.initialY,
                initialScale != null ? initialScale : this.initialScale,
                initialClipRect != null ? initialClipRect : this.initialClipRect
            );
        }

        private ElementType getType() {
            return type;
        }

        private Bitmap getBitmap() {
            return bitmap;
        }

        private void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        private RectF getClipRect() {
            return clipRect;
        }

        private void setClipRect(RectF clipRect) {
            this.clipRect = clipRect;
        }

        private RectF getInitialClipRect() {
            return initialClipRect;
        }

        private int getColor() {
            return color;
        }

        private String getText() {
            return text;
        }

        private int getStyle() {
            return style;
        }

        private float getTextSize() {
            return textSize;
        }

        private float getInitialX() {
            return initialX;
        }

        private float getInitialY() {
            return initialY;
        }

        private float getInitialScale() {
            return initialScale;
        }

        private void setInitialScale(float initialScale) {
            this.initialScale = initialScale;
        }

        private void setInitialX(float initialX) {
            this.initialX = initialX;
        }

        private void setInitialY(float initialY) {
            this.initialY = initialY;
        }

        private float getMinScale() {
            return minScale;
        }

        private void setMinScale(float minScale) {
            this.minScale = minScale;
        }

        private float getMaxScale() {
            return maxScale;
        }

        private void setMaxScale(float maxScale) {
            this.maxScale = maxScale;
        }

        private float getX() {
            return x;
        }

        private void setX(float x) {
            this.x = x;
        }

        private float getY() {
            return y;
        }

        private void setY(float y) {
            this.y = y;
        }

        private float getScale() {
            return scale;
        }

        private void setScale(float scale) {
            this.scale = scale;
        }

        private float getRotation() {
            return rotation;
        }

        private void setRotation(float rotation) {
            this.rotation = rotation;
        }

        /**
         * Local frame in unscaled units, drawn inside the transformed canvas so it turns and
         * scales with the element. Bitmaps use their full pixel size; the text box reaches further
         * above the baseline at y 0, where the glyphs sit.
         */
        private RectF getBounds() {
            if (bitmap != null) {
                return new RectF(
                    -bitmap.getWidth() / 2f,
                    -bitmap.getHeight() / 2f,
                    bitmap.getWidth() / 2f,
                    bitmap.getHeight() / 2f
                );
            }
            return type == ElementType.STICKER
                ? new RectF(-60f, -60f, 60f, 60f)
                : type == ElementType.EFFECT ? new RectF(-120f, -120f, 120f, 120f) : new RectF(-110f, -70f, 110f, 35f);
        }

        /**
         * Compares every field except min and max scale. The list and the selection use the
         * element itself, since an unmoved copy of a sticker is equal to it.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof OverlayElement)) {
                return false;
            }
            OverlayElement that = (OverlayElement) other;
            if (type != that.type) {
                return false;
            }
            if (!Objects.equals(text, that.text)) {
                return false;
            }
            if (Float.compare(x, that.x) != 0) {
                return false;
            }
            if (Float.compare(y, that.y) != 0) {
                return false;
            }
            if (Float.compare(scale, that.scale) != 0) {
                return false;
            }
            if (Float.compare(rotation, that.rotation) != 0) {
                return false;
            }
            if (!Objects.equals(bitmap, that.bitmap)) {
                return false;
            }
            if (!Objects.equals(clipRect, that.clipRect)) {
                return false;
            }
            if (color != that.color) {
                return false;
            }
            if (style != that.style) {
                return false;
            }
            if (Float.compare(textSize, that.textSize) != 0) {
                return false;
            }
            if (Float.compare(initialX, that.initialX) != 0) {
                return false;
            }
            if (Float.compare(initialY, that.initialY) != 0) {
                return false;
            }
            if (Float.compare(initialScale, that.initialScale) != 0) {
                return false;
            }
            return Objects.equals(initialClipRect, that.initialClipRect);
        }

        /**
         * Hashes the same fields as equals, so the hash changes whenever the element is moved,
         * scaled or rotated.
         */
        @Override
        public int hashCode() {
            int result = type.hashCode();
            result = result * 31 + text.hashCode();
            result = result * 31 + Float.hashCode(x);
            result = result * 31 + Float.hashCode(y);
            result = result * 31 + Float.hashCode(scale);
            result = result * 31 + Float.hashCode(rotation);
            result = result * 31 + (bitmap == null ? 0 : bitmap.hashCode());
            result = result * 31 + (clipRect == null ? 0 : clipRect.hashCode());
            result = result * 31 + Integer.hashCode(color);
            result = result * 31 + Integer.hashCode(style);
            result = result * 31 + Float.hashCode(textSize);
            result = result * 31 + Float.hashCode(initialX);
            result = result * 31 + Float.hashCode(initialY);
            result = result * 31 + Float.hashCode(initialScale);
            return result * 31 + (initialClipRect != null ? initialClipRect.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "OverlayElement(type=" + type + ", text=" + text + ", x=" + x + ", y=" + y + ", scale=" + scale
                + ", rotation=" + rotation + ", bitmap=" + bitmap + ", clipRect=" + clipRect + ", color=" + color
                + ", style=" + style + ", textSize=" + textSize + ", initialX=" + initialX + ", initialY=" + initialY
                + ", initialScale=" + initialScale + ", initialClipRect=" + initialClipRect + ")";
        }
    }
}
