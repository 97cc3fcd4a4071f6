/*
 * Draws a finished recording for playback: the parent's grid, minute labels, both curves and
 * optionally the movement markers, with no ruler of its own. Its width grows with the toco
 * samples. getWaveWidth() gives the curve length, onMeasure adds it to the base width, and
 * getVerticalLineNumber() adds grid columns to match. Curve points are shifted right by six
 * columns, the same x as the guide line of FHRAndTocoRulerChartView.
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

/**
 * 波形回放图显示
 */
public class FHRAndTocoPlayChartView extends FHRAndTocoChartView {


    private static final int DATA_LINE_COLOR = Color.parseColor("#333333");
    private Paint dataLinePaint;
    private boolean drawEnabled = true;
    protected float ratio = 0.66f;

    /**
     * 原始数据数据
     */
    private ArrayList<Integer> fhrPoints;
    private ArrayList<Integer> tocoPoints;
    private ArrayList<MoveSample> markers;

    public FHRAndTocoPlayChartView(Context context) {
        super(context);
    }

    public FHRAndTocoPlayChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FHRAndTocoPlayChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoPlayChartView, defStyle, 0);
        int lineColor = a.getColor(R.styleable.FHRAndTocoPlayChartView_adPlayDataLineColor, DATA_LINE_COLOR);
        float strokeWidth = a.getDimension(R.styleable.FHRAndTocoPlayChartView_adPlayDataLineWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getDisplayMetrics()));

        a.recycle();

        dataLinePaint.setColor(lineColor);
        dataLinePaint.setStrokeWidth(strokeWidth);

    }

    @Override
    protected String formatMinuteLabel(int line, int minutes) {
        return (line - 6) / 3 + minutes + "min";//-6是0min在左侧大概位置，/3是以3个diamel作为一个min，+minutes是左侧要标的min 数
    }

    @Override
    protected void initialize() {
        super.initialize();
        dataLinePaint = new Paint();
        dataLinePaint.setAntiAlias(true);
        DisplayMetrics dm = getDisplayMetrics();

        dataLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

        dataLinePaint.setColor(DATA_LINE_COLOR);
    }

    /**
     * 不显示圆点
     *
     * @param canvas 画笔
     */
    @Override
    protected void drawRuler(Canvas canvas) {

    }


    @Override
    protected boolean isMajorLine(int line) {

        // Thick columns start at 6, the zero-minute column, and repeat every 3 columns.
        // isLabelLine picks the same columns for labels.
        return line >= 6 && line % 3 == 0;
    }


    /**
     * 绘制曲线
     *
     * @param canvas 画纸
     */
    public void drawCurves(Canvas canvas) {
        drawCurve(canvas, dataLinePaint, tocoPoints, true);
        drawCurve(canvas, dataLinePaint, fhrPoints, false);
    }

    @Override
    protected boolean isLabelLine(int line) {
        return line >= 6 && line % 3 == 0;
    }

    @Override
    protected float getLineX(int line) {
        // Index 0 lands one step of getPerX() right of column 6: with remainder 10, columnWidth 20
        // and a step of 2, x is 2 + 10 + 120 = 132.
        return getPerX() * (line + 1) + remainder + (columnWidth * 6);
    }

    @Override
    protected int getBaseViewWidth() {
        // Uses the parent's width, which leaves out the curve; this class's getViewWidth() adds
        // the curve width on top.
        return super.getViewWidth();
    }

    /**
     * 获得截图宽度
     *
     * @return 宽度
     */
    public int getCaptureWidth() {
        // Caps the capture at the curve plus 90 columns. A curve of 2000, columnWidth 10 and base
        // width 1200 give a full width of 3200 but a capture of 2900.
        int criticalValue = (int) getWaveWidth() + columnWidth * (10 + 80);
        return getViewWidth() < criticalValue ? getViewWidth() : criticalValue;

    }

    @Override
    protected int getLeftSpaceNumber() {
        return lineCount / 2;
    }


    @Override
    public int getVerticalLineNumber() {
        // One extra column per 40 toco samples plus 13: 400 samples give 23 columns. Without data,
        // the parent's lineCount is used.
        return tocoPoints != null ? tocoPoints.size() / 40 + 13 : lineCount;
    }


    /**
     * 获得截图高度（与整个曲线及回放框高度一致）
     *
     * @return 高度
     */
    public int getViewHeight() {
        int baseWidth = super.getViewWidth();
        return getRatedHeight(baseWidth);
    }

    @Override
    public int getViewWidth() {
        return (int) (getWaveWidth() + super.getViewWidth());
    }


    /**
     * 获得曲线宽度
     *
     * @return 宽度
     */
    public float getWaveWidth() {
        // n samples span n - 1 steps of getPerX(), so one sample gives 0 and an empty list gives
        // -getPerX().
        return tocoPoints == null ? 0.0f : getPerX() * (tocoPoints.size() - 1);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeLabels(canvas, textPaint, 0);
        drawCurves(canvas);
        if (drawEnabled) {
            drawFetalMoves(canvas, dataLinePaint, markers, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. Width is base plus curve width, so the view can extend
        // past its scroller.
        int baseWidth = super.getViewWidth();
        int ratedHeight = getRatedHeight(baseWidth);
        setMeasuredDimension((int) (baseWidth + getWaveWidth()), ratedHeight);
    }

    /**
     * 修改显示曲线颜色
     *
     * @param color 颜色
     */
    public void setDataLineColor(int color) {
        dataLinePaint.setColor(color);
        invalidate();
    }

    /**
     * 是否绘制标记
     *
     * @param draw true:绘制  false：不绘制
     */
    public void setDraw(boolean draw) {
        // There is no invalidate here, so the change shows on the next redraw.
        drawEnabled = draw;
    }


}
