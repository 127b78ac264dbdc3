/*
 * Replacement for ActionBar-PullToRefresh (only an older, different API of it is served): the
 * members the app calls, written here. A downward pull on a pullable child starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

import java.util.HashMap;
import java.util.Map;

public class ActionBarPullToRefresh {

	/**
	 * This stub ignores the activity; the library uses it to show its refresh header over the
	 * action bar.
	 */
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private ViewGroup parent;
		private View[] pullableViews = new View[0];
		private final Map<Class<?>, ViewDelegate> delegates = new HashMap<Class<?>, ViewDelegate>();
		private OnRefreshListener listener;
		private Options options = new Options();

		/** The layout takes the group's children and becomes its only child. */
		public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
			parent = viewGroup;
			return this;
		}

		public SetupWizard theseChildrenArePullable(View... views) {
			pullableViews = views;
			return this;
		}

		public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
			delegates.put(viewClass, delegate);
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public SetupWizard options(Options options) {
			this.options = options;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			if (parent != null) {
				while (parent.getChildCount() > 0) {
					View child = parent.getChildAt(0);
					parent.removeViewAt(0);
					layout.addView(child, child.getLayoutParams());
				}
				parent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			layout.setup(pullableViews, delegates, listener, options);
		}
	}
}
