/*
 * Keeps the first visible row index in a public field for callers to restore the list position.
 * The field is refreshed when scrolling settles and when the screen turns on or off.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 每次listview因为onpause而状态发生变化，可以使用这个方式记录
 * firstVisiblePosition
 *
 */
public class MyListView extends ListView {
	public int firstVisiblePosition;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A new listener is installed on every measure pass, replacing any scroll listener set
		// from outside.
		this.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// The index is saved only when scrolling stops, not during flings.
					firstVisiblePosition = getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		firstVisiblePosition = getFirstVisiblePosition();
	}

	
	
}
