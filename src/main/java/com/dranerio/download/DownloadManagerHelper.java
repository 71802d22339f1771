package com.dranerio.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

/**
 * Wraps Android's DownloadManager for the screens that follow a download. The cursor that query
 * returns has DownloadManager's columns, e.g. "status" (8 successful, 16 failed) and "reason".
 */
public class DownloadManagerHelper {

	private DownloadManager downloadManager;

	public DownloadManagerHelper(Context context) {
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Rows of the downloads that match the query.
	 */
	public Cursor query(DownloadQuery query) {
		return downloadManager.query(query.query);
	}

	/**
	 * Picks the downloads that query returns.
	 */
	public static class DownloadQuery {

		DownloadManager.Query query = new DownloadManager.Query();

		public DownloadQuery setFilterById(long id) {
			query.setFilterById(id);
			return this;
		}
	}
}
