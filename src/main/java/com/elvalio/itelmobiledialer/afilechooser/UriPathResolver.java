/*
 * Forwards to FileUtils.getPath unchanged, so both give the same path, or null, for a Uri.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.net.Uri;

/**
 * The path of a picked file's Uri; FileUtils.getPath does the work.
 */
public final class UriPathResolver {

	private UriPathResolver() {
	}

	public static String getPath(Context context, Uri uri) {
		return FileUtils.getPath(context, uri);
	}
}
