/*
 * Wraps the android.hardware.Camera API: openCamera picks a device by facing direction, the
 * setters configure it, and startPreview registers this object for the frames that onPreviewFrame
 * pushes into a MediaCodec. The camera is static and shared by every instance, so closing it from
 * one instance closes it for all, while each instance has its own encoder. Calls go open,
 * configure, startPreview, stopPreview, closeCamera, and the preview methods need an open camera.
 */
package com.elvalio.itelmobiledialer.customview;

import java.io.IOException;
import java.nio.ByteBuffer;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Opens the device camera through android.hardware.Camera and hands its preview frames to the
 * video encoder. One camera is open at a time, so its state is static.
 */
public class CameraManager implements Camera.PreviewCallback {

	private static Camera camera;
	private MediaCodec encoder;

	public CameraManager(Context context) {
	}

	public static boolean isCameraOpen() {
		return camera != null;
	}

	// Index of the first camera facing the given way, or -1 when there is none
	private static int findCamera(int facing) {
		// One CameraInfo is reused, since getCameraInfo overwrites it on each pass.
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return i;
		}
		return -1;
	}

	public static boolean hasCamera(int facing) {
		return findCamera(facing) >= 0;
	}

	/**
	 * Opens the camera facing the given way (a Camera.CameraInfo facing value), closing any camera
	 * left open before.
	 */
	public boolean openCamera(int id) {
		closeCamera();
		int index = findCamera(id);
		if (index < 0)
			return false;
		try {
			// Camera.open throws a RuntimeException when the camera is in use or can't be reached;
			// camera then stays null, as closeCamera left it, and false comes back.
			camera = Camera.open(index);
		} catch (RuntimeException e) {
			Log.e("CameraManager", "open failed", e);
		}
		return camera != null;
	}

	public boolean setPreviewSize(int width, int height) {
		try {
			// With no camera open, this dereference fails with a NullPointerException, which is
			// caught like an unsupported size, so both give false.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			camera.setParameters(parameters);
			return true;
		} catch (RuntimeException e) {
			Log.e("CameraManager", "setPreviewSize failed", e);
			return false;
		}
	}

	public void setEncoder(MediaCodec encoder) {
		this.encoder = encoder;
	}

	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	// The encoder is dropped here, since its owner stops and releases it after the preview
	public void stopPreview() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
		encoder = null;
	}

	public void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	/**
	 * Queues each preview frame into the encoder and drops its encoded output: no video media
	 * leaves the device.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		if (encoder == null || data == null)
			return;
		// A zero timeout never waits, so a frame is dropped when no input buffer is free. A frame
		// larger than the buffer is cut to what fits, and the time stamp is in microseconds, as
		// MediaCodec expects.
		int index = encoder.dequeueInputBuffer(0);
		if (index >= 0) {
			ByteBuffer buffer = encoder.getInputBuffer(index);
			buffer.clear();
			int length = Math.min(data.length, buffer.remaining());
			buffer.put(data, 0, length);
			encoder.queueInputBuffer(index, 0, length, System.nanoTime() / 1000, 0);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int out;
		while ((out = encoder.dequeueOutputBuffer(info, 0)) >= 0) {
			encoder.releaseOutputBuffer(out, false);
		}
	}
}
