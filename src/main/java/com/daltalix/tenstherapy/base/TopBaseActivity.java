/*
 * Wraps every screen in a shared top bar and routes screen content into a frame below it. onCreate
 * sets the bar layout, binds its views, then calls the subclass's initTitleBar, so the bar setters
 * are usable from there. The setContentView overrides add the subclass's layout into the container
 * frame instead of replacing the bar. Bar items start hidden or plain; each setter makes its view
 * visible and attaches a listener. showError swaps the content for an ErrorView whose message
 * depends on network connectivity.
 */
package com.daltalix.tenstherapy.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.util.NetworkUtils;
import com.daltalix.tenstherapy.view.other.ErrorView;
import com.daltalix.tenstherapy.view.other.ErrorView_;

public abstract class TopBaseActivity extends StateBarActivity {
    protected RelativeLayout topLayout;
    /**
     * Holds the last view built by createErrorView.
     */
    private View errorView;
    protected LinearLayout parentLayout;
    ImageButton leftButton;
    ImageButton rightButton, leftButton1, rightButton1, rightButton2,
            rightButton3;
    TextView titleText;
    TextView closeText;// 这个是关闭
    TextView cancelText;// 这个是取消

    FrameLayout container;

    /**
     * Called from onCreate after the bar views are bound, so subclasses can call the setters below
     * here.
     */
    public abstract void initTitleBar();

    /**
     * Must run after super.setContentView in onCreate, since findViewById returns null before the
     * bar layout is set.
     */
    private void bindTitleViews() {
        parentLayout = findViewById(R.id.parentLayout);
        leftButton = findViewById(R.id.btnLeft);
        titleText = findViewById(R.id.txtTitle);
        container=findViewById(R.id.container_);
        rightButton = findViewById(R.id.btnRight);
        leftButton1 = findViewById(R.id.btnLeft1);
        rightButton1 = findViewById(R.id.btnRight1);
        rightButton2 = findViewById(R.id.btnRight2);
        rightButton3 = findViewById(R.id.btnRight3);
        closeText = findViewById(R.id.close);
        cancelText = findViewById(R.id.tvCancel);
        topLayout = findViewById(R.id.topLayout);
		topLayout.setBackgroundColor(getResources().getColor(R.color.app_color));
		
    }

    /**
     * 展现异常的View
     * 
     * @return
     */
    private View createErrorView() {
        ErrorView view = ErrorView_.create(this);
        int text;

        // Chosen on each call: with no connection the network_error text is shown, otherwise
        // no_data.
        if (!NetworkUtils.isNetworkConnected(this)) {
            text = R.string.network_error;
        } else {
            text = R.string.no_data;
        }
        view.setError(text);
        return (errorView = view);
    }

    /**
     * 显示空数据或错误信息
     */
    public void showError() {
        // Drops the subclass content first so the error view fills the container alone; nothing
        // here puts the old content back.
        container.removeAllViews();
        View root = createErrorView();
        container.addView(root);
    }

    public void hideTopLayout() {
        this.topLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the left button and makes it close this activity.
     */
    public void showBackButton() {
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * left 2 button
     * 
     * @param res
     * @param onClickListener
     */
    public void setLeftSecondButton(int res, View.OnClickListener onClickListener) {
        this.leftButton1.setBackgroundResource(res);
        this.leftButton1.setVisibility(View.VISIBLE);
        this.leftButton1.setOnClickListener(onClickListener);
    }

    public void setLeftButtonListener(View.OnClickListener listener){
    	this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(listener);
    }
    
    /**
     * close button
     * 
     * @param text
     * @param onClickListener
     */
    public void setCloseButton(String text, View.OnClickListener onClickListener) {
        this.closeText.setVisibility(View.VISIBLE);
        this.closeText.setText(text);
        this.closeText.setOnClickListener(onClickListener);
    }

    /**
     * right
     * 
     * @param s
     * @param onClickListener
     */
    public void setRightButton1(int s, View.OnClickListener onClickListener) {
        this.rightButton1.setBackgroundResource(s);
        this.rightButton1.setVisibility(View.VISIBLE);
        this.rightButton1.setOnClickListener(onClickListener);

    }

    public void setTitleRes(int res) {
        this.titleText.setText(getString(res));
    }

    /**
     * right
     * 
     * @param s
     * @param onClickListener
     */
    public void setRightButton2(int s, View.OnClickListener onClickListener) {
        this.rightButton2.setBackgroundResource(s);
        this.rightButton2.setVisibility(View.VISIBLE);
        this.rightButton2.setOnClickListener(onClickListener);

    }

    /**
     * Sets the image, not the background as the numbered buttons do, and attaches no listener.
     */
    public void setRightImage(int s) {
        this.rightButton.setImageResource(s);
        this.rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButton3(int s, View.OnClickListener onClickListener) {
        this.rightButton3.setBackgroundResource(s);
        this.rightButton3.setVisibility(View.VISIBLE);
        this.rightButton3.setOnClickListener(onClickListener);
    }

    /**
     * Uses setImageResource like setRightImage, and also attaches the click listener.
     */
    public void setRightImageButton(int res,
                                    View.OnClickListener onClickListener) {
        this.rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setImageResource(res);
        this.rightButton.setOnClickListener(onClickListener);
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }

    @Override
    public ViewGroup getRootContainer() {
        return parentLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because this class overrides setContentView to fill the
        // container, which is not bound yet at this point.
        super.setContentView(R.layout.tens_activity_topbar_layout);
        bindTitleViews();
        initTitleBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates against the container only for its layout params (attachToRoot false), then
        // adds it full size; repeated calls stack views in the FrameLayout.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        View v=LayoutInflater.from(this).inflate(layoutResID, container,false);
        container.addView(v,params);
    }

    @Override
    public void setContentView(View view) {
        // Adds the given view full size on top of any content already in the container.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(view,params);
    }
}
