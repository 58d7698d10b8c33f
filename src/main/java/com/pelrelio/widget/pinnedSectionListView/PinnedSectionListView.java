package com.pelrelio.widget.pinnedSectionListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section headers stay pinned at the top: while a section scrolls, a copy of its
 * header is drawn over the first row, and the next header pushes it up. Works with a
 * PinnedSectionAdapter.
 */
public class PinnedSectionListView extends ListView {

    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private PinnedSectionAdapter<?> pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof PinnedSectionAdapter ? (PinnedSectionAdapter<?>) adapter : null;
    }

    private boolean isPinned(PinnedSectionAdapter<?> adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /** Finds the header of the section the first visible row belongs to and lays out its copy. */
    private void updatePinnedView() {
        PinnedSectionAdapter<?> adapter = pinnedAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || adapter.getCount() == 0 || getChildCount() == 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        int section = -1;
        for (int i = first; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // Nothing to pin before the first header or while the header itself sits at the top.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            View view = adapter.getView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = section;
        }
        // The next header pushes the pinned one up once it reaches it.
        pinnedOffset = 0;
        int height = pinnedView.getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            if (position > section && position < adapter.getCount() && isPinned(adapter, position)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < height) {
                    pinnedOffset = top - height;
                }
                break;
            }
        }
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // The header's content may have changed with the data: its copy is made again.
        pinnedView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
