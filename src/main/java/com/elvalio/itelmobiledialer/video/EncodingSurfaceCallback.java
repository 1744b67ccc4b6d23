/*
 * Ties the camera preview and video encoder to the lifecycle of the preview surface. On creation
 * it opens a camera if none is open. It prefers the front camera and hides the switch button when
 * only the back one exists, then sizes the preview to the activity's video dimensions, builds an
 * encoder and starts the preview with it. Any failure finishes the activity. On destruction it
 * stops the preview, then stops and releases the encoder. All shared state lives on the activity,
 * including the static camera id and preview view.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.global_city.albatross.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback {

	final VideoCallFrameActivity activity;

	EncodingSurfaceCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
		// Each size or format change puts the preview surface above the rest of the window again.
		VideoCallFrameActivity.previewSurfaceView.setZOrderOnTop(true);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.i("encodingCallback", "surfaceCreated");
		// Reopen the camera unless it is already set up and open
		if (this.activity.cameraManager == null || !CameraManager.isCameraOpen()) {	
			this.activity.cameraManager = new CameraManager(this.activity.getApplicationContext());
			if(CameraManager.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
				VideoCallFrameActivity.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				VideoCallFrameActivity.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				this.activity.findViewById(R.id.cameraSwitchButton).setVisibility(View.GONE);
			}
			// Each failed camera step finishes the activity and returns, so the encoder is created
			// only when a usable camera is ready.
			if (!this.activity.cameraManager.openCamera(VideoCallFrameActivity.cameraId)) {
				Log.e("Camera", "Failed to open camera");
				this.activity.finish();
				return;
			} else if (!this.activity.cameraManager.setPreviewSize(this.activity.videoWidth, this.activity.videoHeight)) {
				Log.e("Camera", "Failed to access camera");
				this.activity.finish();
				return;
			}
		}
		// A new encoder is built on every surface creation, even when the already open camera is
		// reused.
		this.activity.encoder = this.activity.createEncoder();
		if (this.activity.encoder == null) {
			Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
			Toast.makeText(this.activity.getApplicationContext(), "Video not available! Encoder is null.", Toast.LENGTH_LONG).show();
			this.activity.finish();
		} else {
			Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");
			try {
				this.activity.cameraManager.setEncoder(this.activity.encoder);
				this.activity.cameraManager.setPreviewDisplay(surfaceholder);
				this.activity.cameraManager.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				this.activity.finish();
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
		try {
			if (this.activity.cameraManager != null)
				this.activity.cameraManager.stopPreview();
			if (this.activity.encoder != null) {
				this.activity.encoder.stop();
				this.activity.encoder.release();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			// Teardown errors are reported to the activity with an empty message.
			this.activity.handleVideoError("");
		}
	}
}
