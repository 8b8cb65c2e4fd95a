/*
 * Draws one shape, a circle, square or triangle, filled with a two-colour diagonal gradient inside
 * a centred square inset from the view's shorter side. The initial shape comes from an integer
 * attribute read in the constructor, and setShapeType changes it and redraws. onDraw sizes
 * shapeRect and sets the gradient shader, then one draw method paints the glow, the fill and the
 * outline, in that order.
 */
package com.lannemex.lsiw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.lannemex.lsiw.StyleIds;

import kotlin.ranges.RangesKt;

/**
 * ColorMo 入口视图：绘制带渐变填充的形状。
 */
public final class ColorMoShapeEntryView extends View {

    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Paint glowPaint;
    private final RectF shapeRect = new RectF();
    /**
     * Reused across draws and reset each time, so the triangle is rebuilt from the current
     * shapeRect.
     */
    private final Path trianglePath = new Path();

    /**
     * Any value other than square or triangle is drawn as a circle.
     */
    private String shapeType = "circle"; // circle|square|triangle

    public ColorMoShapeEntryView(Context context) {
        this(context, null, 0);
    }

    public ColorMoShapeEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorMoShapeEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.parseColor("#CCFFFFFF"));
        strokePaint.setStyle(Paint.Style.STROKE);
        // The width scales with density: 1.4dp is 4.2px at density 3.
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.4f);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setColor(Color.parseColor("#5500E5FF"));
        glowPaint.setStyle(Paint.Style.STROKE);
        // The 6dp glow is drawn first, and the fill then covers its inner half, leaving about 3dp
        // of glow outside the shape.
        glowPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 6f);

        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleIds.attrIds);
        // Attribute index 0 maps 1 to square and 2 to triangle. Anything else, including an absent
        // attribute with its default of 0, maps to circle.
        int type = attributes.getInt(0, 0);
        setShapeType(type == 1 ? "square"
                : type == 2 ? "triangle" : "circle");
        // Recycled right after the single read, as TypedArray requires.
        attributes.recycle();
    }

    public void setShapeType(@NonNull String shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    @NonNull
    public String getShapeType() {
        return shapeType;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The shape is a centred square inset by 9dp on each side of the RangesKt.coerceAtMost result; at density
        // 3 that subtracts 54px in total.
        float size = RangesKt.coerceAtMost(getWidth(), getHeight()) - (getResources().getDisplayMetrics().density * 9f) * 2f;
        // Worked example: a 300×200 view at density 2 gives size 200 − 36 = 164, so left = 68 and
        // top = 18.
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        shapeRect.set(left, top, left + size, top + size);

        // The gradient runs from the top-left to the bottom-right corner of shapeRect. It is
        // rebuilt on every draw, so it follows size changes.
        fillPaint.setShader(new LinearGradient(
                shapeRect.left, shapeRect.top, shapeRect.right, shapeRect.bottom,
                Color.parseColor("#00E5FF"),
                Color.parseColor("#FF2EA6"),
                Shader.TileMode.CLAMP
        ));

        if ("square".equals(shapeType)) {
            drawSquare(canvas);
        } else if ("triangle".equals(shapeType)) {
            drawTriangle(canvas);
        } else {
            drawCircle(canvas);
        }
        // The shader is removed after drawing, and the next onDraw sets a fresh one.
        fillPaint.setShader(null);
    }

    /**
     * Each draw method keeps this order: the glow first, the fill over it, and the outline on top.
     */
    private void drawCircle(@NonNull Canvas canvas) {
        canvas.drawOval(shapeRect, glowPaint);
        canvas.drawOval(shapeRect, fillPaint);
        canvas.drawOval(shapeRect, strokePaint);
    }

    private void drawSquare(@NonNull Canvas canvas) {
        canvas.drawRect(shapeRect, glowPaint);
        canvas.drawRect(shapeRect, fillPaint);
        canvas.drawRect(shapeRect, strokePaint);
    }

    private void drawTriangle(@NonNull Canvas canvas) {
        trianglePath.reset();
        trianglePath.moveTo(shapeRect.centerX(), shapeRect.top);
        trianglePath.lineTo(shapeRect.right, shapeRect.bottom);
        trianglePath.lineTo(shapeRect.left, shapeRect.bottom);
        trianglePath.close();
        canvas.drawPath(trianglePath, glowPaint);
        canvas.drawPath(trianglePath, fillPaint);
        canvas.drawPath(trianglePath, strokePaint);
    }
}
