/*
 * Draws a translucent dark overlay that leaves a clear square in the middle of the view.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 类描述：裁剪框控件
 */
public class ClipView extends View {
    public int cellHeight;

    public ClipView(Context context) {
        super(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        Paint paint = new Paint();
        paint.setColor(0xAA000000);
        // The hole is one third of the height on each side and centred horizontally. With w 1080
        // and h 900, cellHeight is 300, the side bands cover 0–390 and 690–1080, and a 300 px
        // square is left clear. cellHeight is public and refreshed on every draw.
        cellHeight = h / 3;
        canvas.drawRect(0, 0, w, cellHeight, paint); // 上
        canvas.drawRect(0, cellHeight, (w - cellHeight) / 2, cellHeight * 2, paint); // 左
        canvas.drawRect((w + cellHeight) / 2, cellHeight, w, cellHeight * 2, paint); // 右
        canvas.drawRect(0, cellHeight * 2, w, h, paint); // 下
    }
}
