/*
 * Draws a TextView's text itself, line by line from the platform Layout, without calling the
 * superclass onDraw. Each soft-wrapped line is stretched to the full measured width by spreading
 * the leftover space evenly between its characters. onDraw walks the layout lines and advances the
 * shared baselineY field by one line height per line. The last line and lines ending in '\n' are
 * drawn unchanged from the left edge. Other lines go to drawJustifiedLine, which reads the
 * viewWidth and baselineY values that onDraw has just set.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {

    /**
     * Measured width captured at the start of each onDraw; every justified line is stretched to
     * reach it.
     */
    private int viewWidth;
    /**
     * Baseline y of the line currently being drawn. onDraw resets it on each pass and
     * drawJustifiedLine reads it.
     */
    private int baselineY;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws characters one at a time, each at its own desired width plus a fixed gap d. For
     * example, viewWidth 300, lineWidth 280 and 11 characters give d = 20 / 10 = 2 px. lineWidth
     * is the width of the whole line as passed in. For a one-character line the divisor is zero,
     * but d is only added after that single character is drawn.
     */
    private void drawJustifiedLine(Canvas canvas, int lineBegin, String line, float lineWidth) {
        float x = 0;
        String leadingString = null;
        // Two leading ASCII spaces are drawn as one unstretched piece and cut from the line, so no
        // gaps are inserted between them.
        if (hasLeadingSpaces(lineBegin, line)) {
            leadingString = "  ";
            canvas.drawText(leadingString, x, baselineY, getPaint());
            x += StaticLayout.getDesiredWidth(leadingString, getPaint());
            line = line.substring(2);
        }

        float d = (viewWidth - lineWidth) / ((float) line.length() - 1);
        int skipIndex = 0;
        // Two leading full-width (ideographic) spaces are also drawn as one piece. They stay in
        // the string, so they still count in d's divisor, but the loop starts after them.
        if (line.length() > 2 && line.charAt(0) == '　' && line.charAt(1) == '　') {
            skipIndex = 2;
            String drawString = line.substring(0, skipIndex);
            canvas.drawText(drawString, x, baselineY, getPaint());
            x += StaticLayout.getDesiredWidth(drawString, getPaint());
        }

        for (int i = skipIndex; i < line.length(); i++) {
            String stringChar = String.valueOf(line.charAt(i));
            // lineWidth is reused here to hold the width of the current character only.
            lineWidth = StaticLayout.getDesiredWidth(stringChar, getPaint());
            canvas.drawText(stringChar, x, baselineY, getPaint());
            x += lineWidth + d;

        }
    }

    /**
     * True only for lines longer than three characters that begin with two ASCII spaces.
     */
    private boolean hasLeadingSpaces(int lineBegin, String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    /**
     * Any line not ending in '\n' counts as wrapped by the layout. Null and empty lines count as
     * not wrapped.
     */
    private boolean isSoftWrapped(String line) {
        if (line == null || line.length() == 0)
            return false;

        if (line.charAt(line.length() - 1) != '\n')
            return true;

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        // Text is drawn from x = 0, with the first baseline one text size below the view's top
        // edge.
        baselineY = 0;
        baselineY += getTextSize();

        Layout layout = getLayout();
        if (layout != null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Line step is floor(descent - ascent) * spacingMultiplier + spacingAdd, truncated to
            // int. For example, ascent -28.4 and descent 7.6 floor to 36; with multiplier 1.2 and
            // add 4 that gives 47.2, so 47.
            int fontHeight = (int) ((int) Math.floor(fontMetrics.descent - fontMetrics.ascent) * layout.getSpacingMultiplier() + layout
                    .getSpacingAdd());
            for (int i = 0; i < layout.getLineCount(); i++) {
                int lineBegin = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);

                float width = StaticLayout.getDesiredWidth(text, lineBegin, lineEnd, getPaint());
                String line = text.substring(lineBegin, lineEnd);
                // The last line is never justified, even when it has no trailing newline.
                if (i == layout.getLineCount() - 1) {
                    canvas.drawText(line, 0, baselineY, paint);
                } else {
                    if (isSoftWrapped(line))
                        drawJustifiedLine(canvas, lineBegin, line, width);
                    else
                        canvas.drawText(line, 0, baselineY, paint);
                }
                baselineY += fontHeight;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
