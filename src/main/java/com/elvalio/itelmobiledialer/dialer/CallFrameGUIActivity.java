/*
 * The in-call screen for a single call, which relays the user's actions to the dialer and shows
 * the call's state. Commands leave through sendCallAction as local broadcasts on one intent
 * action, and updates come back through callReceiver, which onCreate registers and onDestroy
 * unregisters. The toggle and seek bar listener objects are built with this activity and call back
 * into its setters and highlight methods. onCreate must finish building the views, handler and
 * Bluetooth adapter before any other method runs, because every other method uses those fields
 * without null checks. The proximity sensor blanks the screen while the phone is near the face.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.CallMediaMonitor;
import com.elvalio.itelmobiledialer.media.CallStats;
import com.elvalio.itelmobiledialer.media.MediaCounter;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DialerSession;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.mobiledialer.global_city.albatross.R;

public class CallFrameGUIActivity extends Activity implements SensorEventListener {

	private LinearLayout endCallButtonSpace;
	private LinearLayout acceptDeclineButtonSpace;

	private TextView enterNumberText;

	LinearLayout qualityBar;
	TextView linkQualityText;
	ImageView linkQualityImage;

	private TextView nameText;
	private TextView numberText;
	TextView statusText;
	TextView timerTextView;
	/**
	 * Stays null if creating it threw in onCreate, which is why acquire and release are both
	 * guarded.
	 */
	PowerManager.WakeLock wakeLock;

	private SensorManager sensorManager;
	private Sensor proximitySensor;

	private ImageView contactImage;

	private ToggleButton speakerButton;
	private ToggleButton muteButton;
	private ToggleButton soundButton;
	ToggleButton bluetoothButton;

	private LinearLayout speakerButtonBack;
	private LinearLayout muteButtonBack;
	private LinearLayout bluetoothButtonBack;
	private LinearLayout soundButtonBack;

	private ImageView soundControlButton;
	private ViewGroup soundControlPanel;

	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView handleImage;

	private SeekBar inControlSeekBar;
	private SeekBar outControlSeekBar;

	/**
	 * Static, so it outlives this activity instance; onCreate resets it to false and setSpeaker
	 * keeps it in step with the last speaker command sent.
	 */
	public static volatile boolean speakerOn = false;

	/**
	 * Resource id name of the label highlighted on each seek bar; both start at level 1, and
	 * clearVolumeLevelHighlight whitens whichever label is stored here.
	 */
	String inControlId = "in_control_1";
	String outControlId = "out_control_1";

	/**
	 * Reset to 0 in onCreate along with the shared counters.
	 */
	int volumeStage = 0;
	DtmfTonePlayer dtmfTonePlayer;

	private BluetoothProfile.ServiceListener profileListener;
	BluetoothHeadset bluetoothHeadset;
	private Handler handler;

	/**
	 * Captured in onCreate before the ring or voice-call stream is chosen, and restored in
	 * onDestroy.
	 */
	private int previousVolumeStream;
	private int stateValue = 1;
	int lastState;
	private final boolean reserved = false;
	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Set by requestBluetoothResume and acted on, then cleared, by the next onResume.
	 */
	boolean resumeBluetoothPending = false;

	int callState = 0;
	int pendingCount;

	private BluetoothDevice connectedDevice = null;

	private boolean soundPanelVisible = false;

	// Receives broadcasts from the dialer
	private BroadcastReceiver callReceiver = new CallActionReceiver(this);

	// Runs after the quality bar has been hidden
	private class HideQualityBarTask implements Runnable {
		/**
		 * Clears any running animation first, so an animation still playing cannot show the bar
		 * again after it has been hidden.
		 */
		@Override
		public void run() {
			qualityBar.clearAnimation();
			qualityBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the bar at once and again 200 ms later with its animation cleared; handler comes from
	 * onCreate, so this must not run before it.
	 */
	final void hideQualityBar() {
		qualityBar.setVisibility(View.INVISIBLE);
		handler.postDelayed(new HideQualityBarTask(), 200);
	}

	// Resets the label of the currently selected volume level to white
	void clearVolumeLevelHighlight(SeekBar bar) {
		// The label view is found by resource name at run time through getIdentifier, so the
		// stored names must match ids in the layout.
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = inControlId;
		} else {
			labelId = outControlId;
		}
		if (labelId != null) {
			((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}

	// Marks the label of the selected volume level in green
	void highlightVolumeLevel(SeekBar bar, int level) {
		// For example, level 3 on the in_control bar resolves "in_control_3", turns it green and
		// stores it, so the next clearVolumeLevelHighlight on that bar whitens that same label.
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = "in_control_" + level;
			inControlId = labelId;
		} else {
			labelId = "out_control_" + level;
			outControlId = labelId;
		}
		((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
				.setTextColor(Color.GREEN);
	}

	/**
	 * The command is broadcast before the static flag changes, so a reader of speakerOn may
	 * briefly see the old value.
	 */
	void setSpeaker(boolean on) {
		if (on) {
			sendCallAction("from_call", "start_speaker");
			speakerOn = true;
		} else {
			sendCallAction("from_call", "stop_speaker");
			speakerOn = false;
		}
	}

	/**
	 * Every command uses the same intent action: the extra's key gives the kind ("from_call" for
	 * controls, "send_dtmf" for dial digits) and its value gives the command or digit.
	 * LocalBroadcastManager delivers it only inside this app's process.
	 */
	final void sendCallAction(String type, String action) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(type, action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Turning on has three paths. If the adapter is off, the enable request with code 100 returns
	 * through onActivityResult, which calls this again on success or unchecks the button. On
	 * HONEYCOMB and later, a headset profile proxy is requested and BluetoothProfileListener takes
	 * over. On older versions, start_bluetooth is sent directly.
	 */
	final void toggleBluetooth(boolean on) {
		if (on) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent,
						100);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				profileListener = new BluetoothProfileListener(this);
				bluetoothAdapter.getProfileProxy(this, profileListener,
						BluetoothProfile.HEADSET);
			} else {
				Toast.makeText(
						this,
						getString(R.string.bluetooth_on),
						Toast.LENGTH_LONG).show();
				sendCallAction("from_call", "start_bluetooth");
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.bluetooth_off),
					Toast.LENGTH_SHORT)
					.show();
			sendCallAction("from_call", "stop_bluetooth");
		}
	}

	private void acceptCall() {
		sendCallAction("from_call", "accept");
	}

	void setMute(boolean on) {
		if (on) {
			sendCallAction("from_call", "start_mute");
		} else {
			sendCallAction("from_call", "stop_mute");
		}
	}

	/**
	 * Declining an incoming call and ending a connected call both send the same reject command.
	 */
	private void rejectCall() {
		sendCallAction("from_call", "reject");
		hideQualityBar();
	}

	// Shows the link quality from the share of missing media
	void updateLinkQuality() {
		// No media received since the last check means there is no link at all; in that branch the
		// counters are not reset.
		if (CallMediaMonitor.getReceivedCount() == 0) {
			linkQualityText.setText(getString(R.string.quality_network_error));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			// Integer division: 100 missing gives 20 (good), 104 also gives 20 (good), 150 gives
			// 30 (medium) and 205 gives 41 (poor).
			int missingPercent = CallMediaMonitor.getMissingCount() / 5;
			// Both counters restart, so each call of this method measures only the interval since
			// the previous one.
			CallMediaMonitor.resetMissingCount();
			CallMediaMonitor.resetReceivedCount();
			Log.i("linkquality", "missing % is " + missingPercent);
			if (missingPercent <= 20) {
				linkQualityText.setText(getString(R.string.quality_good));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			} else if (missingPercent <= 40) {
				linkQualityText.setText(getString(R.string.quality_medium));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			} else {
				linkQualityText.setText(getString(R.string.quality_poor));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
		}
	}

	final void showEndCallButtons() {
		// Volume keys now control the call audio rather than the ringer, and the accept and
		// decline pair gives way to the end-call button.
		CallFrameGUIActivity.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		this.findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);

		this.findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}

	/**
	 * The flag is inverted relative to the commands: true sends stop_sound and false sends
	 * start_sound.
	 */
	void setSoundOff(boolean off) {
		if (off) {
			sendCallAction("from_call", "stop_sound");
		} else {
			sendCallAction("from_call", "start_sound");
		}
	}

	/**
	 * Only records the request; the headset proxy is requested in onResume, once the activity is
	 * in the foreground again.
	 */
	private void requestBluetoothResume() {
		resumeBluetoothPending = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Code 100 is the request code that toggleBluetooth uses for the Bluetooth enable dialog.
		case 100:
			if (resultCode == RESULT_OK) // Bluetooth is enabled
				toggleBluetooth(true);
			else
				// Not enabled
				bluetoothButton.setChecked(false);
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed here are ignored.
		switch (v.getId()) {

		case R.id.accept_button:
			acceptCall();
			break;

		case R.id.decline_button:
			rejectCall();
			break;

		case R.id.endcall_button:
			rejectCall();
			break;

		case R.id.sound_control_button:
		// The open button and the panel's close button share one toggle, so either one flips the
		// panel and the button image together.
		case R.id.close_button:
			if (!soundPanelVisible) {
				soundControlButton.setImageResource(R.drawable.gain_on);
				soundControlPanel.setVisibility(View.VISIBLE);
			} else {
				soundControlButton.setImageResource(R.drawable.gain_off);
				soundControlPanel.setVisibility(View.GONE);
			}
			soundPanelVisible = !soundPanelVisible;
			break;

		case R.id.cp_one:
			// Each dial key does three things: it sends the digit to the dialer as DTMF, appends
			// it to the digits shown on screen and plays the local tone. Digits use their own
			// value as tone index, star uses 10 and hash uses 11.
			sendCallAction("send_dtmf", "1");
			enterNumberText.setText(enterNumberText.getText().toString() + "1");
			dtmfTonePlayer.playTone(1);
			break;

		case R.id.cp_two:
			sendCallAction("send_dtmf", "2");
			enterNumberText.setText(enterNumberText.getText().toString() + "2");
			dtmfTonePlayer.playTone(2);
			break;

		case R.id.cp_three:
			sendCallAction("send_dtmf", "3");
			enterNumberText.setText(enterNumberText.getText().toString() + "3");
			dtmfTonePlayer.playTone(3);
			break;

		case R.id.cp_four:
			sendCallAction("send_dtmf", "4");
			enterNumberText.setText(enterNumberText.getText().toString() + "4");
			dtmfTonePlayer.playTone(4);
			break;

		case R.id.cp_five:
			sendCallAction("send_dtmf", "5");
			enterNumberText.setText(enterNumberText.getText().toString() + "5");
			dtmfTonePlayer.playTone(5);
			break;

		case R.id.cp_six:
			sendCallAction("send_dtmf", "6");
			enterNumberText.setText(enterNumberText.getText().toString() + "6");
			dtmfTonePlayer.playTone(6);
			break;

		case R.id.cp_seven:
			sendCallAction("send_dtmf", "7");
			enterNumberText.setText(enterNumberText.getText().toString() + "7");
			dtmfTonePlayer.playTone(7);
			break;

		case R.id.cp_eight:
			sendCallAction("send_dtmf", "8");
			enterNumberText.setText(enterNumberText.getText().toString() + "8");
			dtmfTonePlayer.playTone(8);
			break;

		case R.id.cp_nine:
			sendCallAction("send_dtmf", "9");
			enterNumberText.setText(enterNumberText.getText().toString() + "9");
			dtmfTonePlayer.playTone(9);
			break;

		case R.id.cp_star:
			sendCallAction("send_dtmf", "*");
			enterNumberText.setText(enterNumberText.getText().toString() + "*");
			dtmfTonePlayer.playTone(10);
			break;

		case R.id.cp_zero:
			sendCallAction("send_dtmf", "0");
			enterNumberText.setText(enterNumberText.getText().toString() + "0");
			dtmfTonePlayer.playTone(0);
			break;

		case R.id.cp_hash:
			sendCallAction("send_dtmf", "#");
			enterNumberText.setText(enterNumberText.getText().toString() + "#");
			dtmfTonePlayer.playTone(11);
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Shared static counters and the speaker flag are reset before any view exists, so a new
		// call does not inherit values left by the previous one.
		super.onCreate(savedInstanceState);
		
		speakerOn = false;
		volumeStage = 0;
		CallStats.counter = 0;
		MediaCounter.value = 0;
		previousVolumeStream = this.getVolumeControlStream();
		
		this.setContentView(R.layout.callframe);
		handler = new Handler();
		
		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		linkQualityText = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);

		soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
		soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);

		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);
		
		// The drawer open and close listeners receive this activity so they can change its views.
		dialpadDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
		
		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);

		statusText = (TextView) this.findViewById(R.id.statustview);
		timerTextView = (TextView) this.findViewById(R.id.timertview);
		numberText = (TextView) this.findViewById(R.id.numtview);
		nameText = (TextView) this.findViewById(R.id.nametview);
		enterNumberText = (TextView) this.findViewById(R.id.enternumber);

		contactImage = (ImageView) this.findViewById(R.id.contact_image);

		muteButton = (ToggleButton) this.findViewById(R.id.mute_button);
		muteButton
				.setOnCheckedChangeListener(new MuteCheckListener(this));

		bluetoothButton = (ToggleButton) this.findViewById(R.id.bluetooth_button);
		bluetoothButton
				.setOnCheckedChangeListener(new BluetoothCheckListener(this));
		speakerButton = (ToggleButton) this.findViewById(R.id.speaker_button);
		speakerButton
				.setOnCheckedChangeListener(new SpeakerCheckListener(this));

		soundButton = (ToggleButton) this.findViewById(R.id.sound_button);
		soundButton
				.setOnCheckedChangeListener(new SoundCheckListener(this));

		muteButtonBack = (LinearLayout) this.findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) this.findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) this.findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

		inControlSeekBar = (SeekBar) findViewById(R.id.in_control);
		inControlSeekBar.setOnSeekBarChangeListener(new InControlSeekListener(this));

		outControlSeekBar = (SeekBar) findViewById(R.id.out_control);
		outControlSeekBar
				.setOnSeekBarChangeListener(new OutControlSeekListener(this));

		// Which call controls are shown depends on the Android version
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			// Below GINGERBREAD only mute and sound are shown; from GINGERBREAD up to HONEYCOMB,
			// mute and Bluetooth; from HONEYCOMB on, mute, speaker and Bluetooth. Each button and
			// its background layout are set together.
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);

			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);

			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);

			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);


		} else {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);

			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);

		}

		// Plays the local feedback tones for the on-screen dial pad.
		dtmfTonePlayer = new DtmfTonePlayer();

		// Get the Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The default layout shows accept and decline; the from_dialer branches below replace it
		// for an outgoing call.
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);

		// Listen for broadcasts from the dialer
		LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		String fromDialer = this.getIntent().getStringExtra(
				"from_dialer");
		if (fromDialer != null) {
			// compareTo returning 0 means the strings are equal; values other than "incoming" and
			// "outgoing", or a missing extra, keep the default layout.
			if (fromDialer.compareTo("incoming") == 0) {
				statusText.setText(this.getString(R.string.incoming_call));

				// While the phone rings, volume keys adjust the ring volume.
				CallFrameGUIActivity.this.setVolumeControlStream(AudioManager.STREAM_RING);

				this.findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
				this.findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
			} else if (fromDialer.compareTo("outgoing") == 0) {
				statusText.setText(this.getString(R.string.calling));
				showEndCallButtons();
			}
		}

		String num = this.getIntent().getStringExtra("number");
		numberText.setText(num);

		// An unknown contact falls back to the unknown label; for the picture, a decoded photo is
		// preferred, then a photo URI, and otherwise the layout's default image stays.
		String name = ContactLookup.getContactName(this, num);
		if (name == null) {
			name = this.getString(R.string.unknown);
		}
		nameText.setText(name);

		Bitmap photo = ContactLookup.getContactPhoto(this, num);
		if (photo == null) {
			Uri contactimagelocaluri = ContactLookup.getContactPhotoUri(this, num);
			if (contactimagelocaluri != null)
				contactImage.setImageURI(contactimagelocaluri);
		} else {
			contactImage.setImageBitmap(photo);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Any failure while creating the wake lock is swallowed and leaves wakeLock null, so the
		// screen-dim wake-up is skipped.
		try {
			wakeLock = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_DIM_WAKE_LOCK, "MobileDialer");
		} catch (Exception e) {

		}

		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// When the intent carries fromDialogue=true, the call is accepted at once, after the views
		// and receiver are ready.
		if (this.getIntent().getBooleanExtra("fromDialogue", false))
			acceptCall();

		// Passing the handler makes sensor callbacks run on the thread that created it, the main
		// thread here, so onSensorChanged may touch views.
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL, handler);

		if (wakeLock != null)
			wakeLock.acquire();

		// These flags let the call screen appear over the lock screen, turn the display on and
		// keep it on for the whole call.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Counts as user activity, which resets the device's screen-off timer.
		powerManager.userActivity(SystemClock.uptimeMillis(), true);

	}

	@Override
	protected void onDestroy() {
		// Teardown reverses onCreate: the volume stream is restored and the receiver is removed
		// before any further broadcast could reach this activity.
		CallFrameGUIActivity.this.setVolumeControlStream(previousVolumeStream);
		// Unregister since the activity is about to be closed
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);

		// Any toggle still checked is switched off at the dialer, so a closed call screen leaves
		// no speaker, mute or Bluetooth routing behind.
		if (speakerButton.isChecked())
			sendCallAction("from_call", "stop_speaker");

		if (muteButton.isChecked())
			sendCallAction("from_call", "stop_mute");

		if (bluetoothButton.isChecked())
			sendCallAction("from_call", "stop_bluetooth");

		sensorManager.unregisterListener(this);

		// Checking isHeld avoids releasing a lock that was never acquired.
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getNumber maps a hardware key to its dial character for this device's key layout.
		KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(event.getDeviceId());
		char number = keyCharacterMap.getNumber(keyCode);
		
		// Hardware dial keys and delete are consumed without sending DTMF, so only the on-screen
		// pad sends tones.
		if ((number >= '0' && number <= '9') || number == '#'
				|| number == '*' || keyCode == KeyEvent.KEYCODE_DEL) {
			// Dial keys are consumed
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			acceptCall();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			rejectCall();
			return true;

		}
		// Other keys, such as back, keep their default handling.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DialerSession.refresh();

		// A pending resume on HONEYCOMB or later with the adapter on asks for a new headset proxy
		// through ResumeProfileListener. With the adapter off, the button is unchecked. On older
		// versions with the adapter on, neither branch runs, and the flag is still cleared below.
		if (resumeBluetoothPending
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& bluetoothAdapter.isEnabled()) {
			profileListener = new ResumeProfileListener(this);
			bluetoothAdapter.getProfileProxy(this, profileListener,
					BluetoothProfile.HEADSET);
		} else if (resumeBluetoothPending && !bluetoothAdapter.isEnabled()) {
			bluetoothButton.setChecked(false);
		}
		resumeBluetoothPending = false;
	}

	/**
	 * A proximity reading below the sensor's maximum range counts as near; it hides the whole
	 * content view and sets fullscreen, and a reading at the maximum range restores both.
	 * Assigning the flags to mParams alone does nothing until setAttributes runs at the end.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		Window mWindow = this.getWindow();
		WindowManager.LayoutParams mParams = this.getWindow().getAttributes();
		ViewGroup mContentView = (ViewGroup) mWindow.getDecorView()
				.findViewById(android.R.id.content);
		// The child at index 0 of the content frame is the root of the callframe layout set in
		// onCreate.
		View mChildView = mContentView.getChildAt(0);
		// Only the first value is read; for a proximity sensor it is the distance, so a sensor
		// that reports just a near and a far value still selects one branch for each.
		float distance = event.values[0];
		// If distance is at the maximum range (far), then go normal, otherwise sleep
		if (distance >= event.sensor.getMaximumRange()) {
			// Remove FLAG_FULLSCREEN
			mParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// Make the mChildView instance visible
			mChildView.setVisibility(View.VISIBLE);
		} else {

			// Add FLAG_FULLSCREEN
			mParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// Make the mChildView instance invisible
			mChildView.setVisibility(View.INVISIBLE);
		}
		mWindow.setAttributes(mParams);
	}

}
