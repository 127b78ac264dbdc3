package com.syravan.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.syravan.lazy.FileCache;

/** Empties the thumbnail file cache off the UI thread. */
public class MemoryCleaner extends AsyncTask<Void, Void, Void> {

	private final Context context;

	public MemoryCleaner(Context context) {
		// Keeping only the application context means a finishing activity is never held by the
		// running task.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		new FileCache(context).clear();
		return null;
	}
}
