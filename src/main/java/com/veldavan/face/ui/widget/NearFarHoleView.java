/*
 * Custom view that paints the whole area in one colour except an oval hole, then outlines that
 * hole in a second colour. The hole's width comes from widthAttr and its height from widthAttr
 * times ratio, and it is centred in the view. Drawing uses only these fields and the stroke
 * settings; setStokeStyle is the only setter that redraws.
 */
package com.veldavan.face.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Covers the view in normalColor but for an oval hole widthAttr wide and widthAttr × ratio tall,
 * centred in the view, outlined in color. heightAttr is kept for callers.
 */
public class NearFarHoleView extends View {

    /**
     * Reused for both the mask fill and the outline, so onDraw resets its style and colour each
     * time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height-to-width factor of the hole; at the default of 1 the hole is a circle.
     */
    private float ratio = 1f;
    private float widthAttr;
    private float heightAttr;
    private int strokeWidth;
    private int color;
    private int normalColor;

    public NearFarHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect only on the next draw, since it does not call invalidate.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setWidthAttr(float widthAttr) {
        this.widthAttr = widthAttr;
    }

    public void setHeightAttr(float heightAttr) {
        this.heightAttr = heightAttr;
    }

    public float getHeightAttr() {
        return heightAttr;
    }

    /**
     * Sets stroke width, outline colour and mask colour together and requests a redraw.
     */
    public void setStokeStyle(int strokeWidth, int color, int normalColor) {
        this.strokeWidth = strokeWidth;
        this.color = color;
        this.normalColor = normalColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the hole: in a 300×400 view with widthAttr 200 and ratio 1.5 the hole is 200×300
        // with left 50 and top 50.
        float left = (getWidth() - widthAttr) / 2f;
        float top = (getHeight() - widthAttr * ratio) / 2f;
        RectF hole = new RectF(left, top, left + widthAttr, top + widthAttr * ratio);
        Path mask = new Path();
        // With EVEN_ODD, the area covered by both the rectangle and the oval counts twice and
        // stays unpainted, which leaves the hole transparent.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addOval(hole, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(normalColor);
        canvas.drawPath(mask, paint);
        // The stroke is centred on the oval's edge, so half its width falls inside the hole.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        canvas.drawOval(hole, paint);
    }
}
