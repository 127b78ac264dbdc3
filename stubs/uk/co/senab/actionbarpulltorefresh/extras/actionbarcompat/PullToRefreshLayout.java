/*
 * Replacement for ActionBar-PullToRefresh (only an older, different API of it is served): the
 * members the app calls, written here. A downward pull on a pullable child starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;

public class PullToRefreshLayout extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout {

	public PullToRefreshLayout(Context context) {
		super(context);
	}
}
