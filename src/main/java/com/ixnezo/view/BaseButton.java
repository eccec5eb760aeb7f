package com.ixnezo.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnezo.utils.ViewUtils;

/**
 * An icon button: its icon on a shape of one colour, another while pressed. Style 1 draws the
 * shape's outline, style 2 (the default) fills it; shape 1 is a circle (the default), 2 a square,
 * 3 a rounded square.
 */
public class BaseButton extends ImageView {
    private int style = 2;
    private int shape = 1;

    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setImageRid(int rid) {
        setImageResource(rid);
    }

    public void setColors(int normal, int pressed) {
        setBackground(ViewUtils.buildStateListDrawable(null, buildShape(pressed), null, buildShape(normal)));
    }

    private GradientDrawable buildShape(int color) {
        int stroke = Math.max(1, Math.round(2 * getResources().getDisplayMetrics().density));
        if (shape == 1) {
            return ViewUtils.buildShapeStrokeCircleDrawable(color, style == 1 ? 0 : color, stroke);
        }
        return ViewUtils.buildShapeStrokeDrawable(style == 1 ? 0 : color, color, stroke,
                shape == 3 ? 4 * stroke : 0);
    }
}
