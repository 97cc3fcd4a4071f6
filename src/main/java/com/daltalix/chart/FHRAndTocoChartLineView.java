/*
 * Draws data on top of the base ChartView. Each draw adds minute labels, the FHR and toco curves
 * and the movement markers, all with the offset held in scrollIndex. Paints are built with
 * defaults in initialize() and then overwritten by XML attribute values in the three-argument
 * constructor. The single-argument constructor keeps the defaults.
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
public class FHRAndTocoChartLineView extends ChartView {

    /**
     * 曲线颜色
     */
    private static final int LINE_COLOR = Color.parseColor("#6d696a");
    /**
     * 曲线颜色
     */
    private static final int MINUTE_TEXT_COLOR = Color.parseColor("#333333");
    private Paint textPaint;
    private Paint linePaint;
    private int average = 0;
    private double sum = 0;
    private int count = 0;

    private int startScrollTime = 3;
    private int intervalTime = 1;
    private int scrollIndex = 0;

    /**
     * 原始数据
     */
    private ArrayList<Integer> fhrData;
    private ArrayList<MoveSample> markers;
    private ArrayList<Integer> fhrPoints;
    private ArrayList<Integer> tocoData;
    private ArrayList<Integer> tocoPoints;


    public FHRAndTocoChartLineView(Context context) {
        super(context);
    }

    public FHRAndTocoChartLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FHRAndTocoChartLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Relies on initialize() having created linePaint and textPaint before super(...) returns;
        // the attributes only replace the defaults set there.
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoChartLineView, defStyleAttr, 0);
        int lineColor = a.getColor(R.styleable.FHRAndTocoChartLineView_adDataLineColor, LINE_COLOR);
        float strokeWidth = a.getDimension(R.styleable.FHRAndTocoChartLineView_adDataLineWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getDisplayMetrics()));
        int dataTextColor = a.getColor(R.styleable.FHRAndTocoChartLineView_adMinuteTextColor, MINUTE_TEXT_COLOR);

        a.recycle();

        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(dataTextColor);


    }

    /**
     * 根据数据量计算时间
     */
    private int getCurrentTime() {
        // 120 samples count as one unit: 360 samples give 3 and 119 give 0. fhrData must not be
        // null here.
        return fhrData.size() / 120;
    }


    @Override
    protected void initialize() {
        super.initialize();

        DisplayMetrics dm = getDisplayMetrics();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);//设置画笔的锯齿效果
        textPaint = new Paint(linePaint);
        textPaint.setColor(MINUTE_TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, dm));

        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        linePaint.setColor(LINE_COLOR);
    }


    /**
     * 绘制曲线
     *
     * @param canvas 画纸
     */
    public void drawCurves(Canvas canvas) {
        drawCurve(canvas, linePaint, fhrPoints, true);
        drawCurve(canvas, linePaint, tocoPoints, false);
    }

    public int getAverage() {
        // sum is a double, so the division does not throw on count 0: 0.0 / 0 is NaN, and the int
        // cast turns it into 0.
        average = (int) (sum / count);
        return average;
    }

    public boolean getDataList() {
        // The int size is compared as a float, so 61 is the first sample count that passes.
        return fhrData != null && fhrData.size() > 60.0F;
    }

    public List<Integer> getFhrData() {
        return fhrData;
    }

    @Override
    protected Paint getTextPaint() {
        return textPaint;
    }

    public List<Integer> getTocoData() {
        return tocoData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base draws first, then labels, then curves, and markers last so they stay on top.
        super.onDraw(canvas);
        drawTimeLabels(canvas, textPaint, scrollIndex);
        drawCurves(canvas);
        drawFetalMoves(canvas, linePaint, markers, scrollIndex);
    }


    public void setIntervalTime(int time) {
        this.intervalTime = time;
    }

    public void setStartScrollTime(int time) {
        this.startScrollTime = time;
    }

}
