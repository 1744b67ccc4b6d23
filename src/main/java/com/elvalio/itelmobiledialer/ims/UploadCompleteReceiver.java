/*
 * Reacts to the upload result broadcast. On success it reloads the picture from disk into the
 * given view; otherwise it shows a short failure toast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * Shows the own picture once its upload has succeeded, or says that it failed.
 */
final class UploadCompleteReceiver extends BroadcastReceiver {
	/**
	 * The view's current size also sets the size the picture is decoded at.
	 */
	private final ImageView imageView;

	UploadCompleteReceiver(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the "ok" extra counts as a failure.
		if (intent.getBooleanExtra("ok", false)) {
			// Reads the picture from the file ProfilePictureHelper names for a null second
			// argument, sized to the view's current height and width; a view not yet laid out
			// gives 0 for both.
			imageView.setImageBitmap(ProfilePictureHelper.loadPicture(ProfilePictureHelper.getPictureFile(context, null)
					.getAbsolutePath(), imageView.getHeight(), imageView.getWidth()));
		} else {
			Toast.makeText(context, R.string.upload_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
