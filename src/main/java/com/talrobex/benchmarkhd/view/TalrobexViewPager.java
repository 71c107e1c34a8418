/*
 * Wraps ViewPager so that while paging is off every touch is refused: both handlers return false
 * without calling the ViewPager code, so swipes neither move pages nor get intercepted from child
 * views.
 */
package com.talrobex.benchmarkhd.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off while a page loads.
 */
public class TalrobexViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public TalrobexViewPager(Context context) {
		super(context);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
