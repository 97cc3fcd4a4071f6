/*
 * Draws a time-based chart on a grid of columns and rows. An upper band maps fhr values to rows
 * below the top margin, a label strip follows, and, while haveToco is true, a lower band of ten
 * more rows holds 0–100 values. onMeasure derives the height from the width. onLayout splits the
 * size into lineCount columns (three per minute) and getHorizontalCount rows. The protected draw
 * helpers then turn list indexes, minute/second samples and values into pixels from those sizes,
 * using a Canvas and Paint the caller passes in. Setters re-lay out the view and pass the same
 * change to a linked chart.
 */
package com.daltalix.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.daltalix.chart.data.MoveSample;

import java.util.ArrayList;

/**
 * 构成胎心&宫缩图的基础view 1、实现无空闲状态下胎心&宫缩曲线的绘制
 */
public class ChartView extends View {
    /**
     * Height of the label strip between the upper band and the lower band; it is set in onLayout
     * from the text paint and subtracted from the height before rows are sized.
     */
    protected int minutesTextHeight;
    /**
     * Height as a fraction of width while haveToco is true; fetalRate is used when it is false. A
     * width of 1000 gives a height of 760 or 660.
     */
    protected float tocoRate = 0.76f;
    protected float fetalRate = 0.66f;

    /**
     * Padding above row 0 and below the last row; both are subtracted from the height before
     * rowHeight is computed.
     */
    public int topMargin = 10, bottomMargin = 10;
    // 此View所绘图表的列数
    public int lineCount = 12;
    /**
     * rowHeight, columnWidth and remainder stay 0 until onLayout, except that getPerX fills the
     * two column values from the screen width if it is asked first.
     */
    protected int rowHeight = 0;
    protected int columnWidth = 0;
    protected int remainder = 0;
    // 与此View联动的另一view
    private ChartView linkedChart;
    // 是否绘制宫缩
    private boolean haveToco = true;
    // 胎动图标
    private Bitmap fetalMoveBitmap = null;

    public ChartView(Context context) {
        super(context);
        initialize();
    }

