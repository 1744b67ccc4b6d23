/*
 * Holds the call screen activity and keeps a one-second tick on the main thread while the call is
 * connected. Each tick recomputes the timer from the stored connection time instead of counting,
 * so a late tick doesn't leave the timer behind. The tick stops by itself once the activity is
 * finishing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * The call state from the dialer ("callstate"): ringing shows it; connected shows the end-call
 * buttons, runs the timer and reads the link quality every 10 seconds; ended closes the screen.
 */
final class CallActionReceiver extends BroadcastReceiver {

	final CallFrameGUIActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long connectedAt;
	private int ticks;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (activity.isFinishing()) {
				return;
			}
			activity.timerTextView.setText(DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - connectedAt) / 1000));
			// Skipping tick 0 puts the first quality read about 10 seconds after connecting, then
			// one every 10 ticks: 10, 20, 30.
			if (ticks > 0 && ticks % 10 == 0) {
				activity.updateLinkQuality();
			}
			ticks++;
			handler.postDelayed(this, 1000);
		}
	};

	CallActionReceiver(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra("callstate");
		if ("ringing".equals(state)) {
			activity.statusText.setText(R.string.ringing);
		} else if ("connected".equals(state)) {
			activity.statusText.setText(R.string.connected);
			activity.showEndCallButtons();
			activity.qualityBar.setVisibility(View.VISIBLE);
			connectedAt = SystemClock.elapsedRealtime();
			ticks = 0;
			// Removed before posting, so a repeated connected state restarts the timer instead of
			// running two loops.
			handler.removeCallbacks(tick);
			handler.post(tick);
		} else if ("ended".equals(state)) {
			handler.removeCallbacks(tick);
			activity.finish();
		}
	}
}
