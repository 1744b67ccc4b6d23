/*
 * Static helpers map numbers to picture files and decode them with subsampling. Each instance does
 * one HTTP transfer on a new thread. run() uploads when login is set, which upload() does, and
 * downloads when it is null, which loadThumbnail() leaves it. Downloads land in the app's files
 * directory, where the next loadThumbnail call finds them.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Profile pictures on the profile picture server (base URL + number): the own picture's upload,
 * and the numbers' pictures, each kept in a file once downloaded. The transfer runs on a thread
 * of its own; an upload ends with the local broadcast "uploadComplete" (extra "ok").
 */
public final class ProfilePictureHelper implements Runnable {
	private final Context context;
	private String url;
	private File file;
	// user:password for an upload, null for a download
	private String login;

	public ProfilePictureHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The own picture (number null), or the downloaded picture of a number. */
	public static File getPictureFile(Context context, String number) {
		// Number "555" maps to picture_555 in the app's files directory, and null maps to
		// profile_picture.
		return new File(context.getFilesDir(), number == null ? "profile_picture" : "picture_" + number);
	}

	/** The picture at a path, scaled down to about height x width (0 keeps its size); null without one. */
	public static Bitmap loadPicture(String path, int height, int width) {
		if (!new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size as long as halving once more still meets both targets. A picture
		// 1600 high and 1200 wide, with targets 200 and 150, goes 2, 4, 8 and then stops, decoding
		// at 200 by 150.
		while (height > 0 && width > 0 && options.outHeight / (options.inSampleSize * 2) >= height
				&& options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The number's picture when it is downloaded; else null, and the download starts for later. */
	public static Bitmap loadThumbnail(Context context, String number, int width, int height) {
		File file = getPictureFile(context, number);
		if (!file.exists()) {
			ProfilePictureHelper download = new ProfilePictureHelper(context);
			download.url = SIPProvider.getInstance().profilePictureBaseUrl + number;
			download.file = file;
			// The download runs on its own thread, so this call returns null at once. The picture
			// is found only by a later call that sees the file.
			new Thread(download).start();
			return null;
		}
		return loadPicture(file.getAbsolutePath(), height, width);
	}

	/** Uploads the picture at path as the user's; on success it becomes the own picture. */
	public void upload(String baseUrl, ImageView imageView, String username, String password, String path) {
		url = baseUrl + username;
		file = new File(path);
		login = username + ":" + password;
		new Thread(this).start();
	}

	@Override
	public void run() {
		boolean ok = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (login != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
				// Setting doOutput and writing a body sends the file as a POST body. The response
				// code is read only after the whole file is written.
				copy(new FileInputStream(file), connection.getOutputStream());
				ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
				if (ok) {
					// Only an accepted upload is copied into the own picture file, so a failed
					// upload leaves the previous picture in place.
					copy(new FileInputStream(file), new FileOutputStream(getPictureFile(context, null)));
				}
			} else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Any other response writes no file, so the next loadThumbnail for that number
				// starts another attempt.
				copy(connection.getInputStream(), new FileOutputStream(file));
			}
			connection.disconnect();
		} catch (IOException e) {
			Log.e("MobileDialer", "Profile picture transfer failed " + e);
		}
		if (login != null) {
			// Uploads always report, with ok false after an exception or a non-200 answer.
			// Downloads send nothing.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete").putExtra("ok", ok));
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		try {
			// read returns -1 at the end of the stream, and both streams are closed even when a
			// read or write throws.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
