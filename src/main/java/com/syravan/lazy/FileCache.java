package com.syravan.lazy;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/** Thumbnails on disk, one file per event id, in the app's cache folder. */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "thumbnails");
		// The result is ignored: the folder may already exist.
		cacheDir.mkdirs();
	}

	/**
	 * The id is used as the file name unchanged.
	 */
	public File getFile(String id) {
		return new File(cacheDir, id);
	}

	public void clearSpecific(ArrayList<String> ids) {
		for (String id : ids)
			getFile(id).delete();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles returns null when the folder is missing or unreadable.
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
