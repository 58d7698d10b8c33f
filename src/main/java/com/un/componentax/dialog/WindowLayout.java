package com.un.componentax.dialog;

/**
 * Size and position of a dialog window: width and height in pixels (or a ViewGroup.LayoutParams
 * constant) and a Gravity value.
 */
public interface WindowLayout {
    int getWidth();

    int getHeight();

    int getGravity();
}
