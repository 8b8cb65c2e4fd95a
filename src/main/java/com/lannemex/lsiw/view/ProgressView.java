/*
 * Fills a rectangle from the left edge whose width is the given percentage of the view width, in a
 * solid colour. setProgress stores the value and redraws, and onSizeChanged records the size that
 * onDraw uses.
 */
package com.lannemex.lsiw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    private Paint paint;

    private int viewHeight;

    private int viewWidth;

    /**
     * A percentage, 0 until set. It is not clamped, so values above 100 extend past the width.
     */
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);
        paint.setColor(Color.RED);
    }

    /** 按进度比例绘制填充矩形 */
    @Override
    protected void onDraw(Canvas canvas) {
        // Uses integer arithmetic: width 300 and progress 45 give 13500 / 100 = 135px, with
        // fractions truncated. Before the first size change the width is 0, so nothing shows.
        canvas.drawRect(0, 0, viewWidth * progress / 100, viewHeight, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Does not invalidate, so the new colour appears only on the next redraw, for example after
     * setProgress.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
