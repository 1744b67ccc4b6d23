/*
 * Makes sure the public pictures directory exists, then creates a new, empty, uniquely named JPEG
 * file in it.
 */
package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Creates the file a camera writes a new picture into.
 */
public final class ImageFileUtil {

	private ImageFileUtil() {
	}

	/** A new empty JPEG file in the public pictures folder, named after the time. */
	public static File createImageFile() throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The folder is created only when missing; if creation fails, an IOException names the
		// folder.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile adds a unique part between prefix and suffix and creates the file, so two
		// calls within the same second still get different files.
		return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
	}
}
