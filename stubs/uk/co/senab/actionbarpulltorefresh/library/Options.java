/*
 * Replacement for ActionBar-PullToRefresh (only an older, different API of it is served): the
 * members the app calls, written here. A downward pull on a pullable child starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

	/** Share of the layout's height a pull must cover to start a refresh. */
	float scrollDistance = 0.5f;

	public static Builder create() {
		return new Builder();
	}

	public static class Builder {
		private final Options options = new Options();

		public Builder scrollDistance(float distance) {
			options.scrollDistance = distance;
			return this;
		}

		public Options build() {
			return options;
		}
	}
}
