package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnezo.utils.ViewUtils;

/** A round icon button: its icon on a circle of one colour, another while pressed. */
public class BaseButton extends ImageView {

    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageRid(int rid) {
        setImageResource(rid);
    }

    public void setColors(int normal, int pressed) {
        setBackground(ViewUtils.buildStateListDrawable(null,
                ViewUtils.buildShapeStrokeCircleDrawable(pressed, pressed, 0), null,
                ViewUtils.buildShapeStrokeCircleDrawable(normal, normal, 0)));
    }
}
