/*
 * Draws its image through a circular clip that is rebuilt from the view's current size at every
 * draw.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clips whatever drawable it holds (a Glide load included) to the largest centred circle.
 */
public class CircleImageView extends ImageView {

    private final Path circle = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One Path is reset and reused, so no object is allocated per frame.
        circle.reset();
        // The radius is half the shorter side: a 200x120 view clips to a circle of radius 60
        // centred at (100, 60).
        circle.addCircle(getWidth() / 2F, getHeight() / 2F, Math.min(getWidth(), getHeight()) / 2F, Path.Direction.CW);
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
