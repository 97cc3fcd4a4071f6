/*
 * Draws a level icon scaled to the view: a rounded rectangle with a narrower tab on its right
 * edge, outlined in white, with a white fill whose width follows value as a percentage. onDraw
 * recomputes the size and two units on every pass. The tab depth is width / 7 and the corner size
 * is height / 5. It then strokes the outline and draws the fill only for positive values. setValue
 * stores the level and invalidates the view so it redraws.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PowerIconView extends View {

    /**
     * Both pairs are recomputed from getWidth and getHeight in onDraw, so they are only valid
     * during drawing.
     */
    private float viewWidth, viewHeight;
    private float horizontalUnit, verticalUnit;
    /**
     * Percentage of fill. Anything at or above 100 draws full and anything at or below 0 draws no
     * fill.
     */
    private int value = 100;
    /**
     * Outline stroke width, also used as the inset between the outline and the fill.
     */
    private float strokeWidth = 2f;

    public PowerIconView(Context context) {
        super(context);
    }

    public PowerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Corners are quadTo curves with the control point on the corner and verticalUnit on each
     * side. The tab spans y from h/4 to 3h/4 with corners of verticalUnit/2. For example, in a 70
     * x 50 view both units are 10, the body's right edge is at x = 60, and the tab reaches x = 70
     * between y = 12.5 and 37.5.
     */
    private void drawOutline(Canvas canvas) {
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setAntiAlias(true);
        p.setColor(Color.parseColor("#00000000"));
        p.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(0, verticalUnit);
        path.quadTo(0, 0, verticalUnit, 0);
        path.lineTo(viewWidth - horizontalUnit - verticalUnit, 0);
        path.quadTo(viewWidth - horizontalUnit, 0, viewWidth - horizontalUnit, verticalUnit);
        path.lineTo(viewWidth - horizontalUnit, viewHeight / 4f);
        path.lineTo(viewWidth - verticalUnit / 2f, viewHeight / 4f);
        path.quadTo(viewWidth, viewHeight / 4f, viewWidth, viewHeight / 4f + verticalUnit / 2f);
        path.lineTo(viewWidth, viewHeight / 4f * 3f - verticalUnit / 2f);
        path.quadTo(viewWidth, viewHeight / 4f * 3f, viewWidth - verticalUnit / 2f, viewHeight / 4f * 3f);
        path.lineTo(viewWidth - horizontalUnit, viewHeight / 4f * 3f);
        path.lineTo(viewWidth - horizontalUnit, viewHeight - verticalUnit);
        path.quadTo(viewWidth - horizontalUnit, viewHeight, viewWidth - horizontalUnit - verticalUnit, viewHeight);
        path.lineTo(verticalUnit, viewHeight);
        path.quadTo(0, viewHeight, 0, viewHeight - verticalUnit);
        path.lineTo(0, verticalUnit);
        path.close();
        // The first pass fills with a color whose alpha is 00, so only the white stroke below is
        // visible.
        canvas.drawPath(path, p);
        p.setColor(Color.parseColor("#ffffff"));
        p.setStrokeWidth(strokeWidth);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, p);
    }

    /**
     * The fill follows the outline inset by strokeWidth, with corners half the outline's size. The
     * branch depends on how far fillWidth reaches: full, a left sliver, into the tab, or within
     * the body.
     */
    private void drawFill(Canvas canvas) {
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setAntiAlias(true);
        p.setColor(Color.parseColor("#ffffff"));
        p.setStyle(Paint.Style.FILL);
        Path path = new Path();
        float fillWidth;

        path.moveTo(strokeWidth, strokeWidth + verticalUnit / 2f);
        path.quadTo(strokeWidth, strokeWidth, strokeWidth + verticalUnit / 2f, strokeWidth);

        // For example, value 50 in a 70 px view with stroke 2 gives 0.5 * 66 = 33 px.
        fillWidth = this.value / 100f * (viewWidth - 2 * strokeWidth);
        // At 100 or more, the path traces the whole inset outline, including the tab.
        if (value >= 100) {
            path.lineTo(viewWidth - horizontalUnit - strokeWidth - verticalUnit / 2f, strokeWidth);
            path.quadTo(viewWidth - horizontalUnit - strokeWidth, strokeWidth, viewWidth - horizontalUnit - strokeWidth, strokeWidth + verticalUnit / 2f);
            path.lineTo(viewWidth - horizontalUnit - strokeWidth, viewHeight / 4f + strokeWidth);
            path.lineTo(viewWidth - strokeWidth, viewHeight / 4f + strokeWidth);
            path.lineTo(viewWidth - strokeWidth, viewHeight / 4f * 3f - strokeWidth);
            path.lineTo(viewWidth - horizontalUnit - strokeWidth, viewHeight / 4f * 3f - strokeWidth);
            path.lineTo(viewWidth - horizontalUnit - strokeWidth, viewHeight - strokeWidth - verticalUnit / 2f);
            path.quadTo(viewWidth - horizontalUnit - strokeWidth, viewHeight - strokeWidth, viewWidth - horizontalUnit - strokeWidth - verticalUnit / 2f, viewHeight - strokeWidth);
            path.lineTo(strokeWidth + verticalUnit / 2f, viewHeight - strokeWidth);
            path.quadTo(strokeWidth, viewHeight - strokeWidth, strokeWidth, viewHeight - strokeWidth - verticalUnit / 2f);
            path.lineTo(strokeWidth, strokeWidth + verticalUnit / 2f);
            path.close();
        } else if (fillWidth < verticalUnit / 2f) {
            path.lineTo(strokeWidth + verticalUnit / 2f, viewHeight - strokeWidth);
            path.quadTo(strokeWidth, viewHeight - strokeWidth, strokeWidth, viewHeight - strokeWidth - verticalUnit / 2f);
            path.lineTo(strokeWidth, strokeWidth + verticalUnit / 2f);
        } else if ((strokeWidth + verticalUnit / 2f + fillWidth) > (viewWidth - horizontalUnit)) {
            path.lineTo(viewWidth - horizontalUnit - strokeWidth - verticalUnit / 2f, strokeWidth);
            path.quadTo(viewWidth - horizontalUnit - strokeWidth, strokeWidth, viewWidth - horizontalUnit - strokeWidth, strokeWidth + verticalUnit / 2f);
            path.lineTo(viewWidth - horizontalUnit - strokeWidth, viewHeight / 4f + strokeWidth);
            path.lineTo(strokeWidth + fillWidth, viewHeight / 4f + strokeWidth);
            path.lineTo(fillWidth + strokeWidth, viewHeight / 4f * 3f - strokeWidth);
            path.lineTo(viewWidth - horizontalUnit - strokeWidth, viewHeight / 4f * 3f - strokeWidth);
            path.lineTo(viewWidth - horizontalUnit - strokeWidth, viewHeight - strokeWidth - verticalUnit / 2f);
            path.quadTo(viewWidth - horizontalUnit - strokeWidth, viewHeight - strokeWidth, viewWidth - horizontalUnit - strokeWidth - verticalUnit / 2f, viewHeight - strokeWidth);
            path.lineTo(strokeWidth + verticalUnit / 2f, viewHeight - strokeWidth);
            path.quadTo(strokeWidth, viewHeight - strokeWidth, strokeWidth, viewHeight - strokeWidth - verticalUnit / 2f);
            path.lineTo(strokeWidth, strokeWidth + verticalUnit / 2f);
        } else {
            path.lineTo(strokeWidth + fillWidth, strokeWidth);
            path.lineTo(fillWidth + strokeWidth, viewHeight - strokeWidth);
            path.lineTo(strokeWidth + verticalUnit / 2f, viewHeight - strokeWidth);
            path.quadTo(strokeWidth, viewHeight - strokeWidth, strokeWidth, viewHeight - strokeWidth - verticalUnit / 2f);
            path.lineTo(strokeWidth, strokeWidth + verticalUnit / 2f);
        }
        canvas.drawPath(path, p);
    }

    public void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        horizontalUnit = viewWidth / 7;
        verticalUnit = viewHeight / 5;
        drawOutline(canvas);
        // Zero or negative values skip the fill, so only the outline shows.
        if (value > 0)
            drawFill(canvas);
    }

    /**
     * Not clamped. For example, 150 draws as full and -5 draws no fill.
     */
    public void setValue(int value) {
        this.value = value;
        invalidate();
    }
}
