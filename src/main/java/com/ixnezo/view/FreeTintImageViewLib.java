package com.ixnezo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView tinted by a colour list that follows its state (selected, pressed, ...). */
public class FreeTintImageViewLib extends ImageView {
    private ColorStateList tint;

    public FreeTintImageViewLib(Context context) {
        super(context);
    }

    public FreeTintImageViewLib(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tint to follow; null shows the image as it is. */
    public void setColorStateList(ColorStateList tint) {
        this.tint = tint;
        applyTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyTint();
    }

    private void applyTint() {
        if (tint == null) {
            clearColorFilter();
        } else {
            setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()));
        }
    }
}
