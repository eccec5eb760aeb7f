package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

/** An upright battery: a level (0-100), or low, full, charging, charged. */
public class SlashBatteryView extends BatteryDrawView {

    public SlashBatteryView(Context context) {
        this(context, null);
    }

    public SlashBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    /** Levels at or below this are drawn red. */
    public void setBatteryFewValue(int value) {
        setLowMark(value);
    }

    public void setPower(int level) {
        showLevel(level);
    }

    public void setBatteryLow() {
        showLow();
    }

    public void setBatteryFull() {
        showFull();
    }

    public void setBatteryCharging() {
        showCharging();
    }

    public void setBatteryCharged() {
        showCharged();
    }
}
