package com.welvaza.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that tells up and down scrolling to an OnDetectScrollListener. The listener set with
 * setOnScrollListener still receives every scroll callback.
 */
public class CustomListView extends ListView {

	/**
	 * The caller's listener. The platform always holds scrollForwarder instead.
	 */
	private OnScrollListener onScrollListener;
	private OnDetectScrollListener onDetectScrollListener;
	/**
	 * Both start at 0, so a first event with row 0 at top 0 reports no direction.
	 */
	private int oldFirstVisibleItem;
	private int oldTop;

	private final OnScrollListener scrollForwarder = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onScrollListener != null)
				onScrollListener.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The direction is told first, so the scroll listener sees it on this same event.
			if (onDetectScrollListener != null)
				detectScroll(view, firstVisibleItem);
			if (onScrollListener != null)
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Installed here so that direction detection works even if setOnScrollListener is never
		// called.
		super.setOnScrollListener(scrollForwarder);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
		// The caller's listener is only stored; the forwarder stays registered with the platform.
		super.setOnScrollListener(scrollForwarder);
	}

	public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
		this.onDetectScrollListener = onDetectScrollListener;
	}

	/**
	 * Compares the first visible row, or its top within the same row, with the previous event.
	 */
	private void detectScroll(AbsListView view, int firstVisibleItem) {
		View firstChild = view.getChildAt(0);
		// A list with no children counts its top as 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		if (firstVisibleItem == oldFirstVisibleItem) {
			if (top > oldTop)
				onDetectScrollListener.onUpScrolling();
			else if (top < oldTop)
				onDetectScrollListener.onDownScrolling();
		} else if (firstVisibleItem < oldFirstVisibleItem) {
			onDetectScrollListener.onUpScrolling();
		} else {
			onDetectScrollListener.onDownScrolling();
		}
		oldFirstVisibleItem = firstVisibleItem;
		oldTop = top;
	}
}
