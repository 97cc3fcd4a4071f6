/*
 * Custom view that draws a ring of tick marks around a dot. The centre sits at half the width
 * horizontally and at y plus a quarter of the width vertically, and the ticks reach out to a
 * radius of a quarter of the width. A full ring with a tick every 10 degrees is drawn in one
 * colour, then ticks covering sum degrees are drawn over it counterclockwise in a second colour;
 * setSum and setY both trigger a redraw.
 */
package com.daltalix.tenstherapy.view.reginfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.daltalix.tenstherapy.R;

public class ShiZhongView extends View {
    private Context context;
    private Paint paint;
    private float sum=0;
    int count = 0;
    private int y=0;

    public ShiZhongView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public ShiZhongView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initPaint();
    }

    public ShiZhongView(Context context, AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        this.context = context;
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }


    public float getSum() {
        return sum;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStrokeWidth(7);
        //画小圆点
        paint.setStrokeWidth(5);
        paint.setColor(Color.BLACK);
        canvas.drawPoint(getWidth() / 2, y + getWidth() / 4, paint);
        paint.setStrokeWidth(7);
        paint.setStrokeCap(Paint.Cap.ROUND);//圆角
        paint.setColor(getResources().getColor(R.color.blue_item));
        canvas.translate(getWidth() / 2, y + getWidth() / 4);//设置画布中心点
        // The 360 one-degree rotations draw 36 ticks and leave the canvas back at its starting
        // angle, so the second loop starts from the same zero tick.
        for (int i = 0; i < 360; i++) {
            if (i % 10 == 0) {
                canvas.drawLine(0, getWidth() / 4 - 40, 0, getWidth() / 4, paint);
            }
            canvas.rotate(1);
        }
        paint.setStrokeWidth(7);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.blue_items));
        // Rotating by -1 lays the overlay counterclockwise; for sum 25, i takes 0, 10 and 20, so
        // three ticks are recoloured.
        for (int i = 0; i < sum; i++) {
            if (i % 10 == 0) {
                count++;
                canvas.drawLine(0, getWidth() / 4 - 40, 0, getWidth() / 4, paint);
            }
            canvas.rotate(-1);
        }

    }

    public void setSum(float sum) {
        this.sum = sum;
        invalidate();
    }

    public void setY(int y) {
        this.y = y;
        invalidate();
    }
}
