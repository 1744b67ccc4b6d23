package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.View;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.global_city.albatross.R;

@RunWith(RobolectricTestRunner.class)
public class VideoCallFrameActivityTest {

	private static final String ENCODER = "test.video.encoder";

	private final List<Byte> encodedFrames = new ArrayList<>();
	private ActivityController<VideoCallFrameActivity> controller;

	@Before
	public void setUp() {
		ShadowCamera.clearCameraInfo();
		ShadowMediaCodecList.reset();
		ShadowMediaCodec.clearCodecs();
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.destroy();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	// The device's encoder: each frame it gets is noted by its first byte
	private void addEncoder() {
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(ENCODER).setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(format).setIsEncoder(true).setColorFormats(new int[] { 21 }).build())
				.build());
		ShadowMediaCodec.addEncoder(ENCODER, new ShadowMediaCodec.CodecConfig(64, 64,
				(in, out) -> encodedFrames.add(in.get(0))));
	}

	// Starts the screen as the hub does for a call offering video, and creates its preview surface
	private VideoCallFrameActivity startAndCreateSurface() {
		Intent intent = new Intent().putExtra("from_dialer", "incoming").putExtra("number", "1001");
		controller = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup();
		SurfaceHolder holder = VideoCallFrameActivity.previewSurfaceView.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(VideoCallFrameActivity.previewSurfaceView)
				.getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		return controller.get();
	}

	private static Camera openCamera() {
		return ReflectionHelpers.getStaticField(CameraManager.class, "camera");
	}

	@Test
	public void surfaceCreatedStartsFrontCameraPreviewIntoEncoder() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		addEncoder();
		VideoCallFrameActivity activity = startAndCreateSurface();

		assertFalse(activity.isFinishing());
		assertTrue(CameraManager.isCameraOpen());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, VideoCallFrameActivity.cameraId);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraSwitchButton).getVisibility());
		assertTrue(shadowOf(openCamera()).isPreviewing());
		assertEquals(activity.videoWidth, shadowOf(openCamera().getParameters()).getPreviewWidth());

		shadowOf(openCamera()).invokePreviewCallback(new byte[] { 7, 1, 2, 3 });
		assertEquals(1, encodedFrames.size());
		assertEquals(7, (int) encodedFrames.get(0));
	}

	@Test
	public void cameraChoiceWithoutFrontOrAnyCamera() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addEncoder();
		VideoCallFrameActivity activity = startAndCreateSurface();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, VideoCallFrameActivity.cameraId);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, activity.findViewById(R.id.cameraSwitchButton).getVisibility());
		assertTrue(shadowOf(openCamera()).isPreviewing());
		controller.destroy();

		// No camera at all: the screen closes before any encoder is made
		ShadowCamera.clearCameraInfo();
		activity = startAndCreateSurface();
		assertFalse(CameraManager.isCameraOpen());
		assertTrue(activity.isFinishing());
		assertEquals(null, activity.encoder);
	}

	@Test
	public void noEncoderClosesScreenWithToast() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		VideoCallFrameActivity activity = startAndCreateSurface();
		assertTrue(activity.isFinishing());
		assertEquals("Video not available! Encoder is null.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void surfaceDestroyedStopsPreviewAndEncoderThenScreenClosesCamera() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		addEncoder();
		VideoCallFrameActivity activity = startAndCreateSurface();
		Camera camera = openCamera();
		for (SurfaceHolder.Callback callback : shadowOf(VideoCallFrameActivity.previewSurfaceView)
				.getFakeSurfaceHolder().getCallbacks())
			callback.surfaceDestroyed(VideoCallFrameActivity.previewSurfaceView.getHolder());

		assertFalse(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(new byte[] { 9 });
		assertTrue(encodedFrames.isEmpty());
		assertFalse(activity.isFinishing());
		// The camera stays open for the next surface, and goes with the screen
		assertTrue(CameraManager.isCameraOpen());
		controller.destroy();
		controller = null;
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(CameraManager.isCameraOpen());
	}

	@Test
	public void dtmfPadResetRestoresIcons() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addEncoder();
		VideoCallFrameActivity activity = startAndCreateSurface();
		View pad = activity.findViewById(R.id.dtmfPad);

		activity.dtmfPadImage.performClick();
		assertEquals(View.VISIBLE, pad.getVisibility());
		assertEquals(R.drawable.ic_callframe_dtmfpad_open,
				shadowOf(activity.dtmfPadImage.getDrawable()).getCreatedFromResId());
		activity.recordButton.setBackgroundResource(R.drawable.ic_callframe_dtmfpad_open);

		activity.dtmfPadImage.performClick();
		assertEquals(View.GONE, pad.getVisibility());
		assertEquals(R.drawable.ic_callframe_dtmfpad_close,
				shadowOf(activity.dtmfPadImage.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_rec_pressed,
				shadowOf(activity.recordButton.getBackground()).getCreatedFromResId());
	}
}
