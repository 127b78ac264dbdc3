/*
 * Replacement for ActionBar-PullToRefresh (only an older, different API of it is served): the
 * members the app calls, written here. A downward pull on a pullable child starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
