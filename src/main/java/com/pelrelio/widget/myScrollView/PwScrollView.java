package com.pelrelio.widget.myScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * A RelativeLayout whose content can be shifted by offsets, smoothly: each scrollByOffset moves
 * the content on from where the last one ends, and getScrollerX tells that end position, so
 * scrollByOffset(-getScrollerX(), 0) brings the content back to its place.
 */
public class PwScrollView extends RelativeLayout {
    static final int SCROLL_DURATION_MS = 200;

    private final Scroller scroller;

    public PwScrollView(Context context) {
        this(context, null);
    }

    public PwScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    /** Moves the content on by dx, dy pixels from the end of the previous move. */
    public void scrollByOffset(int dx, int dy) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, SCROLL_DURATION_MS);
        invalidate();
    }

    /** The horizontal offset the content is moving to (or rests at). */
    public int getScrollerX() {
        return scroller.getFinalX();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
}
