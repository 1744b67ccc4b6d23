/*
 * Runs one chat screen, either with a single number or with a group, and sends everything the user
 * composes (text, emoticons, recorded audio, photos, videos, gallery images, chosen files) as
 * local broadcasts on the "com.elvalio.itelmobiledialer.dialerguiintent" action, keyed by a type
 * string such as "outgoingmessage". It hears replies on the "messageintent" action through a
 * receiver registered in onCreate and unregistered in onDestroy. Messages reach the list through a
 * support Loader: onLoadFinished swaps the cursor into MessageAdapter and uses the load counters
 * to choose where to scroll. Static fields carry the current number, group id and visibility; they
 * are shared by every instance and outlive any one of them. onCreate must run first, because it
 * creates the handler that updateStatusText and setActiveState post to.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FileUtils;
import com.elvalio.itelmobiledialer.asyncloading.DisplayUtils;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.asyncloading.ImageFetcher;
import com.elvalio.itelmobiledialer.asyncloading.VersionUtils;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ContactNumberFetcher;
import com.elvalio.itelmobiledialer.util.DialerSession;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SendMessageActivity extends FragmentActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks,
		PopupWindow.OnDismissListener, SoundRecorderListener, EmoPadListener, FileTransferListener {

	/**
	 * Null sends text as a one-to-one message. It is read from the "groupid" extra in onCreate, so
	 * it is also null for a group that has not been created yet.
	 */
	public static String groupId;
	public static Long pendingTimestamp ;
	/**
	 * Set when text is sent. onLoadFinished reads it to choose SentMessageScroller and clears it
	 * after every non-null load.
	 */
	public static boolean messageSent = false ;
	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isVisible = false ;
	/**
	 * Normalized number of the chat partner. onDestroy resets it to "".
	 */
	public static String currentNumber = "";
	/**
	 * Set true in onCreate only when there is no "number" extra and a "selectednumbers" array is
	 * present. If neither extra is given, it keeps its earlier static value.
	 */
	public static boolean isGroupChat = false;
	/**
	 * Passed as the "compose" extra when a picked contact opens a new chat, so its text is
	 * prefilled.
	 */
	public static String composeText = "";
	public static String defaultText = "";
	/**
	 * Consumed by onDismiss, which clears it before launching the contact picker, so each setting
	 * gives exactly one pick.
	 */
	public static boolean pendingContactPick = false;
	/**
	 * Camera output path, kept from the launch under request code 101 until its result. Being
	 * static, it is shared by all instances.
	 */
	private static String mediaFilePath = null;
	/**
	 * Subtracted from the screen width in onCreate to get maxPopupWidth.
	 */
	private static float thumbnailSizeDp = 150.0F;
	ImageView menuImage;
	String groupName;
	MessageAdapter messageAdapter;
	private Handler handler;
	View optionsLayout;
	/**
	 * Used by toggleBottomPanel to tell a second press of the same button from a press of a
	 * different one.
	 */
	int lastClickedButtonId;
	int statusBarHeight;
	/**
	 * Maps each number to its contact name, or to the number itself when no name is found.
	 */
	HashMap contactNames;
	HashSet participantSet;
	public Rect anchorBounds;
	public Rect popupBounds;
	/**
	 * Set in onCreate from dp: -40 dp and -190 dp, and 5 dp for popupMargin. At density 2 these
	 * become -80, -380 and 10 px.
	 */
	int popupOffsetX;
	int popupOffsetY;
	int popupMargin;
	int popupOffsetExtra;
	FrameLayout emoPadContainer;
	private int screenWidth;
	int screenHeight;
	int maxPopupWidth;
	Bitmap placeholderImage;
	Bitmap videoPlaceholder;
	Bitmap filePlaceholder;
	Bitmap audioPlaceholder;
	/**
	 * A quarter of the screen width, for example 270 px on a 1080 px screen. It is passed to
	 * ImageFetcher.
	 */
	int thumbSize;
	ImageFetcher imageLoader;
	private ImageButton fileTransferButton;
	MessageDatabase contactManager;
	public IMSPopupOptions popupWindow ;
	MessageViewHelper messageViewHelper;
	/**
	 * Caps scrollIndex in onLoadFinished: positions of 50 or more are clamped to 50.
	 */
	private final int maxBatchSize = 50;
	/**
	 * Cursor count recorded after a sent-message scroll or a load-more scroll. Later loads compare
	 * cursorPosition against it.
	 */
	private int cursorCount = 0;
	int cursorPosition = 0;
	/**
	 * When this differs from previousLoadCount at load time, the load is treated as a load-more.
	 * onLoadFinished then copies it into previousLoadCount.
	 */
	int currentLoadCount = 1;
	private int previousLoadCount = 1;
	boolean scrollToBottom = false;
	EditText messageInput = null;
	ListView messageList = null;
	private LinearLayout showOptionsLayout = null;
	private ImageView avatarView = null;
	ImageView stateIcon = null;
	TextView nameView = null;
	private TextView numberView = null;
	private LinearLayout contactInfoBar = null;
	ImageButton sendButton = null;
	private ImageButton emoticonButton = null;
	ImageButton soundButton = null;

	private boolean hasPendingRequest = false;

	private volatile boolean isActive = true;

	String[] participants = null;
	private boolean canAddPeople = true,  canSendMessages = true;

	private final int maxCharacters = 100;

	private String composeDraft = "";

	Map draftMap = new HashMap();

	CountDownTimer countDownTimer = null;

	int scrollIndex = 0;
	boolean loaderReady = false;

	/**
	 * Registered on "com.elvalio.itelmobiledialer.messageintent" in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver messageReceiver = new MessageIntentReceiver(this);

	/**
	 * Does nothing with empty input. When not registered it shows a toast and keeps the text.
	 * Otherwise it broadcasts "outgoingmessage" with the normalized number, or
	 * "outgoinggroupmessage" with groupId, then clears the input so the same text is not sent
	 * twice.
	 */
	static void sendTextMessage(SendMessageActivity activity) {
		String message = activity.messageInput.getText().toString();
		if (SIPProvider.registered) {
			if (!activity.messageInput.getText().toString().equals("")) {
				messageSent = true;
				if (groupId == null) {
					activity.sendBroadcastIntent("outgoingmessage",
							activity.contactManager.normalizeNumber(currentNumber), message);
				} else {
					activity.sendBroadcastIntent("outgoinggroupmessage", groupId, message);
				}
				activity.messageInput.setText("");
			}
		} else {
			Toast.makeText(activity, R.string.dialer_not_registered,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds an on-screen rectangle from the view's location and size. For example, a 100x50 view
	 * at (20, 300) gives Rect(20, 300, 120, 350). Returns null for a null view, or if
	 * getLocationOnScreen throws NullPointerException.
	 */
	public static Rect getViewBounds(View view) {
		Rect bounds = null;
		int[] loc = new int[2];
		if (view != null) {
			try {
				view.getLocationOnScreen(loc);
			} catch (NullPointerException e) {
				return bounds;
			}
			bounds = new Rect();
			bounds.left = loc[0];
			bounds.top = loc[1];
			bounds.right = bounds.left + view.getWidth();
			bounds.bottom = bounds.top + view.getHeight();
		}
		return bounds;
	}

	/**
	 * Reads the MediaStore DATA column of the first row for the URI. The finally block closes the
	 * cursor even when reading throws.
	 */
	private static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Shows the fragment that belongs to the pressed button, or hides the panel when pressed again
	static void toggleBottomPanel(SendMessageActivity activity, View view) {
		// replace() swaps whatever fragment the container holds, so only one panel shows at a
		// time. A view id other than the three buttons leaves the panel visible with its previous
		// content.
		if (activity.lastClickedButtonId == view.getId()
				&& activity.emoPadContainer.getVisibility() == View.VISIBLE) {
			activity.emoPadContainer.setVisibility(View.GONE);
		} else {
			activity.lastClickedButtonId = view.getId();
			activity.emoPadContainer.setVisibility(View.VISIBLE);
			if (view.getId() == R.id.button_emoticon) {
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new EmoPadFragment(),
								"emopadfragment").commit();
			} else if (view.getId() == R.id.button_filetransfer) {
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new FileTransferFragment(),
								"filetransferfragment").commit();
			} else if (view.getId() == R.id.button_sound) {
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new SoundRecorderFragment(),
								"soundrecorderfragment").commit();
			}
		}
	}

	/**
	 * Puts a single string extra keyed by type. LocalBroadcastManager delivers it only to
	 * receivers in this process.
	 */
	static void sendDialerCommand(SendMessageActivity activity, String type, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(type, value);
		android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/**
	 * Sends the numbers, passed through DurationFormatter.join with ";", and the name together as
	 * a two-element array under "creategroup".
	 */
	static void createGroup(SendMessageActivity activity, String[] numbers, String name) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("creategroup", new String[] { DurationFormatter.join(";", numbers), name });
		android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/**
	 * The payload is always {number, message}. For group types, the first slot carries the group
	 * id instead of a number.
	 */
	private void sendBroadcastIntent(String type, String number, String message) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		String[] data = new String[] { number, message };
		intent.putExtra(type, data);
		android.support.v4.content.LocalBroadcastManager.getInstance(
				SendMessageActivity.this).sendBroadcast(intent);
	}

	/**
	 * Updates the local name and title at once, without waiting for any reply to the broadcast.
	 */
	static void changeGroupName(SendMessageActivity activity, String name) {
		activity.sendBroadcastIntent("changegroupname", groupId, name);
		activity.groupName = name;
		activity.nameView.setText(name);
	}

	/**
	 * Removes any fragment already tagged "dialog" so at most one is shown. addToBackStack lets
	 * Back dismiss it.
	 */
	static void showGroupDialog(SendMessageActivity activity, String[] members) {
		android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupMembersFragment.newInstance(members, activity.groupName, groupId).show(transaction, "dialog");
	}

	/**
	 * A group file goes out as group text with a "[file]:" prefix, for example "/sdcard/a.jpg"
	 * becomes "[file]:/sdcard/a.jpg". A one-to-one file uses "outgoingfile" with the bare path.
	 * When not registered it only shows a toast.
	 */
	private void sendFileMessage(String message) {
		if (SIPProvider.registered) {
			String number = contactManager.normalizeNumber(currentNumber);
			if (groupId != null) {
				sendBroadcastIntent("outgoinggroupmessage", groupId, "[file]:" + message);
			} else {
				sendBroadcastIntent("outgoingfile", number, message);
			}
		} else {
			Toast.makeText(this, R.string.dialer_not_registered,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requires participants to be non-null. It fills contactNames, falling back to the number when
	 * a name is null or empty. It shows the count, for example 3 gives "3 participants", and hides
	 * the input when there are no participants.
	 */
	final void refreshParticipants() {

		String text = "";

		for (int i = 0; i < participants.length; i++) {

			String name = ContactLookup.getContactName(
					this, participants[i]);

			String divider = i < (participants.length - 1) ? ", " : "";

			if (name != null && !name.equals("")) {
				text += name + divider;
				contactNames.put(participants[i], name);
			} else {
				text += participants[i] + divider;
				contactNames.put(participants[i], participants[i]);
			}

		}

		numberView.setText(participants.length + " participants");

		if (participants.length <= 0) {
			messageInput.setVisibility(View.GONE);

		} else {
			messageInput.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null path is ignored, and the result of delete is not checked.
	 */
	private static void deleteLocalFile(String path) {
		if (path == null) {
			return;
		}
		File f = new File(path);
		f.delete();
	}

	/**
	 * Any visibility other than GONE, including INVISIBLE, switches to GONE.
	 */
	final void toggleOptionsLayout() {
		if (optionsLayout.getVisibility() == View.GONE) {
			optionsLayout.setVisibility(View.VISIBLE);
		} else {
			optionsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the menu icon and the sending layout that onCreate hides when the group does not
	 * allow sending.
	 */
	static void showSendingLayout(SendMessageActivity activity) {
		activity.menuImage.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Until this flag is set, onLoadFinished swaps cursors but posts no scrolling.
	 */
	static void markLoaderReady(SendMessageActivity activity) {
		activity.loaderReady = true;
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Drops the adapter's cursor so it no longer refers to data the loader is releasing.
		messageAdapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object cursor) {
		Cursor c = (Cursor) cursor;
		// A null cursor is ignored, so neither the counters nor messageSent change.
		if(c == null) return;
		messageAdapter.swapCursor(c);

			// scrollIndex is the smaller of cursorPosition and 50. For example, position 30 gives
			// 30 with scrollToBottom true, and position 80 gives 50 with scrollToBottom false.
			if(cursorPosition < maxBatchSize)
			{
				scrollIndex = cursorPosition;
				scrollToBottom = true;
			}
			else
			{
				scrollIndex = maxBatchSize;
				scrollToBottom = false;
			}

			Log.d("Position",""+scrollIndex);
			if (loaderReady)
			{
				// A just-sent message wins over the load-more checks. The count is recorded so
				// later loads can compare against it.
				if (messageSent) {
					messageList.post(new SentMessageScroller(this));
					cursorCount = c.getCount();
				}
				else if (currentLoadCount != previousLoadCount && cursorPosition != cursorCount)
				{
					messageList.post(new LoadMoreScroller(this));
					cursorCount = c.getCount();

				}
				else if(currentLoadCount != previousLoadCount && cursorPosition == cursorCount)
				{
					scrollToBottom = true ;
					messageList
							.post(new LoadCompleteScroller(this));
				}
				else if(currentLoadCount == previousLoadCount && cursorPosition == previousLoadCount)
				{
					scrollToBottom = true ;
				}
			}
			// Reset on every non-null load, so the next load compares against this one.
			messageSent = false;
			previousLoadCount = currentLoadCount;
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		// Ignores id and args. The activity is passed both as context and as owner.
		return new MessageLoader(this, this);
	}

	@Override
	public final void onEmoticonSelected(int id) {
		// The id indexes SmileyParser.emoticons. setTextKeepState appends the unicode text while
		// keeping the widget's state.
		EmoticonItem ei = (EmoticonItem) SmileyParser.emoticons.get(id);
		messageInput.setTextKeepState(messageInput.getText() + ei.unicode);
	}

	@Override
	public final void onAudioRecorded(String fileLocation) {
		// A null location is ignored. The panel closes before the file is sent.
		if (fileLocation != null) {
			Log.d("MobileDialer", "Audio file path " + fileLocation);
			emoPadContainer.setVisibility(View.GONE);
			sendFileMessage(fileLocation);
		}
	}

	/**
	 * Posts through the handler made in onCreate, so it must not be called before onCreate has set
	 * it.
	 */
	public final void setActiveState(boolean active) {
		final int imageId = active ? R.drawable.active
				: R.drawable.inactive;
		handler.post(new ActiveStateUpdater(this, imageId));
	}

	@Override
	public final void onFileTransferOptionSelected(int id) {

		// Option 0 is photo capture, 1 is video, 2 is the gallery, 3 is the file chooser, and 4
		// does nothing.
		if (id == 0) {
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Ensure that there's a camera activity to handle the intent
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");

					// The timestamp uses yyyyMMdd_HHmmss in GMT. createTempFile adds a random
					// part, so two photos in the same second still get distinct names.
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

					String timeStamp = "JPEG_"
							+ dateFormat.format(new Date()) + "_";
					File tempPath;
					// On Froyo and later it uses the public Pictures directory, otherwise a
					// "Pictures" folder under external storage. mkdir creates only the last level.
					if (VersionUtils.hasFroyo()) {
						tempPath = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

						if (!tempPath.exists())
							tempPath.mkdir();

					} else {
						tempPath = new File(
								Environment.getExternalStorageDirectory(),
								"Pictures");

						if (!tempPath.exists())
							tempPath.mkdir();
					}
					photoFile = File.createTempFile(timeStamp, /* prefix */
							".jpg", /* suffix */
							tempPath);
					// Stored before the camera starts so the result under code 101 can find the
					// file, or delete it on cancel.
					mediaFilePath = photoFile.getAbsolutePath();

				} catch (IOException ex) {
					// Error occurred while creating the File
					Log.e("MobileDialer", String.valueOf(ex));
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
					// Reached only when the file was created; an IOException above is logged and
					// nothing is launched.
					startActivityForResult(takePictureIntent, 101);
				}
			}

		} else if (id == 1) { // video
			Intent takeVideoIntent = new Intent(
					MediaStore.ACTION_VIDEO_CAPTURE);
			// No output file is given for video, so no earlier file's path is kept for a cancel to
			// delete. The path is resolved from the returned URI under code 103.
			if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
				mediaFilePath = null;
				startActivityForResult(takeVideoIntent, 103);
			}
		} else if (id == 2) { // select photo from gallery
			Intent selectIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// If no activity can handle the pick, the exception is printed and nothing is
			// launched.
			try {
				startActivityForResult(selectIntent, 104);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (id == 4) {
			// no action for this option
		} else if (id == 3) { // select file
			Intent selectIntent = new Intent(this,
					FileChooserActivity.class);
			startActivityForResult(selectIntent, 102);
		}
	}

	/**
	 * Posts to the handler for the same reason as setActiveState, and has the same precondition.
	 */
	public final void updateStatusText(final String str) {
		handler.post(new StatusTextUpdater(this, str));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1001 returns "selectednumbers". In a group chat they are broadcast as
		// "addgroupmember", joined with ";".
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> stringArrayListExtra = data
						.getStringArrayListExtra("selectednumbers");
				String groupName = data.getStringExtra("groupname");

				if (SendMessageActivity.isGroupChat) {
					sendBroadcastIntent("addgroupmember", groupId,
							DurationFormatter.join(";",
									stringArrayListExtra
											.toArray(new String[stringArrayListExtra
													.size()])));
				} else {
					// A one-to-one chat is replaced by a new instance. It gets the selected
					// numbers plus the current one, the name and create_group. With no "number"
					// extra, onCreate treats it as a group and posts CreateGroupRunnable.
					SendMessageActivity.this.finish();

					stringArrayListExtra.add(SendMessageActivity.currentNumber);
					Log.d("MobileDialer", "Selected numbers " + stringArrayListExtra);
					Intent intent = new Intent(SendMessageActivity.this,
							SendMessageActivity.class);
					intent.putExtra("selectednumbers",
							stringArrayListExtra
									.toArray(new String[stringArrayListExtra.size()]));
					intent.putExtra("groupname", groupName);
					intent.putExtra("create_group", true);
					SendMessageActivity.this.startActivity(intent);
				}
			}
		} else if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> stringArrayListExtra = data
						.getStringArrayListExtra("selectednumbers");

				// Code 1002 broadcasts the returned numbers, joined with ";", as
				// "removegroupmember" for this group.
				sendBroadcastIntent("removegroupmember", groupId,
						DurationFormatter.join(";", stringArrayListExtra
								.toArray(new String[stringArrayListExtra.size()])));

			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// performing query on result
				List<String> result = new LinkedList<String>();

				// The code treats the entry at index 1 as the first number. Fewer than two entries
				// means none. Exactly two opens a chat with index 1. More asks the user through
				// ConfirmDialogue under code 0.
				result = ContactNumberFetcher.getInstance().getPhoneNumbers(this, data.getData());

				int size = result.size();

				if (size < 2) {
					Toast.makeText(this, R.string.no_number_found,
							Toast.LENGTH_LONG).show();
				} else if (size == 2) {
					// only one number exists, so open a chat with it
					Intent intent = new Intent(this,
							SendMessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// replaceAll("\\D", "") keeps only digits, for example "+1 (555) 010-0000"
					// becomes "15550100000".
					intent.putExtra("number", result.get(1)
							.replaceAll("\\D", ""));
					intent.putExtra("compose", composeText);
					startActivity(intent);
				} else {
					// show dialog to choose which number to use
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("PhoneList", (Serializable) result);
					Intent intent = new Intent(this,
							ConfirmDialogue.class);
					intent.putExtra("Action",
							"PickFromMultipleContactsForText");
					intent.putExtra("ListOfNumbers", bundle1);
					startActivityForResult(intent, 0);
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "No contacts selected.",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {

				// Code 101: the media scanner broadcast adds the photo to the gallery before it is
				// sent. A failure there is logged and the send still happens.
				if (mediaFilePath != null) {
					String filePath = mediaFilePath;
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					try {
						Uri contentUri = Uri.fromFile(new File(filePath));
						mediaScanIntent.setData(contentUri);
						this.sendBroadcast(mediaScanIntent);
					} catch (Exception e) {
						Log.e("MobileDialer",
								"Eexption in adding Image or video to gallery");
						e.printStackTrace();
					}
					Log.d("MobileDialer", "On activity result ok for image capture");
					Log.d("MobileDialer", "Current photo path : " + mediaFilePath);

					sendFileMessage(mediaFilePath);
				} else {
					Toast.makeText(this, "Something went wrong",
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						"Image capture cancelled", Toast.LENGTH_SHORT).show();
				// Removes the temporary file created before launch, because the camera returned
				// nothing for it.
				deleteLocalFile(mediaFilePath);
				Log.d("MobileDialer", "Image capture canceled");
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				// This is the result Intent from FileChooserActivity
				Uri uri = data.getData();

				// Code 102: FileUtils.getPath turns the chooser's URI into a path. The path is
				// sent and shown in a toast.
				String path = FileUtils.getPath(
						this, uri);

				sendFileMessage(path);

				Toast.makeText(this, path, Toast.LENGTH_SHORT).show();

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "File selection canceled",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 103) {
			if (resultCode == RESULT_OK) {
				Log.d("MobileDialer", "On activity result ok for Video capture");

				Uri videoUri = data.getData();

				// Code 103: no output file was given, so the path comes from the MediaStore row of
				// the returned URI.
				mediaFilePath = getRealPathFromUri(this, videoUri);

				Log.d("MobileDialer", "Current video path " + mediaFilePath);
				sendFileMessage(mediaFilePath);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						"Video capture cancelled", Toast.LENGTH_SHORT).show();
				deleteLocalFile(mediaFilePath);
				Log.d("MobileDialer", "Video capture canceled");
			}
		} else if (requestCode == 104) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				Log.d("MobileDialer", "Uri " + uri);

				String path = FileUtils.getPath(
						this, uri);
				Log.d("MobileDialer", "File path " + path);

				// Code 104 sends only a non-empty path that FileUtils.isLocal accepts; anything
				// else gets a toast.
				if (path != null && path.length() != 0
						&& FileUtils.isLocal(path)) {
					sendFileMessage(path);
				} else {
					Toast.makeText(this,
							"The selected file is not locally stored",
							Toast.LENGTH_LONG).show();
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Image selection canceled",
						Toast.LENGTH_SHORT).show();
			}
		}

		// Runs after every request code. When ConfirmDialogue returns the multiple-number action,
		// it opens a chat with the picked number reduced to digits.
		if (data != null && data.hasExtra("Return Action")
				&& data.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {

			String number = data.getStringExtra("NumberPicked");
			Intent i = new Intent(this,
					SendMessageActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			i.putExtra("number", number.replaceAll("\\D", ""));
			i.putExtra("compose", composeText);
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the bottom panel, then the options layout, and only then leaves the
		// activity.
		if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
			findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
		} else if (showOptionsLayout.getVisibility() == View.VISIBLE) {
			showOptionsLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_message);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		handler = new Handler();

		contactManager = MessageDatabase.getInstance(this);

		groupId = getIntent().getStringExtra("groupid");

		groupName = getIntent().getStringExtra("groupname");

		// An empty or missing group name becomes "Group".
		if(groupName == null || groupName.length() == 0) groupName = "Group";

		currentNumber = getIntent().getStringExtra("number");
		currentNumber = contactManager.normalizeNumber(currentNumber);

		boolean shouldCreateGroup = getIntent().getBooleanExtra("create_group", false);

		popupOffsetX = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		popupOffsetY = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
		popupMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		popupWindow = new IMSPopupOptions(this);
		popupWindow.setOnDismissListener(this);

		contactNames = new HashMap();

		// Rereads the raw extra, replacing the value normalized above. Only the one-to-one branch
		// normalizes it again.
		currentNumber = getIntent().getStringExtra("number");

		// With no number, the "selectednumbers" extra defines a new group, and each member is
		// normalized.
		if (currentNumber == null) {
			String[] temp = getIntent().getStringArrayExtra("selectednumbers");
			if (temp != null) {
				isGroupChat = true;
				participants = new String[temp.length];
				Log.d("MobileDialer","Group members ");
				for (int i = 0; i < temp.length; i++) {
					participants[i] = contactManager.normalizeNumber(temp[i]);
					Log.d("MobileDialer",""+participants[i]);
				}
			}
		} else {
			isGroupChat = false;
			currentNumber = contactManager.normalizeNumber(currentNumber);
		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int swidth;
		// Below HONEYCOMB_MR2 it uses the older getWidth, otherwise getSize.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			swidth = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			swidth = size.x;
		}

		screenWidth = swidth;

		WindowManager wmid = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display displayid = wmid.getDefaultDisplay();

		int sheight;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			sheight = displayid.getHeight();
		} else {
			Point size = new Point();
			displayid.getSize(size);
			sheight = size.y;
		}

		screenHeight = sheight;

		maxPopupWidth = screenWidth
				- DisplayUtils.dpToPx(thumbnailSizeDp,
				this);

		showOptionsLayout = (LinearLayout) findViewById(R.id.include_options_layout);
		showOptionsLayout.setVisibility(View.GONE);

		findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

		messageInput = (EditText) findViewById(R.id.message_out);
		messageInput.setOnEditorActionListener(new MessageEditorActionListener(this));

		// The text watcher is attached only when file transfer is enabled.
		if (SIPProvider.getInstance().FILE_TRANSFER)
			messageInput.addTextChangedListener(new MessageTextWatcher(this));

		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();

		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);

		// Starts loader 0 with this activity as callbacks; onCreateLoader builds the
		// MessageLoader.
		getSupportLoaderManager().initLoader(0, null, this);

		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendButtonClickListener(this));

		emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

		fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);
		fileTransferButton.setOnClickListener(new FileTransferButtonClickListener(this));

		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonButtonClickListener(this));

		soundButton = (ImageButton) findViewById(R.id.button_sound);
		soundButton.setOnClickListener(new SoundButtonClickListener(this));

		stateIcon = (ImageView) findViewById(R.id.state);
		nameView = (TextView) findViewById(R.id.name);
		numberView = (TextView) findViewById(R.id.number);

		if (isGroupChat)
		{
			stateIcon.setVisibility(View.GONE);
		}

		// Sets an initial icon from the IMS status, where 1 is online and anything else is
		// offline. Presence values 1 to 4 below replace it; any other value keeps it.
		int ims_status = contactManager.getImsStatus(currentNumber);

		if (ims_status == 1)
		{
			stateIcon.setImageResource(android.R.drawable.presence_online);
		}
		else
		{
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}

		if (!isGroupChat) {
			String name = ContactLookup.getContactName(
					this, currentNumber);
			if (name != null && !name.equals("")) {
				nameView.setText(name);
				numberView.setText(currentNumber);
				contactNames.put(currentNumber, name);
			} else {
				nameView.setText(currentNumber);
				numberView.setText(R.string.unknown);
				contactNames.put(currentNumber, currentNumber);
			}
		} else {

			refreshParticipants();

			// A group without an id is still being created, so input stays disabled with a "Please
			// wait..." hint.
			if (groupId == null) {
				nameView.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");

			} else {
				groupName = MessageDatabase.getInstance(
						this).getGroupName(groupId);
				nameView.setText(groupName);
			}
		}

		int status = contactManager.getPresence(currentNumber);
		if (status == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		} else if (status == 4) {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		} else if (status == 2) {
			stateIcon.setImageResource(android.R.drawable.presence_busy);
		} else if (status == 3) {
			stateIcon.setImageResource(android.R.drawable.presence_away);
		}

		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoBarClickListener(this));

		menuImage = (ImageView) findViewById(R.id.imageViewMenu);
		menuImage.setOnClickListener(new MenuClickListener(this));

		optionsLayout = findViewById(R.id.include_options_layout);

		TextView addPeopleView = (TextView) findViewById(R.id.textViewAddPeople);
		TextView leaveChatView = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView removePeopleView = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView changeGroupNameView = (TextView) findViewById(R.id.textViewChangeGroupName);

		if (!isGroupChat)
		{
			leaveChatView.setVisibility(View.GONE);
			removePeopleView.setVisibility(View.GONE);
			changeGroupNameView.setVisibility(View.GONE);
		}

		if (groupId != null)
		{
			// Without a groupId, both flags keep their default of true. A value of 1 from the
			// database grants each one.
			canAddPeople = MessageDatabase.getInstance(this).getGroupEditPermission(groupId) == 1;

			canSendMessages = MessageDatabase.getInstance(this).getGroupActiveState(groupId) == 1;
		}

		// Hides sending controls. showSendingLayout can bring them back later.
		if(!canSendMessages)
		{
			menuImage.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}

		if (!canAddPeople)
		{
			removePeopleView.setVisibility(View.GONE);
		}

		optionsLayout = findViewById(R.id.include_options_layout);

		addPeopleView.setOnClickListener(new AddPeopleClickListener(this));
		removePeopleView.setOnClickListener(new RemovePeopleClickListener(this));
		leaveChatView.setOnClickListener(new LeaveChatClickListener(this));
		changeGroupNameView.setOnClickListener(new ChangeGroupNameClickListener(this));

		placeholderImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.placeholder_medium);

		videoPlaceholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_placeholder);

		filePlaceholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_file_icon_big);

		audioPlaceholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_audio_file_icon);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = windowManager.getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			swidth = defaultDisplay.getWidth();
		} else {
			Point size = new Point();
			defaultDisplay.getSize(size);
			swidth = size.x;
		}
		thumbSize = swidth / 4;

		messageList.setOnScrollListener(new MessageListScrollListener(this));

		ImageCacheConfig imageCacheConfig = new ImageCacheConfig(this,
				"thumbs");
		// Memory cache of 10% of the maximum heap, in KB. A 64 MB heap gives 6553.6, rounded to
		// 6554.
		imageCacheConfig.memCacheSize = Math.round(.1f * Runtime
				.getRuntime().maxMemory() / 1024);

		imageLoader = new ImageFetcher(this, thumbSize);
		imageLoader.setLoadingImage(placeholderImage);
		imageLoader.addImageCache(getSupportFragmentManager(), imageCacheConfig);
		imageLoader.initDiskCache();

		// Text passed as "compose" prefills the input.
		if (getIntent().hasExtra("compose")) {
			String text = getIntent().getStringExtra("compose");
			composeDraft = text;
			messageInput.setText(composeDraft);
		}

		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(
				messageReceiver, new IntentFilter(
						"com.elvalio.itelmobiledialer.messageintent"));

		// Sent right after the receiver is registered, so this activity's own receiver also gets
		// "changestatus".
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("changestatus", true);
		android.support.v4.content.LocalBroadcastManager.getInstance(SendMessageActivity.this).sendBroadcast(intent);
		updateStatusText(ITelMobileDialerGUI.statusText);
		setActiveState(SIPProvider.registered);

		statusBarHeight = DurationFormatter.getStatusBarHeight(this);

		// Group creation waits 100 ms after onCreate, posted on the handler.
		if (shouldCreateGroup) {
			handler.postDelayed(new CreateGroupRunnable(this), 100);
		}

		participantSet = new HashSet();

		// Without file transfer, the file and sound buttons are hidden. With it, the send button
		// starts hidden.
		if (!SIPProvider.getInstance().FILE_TRANSFER) {
			fileTransferButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.GONE);
		}
		else
		{
			sendButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {

		// Unregistered before the static number is cleared, so no late message sees an empty
		// number.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

		currentNumber = "";

		super.onDestroy();

		// The image cache is closed after super.onDestroy, using the loader built in onCreate.
		imageLoader.closeCache();
	}

	@Override
	public void onDismiss() {
		// Runs when the popup closes. It launches the contact picker under code 100 only if a pick
		// was requested.
		if(pendingContactPick)
		{
			pendingContactPick = false;
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI), 100);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		// Unpauses loading work so pending tasks can finish, asks them to exit early, and writes
		// the cache out before the screen leaves.
		imageLoader.setPauseWork(false);
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// the hardware menu key toggles the in-layout options
		toggleOptionsLayout();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		// Set before super.onResume and cleared in onPause.
		isVisible = true;
		super.onResume();

		// The options layout is closed on every resume.
		showOptionsLayout.setVisibility(View.GONE);

		// Paired with activityLeaving in onUserLeaveHint.
		DialerSession.activityResumed();
		// Undoes the early-exit flag set in onPause so image loading runs normally again.
		imageLoader.setExitTasksEarly(false);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		DialerSession.activityLeaving();
	}
}
