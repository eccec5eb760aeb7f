/*
 * Builds its children in code: a clear button pinned right, a length counter left of it, the text
 * field filling the rest, and a one-dip line along the bottom. Focus changes, text changes and
 * each setter all go through refreshTools. It recomputes visibility and the counter text from the
 * shared fields alwaysShow, lenVisible and maxLength. Text changes also reach an optional
 * listener, which is told whether the edit brought in more than one character.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.utils.MyUtils;

/**
 * A text field on a line, with a clear button and a length counter ("3/31") at its right. The
 * button and counter show while the field has focus and text, or always (setAlwaysShowLenAndClear).
 */
public class ClearableLinedEditText extends RelativeLayout {

    /** The text changed; isPaste when more than one character came in at once. */
    public interface OnTextChangeListener {
        void onTextChange(String text, boolean isPaste);
    }

    private final EditText editText;
    private final ImageView clearView;
    private final TextView lenView;
    private boolean alwaysShow;
    private boolean lenVisible = true;
    private int maxLength;
    private OnTextChangeListener listener;

    public ClearableLinedEditText(Context context) {
        this(context, null);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearView = new ImageView(context);
        // These ids are the anchors of the LEFT_OF rules below: the counter hangs off the clear
        // button and the field off the counter.
        clearView.setId(R.id.clearable_edit_clear);
        clearView.setImageResource(R.drawable.edit_clear);
        clearView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams clearLp = new LayoutParams(MyUtils.dip2px(context, 32), MyUtils.dip2px(context, 32));
        clearLp.addRule(ALIGN_PARENT_RIGHT);
        clearLp.addRule(CENTER_VERTICAL);
        addView(clearView, clearLp);

        lenView = new TextView(context);
        lenView.setId(R.id.clearable_edit_len);
        lenView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams lenLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lenLp.addRule(LEFT_OF, R.id.clearable_edit_clear);
        lenLp.addRule(CENTER_VERTICAL);
        addView(lenView, lenLp);

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // the hint may be given in the layout (android:hint)
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
        // getText(0) is null when the layout gives no hint, which leaves the field without one.
        editText.setHint(a.getText(0));
        a.recycle();
        LayoutParams editLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editLp.addRule(LEFT_OF, R.id.clearable_edit_len);
        editLp.addRule(CENTER_VERTICAL);
        addView(editText, editLp);

        View underline = new View(context);
        underline.setBackgroundColor(getResources().getColor(R.color.black_50));
        LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, MyUtils.dip2px(context, 1));
        lineLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(underline, lineLp);

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires the text watcher, so the tools refresh and the listener
                // hears an empty text with isPaste false.
                editText.setText("");
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                refreshTools();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            private boolean paste;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of new characters and before the number replaced. Pasting
                // "abc" over one selected character gives 3 - 1 = 2, so paste is true; typing one
                // character gives 1 - 0 = 1, so it is false.
                paste = count - before > 1;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged follows onTextChanged for the same edit, so paste holds this
                // edit's value when the listener is called.
                refreshTools();
                if (listener != null) {
                    listener.onTextChange(s.toString(), paste);
                }
            }
        });
        // Sets the starting state: with no focus and maxLength still 0, both the clear button and
        // the counter are hidden.
        refreshTools();
    }

    private void refreshTools() {
        boolean show = alwaysShow || (editText.hasFocus() && !TextUtils.isEmpty(editText.getText()));
        clearView.setVisibility(show ? VISIBLE : GONE);
        // The counter also needs a positive maxLength, so it stays hidden until setMaxLength gives
        // one. Its text is still updated while hidden, so it is current when shown; 3 characters
        // with a maximum of 31 read "3/31".
        lenView.setVisibility(show && lenVisible && maxLength > 0 ? VISIBLE : GONE);
        lenView.setText(editText.length() + "/" + maxLength);
    }

    public void setAlwaysShowLenAndClear(boolean always) {
        alwaysShow = always;
        refreshTools();
    }

    /** The longest text the field takes; the counter counts up to it. */
    public void setMaxLength(int length) {
        maxLength = length;
        // This replaces any filters set on the field before. It blocks further input past length
        // but does not cut text that is already longer.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        refreshTools();
    }

    public void setTextLenVisible(boolean visible) {
        lenVisible = visible;
        refreshTools();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Passing null stops the notifications, since the watcher checks for null before calling.
     */
    public void setOnTextChangeListener(OnTextChangeListener l) {
        listener = l;
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getClearImageView() {
        return clearView;
    }

    public TextView getLenTextView() {
        return lenView;
    }
}
