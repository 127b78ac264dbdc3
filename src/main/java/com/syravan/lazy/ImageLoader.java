/*
 * Loads event thumbnails by id into ImageViews, checking a memory map first, then the FileCache
 * file, then the server. DisplayImage records which id each view wants, shows a placeholder and
 * hands the work to a three-thread pool. The result is posted back to the main thread and applied
 * only if the view still wants that id, so a recycled list row does not show a stale image.
 */
package com.syravan.lazy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.syravan.api.Api;
import com.syravan.app.R;
import com.syravan.utils.Connectivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows event thumbnails: from memory, else from the file cache, else downloaded from the server
 * off the UI thread. On mobile data a download happens only when "load_image_3g" is on.
 */
public class ImageLoader {

	private final Context context;
	private final FileCache fileCache;
	/**
	 * Synchronized because worker threads add bitmaps while the UI thread reads them.
	 */
	private final Map<Integer, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/** The id each view should show now; a recycled row gets a new one. */
	private final Map<ImageView, Integer> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, Integer>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context;
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final int id, final ImageView imageView) {
		// Recorded first, so any earlier load for this view finds a different id and is dropped.
		imageViews.put(imageView, id);
		Bitmap bitmap = memoryCache.get(id);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.placeholder);
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(id);
				// A failed or skipped load leaves the placeholder in place and caches nothing in
				// memory.
				if (bitmap == null)
					return;
				memoryCache.put(id, bitmap);
				handler.post(new Runnable() {
					public void run() {
						Integer wanted = imageViews.get(imageView);
						// For example, a row shows id 5, is recycled for id 9, and id 5's download
						// finishes later; wanted is then 9, so the old bitmap is not set.
						if (wanted != null && wanted == id)
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(int id) {
		File f = fileCache.getFile("" + id);
		if (f.exists())
			return BitmapFactory.decodeFile(f.getPath());
		// On mobile data with the load_image_3g preference off, nothing is downloaded and the
		// placeholder stays.
		if (Connectivity.isConnectedMobile(context)
				&& !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("load_image_3g", false))
			return null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Api.URL_EVENTS_THUMBNAIL + "?id=" + id).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			// The download is streamed into the cache file and then decoded from it, so the next
			// request finds the thumbnail on disk.
			OutputStream out = new FileOutputStream(f);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			return BitmapFactory.decodeFile(f.getPath());
		} catch (IOException e) {
			return null;
		}
	}

	/** Forgets the thumbnails held in memory; the files stay. */
	public void clearCache() {
		memoryCache.clear();
	}
}
