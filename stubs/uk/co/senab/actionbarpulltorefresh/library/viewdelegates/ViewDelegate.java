/*
 * Replacement for ActionBar-PullToRefresh (only an older, different API of it is served): the
 * members the app calls, written here. A downward pull on a pullable child starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

/** Tells whether a view of some class is scrolled to its top, so that a pull may start. */
public interface ViewDelegate {
	boolean isReadyForPull(View view, float x, float y);
}
