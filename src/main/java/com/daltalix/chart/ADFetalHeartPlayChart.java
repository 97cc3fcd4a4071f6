/*
 * Hosts the playback chart: a horizontal scroller holding an FHRAndTocoPlayChartView, plus a
 * separate FHRAndTocoRulerChartView sized to the chart's height and linked to it. Touch events on
 * the scroller go through TouchScrollListener, which sets the shared scrolling flag. Scroll
 * callbacks go through PlayScrollAdapter, which reads that flag and reports to the registered
 * ScrollListener only while a finger is down. Positions are reported as percentages of the curve
 * width via pixelToPercent.
 */
package com.daltalix.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.daltalix.chart.ruler.ObserveHorizontalScrollView;

import java.math.BigDecimal;

/**
 * 波形回放图显示
 */
public class ADFetalHeartPlayChart extends FrameLayout {

    private boolean inflated = false;
    private FHRAndTocoPlayChartView playChartView;
    private FHRAndTocoRulerChartView rulerView;
    ObserveHorizontalScrollView horizontalView;
    ScrollListener scrollListener;
    /**
     * True between a touch down and a touch up on the scroller; written by TouchScrollListener and
     * read by PlayScrollAdapter.
     */
    boolean scrolling;

    public ADFetalHeartPlayChart(Context context) {
        super(context);
    }


    public ADFetalHeartPlayChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFetalHeartPlayChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 在滚动时，滚动到某一位置后像素转百分比
     *
     * @param pixel 滚动的位置
     */
    final int pixelToPercent(int pixel) {
        // A zero curve width returns 0, because dividing by it would give Infinity or NaN, which
        // BigDecimal cannot parse.
        if (getViewWidth() == 0) {
            return 0;
        }
        // getViewWidth returns a float, so this is float division: 300 px over a 1200 px curve
        // gives 0.25 * 100 = 25. Going through Float.toString lets BigDecimal round the printed
        // value, so 24.5 becomes 25.
        float value = pixel / getViewWidth() * 100;
        return new BigDecimal(Float.toString(value)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    private void bindListeners() {
        horizontalView.setCallbacks(new PlayScrollAdapter(this));
        horizontalView.setOnTouchListener(new TouchScrollListener(this));
    }

    /**
     * 布局转位图
     *
     * @return 位图
     */
    private Bitmap getBitmapByView() {
        // The bitmap takes the capped capture width and the chart height. The scroller is drawn
        // first and the ruler over its left edge, both at the canvas origin. The white background
        // stays on the live chart view after capture.
        Bitmap bmp = Bitmap.createBitmap(playChartView.getCaptureWidth(), playChartView.getViewHeight(), Bitmap.Config.RGB_565);

        playChartView.setBackgroundColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        // 背景填充为透明
        canvas.drawColor(Color.TRANSPARENT);
        // 此处可以改变图片的清晰度
        PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(filter);
        horizontalView.draw(canvas);
        rulerView.draw(canvas);
        return bmp;
    }


    /**
     * 获得视图宽度
     *
     * @return 宽度，如果没有，则为0
     */
    private float getViewWidth() {
        if (playChartView == null) {
            return 0;
        }
        return playChartView.getWaveWidth();
    }

    public HorizontalScrollView getHorizontalView() {
        return horizontalView;
    }

    /**
     * @return 布局
     */
    protected int getLayout() {
        return R.layout.layout_ad_fetal_heart_paly;
    }

    public FHRAndTocoPlayChartView getPlayChartView() {
        return playChartView;
    }

    @Override
    protected void onFinishInflate() {
        if (inflated == false) {
            inflated = true;
            inflate(getContext(), getLayout(), this);
            horizontalView = findViewById(R.id.angelDoctor_hsv);
            playChartView = findViewById(R.id.angelDoctor_playChartView);

            rulerView = findViewById(R.id.angelDoctor_rulerView);
            // The ruler sits outside the scroller, so its height is forced to the play chart's
            // rated height to keep both scales level. The cast needs the parent layout to use
            // margin params.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rulerView.getLayoutParams();
            layoutParams.height = playChartView.getViewHeight();
            rulerView.setIsNeedGuildLine(true);
            playChartView.setLinkedChart(rulerView);

            bindListeners();
        }

        super.onFinishInflate();
    }

    public void setNeedGuildLine(boolean show) {
        rulerView.setIsNeedGuildLine(show);
    }

    public void setRatio(float fetal, float toco) {
        this.playChartView.setRatio(fetal, toco);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }
}
