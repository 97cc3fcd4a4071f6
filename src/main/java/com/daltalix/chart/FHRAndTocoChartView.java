/*
 * Draws the chart grid under everything its subclasses add: a shaded normal band, vertical column
 * lines and horizontal row lines, then the parent's ruler. The upper band spans 21 rows. When toco
 * is enabled, a lower band of 10 rows follows after a gap of minutesTextHeight that leaves room
 * for minute labels. Thick lines use the parent's linePaint and thin lines thinLinePaint, and
 * subclasses pick the thick columns by overriding isMajorLine.
 */
package com.daltalix.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class FHRAndTocoChartView extends FHRAndTocoRulerChartView {

    private Paint thinLinePaint;
    private Paint normalAreaPaint;

    private static final int THIN_LINE_COLOR = Color.parseColor("#7afe296a");
    private static final int NORMAL_AREA_COLOR = Color.parseColor("#7aa8fbae");

    public FHRAndTocoChartView(Context context) {
        super(context);
    }

    public FHRAndTocoChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * thinLinePaint and normalAreaPaint come from initialize(); the XML colors replace their
     * defaults here.
     */
    public FHRAndTocoChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoChartView, defStyleAttr, 0);
        int normalAreaColor = a.getColor(R.styleable.FHRAndTocoChartView_adNormalAreaColor, NORMAL_AREA_COLOR);
        int thinLineColor = a.getColor(R.styleable.FHRAndTocoChartView_adThinLineColor, THIN_LINE_COLOR);

        thinLinePaint.setColor(thinLineColor);
        normalAreaPaint.setColor(normalAreaColor);
        a.recycle();
    }

    /**
     * 绘制方格
     *
     * @param canvas 画纸
     */
    private void drawGrid(Canvas canvas) {
        drawNormalArea(canvas);
        drawVerticalLines(canvas);
        drawHorizontalLines(canvas);
    }


    /**
     * 画正常区间区域
     *
     * @param canvas 画笔
     */
    private void drawNormalArea(Canvas canvas) {
        // Rows 8 to 13 of the upper band. The ruler counts 10 per row down from 240 at row 0, so
        // this band covers 160 down to 110.
        Rect rect = new Rect(0, topMargin + (rowHeight * 8), getViewWidth(), topMargin + (rowHeight * 13));
        canvas.drawRect(rect, normalAreaPaint);
    }


    /**
     * 画竖线
     *
     * @param canvas 画笔
     */
    private void drawVerticalLines(Canvas canvas) {
        for (int column = 0; column < getVerticalLineNumber(); column++) {
            // Column lines start at remainder, one columnWidth apart. Their count comes from
            // getVerticalLineNumber(), which subclasses widen to cover their curve.
            int startX = remainder + columnWidth * column;
            int startY = topMargin;
            int endY = topMargin + rowHeight * 21;

            canvas.drawLine(startX, startY, startX, endY, isMajorLine(column) ? linePaint : thinLinePaint);

            if (isHaveToco()) {
                // The lower segment skips the label gap, so each column line breaks between the
                // two bands.
                startY = endY + minutesTextHeight;
                endY = startY + rowHeight * 10;
                canvas.drawLine(startX, startY, startX, endY, isMajorLine(column) ? linePaint : thinLinePaint);
            }
        }
    }


    /**
     * 画横线
     *
     * @param canvas 画笔
     */
    private void drawHorizontalLines(Canvas canvas) {

        // Rows 0 to 21 bound the upper band and rows 21 to 31 the lower one.
        int lastLine = !isHaveToco() ? 21 : 31;

        for (int line = 0; line <= lastLine; line++) {
            int startX = 0;
            int startY = topMargin + (rowHeight * line);
            int endX = getViewWidth();
            int endY = topMargin + (rowHeight * line);
            // With toco on, row 21 is drawn twice. It is drawn once as the thick bottom of the
            // upper band, since 21 % 3 is 0, and again lower down as the top of the lower band.
            if (line == 21) {
                canvas.drawLine(startX, startY, endX, endY, line % 3 == 0 ? linePaint : thinLinePaint);
            }
            if (line >= 21) {
                if (isHaveToco() == true) {
                    int offset = minutesTextHeight;
                    // Lower band lines shift down by the label gap and are thick every second row,
                    // counting from row 21.
                    canvas.drawLine(startX, startY + offset, endX, endY + offset, (line - 21) % 2 == 0 ? linePaint : thinLinePaint);
                }
            } else if (line < 21) {
                canvas.drawLine(startX, startY, endX, endY, line % 3 == 0 ? linePaint : thinLinePaint);
            }

        }
    }


    @Override
    protected void initialize() {
        super.initialize();

        thinLinePaint = new Paint();
        normalAreaPaint = new Paint(thinLinePaint);

        thinLinePaint.setStrokeWidth(1.0F);
        thinLinePaint.setColor(THIN_LINE_COLOR);
        normalAreaPaint.setColor(NORMAL_AREA_COLOR);
    }

    /**
     * 是否为粗线
     *
     * @param line 线条索引
     * @return true:是  false：否
     */
    protected boolean isMajorLine(int line) {
        // Columns 1, 4, 7 and so on are thick; column 1 is also where the ruler draws its scale
        // line.
        return line % 3 == 1;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawRuler(canvas);
    }

    /**
     * 修改正常值区域背景色
     *
     * @param color 背景色
     */
    public void setNormalAreaColor(int color) {
        normalAreaPaint.setColor(color);
        invalidate();
    }

    /**
     * 修改细线颜色
     *
     * @param color 细线颜色
     */
    public void setThinLineColor(int color) {
        thinLinePaint.setColor(color);
        invalidate();
    }

}
