/*
 * Draws a live-style chart on top of FHRAndTocoChartView's grid: minute labels, the FHR and toco
 * curves from its own sample lists, and the movement markers. Its extra width comes from a time
 * window, endScrollTime minus startScrollTime, at three columns per unit. onMeasure,
 * getViewWidth() and getVerticalLineNumber() each add that window to the base layout. With the
 * defaults of 3 and 3 the window is empty and the view is exactly the base width.
 */
package com.daltalix.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.daltalix.chart.data.MoveSample;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线数据显示
 */
public class FHRAndTocoScrollLineView extends FHRAndTocoChartView {

    /**
     * 曲线颜色
     */
    private static final int LINE_COLOR = Color.parseColor("#6d696a");
    /**
     * 曲线颜色
     */
    private static final int MINUTE_TEXT_COLOR = Color.parseColor("#333333");
    private Paint minuteTextPaint;
    private Paint dataLinePaint;
    private int average = 0;
    private double sum = 0;
    private int count = 0;

    private int startScrollTime = 3;
    private int intervalTime = 1;
    private int endScrollTime = 3;
    private boolean enabled = true;
    private int scrollPosition = 0;

    private ChartMarker fullScrollListener;


    /**
     * 原始数据数据
     */
    private ArrayList<Integer> fhrData;
    private ArrayList<Integer> tocoData;
    private ArrayList<MoveSample> markers;


    public FHRAndTocoScrollLineView(Context context) {
        super(context);
    }

    public FHRAndTocoScrollLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public FHRAndTocoScrollLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads the same styleable attributes as FHRAndTocoChartLineView and applies them to the
        // paints that initialize() created.
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoChartLineView, defStyleAttr, 0);
        int lineColor = a.getColor(R.styleable.FHRAndTocoChartLineView_adDataLineColor, LINE_COLOR);
        float strokeWidth = a.getDimension(R.styleable.FHRAndTocoChartLineView_adDataLineWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getDisplayMetrics()));
        int dataTextColor = a.getColor(R.styleable.FHRAndTocoChartLineView_adMinuteTextColor, MINUTE_TEXT_COLOR);

        a.recycle();

        dataLinePaint.setColor(lineColor);
        dataLinePaint.setStrokeWidth(strokeWidth);
        minuteTextPaint.setColor(dataTextColor);


    }

    /**
     * 根据数据量计算时间
     */
    private int getCurrentTime() {
        // 120 samples make one unit, so 250 samples give 2; fhrData must be set.
        return fhrData.size() / 120;
    }


    @Override
    protected void initialize() {
        super.initialize();

        DisplayMetrics dm = getDisplayMetrics();
        dataLinePaint = new Paint();
        dataLinePaint.setAntiAlias(true);//设置画笔的锯齿效果
        minuteTextPaint = new Paint(dataLinePaint);
        minuteTextPaint.setColor(MINUTE_TEXT_COLOR);
        minuteTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, dm));

        dataLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        dataLinePaint.setColor(LINE_COLOR);
    }


    /**
     * 绘制曲线
     *
     * @param canvas 画纸
     */
    public void drawDataLines(Canvas canvas) {
        drawCurve(canvas, dataLinePaint, fhrData, true);
        drawCurve(canvas, dataLinePaint, tocoData, false);
    }

    public int getAverage() {
        // sum is a double, so count 0 does not throw: 0.0 / 0 is NaN, and the int cast gives 0.
        average = (int) (sum / count);
        return average;
    }

    @Override
    protected int getBaseViewWidth() {
        // This is the parent width without the window; getViewWidth() here would add the window
        // again.
        return super.getViewWidth();
    }

    public boolean getDataList() {
        return fhrData != null && fhrData.size() > 60.0F;
    }

    public List<Integer> getFhrData() {
        return fhrData;
    }

    @Override
    protected Paint getTextPaint() {
        return minuteTextPaint;
    }

    public List<Integer> getTocoData() {
        return tocoData;
    }

    @Override
    public int getVerticalLineNumber() {

        int showTime = endScrollTime - startScrollTime;
        // Three grid columns per unit of window: start 3 and end 13 add 30 columns to lineCount.
        return lineCount + showTime * 3;
    }

    @Override
    public int getViewWidth() {
        return (int) (getWaveWidth() + super.getViewWidth());
    }

    public float getWaveWidth() {
        int showTime = endScrollTime - startScrollTime;
        // The same window in pixels: start 3, end 13 and columnWidth 20 give 10 * 20 * 3 = 600. A
        // start past the end makes it negative.
        return showTime * columnWidth * 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grid first, then labels, curves and markers on top, all with no scroll offset.
        super.onDraw(canvas);
        drawTimeLabels(canvas, minuteTextPaint, 0);
        drawDataLines(canvas);
        drawFetalMoves(canvas, dataLinePaint, markers, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int baseWidth = super.getViewWidth();
        int ratedHeight = getRatedHeight(baseWidth);

        // Specs are ignored; the width includes the window, so the enclosing scroller can scroll
        // across it.
        setMeasuredDimension(baseWidth + (int) getWaveWidth(), ratedHeight);
    }


    public void setFullScrollListener(ChartMarker listener) {
        this.fullScrollListener = listener;
    }

    public void setIntervalTime(int time) {
        this.intervalTime = time;
    }

    public void setStartScrollTime(int time) {
        // Changing the start does not remeasure or redraw by itself.
        this.startScrollTime = time;
    }

}
