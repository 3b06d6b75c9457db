package com.welvaza.utility;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's sliding menu; the platform drawer does the work.
 */
public class SlidingDrawer extends android.widget.SlidingDrawer {

	/**
	 * The two-argument constructor lets it be inflated from layout XML.
	 */
	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
