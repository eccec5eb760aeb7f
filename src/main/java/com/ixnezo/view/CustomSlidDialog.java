/*
 * Builds one bottom-anchored, full-width dialog from a layout. The factory methods choose whether
 * it also shows the input line or a frame holding the caller's view. Each setter for the title,
 * message or a button also makes that view visible, so parts never set keep whatever visibility
 * the layout gives them. msgDevRebootDialog wires both buttons itself; the positive one sends the
 * reboot through CLib.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

/**
 * The app's dialog, sliding up from the bottom of the screen: a title, then a message, an input
 * line or a view of the caller's, then the negative and positive buttons.
 */
public class CustomSlidDialog extends Dialog {
    private final TextView title;
    private final TextView msg;
    private final EditText edit;
    private final FrameLayout content;
    private final Button negative;
    private final Button positive;

    protected CustomSlidDialog(Context context) {
        super(context);
        // Must be called before setContentView. The window's own title is dropped because the
        // layout has its own title view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_slid);
        Window window = getWindow();
        // Anchors the window to the bottom and stretches it to the full width, with the height
        // following the content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title = (TextView) findViewById(R.id.txt_dialog_title);
        msg = (TextView) findViewById(R.id.txt_dialog_msg);
        edit = (EditText) findViewById(R.id.edit_dialog_input);
        content = (FrameLayout) findViewById(R.id.lay_dialog_content);
        negative = (Button) findViewById(R.id.btn_dialog_negative);
        positive = (Button) findViewById(R.id.btn_dialog_positive);
    }

    /** A dialog with a title and a message. */
    public static CustomSlidDialog msgDialog(Context context) {
        return new CustomSlidDialog(context);
    }

    /** A message dialog in the default style. */
    public static CustomSlidDialog msgDefualtDialog(Context context) {
        return msgDialog(context);
    }

    /** Asks whether to reboot the device (titled with its sn) and sends the reboot on OK. */
    public static CustomSlidDialog msgDevRebootDialog(final Activity activity, final int handle, String snText) {
        final CustomSlidDialog dialog = msgDialog(activity);
        // Uses the sn text the caller passes as the title rather than a fixed string.
        dialog.setTitle(snText);
        dialog.setMsg(activity.getString(R.string.dev_reboot_msg));
        dialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nonzero return counts as an error and is shown through CLib.showRSErro. The
                // dialog closes in either case.
                int ret = CLib.ClDevReboot(handle);
                if (ret != 0) {
                    CLib.showRSErro(activity, ret);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /** A dialog showing the caller's view, heightPx high. */
    public static CustomSlidDialog viewDialog(Context context, View view, int heightPx) {
        CustomSlidDialog dialog = new CustomSlidDialog(context);
        dialog.content.setVisibility(View.VISIBLE);
        // The view fills the width and is heightPx tall. It must not have a parent yet, because
        // FrameLayout.addView throws for a view that already has one.
        dialog.content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        return dialog;
    }

    /** A dialog with one input line. */
    public static CustomSlidDialog editDialog(Context context) {
        CustomSlidDialog dialog = new CustomSlidDialog(context);
        // Only this factory shows the input line, so getEditView is only meaningful on dialogs
        // built here.
        dialog.edit.setVisibility(View.VISIBLE);
        return dialog;
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void setMsg(String text) {
        msg.setText(text);
        msg.setVisibility(View.VISIBLE);
    }

    public void setMsgColor(int color) {
        msg.setTextColor(color);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(listener);
        positive.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, int color, View.OnClickListener listener) {
        // Reuses the plain setter for text, listener and visibility, then applies the colour.
        setPositiveButton(text, listener);
        positive.setTextColor(color);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negative.setText(text);
        negative.setOnClickListener(listener);
        negative.setVisibility(View.VISIBLE);
    }

    public void setPositiveButtonTextColor(int color) {
        positive.setTextColor(color);
    }

    public void setPositiveButtonTextColor(ColorStateList colors) {
        positive.setTextColor(colors);
    }

    public void setNegativeButtonTextColor(int color) {
        negative.setTextColor(color);
    }

    public void setNegativeButtonTextColor(ColorStateList colors) {
        negative.setTextColor(colors);
    }

    public void setPositiveButtonBg(int drawableRes) {
        positive.setBackgroundResource(drawableRes);
    }

    public void setNegativeButtonBg(int drawableRes) {
        negative.setBackgroundResource(drawableRes);
    }

    public void setEditInputType(int type) {
        // Takes InputType flags, for example to mask a password.
        edit.setInputType(type);
    }

    public void setEditHintText(String hint) {
        edit.setHint(hint);
    }

    /**
     * Lets the caller read the typed text, usually in its positive-button listener.
     */
    public EditText getEditView() {
        return edit;
    }
}
