/*
 * ListView that lets the user drag past its top or bottom to request a refresh through an
 * OnRefreshListener. onTouchEvent acts only after setOnRefreshListener. ACTION_DOWN and
 * ACTION_MOVE start a drag at an end of the list. MOVE slides the header or footer by changing its
 * padding and steps the state between hidden, pulling and release-to-refresh. UP and CANCEL either
 * start the refresh or snap back. onScroll keeps firstVisibleItem and atBottom current for those
 * checks. The caller ends a refresh with setOnRefreshComplete. startRefresh shows a refresh
 * without a drag, and setPullState limits which ends respond.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

/**
 * ListView with a pull-down header and a pull-up footer, both inflated from view_pull_to_refresh.
 * States 0 to 3 are the header hidden, pulled short of the threshold, past it and refreshing; 4 to 7
 * are the same for the footer.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    private final static int HEADER_HIDDEN = 0;
    private final static int HEADER_PULLING = 1;
    private final static int HEADER_RELEASE_TO_REFRESH = 2;
    private final static int HEADER_REFRESHING = 3;
    private final static int FOOTER_HIDDEN = 4;
    private final static int FOOTER_PULLING = 5;
    private final static int FOOTER_RELEASE_TO_REFRESH = 6;
    private final static int FOOTER_REFRESHING = 7;

    /**
     * Divides the drag distance in the footer threshold. With headerHeight 120, footerOffset =
     * -120 - deltaY / 2 turns positive once deltaY drops below -240.
     */
    private final static int RATIO = 2;

    private LinearLayout headerView;
    private LinearLayout footerView;

    private ImageView headerArrow, footerArrow;
    private TextView headerText, footerText;
    private ProgressBar headerProgress, footerProgress;

    /**
     * Measured once in initViews. The footer uses the same value because both views come from the
     * same layout.
     */
    private int headerHeight;

    /**
     * Adapter position from onScroll, counting the header row. 0 means the header row is the first
     * visible item.
     */
    private int firstVisibleItem;
    /**
     * Current y minus touchStartY. Positive values mean a downward (header) drag and negative
     * values an upward (footer) drag.
     */
    private float deltaY;
    private float touchStartY;

    /**
     * Set by setOnRefreshListener. Until then, onTouchEvent passes every event straight to
     * ListView.
     */
    private boolean hasListener;
    private boolean ready;
    /**
     * True while a drag is being tracked; cleared on UP or CANCEL.
     */
    private boolean touching;
    /**
     * True when the last position, the footer row included, is visible.
     */
    private boolean atBottom = false;

    /**
     * One of the eight constants, or -1 set by onScroll when the list is mid-list.
     */
    private int state;
    /**
     * In MOVE, 1001 and 1002 allow header pulls and 1000 and 1002 allow footer pulls, so the
     * default 1002 allows both. startRefresh picks the header for 1001 or 1002 and the footer for
     * 1000.
     */
    private int pullState = 1002;

    private OnRefreshListener refreshListener;

    public RefreshableListView(Context context) {
        super(context);
        initViews(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Hidden states set negative padding and refreshing states set zero padding. The pulling and
     * release states change only the arrow and text, because onTouchEvent sets their padding from
     * the drag. -1 matches no case and changes nothing.
     */
    private void applyState(int state) {
        switch (state) {
            case HEADER_HIDDEN:
                headerView.setPadding(0, -headerHeight, 0, 0);
                headerArrow.setVisibility(View.VISIBLE);
                headerProgress.setVisibility(View.GONE);
                headerText.setText(getResources().getString(R.string.pull_to_refresh));
                break;
            case HEADER_PULLING:
                headerArrow.setVisibility(View.VISIBLE);
                rotateArrow(headerArrow, true);
                headerProgress.setVisibility(View.GONE);
                headerText.setText(getResources().getString(R.string.pull_to_refresh));
                break;
            case HEADER_RELEASE_TO_REFRESH:
                headerArrow.setVisibility(View.VISIBLE);
                rotateArrow(headerArrow, false);
                headerProgress.setVisibility(View.GONE);
                headerText.setText(getResources().getString(R.string.release_to_refresh));
                break;
            case HEADER_REFRESHING:
                headerView.setPadding(0, 0, 0, 0);
                headerArrow.clearAnimation();
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText(getResources().getString(R.string.refreshing));
                break;
            case FOOTER_HIDDEN:
                // Negative bottom padding pushes the footer below the list's end.
                footerView.setPadding(0, 0, 0, -headerHeight);
                footerArrow.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getResources().getString(R.string.pull_pu_to_refresh));
                break;
            case FOOTER_PULLING:
                footerArrow.setVisibility(View.VISIBLE);
                rotateArrow(footerArrow, true);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getResources().getString(R.string.pull_pu_to_refresh));
                break;
            case FOOTER_RELEASE_TO_REFRESH:
                footerArrow.setVisibility(View.VISIBLE);
                rotateArrow(footerArrow, false);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getResources().getString(R.string.release_to_refresh));
                break;
            case FOOTER_REFRESHING:
                footerView.setPadding(0, 0, 0, 0);
                footerArrow.clearAnimation();
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText(getResources().getString(R.string.refreshing));
                break;
        }
    }

    /**
     * The footer is inflated from the same layout, with its arrow turned 180 degrees to point the
     * other way.
     */
    private void initViews(Context context) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        // With a null root the view gets no layout params, so measureView falls back to its own.
        headerView = (LinearLayout) inflater.inflate(R.layout.view_pull_to_refresh,
                null, true);
        headerProgress = headerView.findViewById(R.id.progress_bar);
        headerArrow = headerView.findViewById(R.id.arrow);
        headerText = headerView.findViewById(R.id.description);

        footerView = (LinearLayout) inflater.inflate(R.layout.view_pull_to_refresh, null, true);
        footerProgress = footerView.findViewById(R.id.progress_bar);
        footerArrow = footerView.findViewById(R.id.arrow);
        footerArrow.setRotation(180);
        footerText = footerView.findViewById(R.id.description);
        footerText.setText(getResources().getString(R.string.pull_pu_to_refresh));

        // Measures before any layout pass so getMeasuredHeight below already holds the header's
        // natural height.
        measureView(headerView);
        addHeaderView(headerView);
        addFooterView(footerView);
        headerHeight = headerView.getMeasuredHeight();
        // For example, a measured height of 120 gives padding -120, which scrolls the header fully
        // out of view.
        headerView.setPadding(0, -headerHeight, 0, 0);
        footerView.setPadding(0, 0, 0, -headerHeight);
        state = HEADER_HIDDEN;
        ready = true;
        hasListener = false;
    }

    /**
     * Measures the view outside a layout pass. The height uses EXACTLY for a fixed positive
     * height, and otherwise UNSPECIFIED so the view reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * true animates from 180 to 360 degrees, false from 0 to 180, over 100 ms. setFillAfter keeps
     * the end angle after the animation. The pivot is the view's centre at its current size.
     */
    private void rotateArrow(ImageView view, boolean flag) {
        float pivotX = view.getWidth() / 2f;
        float pivotY = view.getHeight() / 2f;
        float fromDegrees = 180f;
        float toDegrees;
        if (flag) {
            toDegrees = 360f;
        } else {
            toDegrees = 180f;
            fromDegrees = 0f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Requires setOnRefreshListener first, since onRefresh is called directly. For a pullState
     * outside 1000 to 1002, the state is left as is, reapplied, and onRefresh still fires.
     */
    public void startRefresh() {
        switch (pullState) {
            case 1001:
            case 1002:
                headerView.setPadding(0, 0, 0, 0);
                state = HEADER_REFRESHING;
                break;
            case 1000:
                state = FOOTER_REFRESHING;
                footerView.setPadding(0, 0, 0, 0);
                break;
        }
        applyState(state);
        refreshListener.onRefresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        if (firstVisibleItem + visibleItemCount == totalItemCount)
            atBottom = true;
        else
            atBottom = false;
        // Mid-list the state becomes -1, unless a refresh runs, so that its completion still hides
        // the indicator. No header or footer branch acts on -1 until a new drag starts at an end.
        if (state != HEADER_REFRESHING && state != FOOTER_REFRESHING && this.firstVisibleItem != 0 && firstVisibleItem + visibleItemCount != totalItemCount)
            state = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                }
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ready && hasListener) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // DOWN only arms header drags. Footer drags are armed on the first MOVE.
                    if (firstVisibleItem == 0 && !touching) {
                        if (state == -1)
                            state = HEADER_HIDDEN;
                        touching = true;
                        touchStartY = event.getY();
                    }
                    break;
                // Releasing past a threshold starts a refresh. Releasing short of it snaps back to
                // hidden. A cancelled drag ends the same way.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Each check sees the state left by the one before. Refreshing states match
                    // none of the later checks, so one release makes at most one transition.
                    if (state == HEADER_RELEASE_TO_REFRESH) {
                        state = HEADER_REFRESHING;
                        applyState(state);
                        refreshListener.onRefresh();
                    }
                    if (state == HEADER_PULLING) {
                        state = HEADER_HIDDEN;
                        applyState(state);
                    }
                    if (state == FOOTER_RELEASE_TO_REFRESH) {
                        state = FOOTER_REFRESHING;
                        applyState(state);
                        refreshListener.onRefresh();
                    }
                    if (state == FOOTER_PULLING) {
                        state = FOOTER_HIDDEN;
                        applyState(state);
                    }
                    touching = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    // A drag starts on the first move at the top or bottom, unless a refresh runs. On
                    // a list that is at both, the footer state wins because it is assigned last.
                    if ((firstVisibleItem == 0 || atBottom) && !touching && state != HEADER_REFRESHING && state != FOOTER_REFRESHING) {
                        if (firstVisibleItem == 0)
                            state = HEADER_HIDDEN;
                        if (atBottom)
                            state = FOOTER_HIDDEN;
                        touching = true;
                        touchStartY = y;
                    }
                    // Moves during a refresh leave the indicator alone.
                    if (state != HEADER_REFRESHING && state != FOOTER_REFRESHING && touching) {
                        deltaY = y - touchStartY;
                        float f1 = -headerHeight + deltaY / 3.0f;
                        float f2 = f1 / headerHeight;
                        float f3 = f2 + 1.0f;
                        if (f3 >= 1.0f) {
                        }
                        // For example, with headerHeight 120, deltaY -300 gives -120 + 150 = 30,
                        // past the threshold, while -200 gives -20, still pulling.
                        float footerOffset = -headerHeight - deltaY / RATIO;
                        if (state == FOOTER_RELEASE_TO_REFRESH && touching) {
                            // Keeps the list pinned to its last row while the footer is being
                            // pulled.
                            setSelection(getCount() - 1);
                            if (footerOffset <= 0.0f) {
                                state = FOOTER_PULLING;
                                applyState(state);
                            } else if (deltaY >= 0.0F) {
                                state = FOOTER_HIDDEN;
                                applyState(state);
                            }
                        }
                        if (state == FOOTER_PULLING && touching) {
                            setSelection(getCount() - 1);
                            if (footerOffset > 0.0f) {
                                state = FOOTER_RELEASE_TO_REFRESH;
                                applyState(state);
                            } else if (deltaY >= 0.0F) {
                                state = FOOTER_HIDDEN;
                                applyState(state);
                            }
                        }
                        // Runs on every move, for any state, header ones included. At the bottom,
                        // with footer pulls allowed and an upward drag shorter than twice
                        // headerHeight (e.g. deltaY above -240 for 120), the state becomes
                        // FOOTER_PULLING without applyState, so only the padding below follows.
                        if (atBottom && touching && (pullState == 1000 || pullState == 1002) && deltaY > -headerHeight * 2) {
                            state = FOOTER_PULLING;
                        }
                        if (state == HEADER_RELEASE_TO_REFRESH && touching) {
                            setSelection(0);
                            // The header passes its threshold once deltaY >= 2 * headerHeight, for
                            // example 240 px for a 120 px header.
                            if (-headerHeight + deltaY / 2.0f < 0.0F) {
                                state = HEADER_PULLING;
                                applyState(state);
                            } else if (deltaY <= 0.0F) {
                                state = HEADER_HIDDEN;
                                applyState(state);
                            }
                        }
                        if (state == HEADER_PULLING && touching) {
                            setSelection(0);
                            if (-headerHeight + deltaY / 2.0f >= 0.0F) {
                                state = HEADER_RELEASE_TO_REFRESH;
                                applyState(state);
                            } else if (deltaY <= 0.0f) {
                                state = HEADER_HIDDEN;
                                applyState(state);
                            }
                        }
                        // A header pull begins only from hidden, with header pulls allowed and a
                        // non-negative deltaY.
                        if (state == HEADER_HIDDEN && touching && (pullState == 1001 || pullState == 1002) && deltaY >= 0.0F)
                            state = HEADER_PULLING;
                        // The top padding follows the finger at half speed. For example,
                        // headerHeight 120 and deltaY 100 give -70.
                        if (state == HEADER_PULLING)
                            headerView.setPadding(0, (int) (-headerHeight + deltaY / 2.0f), 0, 0);
                        if (state == HEADER_RELEASE_TO_REFRESH)
                            headerView.setPadding(0, (int) (-headerHeight + deltaY / 2.0f), 0, 0);
                        // Mirror of the header: deltaY -100 gives a bottom padding of -120 + 50 =
                        // -70.
                        if (state == FOOTER_PULLING)
                            footerView.setPadding(0, 0, 0, (int) (-headerHeight - deltaY / 2.0f));
                        if (state == FOOTER_RELEASE_TO_REFRESH)
                            footerView.setPadding(0, 0, 0, (int) (-headerHeight - deltaY / 2.0f));
                    }
            }
        }
        // Always passed on, so the list keeps scrolling normally during a drag.
        return super.onTouchEvent(event);
    }

    /**
     * Scrolls to the end that refreshed and hides its indicator. If no refresh is running, it only
     * reapplies the current state.
     */
    public void setOnRefreshComplete() {
        ready = true;
        if (state == HEADER_REFRESHING) {
            state = HEADER_HIDDEN;
            setSelection(0);
        } else if (state == FOOTER_REFRESHING) {
            setSelection(getCount() - 1);
            state = FOOTER_HIDDEN;
        }
        applyState(state);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        hasListener = true;
    }

    /**
     * Accepts any int; only 1000, 1001 and 1002 change behaviour in onTouchEvent and startRefresh.
     */
    public void setPullState(int state) {
        this.pullState = state;
    }

    /**
     * Called when a drag is released past the threshold or from startRefresh. The list stays in
     * its refreshing state until setOnRefreshComplete is called.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
