package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

/** A lying battery: a level (0-100) with its low mark, or charging, charged. */
public class BatteryNewView extends BatteryDrawView {

    public BatteryNewView(Context context) {
        this(context, null);
    }

    public BatteryNewView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    /** Levels at or below this are drawn red. */
    public void setLowPowerInterval(int value) {
        setLowMark(value);
    }

    public void setPower(int level) {
        showLevel(level);
    }

    public void setPowerCharging() {
        showCharging();
    }

    public void setPowerCharged() {
        showCharged();
    }
}
