/*
 * A picker drawn entirely in onDraw from a WheelAdapter's strings. The current item sits between
 * two grey lines, with neighbours above and below shifted by the drag offset. Touch moves add to
 * that offset, and each half-row passed steps currentItem by one, wrapping when cyclic and
 * stopping at the ends otherwise. On release the offset resets, and if the position changed since
 * the press the slide listener and then the item-selected listener are called. Text sizes are
 * converted from dp, and each row is 1.6 times the selected size.
 */
package com.daltalix.tenstherapy.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltalix.tenstherapy.util.DensityUtil;

/**
 * Shows five items around the current one, the current one larger with the label after it.
 * Dragging vertically moves the current item; on release the listeners hear of a change.
 * setCurrentItem may come before setAdapter: setAdapter brings the position into range.
 */
public class WheelView extends View {

    /**
     * Sets the measured height; onDraw also draws one extra row past each edge, so rows slide in
     * during a drag.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    /**
     * setCurrentItem does not clamp, so this can be out of range until setAdapter clamps it.
     */
    private int currentItem;
    private float selectedSize;
    private float size;
    private String label = "";
    private String selContent;
    private boolean cyclic;
    private float lastY;
    /**
     * Pixel shift of every row during a drag; onTouchEvent keeps it within about half a row and
     * sets it back to 0 on release.
     */
    private float offset;
    /**
     * The position when the finger went down, compared on release to decide whether to notify.
     */
    private int itemAtDown;
    private WheelSlideListener slideListener;
    private WheelItemSelectedListener selectedListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(28, 20);
    }

    /** Sizes in dp of the current item and of the others. */
    public void setTextSize(int selectedSize, int size) {
        this.selectedSize = DensityUtil.dp2px(getContext(), selectedSize);
        this.size = DensityUtil.dp2px(getContext(), size);
        requestLayout();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** The item with this text (today's, for a date) is drawn bold. */
    public void setSelContent(String selContent) {
        this.selContent = selContent;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps into range: 15 with 12 items becomes 11, and an empty list gives max(0, -1) = 0.
        currentItem = Math.max(0, Math.min(currentItem, adapter.items.size() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        invalidate();
    }

    /** For corrections made from a listener, so they land after the drag has finished. */
    public void setCurrentItemPostDelayed(final int index) {
        // The 100 ms delay lets the change land after the touch handling of the current gesture.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentItem(index);
            }
        }, 100);
    }

    public void setWheelSlideListener(WheelSlideListener listener) {
        slideListener = listener;
    }

    public void setOnItemSelectedListener(WheelItemSelectedListener listener) {
        selectedListener = listener;
    }

    private float itemHeight() {
        // E.g. 28 dp at density 2 is 56 px of text, giving a row height of 89.6 px.
        return selectedSize * 1.6F;
    }

    // -1 for a position past either end of a wheel that is not cyclic
    private int wrap(int index) {
        int count = adapter.items.size();
        if (cyclic && count > 0) {
            // The double modulo keeps negatives in range: -1 with 12 items gives (-1 + 12) % 12 =
            // 11.
            return (index % count + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height; resolveSize lets an EXACTLY spec, or a smaller AT_MOST
        // limit, win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until an adapter is set.
        if (adapter == null) {
            return;
        }
        float h = itemHeight();
        float cy = getHeight() / 2F;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
        // VISIBLE_ITEMS / 2 is 2, so i runs from -3 to 3: seven rows, the outer two only partly on
        // screen.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = wrap(currentItem + i);
            if (index < 0) {
                continue;
            }
            String text = adapter.items.get(index);
            paint.setTextSize(i == 0 ? selectedSize : size);
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(text.equals(selContent));
            // Subtracting half of descent plus ascent (ascent is negative) centres the text on cy
            // + i * h + offset.
            float y = cy + i * h + offset - (paint.descent() + paint.ascent()) / 2;
            // Only the middle row gets the label appended.
            canvas.drawText(i == 0 ? text + label : text, getWidth() / 2F, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            // Returning false here means the view does not take the gesture.
            return false;
        }
        float h = itemHeight();
        int count = adapter.items.size();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                itemAtDown = currentItem;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down brings the items above into the middle.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each pass moves one item and one row height: with h = 100, an offset of 220
                // steps twice and leaves 20. A wheel that is not cyclic stops at item 0.
                while (offset > h / 2 && (cyclic || currentItem > 0)) {
                    currentItem = wrap(currentItem - 1);
                    offset -= h;
                }
                while (offset < -h / 2 && (cyclic || currentItem < count - 1)) {
                    currentItem = wrap(currentItem + 1);
                    offset += h;
                }
                // At either end of a non-cyclic wheel, a drag beyond the last item is dropped, so
                // the end row cannot be pulled off centre.
                if (!cyclic && (currentItem == 0 && offset > 0 || currentItem == count - 1 && offset < 0)) {
                    offset = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                // Listeners hear only a real change, the slide listener first.
                if (currentItem != itemAtDown) {
                    if (slideListener != null) {
                        slideListener.onSlide(currentItem);
                    }
                    if (selectedListener != null) {
                        selectedListener.onItemSelected(currentItem);
                    }
                }
                break;
        }
        invalidate();
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    public interface WheelSlideListener {

        void onSlide(int currentItem);
    }
}
