package com.syravan.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager that ignores swipes: its pages change only through setCurrentItem. */
public class WizardPager extends ViewPager {

	public WizardPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false keeps the pager from taking a horizontal drag away from its child views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Not consuming touches means a swipe never moves the page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
