/*
 * Builds the video call screen: a preview surface whose callback receives this activity, a camera
 * switch, a DTMF pad toggle, and a local broadcast receiver that closes the screen when the dialer
 * reports the call ended. The camera switch reopens the camera through CameraManager and hands it
 * the encoder and the preview surface. createEncoder configures an AVC encoder at the screen's
 * video size, and handleVideoError ends the screen with a toast. Leaving the screen while the call
 * is still up broadcasts a reject to the dialer and closes the camera.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.customview.ResettableLayout;
import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * The video call screen: the local camera preview feeding the video encoder, the camera switch,
 * the DTMF pad and the record button.
 */
public class VideoCallFrameActivity extends Activity {

	private static final String VIDEO_TYPE = "video/avc";

	/**
	 * Static, so the surface and the chosen camera outlive a single instance; cameraId starts at
	 * 0, which is CAMERA_FACING_BACK.
	 */
	static SurfaceView previewSurfaceView;
	static int cameraId;

	CameraManager cameraManager;
	MediaCodec encoder;
	/**
	 * One size, 320 by 240, is used for both the encoder format and the camera preview size.
	 */
	int videoWidth = 320;
	int videoHeight = 240;

	ImageView dtmfPadImage;
	ImageView recordButton;
	private ResettableLayout dtmfPad;
	/**
	 * Set when the dialer reports the call ended, so onDestroy sends no reject for a call that is
	 * already over.
	 */
	private boolean callEnded;

	// The call state from the dialer: ended closes the screen
	private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other callstate value, or none, is ignored.
			if ("ended".equals(intent.getStringExtra("callstate"))) {
				callEnded = true;
				finish();
			}
		}
	};

	// With two cameras or more, the switch turns to the other camera and starts its preview into the encoder again
	private class CameraSwitchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// With fewer than two cameras, or while no CameraManager exists, the tap does nothing.
			if (cameraManager == null || Camera.getNumberOfCameras() < 2)
				return;
			// Toggles between the front and back ids, so from the initial back camera the first
			// tap goes to the front one.
			cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
					: Camera.CameraInfo.CAMERA_FACING_FRONT;
			try {
				// If the other camera cannot be opened or cannot take the video size, the screen
				// closes.
				if (!cameraManager.openCamera(cameraId) || !cameraManager.setPreviewSize(videoWidth, videoHeight)) {
					Log.e("Camera", "Failed to switch camera");
					finish();
					return;
				}
				// The reopened camera gets the same encoder and surface before its preview starts.
				cameraManager.setEncoder(encoder);
				cameraManager.setPreviewDisplay(previewSurfaceView.getHolder());
				cameraManager.startPreview();
			} catch (Exception e) {
				// Any exception from the camera steps also closes the screen.
				e.printStackTrace();
				finish();
			}
		}
	}

	// The pad image opens the DTMF pad, and closes it again through the pad's reset
	private class DtmfPadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A visible pad is closed through reset, whose listener was set in onCreate; a hidden
			// pad is shown and the image is switched to its open state.
			if (dtmfPad.getVisibility() == View.VISIBLE) {
				dtmfPad.reset();
			} else {
				dtmfPad.setVisibility(View.VISIBLE);
				dtmfPadImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.videocallframe);

		previewSurfaceView = (SurfaceView) findViewById(R.id.previewSurfaceView);
		previewSurfaceView.getHolder().addCallback(new EncodingSurfaceCallback(this));

		dtmfPadImage = (ImageView) findViewById(R.id.dtmfPadImage);
		recordButton = (ImageView) findViewById(R.id.recordButton);
		dtmfPad = (ResettableLayout) findViewById(R.id.dtmfPad);
		dtmfPad.setViewResetListener(new DtmfPadCloseHandler(this));
		dtmfPadImage.setOnClickListener(new DtmfPadClickListener());
		findViewById(R.id.cameraSwitchButton).setOnClickListener(new CameraSwitchClickListener());
		// Registered here and unregistered first in onDestroy, so ended broadcasts reach only a
		// live screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
	}

	/**
	 * The surface callback leaves the camera open between surfaces; it is closed when the screen
	 * goes. A screen that goes while its call is up ends the call (the hub hangs up and logs it).
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
		// isChangingConfigurations keeps a rotation or other recreation from rejecting the call.
		if (!callEnded && !isChangingConfigurations())
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("from_call", "reject"));
		if (cameraManager != null)
			cameraManager.closeCamera();
		super.onDestroy();
	}

	/**
	 * Configures and starts the device's first video encoder, or returns null when it has none or
	 * the encoder cannot be started.
	 */
	MediaCodec createEncoder() {
		// Only the first encoder, in the regular codec list's order, that lists the AVC type is
		// tried.
		MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
		for (MediaCodecInfo info : codecList.getCodecInfos()) {
			if (!info.isEncoder())
				continue;
			for (String type : info.getSupportedTypes()) {
				if (!type.equalsIgnoreCase(VIDEO_TYPE))
					continue;
				MediaFormat format = MediaFormat.createVideoFormat(VIDEO_TYPE, videoWidth, videoHeight);
				// The encoder is told to expect YUV 4:2:0 semi-planar input.
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
						MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
				// 256000 bits per second at 15 frames per second, with a key frame every second.
				format.setInteger(MediaFormat.KEY_BIT_RATE, 256000);
				format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
				format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
				try {
					MediaCodec codec = MediaCodec.createByCodecName(info.getName());
					codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					codec.start();
					return codec;
				} catch (Exception e) {
					// A failure to create, configure or start that encoder returns null at once;
					// no later encoder is tried.
					Log.e("VideoCallFrameActivity", "Encoder " + info.getName() + " failed", e);
					return null;
				}
			}
		}
		// Reached when no regular codec encodes AVC.
		return null;
	}

	// A camera or encoder failure ends the video screen with its toast
	void handleVideoError(String message) {
		Log.e("VideoCallFrameActivity", "Video error: " + message);
		// The message follows the localized video_error text, separated by a space.
		Toast.makeText(getApplicationContext(), getString(R.string.video_error) + " " + message,
				Toast.LENGTH_LONG).show();
		finish();
	}
}
