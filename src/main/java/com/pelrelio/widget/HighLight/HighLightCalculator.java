package com.pelrelio.widget.HighLight;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Where a view lies inside one of its ancestors, for placing a HighLight.
 */
public class HighLightCalculator {

    /** context: the screen the views are on. */
    public HighLightCalculator(Context context) {
    }

    /** child's bounds in parent's coordinates (from their window positions). */
    public Rect getLocation(View parent, View child) {
        int[] parentPos = new int[2];
        int[] childPos = new int[2];
        parent.getLocationInWindow(parentPos);
        child.getLocationInWindow(childPos);
        int left = childPos[0] - parentPos[0];
        int top = childPos[1] - parentPos[1];
        return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
    }
}
