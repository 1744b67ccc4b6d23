/*
 * Records a voice note through a single toggle button, and the recorder field is its only state:
 * null means idle, non-null means recording. onClick starts or stops according to that field.
 * Starting configures MediaRecorder in the order it requires, and on any failure it releases the
 * recorder and returns to idle. Stopping finishes the file and reports the result to the hosting
 * activity, which must implement SoundRecorderListener. onPause releases an active recorder
 * without calling the listener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.mobiledialer.global_city.albatross.R;

import java.io.File;

/**
 * The sound panel: the first press records from the microphone to a new file, the second stops
 * and hands the file's path to the activity (null when the recording failed). Leaving the screen
 * drops a running recording.
 */
public final class SoundRecorderFragment extends Fragment implements View.OnClickListener {
	/**
	 * Non-null only while a recording runs. onClick, stopRecording and onPause all branch on it,
	 * and each sets it back to null after release.
	 */
	private MediaRecorder recorder;
	/**
	 * Path of the current or last recording. stopRecording deletes the file only when stop fails,
	 * and onPause does not delete it.
	 */
	private String filePath;
	private ImageButton recordButton;
	private TextView statusText;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ims_sound_recorder, container, false);
		recordButton = (ImageButton) view.findViewById(R.id.record_button);
		statusText = (TextView) view.findViewById(R.id.record_status);
		recordButton.setOnClickListener(this);
		return view;
	}

	@Override
	public final void onClick(View view) {
		if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		// The app's music directory on external storage is null when that storage is unavailable,
		// hence the internal fallback.
		File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		if (dir == null) {
			dir = getActivity().getFilesDir();
		}
		// The name carries the current millisecond clock, so two recordings share a name only if
		// they start in the same millisecond.
		filePath = new File(dir, "AUDIO_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
		recorder = new MediaRecorder();
		// MediaRecorder needs its source, format, encoder and output file set in this order, then
		// prepare before start; any other order makes it throw.
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("MobileDialer", "Recording failed " + e);
			// Released and nulled so the next tap tries a fresh start instead of stopping a
			// recorder that never began.
			recorder.release();
			recorder = null;
			Toast.makeText(getActivity(), R.string.chat_recording_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The UI switches to the recording state only once start has succeeded.
		statusText.setText(R.string.chat_recording);
		recordButton.setImageResource(R.drawable.btn_rec_pressed);
	}

	private void stopRecording() {
		// The path is copied so the failure branch can report null while filePath still names the
		// file to delete.
		String path = filePath;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was written
			new File(filePath).delete();
			// The listener then receives null and has no file to use.
			path = null;
		}
		// Release runs on both paths, whether stop worked or threw, so the recorder is always
		// freed before the field is cleared.
		recorder.release();
		recorder = null;
		statusText.setText(R.string.chat_tap_to_record);
		recordButton.setImageResource(R.drawable.btn_rec);
		((SoundRecorderListener) getActivity()).onAudioRecorded(path);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// An idle fragment has nothing to release. A running recording is abandoned: its partial
		// file stays on disk and the listener is not called.
		if (recorder != null) {
			recorder.release();
			recorder = null;
			statusText.setText(R.string.chat_tap_to_record);
			recordButton.setImageResource(R.drawable.btn_rec);
		}
	}
}
