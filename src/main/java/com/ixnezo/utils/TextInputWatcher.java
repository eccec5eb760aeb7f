/*
 * Watches one EditText and, after each edit, tells an optional listener whether the field's text
 * is blank once spaces at both ends are removed. The setter returns the watcher so it can be
 * chained.
 */
package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/** Tells its listener, after each change of the field's text, whether the trimmed text is empty. */
public class TextInputWatcher implements TextWatcher {

    public interface TextListener {
        void txtChangeListener(boolean isEmpty);
    }

    private final EditText editText;
    private TextListener listener;

    public TextInputWatcher(EditText editText) {
        this.editText = editText;
    }

    public TextInputWatcher setTextInputListener(TextListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            // Reads the field itself rather than s, and trims it, so "   " counts as empty. With
            // no listener set, the change is ignored.
            listener.txtChangeListener(TextUtils.isEmpty(editText.getText().toString().trim()));
        }
    }
}
