package com.pelrelio.widget.ImageButton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A borderless icon button of the player's control bars; its icon dims while pressed or disabled.
 */
public class XmImageButton extends AppCompatImageButton {

    public XmImageButton(Context context) {
        this(context, null);
    }

    public XmImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null) {
            setBackground(null);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setImageAlpha(isPressed() || !isEnabled() ? 0x80 : 0xff);
    }
}
