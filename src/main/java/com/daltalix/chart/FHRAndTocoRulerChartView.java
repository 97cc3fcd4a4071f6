/*
 * Draws the fixed scale beside the charts and is the base of the grid views. The scale is a
 * vertical line at column 1 with a dot and a number every 3 rows of the upper band, and every 2
 * rows of the lower band when toco is on. It can also draw a vertical guide line at column 6
 * across the whole height. While that guide line is on, the view measures itself to the rated
 * height for the width it is given. Colors and text size start from initialize() defaults, then
 * XML attributes, then the setters, each of which redraws.
 */
package com.daltalix.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class FHRAndTocoRulerChartView extends ChartView {

    /**
     * 标题文字颜色
     */
    private static final int TEXT_COLOR = Color.parseColor("#6d696a");

    /**
     * 标尺粗线颜色
     */
    private static final int CRUDE_LINE_COLOR = Color.parseColor("#fe296a");
    /**
     * Shared with subclasses: FHRAndTocoChartView draws its thick grid lines with linePaint, and
     * FHRAndTocoPlayChartView draws its minute labels with textPaint.
     */
    protected Paint textPaint;
    protected Paint linePaint;


    private boolean showGuideLine;

    public FHRAndTocoRulerChartView(Context context) {
        super(context);
    }

    public FHRAndTocoRulerChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public FHRAndTocoRulerChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoRulerChartView, defStyleAttr, 0);
        int textColor = a.getColor(R.styleable.FHRAndTocoRulerChartView_adTextPaintColor, TEXT_COLOR);
        int crudeLineColor = a.getColor(R.styleable.FHRAndTocoRulerChartView_adCrudeLineColor, CRUDE_LINE_COLOR);
        float textSize = a.getDimension(R.styleable.FHRAndTocoRulerChartView_adTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getDisplayMetrics()));
        a.recycle();

        textPaint.setColor(textColor);
        linePaint.setColor(crudeLineColor);
        textPaint.setTextSize(textSize);
    }


    @Override
    protected void initialize() {
        super.initialize();

        DisplayMetrics dm = getDisplayMetrics();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);//设置画笔的锯齿效果
        linePaint = new Paint(textPaint);

        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, dm));


        linePaint.setStrokeWidth(1F);
        linePaint.setColor(CRUDE_LINE_COLOR);

    }


    /**
     * 绘制胎心率标尺
     *
     * @param canvas 画笔
     */
    protected void drawRuler(Canvas canvas) {

        //画胎心率竖线
        canvas.drawLine(remainder + columnWidth, topMargin, remainder + columnWidth, topMargin + rowHeight * 21, linePaint);
        //画宫缩竖线
        if (isHaveToco()) {
            // The lower scale line starts after the label gap so it lines up with the lower band
            // of FHRAndTocoChartView.
            canvas.drawLine(remainder + columnWidth, topMargin + (21 * rowHeight) + minutesTextHeight, remainder + columnWidth, topMargin + (31 * rowHeight) + minutesTextHeight, linePaint);

        }

        for (int i = 0; i <= 21; i++) {
            if (i % 3 == 0) {

                float cx = remainder + columnWidth;
                float cy = topMargin + (i * rowHeight);
                canvas.drawCircle(cx, cy, 5, linePaint);
                // Every third row steps 30 down from 240: i = 0 gives 240, i = 3 gives 210, i = 21
                // gives 30.
                String text = (8 - i / 3) * 30 + "";
                Rect bounds = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                // Each label is right-aligned 8 px left of its dot and centered on it by half its
                // text height.
                canvas.drawText(text, cx - bounds.width() - 8, cy + (bounds.height() / 2), textPaint);
            }
        }
        if (isHaveToco()) {
            for (int i = 21; i <= 31; i += 2) {
                float cx = remainder + columnWidth;
                float cy = topMargin + (i * rowHeight) + minutesTextHeight;

                canvas.drawCircle(cx, cy, 5, linePaint);

                // Every second lower row steps 20 down from 100: i = 21 gives 100, i = 23 gives
                // 80, i = 31 gives 0.
                String text = 100 - ((i - 21) * 10) + "";
                Rect bounds = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                canvas.drawText(text, cx - bounds.width() - 8, cy + (bounds.height() / 2), textPaint);
            }
        }

    }

    protected void drawGuideLine(Canvas canvas) {
        // Column 6 matches the six-column shift in FHRAndTocoPlayChartView.getLineX and its
        // zero-minute label.
        float cx = remainder + columnWidth * 6;
        float topY = 2;
        float bottomY = getHeight() - 2;
        canvas.drawCircle(cx, topY, 6, linePaint);
        canvas.drawCircle(cx, bottomY, 5, linePaint);
        canvas.drawLine(cx, topY, cx, bottomY, linePaint);
    }

    @Override
    protected Paint getTextPaint() {
        return textPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRuler(canvas);
        if (showGuideLine) {
            drawGuideLine(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showGuideLine) {//如果指示线存在，则原横坐标不需要变，纵坐标改成内容的
            int rulerWidth = MeasureSpec.getSize(widthMeasureSpec);
            int scrollHeight = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Keeps the given width and takes the height from getRatedHeight, so the ruler matches
            // the chart's height.
            int height = getRatedHeight(rulerWidth);
            setMeasuredDimension(rulerWidth, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


    }


    public void setCrudeLineColor(int lineColor) {
        linePaint.setColor(lineColor);
        invalidate();
    }

    /**
     * 是否显示指示线
     *
     * @param is 是否显示指示线
     */
    public void setIsNeedGuildLine(boolean is) {
        // invalidate() redraws but does not remeasure, so the onMeasure height rule takes effect
        // on the next layout pass.
        showGuideLine = is;
        invalidate();
    }

    /**
     * 修改文本画笔颜色
     *
     * @param color 画笔颜色
     */
    public void setTextPaintColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }
}
