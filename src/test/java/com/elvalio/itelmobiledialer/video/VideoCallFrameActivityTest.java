/*
 * Tests VideoCallFrameActivity's camera, encoder and call handling under Robolectric, with shadow
 * cameras, a shadow encoder that records the first byte of each frame it receives, and a
 * Softswitch on a local port that SIPProvider is pointed at. Most tests start the screen from an
 * intent and fire the surface callbacks by hand. The call tests instead register through
 * ITelMobileDialerGUI, let the softswitch send an invite, accept it on CallFrameGUIActivity, and
 * open whichever video screen is started next. Checks read the static camera in CameraManager, the
 * SIP messages the softswitch received, and the newest call log row.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.View;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.Softswitch;
import com.elvalio.mobiledialer.global_city.albatross.R;

@RunWith(RobolectricTestRunner.class)
public class VideoCallFrameActivityTest {

	private static final String ENCODER = "test.video.encoder";

	/**
	 * First byte of every input buffer the encoder was given, in order.
	 */
	private final List<Byte> encodedFrames = new ArrayList<>();
	private ActivityController<VideoCallFrameActivity> controller;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Softswitch softswitch = new Softswitch();

	@Before
	public void setUp() throws Exception {
		// Camera info, codec lists, the database singleton and the broadcast manager are all
		// static state. They are cleared so each test sees only what it adds itself.
		ShadowCamera.clearCameraInfo();
		ShadowMediaCodecList.reset();
		ShadowMediaCodec.clearCodecs();
		ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Port 0 lets the softswitch choose a free port, and SIPProvider is given the real one.
		SIPProvider.getInstance().softswitchPort = softswitch.start(0);
	}

	@After
	public void tearDown() {
		// Destroying the screen releases the camera, which CameraManager keeps in a static field,
		// before the next test runs.
		if (controller != null)
			controller.destroy();
		softswitch.stop();
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			// Unlike the money test, this runs only tasks already due, without moving the looper
			// clock. The real sleep lets the softswitch thread deliver messages.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	// A video call to the registered hub, answered on the call screen, its video screen opened as the hub asks
	private VideoCallFrameActivity incomingVideoCall(String from) throws Exception {
		// Registration is done only when SIPProvider has no listener yet. Later calls in the same
		// test reuse the existing registration.
		if (SIPProvider.getInstance().listener == null) {
			Robolectric.buildActivity(ITelMobileDialerGUI.class).setup();
			waitFor("registered", () -> SIPProvider.registered);
		}
		softswitch.invite("1000", from, true);
		waitFor("call screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		// The call screen the app started is built from its own intent and answered. Answering
		// leads to the video screen being started.
		Robolectric.buildActivity(CallFrameGUIActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
				.findViewById(R.id.accept_button).performClick();
		waitFor("video screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		// The video screen becomes the controller, so tearDown destroys it.
		controller = Robolectric.buildActivity(VideoCallFrameActivity.class, shadowOf(app).getNextStartedActivity())
				.setup();
		return controller.get();
	}

	private String received(String start, String part) {
		// The list is locked while it is read because the softswitch adds to it from its own
		// thread. An empty part matches any message with the given start.
		synchronized (softswitch.received) {
			return softswitch.received.stream().filter(m -> m.startsWith(start) && m.contains(part)).findFirst()
					.orElse(null);
		}
	}

	private String callLog() {
		// Newest call log row as "number/type", for example "3000/1".
		return DatabaseUtils.stringForQuery(MessageDatabase.getInstance(app).getReadableDatabase(),
				"SELECT number || '/' || type FROM calllogs ORDER BY _id DESC LIMIT 1", null);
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
		// Each frame the encoder receives adds its first byte to encodedFrames, so a test can
		// check which preview frame reached it.
		ShadowMediaCodec.addEncoder(ENCODER, new ShadowMediaCodec.CodecConfig(64, 64,
				(in, out) -> encodedFrames.add(in.get(0))));
	}

	// Starts the screen as the hub does for a call offering video, and creates its preview surface
	private VideoCallFrameActivity startAndCreateSurface() {
		// The same extras the hub uses for an incoming call offering video, here from 1001.
		Intent intent = new Intent().putExtra("from_dialer", "incoming").putExtra("number", "1001");
		controller = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup();
		SurfaceHolder holder = VideoCallFrameActivity.previewSurfaceView.getHolder();
		// Robolectric creates no real surface, so every registered callback is told surfaceCreated
		// by hand. That is what opens the camera and starts the preview.
		for (SurfaceHolder.Callback callback : shadowOf(VideoCallFrameActivity.previewSurfaceView)
				.getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		return controller.get();
	}

	private static Camera openCamera() {
		// The camera CameraManager currently holds, read from its static field.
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
		// With both cameras present, the front one is chosen. Its id is 1 here, and the switch
		// button is shown.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, VideoCallFrameActivity.cameraId);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraSwitchButton).getVisibility());
		assertTrue(shadowOf(openCamera()).isPreviewing());
		// The preview size set on the camera is the screen's own videoWidth.
		assertEquals(activity.videoWidth, shadowOf(openCamera().getParameters()).getPreviewWidth());

		// The frame's first byte, 7, is what the encoder records, which proves the preview feeds
		// the encoder.
		shadowOf(openCamera()).invokePreviewCallback(new byte[] { 7, 1, 2, 3 });
		assertEquals(1, encodedFrames.size());
		assertEquals(7, (int) encodedFrames.get(0));
	}

	@Test
	public void cameraChoiceWithoutFrontOrAnyCamera() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addEncoder();
		VideoCallFrameActivity activity = startAndCreateSurface();
		// With only a back camera, that camera is used and the switch button is hidden.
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
		// With no camera at all, the screen finishes and no encoder is ever created.
		assertEquals(null, activity.encoder);
	}

	@Test
	public void noEncoderClosesScreenWithToast() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		VideoCallFrameActivity activity = startAndCreateSurface();
		// With a camera but no encoder registered, the screen finishes with a toast.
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
		// After surfaceDestroyed, preview frames no longer reach the encoder.
		shadowOf(camera).invokePreviewCallback(new byte[] { 9 });
		assertTrue(encodedFrames.isEmpty());
		assertFalse(activity.isFinishing());
		// The camera stays open for the next surface, and goes with the screen
		assertTrue(CameraManager.isCameraOpen());
		controller.destroy();
		controller = null;
		// Destroying the screen releases the camera and clears CameraManager's record of it.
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
		// The record button's background is changed on purpose, to check that closing the pad
		// resets it.
		activity.recordButton.setBackgroundResource(R.drawable.ic_callframe_dtmfpad_open);

		activity.dtmfPadImage.performClick();
		assertEquals(View.GONE, pad.getVisibility());
		assertEquals(R.drawable.ic_callframe_dtmfpad_close,
				shadowOf(activity.dtmfPadImage.getDrawable()).getCreatedFromResId());
		// Closing the pad restores the pad's closed icon and also resets the record button's
		// background.
		assertEquals(R.drawable.btn_rec_pressed,
				shadowOf(activity.recordButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void callersHangUpClosesScreenAndNextCallRings() throws Exception {
		VideoCallFrameActivity screen = incomingVideoCall("3000");
		// A 180 response naming 3000 shows the call reached the ringing state before the hang up.
		waitFor("ringing", () -> received("SIP/2.0 180", "3000@") != null);
		softswitch.hangUp("1000", "3000");
		waitFor("screen closed", screen::isFinishing);
		// The ended call is logged for 3000 with type 1.
		assertEquals("3000/1", callLog());

		// The finished screen's controller is kept so it can be destroyed only after a second call
		// is ringing.
		ActivityController<VideoCallFrameActivity> closed = controller;
		incomingVideoCall("3001");
		waitFor("next call rings", () -> received("SIP/2.0 180", "3001@") != null);
		// The closed screen goes without ending the new call
		closed.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the old screen adds no log row, so the newest row is still the first call.
		assertEquals("3000/1", callLog());
	}

	@Test
	public void closingScreenEndsCallAndLogsIt() throws Exception {
		// Finishing the screen and then destroying it ends the call. The call is logged and a BYE
		// is sent to 3000.
		incomingVideoCall("3000").finish();
		controller.destroy();
		controller = null;
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3000/1", callLog());
		waitFor("BYE sent", () -> received("BYE sip:3000@", "") != null);
	}

	@Test
	public void switchOpensOtherCameraOnlyWhenThereAreTwo() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		addEncoder();
		VideoCallFrameActivity activity = startAndCreateSurface();
		activity.findViewById(R.id.cameraSwitchButton).performClick();
		// With a back and a front camera, the switch moves from front to back, id 0. The reopened
		// camera's frames still reach the encoder.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		shadowOf(openCamera()).invokePreviewCallback(new byte[] { 5 });
		assertEquals(List.of((byte) 5), encodedFrames);
		controller.destroy();

		// A front camera alone: the switch leaves the camera and the call as they were
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		activity = startAndCreateSurface();
		Camera camera = openCamera();
		activity.findViewById(R.id.cameraSwitchButton).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, VideoCallFrameActivity.cameraId);
		// With one camera, the switch leaves the same camera object open and still previewing, and
		// the screen stays open.
		assertTrue(camera == openCamera() && shadowOf(camera).isPreviewing());
		assertFalse(activity.isFinishing());
	}
}
