/*
 * Builds a stateful button background from the app's colour resources: one rounded shape per
 * state, with the corner radius converted from dp to pixels for the screen.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.galmevo.airplug.R;

/** The app's look for its controls. */
public class AppStyleManager {

    /** A rounded button in the app's colour: darker while pressed, grey while disabled, white text. */
    public static void setBtnClickSelectorStyle(Context context, Button button) {
        int radius = MyUtils.dip2px(context, 4);
        int main = context.getResources().getColor(R.color.main_color);
        int pressed = context.getResources().getColor(R.color.main_color_pressed);
        int disabled = context.getResources().getColor(R.color.btn_disabled);
        StateListDrawable bg = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, so disabled comes first,
        // pressed second, and the empty set last catches every other state.
        bg.addState(new int[] {-android.R.attr.state_enabled},
                ViewUtils.buildShapeStrokeDrawable(disabled, disabled, 0, radius));
        bg.addState(new int[] {android.R.attr.state_pressed},
                ViewUtils.buildShapeStrokeDrawable(pressed, pressed, 0, radius));
        bg.addState(new int[] {}, ViewUtils.buildShapeStrokeDrawable(main, main, 0, radius));
        button.setBackground(bg);
        button.setTextColor(context.getResources().getColor(R.color.white));
    }
}
