/*
 * Replacement for ActionBar-PullToRefresh (only an older, different API of it is served): the
 * members the app calls, written here. A downward pull on a pullable child starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

import java.util.Map;

public class PullToRefreshLayout extends FrameLayout {

	private View[] pullableViews = new View[0];
	private Map<Class<?>, ViewDelegate> delegates;
	private OnRefreshListener listener;
	private Options options;
	private boolean refreshing;
	private View pulledView;
	private float startY;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	void setup(View[] views, Map<Class<?>, ViewDelegate> delegates, OnRefreshListener listener, Options options) {
		this.pullableViews = views;
		this.delegates = delegates;
		this.listener = listener;
		this.options = options;
	}

	/**
	 * Only sets a flag in this stub; the library also shows or hides its progress header.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/**
	 * Likewise only clears the flag; the library also hides its header.
	 */
	public void setRefreshComplete() {
		refreshing = false;
	}

	/** Follows every touch, so that a pull is seen whichever child takes the gesture. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulledView = findPullableView(event.getX(), event.getY());
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulledView != null && !refreshing
					&& event.getY() - startY > options.scrollDistance * getHeight()) {
				View view = pulledView;
				pulledView = null;
				refreshing = true;
				if (listener != null)
					listener.onRefreshStarted(view);
			}
			break;
		default:
			pulledView = null;
		}
		super.dispatchTouchEvent(event);
		return true;
	}

	/** The shown pullable view under the point that is at its top, or null. */
	private View findPullableView(float x, float y) {
		Rect rect = new Rect();
		for (View view : pullableViews) {
			if (view == null || !view.isShown())
				continue;
			view.getDrawingRect(rect);
			offsetDescendantRectToMyCoords(view, rect);
			if (rect.contains((int) x, (int) y) && isReadyForPull(view, x - rect.left, y - rect.top))
				return view;
		}
		return null;
	}

	private boolean isReadyForPull(View view, float x, float y) {
		for (Map.Entry<Class<?>, ViewDelegate> entry : delegates.entrySet()) {
			if (entry.getKey().isInstance(view))
				return entry.getValue().isReadyForPull(view, x, y);
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return view.getScrollY() <= 0;
	}
}
