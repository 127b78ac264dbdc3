/*
 * Displays the licenses.html page bundled in the app assets inside a WebView, with an up arrow
 * that closes the screen, and with analytics tracking tied to the activity's start and stop.
 */
package com.syravan.app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;

public class LicencesActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_licences);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webView = (WebView)findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/licenses.html");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up only finishes this screen, returning to whichever activity opened it rather than
			// going to a declared parent.
			finish();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
