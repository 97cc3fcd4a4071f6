/*
 * Base for horizontally scrolling line charts. It splits the screen width into horizontalCount
 * equal cells and sizes itself to cellWidth times the subclass's vertical line count. onDraw picks
 * between the subclass's wave drawing and its grid plus labels. The get* colour and line methods
 * return nothing; they load a style into the one shared Paint, so a subclass calls them right
 * before the draw call they style.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.daltalix.tenstherapy.util.DensityUtil;

import java.util.List;

public abstract class BaseLineView extends View {
    protected int verticalCount = 3;
    protected int horizontalCount = 8;
    protected Paint paint;
    protected float waveOffset = 0;

    protected int cellWidth = 0;
    protected int remainder = 0;
    protected int topMargin = 30;
    protected int bottomMargin = 35;

    public BaseLineView(Context context) {
        super(context);
        paint = new Paint();
        computeCellSize();
    }

    public BaseLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        computeCellSize();
    }

    public BaseLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        computeCellSize();
    }

    private boolean waveMode = false;

    /**
     * Drops the leftover pixels so cells are whole: a 1085 px screen with 8 cells gives a
     * remainder of 5 and a cellWidth of 135.
     */
    protected void computeCellSize() {
        remainder = getScreenWidth() % horizontalCount;
        cellWidth = (getScreenWidth() - remainder) / horizontalCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveMode) {
            drawWave(canvas);
        } else {
            drawGrid(canvas);
            drawLabels(canvas);
        }
    }

    protected abstract void drawWave(Canvas canvas);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is used as given, while the width ignores the parent entirely, so the
        // view can be wider than the screen. For example, 135 px cells and 20 vertical lines give
        // 2700 px.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = Math.round(getWaveWidth());
        setMeasuredDimension(width, height);
    }

    protected abstract void drawGrid(Canvas canvas);

    public abstract List<?> getList();

    public abstract int getVerticalLineNumber();

    protected abstract void drawLabels(Canvas canvas);

    public void getArea() {
        paint.setColor(Color.parseColor("#7aa8fbae"));
    }

    protected int getDarkColor() {
        return Color.parseColor("#dcdcdc");
    }

    public void getGuidelines() {
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.parseColor("#fe296a"));
    }

    public void getHeightLine() {
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.parseColor("#fe296a"));
    }

    protected int getLightColor() {
        return Color.parseColor("#ededed");
    }

    public void getLightLine() {
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.parseColor("#7afe296a"));
    }

    protected int getPointColor() {
        return Color.parseColor("#ff6e7f");
    }

    /**
     * Uses the full display width, not the parent's width, so the cell size does not depend on the
     * layout.
     */
    public int getScreenWidth() {
        // 获取Resource与DisplayMetrics
        Resources resource = getContext().getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        return dm.widthPixels;
    }

    public void getText() {
        paint.setColor(Color.parseColor("#6d696a"));
        paint.setAntiAlias(true);
        float size = DensityUtil.dp2px(getContext(), 10.0F);
        paint.setTextSize(size);
    }

    public float getWaveWidth() {
        return cellWidth * getVerticalLineNumber();
    }

    /**
     * Both setters recompute the cell size, though verticalCount itself does not enter that
     * calculation.
     */
    protected void setHorizontalCount(int horizontalCount) {
        this.horizontalCount = horizontalCount;
        computeCellSize();
    }

    protected void setVerticalCount(int verticalCount) {
        this.verticalCount = verticalCount;
        computeCellSize();
    }
}
