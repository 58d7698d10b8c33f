package com.pelrelio.widget.editview;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A one-line password field whose text can be shown or hidden; the cursor stays at the end when
 * the mode changes.
 */
public class PasswordText extends AppCompatEditText {

    private boolean pswVisible;

    public PasswordText(Context context) {
        this(context, null);
    }

    public PasswordText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setPswVisible(false);
    }

    /** Shows the password in clear text (true) or masked (false). */
    public void setPswVisible(boolean visible) {
        pswVisible = visible;
        setInputType(InputType.TYPE_CLASS_TEXT | (visible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (getText() != null) {
            setSelection(getText().length());
        }
    }

    public boolean getPswVisible() {
        return pswVisible;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getText());
    }
}
