/*
 * Hosts a scrolling chart inside a FrameLayout. On first inflation it loads its own layout into
 * itself and finds the horizontal scroller, the FHRAndTocoScrollLineView and the ruler view. It
 * then links the ruler to the line view and gives the line view a FullScrollAdapter that points
 * back here. The setters only forward to the line view, so they work only after onFinishInflate
 * has run.
 */
package com.daltalix.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class ADFetalHeartChart extends FrameLayout {
    private FHRAndTocoScrollLineView scrollLineView;
    private HorizontalScrollView horizontalView;
    private boolean inflated = false;

    public ADFetalHeartChart(Context context) {
        super(context);
    }

    public ADFetalHeartChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFetalHeartChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return 布局
     */
    protected int getLayout() {
        return R.layout.layout_ad_fetal_heat;
    }


    public FHRAndTocoScrollLineView getLineView() {
        return scrollLineView;
    }

    @Override
    protected void onFinishInflate() {
        // The flag keeps the layout from being inflated into this view a second time if
        // onFinishInflate is called again.
        if (inflated == false) {
            inflated = true;
            inflate(getContext(), getLayout(), this);
            horizontalView = findViewById(R.id.angelDoctor_hsv);
            scrollLineView = findViewById(R.id.angelDoctor_chartView);

            FHRAndTocoRulerChartView rulerView = findViewById(R.id.angelDoctor_rulerView);
            scrollLineView.setLinkedChart(rulerView);
            scrollLineView.setFullScrollListener(new FullScrollAdapter(this));
        }

        super.onFinishInflate();
    }

    public void setHaveToco(boolean haveToco) {
        scrollLineView.setHaveToco(haveToco);
    }

    public void setRatio(float fetal, float toco) {
        this.scrollLineView.setRatio(fetal, toco);
    }
}
