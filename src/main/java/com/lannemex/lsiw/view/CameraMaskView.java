/*
 * Draws a camera framing overlay. The whole view is filled, a frame shape is cut out so whatever
 * lies behind the view shows through, and then the frame outline and an optional 3×3 grid are
 * drawn on top. setRatioAndShape stores the aspect ratio, shape name and grid flag, then requests
 * a redraw. onDraw derives the frame rect from these values through getPreviewRect. drawShape and
 * drawGrid make the same shape choice: circle, triangle, or rectangle for any other name.
 */
package com.lannemex.lsiw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import kotlin.text.StringsKt;

import java.util.List;

/**
 * 相机取景框遮罩：取景框外填充遮罩色，取景框内透明
 */
public final class CameraMaskView extends View {

    private final Paint maskPaint;
    private final Paint shapeFillPaint;
    private final Paint borderPaint;
    private final Paint gridPaint;
    private final Paint clearPaint;
    /**
     * Parsed as width:height, and used only when the shape is 原图. It must hold a colon with
     * numbers on both sides, or drawing throws.
     */
    private String ratio = "3:4";
    private String shape = "原图";  // 原图|圆形|三角形，其它按矩形绘制
    private boolean showGrid;       // 是否显示九宫格

    public CameraMaskView(Context context) {
        this(context, null, 0);
    }

    public CameraMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#66000000"));
        shapeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the 原图 shape uses the translucent maskPaint. Every other shape gets this fill, and
        // a six-digit colour string parses as fully opaque.
        shapeFillPaint.setColor(Color.parseColor("#05070D"));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#88FFFFFF"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1.5f);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.TRANSPARENT);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setRatioAndShape(@NonNull String ratio, @NonNull String shape, boolean showGrid) {
        this.ratio = ratio;
        this.shape = shape;
        this.showGrid = showGrid;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        RectF frameRect = getPreviewRect();
        Paint fillPaint = "原图".equals(shape) ? maskPaint : shapeFillPaint;

        // The cut-out is drawn into an offscreen layer, so CLEAR erases only the fill just drawn.
        // When the layer is composited, the result is a transparent hole rather than wiped pixels
        // beneath the view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawShape(canvas, frameRect, clearPaint);
        // Reset so the shared paint carries no transfer mode into any later draw.
        clearPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
        // Drawn after the layer is restored, so the outline is not erased and sits on the edge of
        // the hole.
        drawShape(canvas, frameRect, borderPaint);
        if (showGrid) {
            drawGrid(canvas, frameRect);
        }
    }

    /**
     * Produces the same geometry for the cut-out and for the outline, so the two line up. The
     * triangle points up, with its apex at the top centre and its base along the bottom edge.
     */
    private void drawShape(@NonNull Canvas canvas, @NonNull RectF rect, @NonNull Paint paint) {
        if ("圆形".equals(shape)) {
            canvas.drawOval(rect, paint);
            return;
        }
        if ("三角形".equals(shape)) {
            Path triPath = new Path();
            triPath.moveTo(rect.centerX(), rect.top);
            triPath.lineTo(rect.right, rect.bottom);
            triPath.lineTo(rect.left, rect.bottom);
            triPath.close();
            canvas.drawPath(triPath, paint);
            return;
        }
        canvas.drawRect(rect, paint);
    }

    /**
     * Clips to the same shape as the cut-out, then draws two vertical and two horizontal lines at
     * the thirds. For a rect 1080 wide, the verticals fall at left + 360 and left + 720. Restoring
     * the canvas keeps the clip from affecting later drawing.
     */
    private void drawGrid(@NonNull Canvas canvas, @NonNull RectF rect) {
        int checkpoint = canvas.save();
        Path clipPath = new Path();
        if ("圆形".equals(shape)) {
            clipPath.addOval(rect, Path.Direction.CW);
        } else if ("三角形".equals(shape)) {
            clipPath.moveTo(rect.centerX(), rect.top);
            clipPath.lineTo(rect.right, rect.bottom);
            clipPath.lineTo(rect.left, rect.bottom);
            clipPath.close();
        } else {
            clipPath.addRect(rect, Path.Direction.CW);
        }
        canvas.clipPath(clipPath);
        float columnWidth = rect.width() / 3f;
        float rowHeight = rect.height() / 3f;
        for (int i = 1; i < 3; i++) {
            float x = rect.left + i * columnWidth;
            float y = rect.top + i * rowHeight;
            canvas.drawLine(x, rect.top, x, rect.bottom, gridPaint);
            canvas.drawLine(rect.left, y, rect.right, y, gridPaint);
        }
        canvas.restoreToCount(checkpoint);
    }

    /**
     * Every shape except 原图 gets a full-width square centred vertically. For example, a 1080×1920
     * view gives top 420 and bottom 1500.
     */
    private RectF getPreviewRect() {
        if (!"原图".equals(shape)) {
            float size = getWidth();
            float top = (getHeight() - size) / 2f;
            return new RectF(0, top, getWidth(), top + size);
        }
        List<String> parts = StringsKt.split(ratio, new String[]{":"}, false, 0);
        float ratioWidth = Float.parseFloat(parts.get(0));
        float ratioHeight = Float.parseFloat(parts.get(1));
        // Height follows the ratio. For 3:4 in a 1080×1920 view, 1080 / 0.75 = 1440, so top = 240
        // and bottom = 1680. A frame taller than the view gives a negative top.
        float targetHeight = getWidth() / (ratioWidth / ratioHeight);
        float top = (getHeight() - targetHeight) / 2f;
        return new RectF(0, top, getWidth(), top + targetHeight);
    }
}
