/*
 * Draws the text itself from the TextView's Layout, one line at a time at each line's baseline.
 * Lines inside a paragraph have their characters spread across the padded width. A paragraph's
 * last line, and any line with fewer than two non-blank characters, is drawn as it is at the left
 * padding.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose lines, but the last of each paragraph, fill the whole width. */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // There is no Layout before the first layout pass, so the normal drawing runs instead.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        float width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.substring(start, end);
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // The last line either runs to the end of the text or ends in the newline, which is
            // removed before drawing so it shows no glyph.
            boolean lastOfParagraph = end >= text.length() || line.endsWith("\n");
            if (lastOfParagraph || line.trim().length() < 2) {
                canvas.drawText(line.replace("\n", ""), getPaddingLeft(), y, paint);
            } else {
                drawJustified(canvas, line, y, width, paint);
            }
        }
    }

    private void drawJustified(Canvas canvas, String line, float y, float width, TextPaint paint) {
        // The leftover width is shared by the line.length() - 1 gaps. For example, width 300 and
        // text measuring 240 over 7 characters give gaps of 10. Only lines with at least two
        // non-blank characters reach here, so the divisor is at least 1.
        float gap = (width - paint.measureText(line)) / (line.length() - 1);
        float x = getPaddingLeft();
        for (int i = 0; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            canvas.drawText(c, x, y, paint);
            x += paint.measureText(c) + gap;
        }
    }
}