    /**
     * use for XML layout
     */
    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * use for XML layout
     */
    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initialize runs before the XML values are read, so anything it sets for tocoRate or
        // lineCount is replaced below.
        initialize();
        // 获取 XML 中配置的属性值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoBaseChartView, defStyle, 0);
        this.tocoRate = a.getFloat(R.styleable.FHRAndTocoBaseChartView_adTocoRate, 0.76f);
        // 默认情况下，一屏显示4分钟，4*3=12 每分钟3列
        this.lineCount = a.getInteger(R.styleable.FHRAndTocoBaseChartView_adOneScreenMinute, 4) * 3;
        a.recycle();
    }

    // 根据实际情况调整
    private int getMinutesTextHeight() {
        // Twice a sample label's pixel height plus 8, which leaves room for drawTimeLabels to put
        // its baseline 1.5 label heights plus 4 below the strip's top.
        return (measureText(getTextPaint(), "1mins").height()) * 2 + 8;
    }

    /**
     * Example: remainder 0, columnWidth 90, vMin 0, position 2, offset 5 gives 90 + 540 + 2.25 * 2
     * * 5 = 652.5.
     */
    protected float computePointX(MoveSample mp, int vMin) {
        int m = mp.getPosition();
        int s = mp.getOffset();
        // 计算bar离屏幕最左边的距离=x轴的起始点+第一列的空白格子+当前点相对第一个单位的距离+s秒（s+s秒）相对xStart的偏移
        float xStart = this.remainder + this.columnWidth * getLeftSpaceNumber();
        float pointStartX = xStart + this.columnWidth * (m - vMin) * 3;// 当前点相对第一个单位的距离
        return pointStartX + (getPerX() * 2 * s);

    }

    protected Rect measureText(Paint textPaint, String text) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * 生成x轴分钟刻度文字，如"0min"
     */
    protected String formatMinuteLabel(int i, int logicMin) {
        int minute = i / 3;// 除以3只得到m
        return (minute + logicMin) + "min";
    }

    /**
     * Subclasses should override this and setup the initial state such as preferences.
     */
    protected void initialize() {

    }

    protected void drawTimeLabels(Canvas canvas, Paint textPaint, int logicMin) {
        for (int i = 0; i < getVerticalLineNumber(); i++) {
            if (!isLabelLine(i)) {
                continue;
            }
            if (i != 1) {// 第一条刻度线“0min”不绘制
                String text = formatMinuteLabel(i, logicMin);
                Rect textBound = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), textBound);
                float textStartX = this.remainder + this.columnWidth * i - textBound.width() / 2;
                // Labels start at row 21, the strip that getTocoY skips with minutesTextHeight.
                float textStartY = this.rowHeight * (21) + topMargin;
                // 基线坐标
                float baseX = textStartX;
                float baseY = textStartY + (1.5f * textBound.height()) + 4;
                canvas.drawText(text, baseX, baseY, textPaint);
            }

        }
    }

    /**
     * 画胎动
     */
    protected void drawFetalMoves(Canvas canvas, Paint movePaint, ArrayList<MoveSample> mps, int logicMin) {
        if (mps != null) {
            // Without a bitmap, each move is a rectangle 6 wide and 12 tall hanging down from row
            // 20; with a bitmap, the image is shifted left and up by half its width.
            int size = 3;// 默认方形半径
            if (this.fetalMoveBitmap != null) {
                size = this.fetalMoveBitmap.getWidth() / 2;// 胎动图标半宽
            }
            for (int i = 0; i < mps.size(); i++) {
                // 此move点x坐标
                float x = this.computePointX(mps.get(i), logicMin);
                // 胎动区域划分
                float y = this.topMargin + this.rowHeight * 20;
                if (this.fetalMoveBitmap == null) {
                    // 自己来绘制方块
                    canvas.drawRect(x - size, y, x + size, y + 12, movePaint);
                } else {
                    // 用bitmap画
                    canvas.drawBitmap(this.fetalMoveBitmap, x - size, y - size, movePaint);
                }
            }
        }
    }

    /**
     * 胎心宫缩曲线绘制
     */
    protected void drawCurve(Canvas canvas, Paint curvePaint, ArrayList<Integer> list, boolean fhr) {
        if (list != null) {
            int preV = 0;// 前一个点的数值
            int currentV = 0;// 当前点的数值
            float preX = 0, preY = 0;// preX、preY为前一个点的坐标
            float currentX, currentY; // currentX、currentY为当前点的坐标
            for (int i = 0; i < list.size(); i++) {
                currentV = list.get(i);
                currentX = getLineX(i);// 当前点x坐标
                if (fhr) {
                    // fhr values are not clamped, so they can land outside the upper band; toco
                    // values are clamped in getTocoY.
                    currentY = getFhrY(currentV);
                } else {
                    currentY = getTocoY(currentV);
                }

                // The first point only sets the start. For fhr, a segment is dropped when either
                // end is 0 or the two values differ by more than 30. Other curves are always
                // joined.
                if (i >= 1) {// 从第二个点开始画线，如果点在0值直接舍去跳过
                    // Example: fhr values 140 then 175 differ by 35, so no line is drawn; 140 then
                    // 165 are joined.
                    if (!fhr || (preV != 0 && currentV != 0 && Math.abs(preV - currentV) <= 30)) {
                        canvas.drawLine(preX, preY, currentX, currentY, curvePaint);
                    }
                }
                preX = currentX;
                preY = currentY;
                preV = currentV;
            }
        }
    }

    public void setLinkedChart(ChartView linkedChart) {
        this.linkedChart = linkedChart;
    }

    public boolean isHaveToco() {
        return haveToco;
    }

    /**
     * 用于绘制x轴刻度label(0min),是否在当前索引位置绘制x轴下方的刻度label
     */
    protected boolean isLabelLine(int i) {
        return i % 3 == 1;
    }

    /**
     * Get the x-coordinate of the i column
     */
    protected float getLineX(int i) {
        // Index 0 lands one getPerX step to the right of remainder + columnWidth, which is the x
        // that computePointX gives at offset 0 of the first minute; each index adds one more step.
        return this.getPerX() * (i + 1) + this.remainder + this.columnWidth;
    }

    /**
     * 高宽比
     */
    protected int getRatedHeight(int height) {
        int ratedHeight = (int) (height * tocoRate);
        if (!isHaveToco()) {
            ratedHeight = (int) (height * fetalRate);
        }
        return ratedHeight;
    }

    protected int getFhrY(int i) {
        // 根据实际比例尺计算y坐标
        float miny = (24 - i * 1.0f / 10) * this.rowHeight;
        return (int) (miny + this.topMargin);
    }

    /**
     * Get y-coordinate of the value j
     */
    protected int getTocoY(int j) {
        if (j < 0) {
            j = 0;
        }
        if (j > 100) {
            j = 100;
        }

        // Example: j 50, rowHeight 10, topMargin 10, strip 40 gives 50 + 210 + 10 + 40 = 310; j
        // 100 sits at the band's top and j 0 sits ten rows lower.
        return (int) (((100 - j) * rowHeight / (10.0f)) + (this.rowHeight * 21 + this.topMargin + minutesTextHeight));
    }

    protected int getBaseViewWidth() {
        return this.getWidth();
    }

    public DisplayMetrics getDisplayMetrics() {
        return this.getResources().getDisplayMetrics();
    }

    /**
     * 此view中y轴线条的数量
     */
    public int getHorizontalCount() {
        // 31 rows cover the upper 21 plus the 10 rows of the 0–100 band; without that band, 21
        // rows share the height.
        return this.isHaveToco() ? 31 : 21;
    }

    /**
     * One blank column is kept to the left of the first minute, and computePointX adds it to every
     * x.
     */
    protected int getLeftSpaceNumber() {
        return 1;
    }

    /**
     * 获取每秒所占的像素值
     */
    public float getPerX() {
        // Before onLayout, columnWidth is 0, so the columns are sized from the screen width
        // instead of the view width; onLayout later replaces both values.
        if (this.columnWidth == 0) {
            int screenwidth = getDisplayMetrics().widthPixels;
            this.remainder = screenwidth % this.lineCount;
            this.columnWidth = (screenwidth - this.remainder) / this.lineCount;
        }
        // Three columns span one minute, so this splits a minute into 120 steps and computePointX
        // moves two steps per second; columnWidth 90 gives 2.25 pixels per step.
        return 3.0f * (this.columnWidth) / 120; // 每秒的width
    }

    /**
     * @return A Paint instance that will be used onDraw.
     */
    protected Paint getTextPaint() {
        // Returns a new default Paint on each call; a subclass can override it so labels are
        // measured with its own text style.
        return new Paint();
    }

    public int getVerticalLineNumber() {
        return this.lineCount;
    }

    /**
     * Uses the screen width, unlike getBaseViewWidth, which uses this view's width.
     */
    public int getViewWidth() {
        return getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int viewWidth = this.getBaseViewWidth();
        // remainder makes the width minus remainder divisible by lineCount, so all columns are
        // equal; a width of 1000 with 12 lines gives remainder 4 and columnWidth 83.
        // minutesTextHeight must be set before rowHeight, which subtracts it.
        this.remainder = viewWidth % this.lineCount;
        this.minutesTextHeight = getMinutesTextHeight();
        this.rowHeight = (this.getHeight() - (this.topMargin + this.bottomMargin + minutesTextHeight)) / this.getHorizontalCount();
        this.columnWidth = (viewWidth - this.remainder) / (this.lineCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the height always comes from the measured width through
        // getRatedHeight.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, getRatedHeight(width));
    }

    // 设置胎动图标资源
    public void setFetalMoveBitmap(int resourceId) {
        // decodeResource returns null for a resource it cannot decode, in which case moves are
        // drawn as rectangles.
        fetalMoveBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
    }

    /**
     * 设置自定义的胎动图片
     */
    public void setFetalMoveBitmap(Bitmap bitmap) {
        this.fetalMoveBitmap = bitmap;
    }

    /**
     * This changes the row count and the height ratio, so a new layout is requested; the linked
     * chart, if one is set, receives the same value.
     */
    public void setHaveToco(boolean have) {
        this.haveToco = have;
        if (this.linkedChart != null) {
            this.linkedChart.setHaveToco(have);
        }
        this.requestLayout();
        this.invalidate();
    }

    // 设置一屏的总分钟数
    public void setOneScreenMinute(int min) {
        // Three columns per minute; min must be positive, because a lineCount of 0 would divide by
        // zero in onLayout.
        this.lineCount = 3 * min;
        this.requestLayout();
        this.invalidate();
        if (this.linkedChart != null) {
            this.linkedChart.setOneScreenMinute(min);
        }
    }

    // 设置torco、fetal各自占有的比例
    public void setRatio(float fetal, float toco) {
        // Takes fetal first and toco second; both ratios apply on the next measure.
        this.tocoRate = toco;
        this.fetalRate = fetal;
        this.requestLayout();
        this.invalidate();
        if (this.linkedChart != null) {
            this.linkedChart.setRatio(fetal, toco);
        }
    }
}
