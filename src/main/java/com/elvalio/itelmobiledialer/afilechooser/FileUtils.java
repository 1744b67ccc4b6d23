/*
 * Turns a picked file's Uri into a path. A file: Uri gives its path directly, and a content: Uri
 * is queried for its data column; isLocal tells device paths from web addresses.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Paths of picked files.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * The file system path of a file: or content: Uri (the content's data column), or null when
	 * it has none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				// Only the first row's single requested column is read; a null cursor or an empty
				// result falls through to null.
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (RuntimeException e) {
				// the provider has no data column
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/** Whether the path names a file on this device rather than a web address. */
	public static boolean isLocal(String path) {
		return path != null && !path.startsWith("http://") && !path.startsWith("https://");
	}
}
