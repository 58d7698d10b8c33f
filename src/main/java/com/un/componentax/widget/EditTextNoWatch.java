/*
 * EditText that lets code replace its text without firing the one TextWatcher registered through
 * setTextChangedListener.
 */
package com.un.componentax.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 程序填值，无重复Watch
 */
public class EditTextNoWatch extends AppCompatEditText {
    /**
     * Only the latest watcher passed to setTextChangedListener is tracked; watchers added with
     * plain addTextChangedListener still fire on setTextNoWatch.
     */
    TextWatcher textWatcher;
    public EditTextNoWatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextNoWatch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextChangedListener(TextWatcher watcher) {
        this.textWatcher = watcher;
        addTextChangedListener(watcher);
    }

    public void setTextNoWatch(CharSequence text) {
        // Equal text returns early, so no text is set and no watcher is involved.
        if (getText().toString().equals(text))
            return;
        if (textWatcher == null) {
            setText(text);
            return;
        }
        // The tracked watcher is removed around setText and added back afterwards, so it misses
        // only this one change.
        removeTextChangedListener(textWatcher);
        setText(text);
        addTextChangedListener(textWatcher);
    }
}
