/*
 * Shows the members of one group in a dialog, loading them through a loader into
 * GroupMembersAdapter and fetching member photos with an ImageLoader. newInstance packs the member
 * numbers, group name and id into arguments. onCreate reads them back, works out canEdit and
 * starts loader 0, and onCreateView builds the list, the adapter and the image loader. The adapter
 * reads canEdit, imageLoader and the static highlightedNumbers set. The static helpers take the
 * fragment as the context for starting intents and sending broadcasts.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class GroupMembersFragment extends android.support.v4.app.DialogFragment implements
	android.support.v4.app.LoaderManager.LoaderCallbacks {
    /**
     * Member numbers copied from the arguments into a mutable list. Its size decides whether the
     * group name is shown.
     */
    ArrayList numbers;
    MessageDatabase imsManager;
    String groupId;
    /**
     * True only when both the group status and the admin status from MessageDatabase equal 1. The
     * adapter hides every remove button otherwise.
     */
    boolean canEdit;
    private GroupMembersAdapter membersAdapter;
    private String groupName;
    ImageLoader imageLoader;
    private Bitmap placeholderBitmap;
    /**
     * Static, so every instance shares it and it outlives any one dialog. highlightNumber adds to
     * it, and the adapter removes each number after that number's first bind.
     */
    static HashSet highlightedNumbers = new HashSet();

    /**
     * The arguments are read back in onCreate(Bundle). numbersArray must not be null, since Arrays.asList
     * then throws NullPointerException.
     */
    public static GroupMembersFragment newInstance(String[] numbers,
	    String groupName, String groupId) {
	GroupMembersFragment frag = new GroupMembersFragment();
	Bundle args = new Bundle();
	args.putStringArray("numbersArray", numbers);
	args.putString("groupname", groupName);
	args.putString("groupid", groupId);
	frag.setArguments(args);
	return frag;
    }

    static void addToContacts(GroupMembersFragment frag, String number) {
	// Above Eclair MR1 the generic insert-or-edit contact intent is used. Older versions insert
	// through the legacy Contacts.People URI with a "number" extra.
	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
	    // The "phone" extra pre-fills the number in whichever contact the user inserts or edits.
	    Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
	    intent.setType("vnd.android.cursor.item/contact");
	    intent.putExtra("phone", number);
	    frag.startActivity(intent);
	} else {
	    Intent intent = new Intent("android.intent.action.INSERT");
	    intent.setData(Contacts.People.CONTENT_URI);
	    intent.putExtra("number", number);
	    frag.startActivity(intent);
	}
    }

    // sends a local broadcast to the dialer GUI
    static void sendDialerExtra(GroupMembersFragment frag, String key, String value) {
	Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
	intent.putExtra(key, value);
	// LocalBroadcastManager delivers only to receivers registered in this process.
	android.support.v4.content.LocalBroadcastManager.getInstance(frag.getActivity()).sendBroadcast(intent);
    }

    static void sendDialerExtraPair(GroupMembersFragment frag, String key, String first, String second) {
	Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
	// Both strings travel as one two-element String array under the single key, for example key
	// mapped to {first, second}.
	intent.putExtra(key, new String[]{first, second});
	android.support.v4.content.LocalBroadcastManager.getInstance(frag.getActivity()).sendBroadcast(intent);
    }

    public static void highlightNumber(String number) {
	highlightedNumbers.add(number);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.ims_group_members_dialog_fragment,
		container, false);
	TextView groupNameTV = (TextView) view.findViewById(R.id.textViewGroupname);
	groupNameTV.setText(groupName);
	// A one-member list hides the group name header.
	if (numbers.size() == 1) {
	    groupNameTV.setVisibility(View.GONE);
	}
	ListView listView = (ListView) view.findViewById(R.id.listViewContacts);
	membersAdapter = new GroupMembersAdapter(this);
	listView.setAdapter(membersAdapter);
	listView.setOnScrollListener(new MembersScrollListener(this));

	// Thumbnails are cached under "propicthumbs". placeholderBitmap, decoded in onCreate(Bundle), is
	// shown while an image loads.
	ImageCacheConfig imageCacheConfig = new ImageCacheConfig(getActivity(),
		"propicthumbs");
	imageLoader = new ImageLoader(getActivity());
	imageLoader.setLoadingImage(placeholderBitmap);
	imageLoader.addImageCache(getFragmentManager(), imageCacheConfig);
	imageLoader.init();

	return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setStyle(STYLE_NO_TITLE, 0);
	setCancelable(true);
	imsManager = MessageDatabase.getInstance(getActivity());
	numbers = new ArrayList(Arrays.asList(getArguments()
		.getStringArray("numbersArray")));
	groupName = getArguments().getString("groupname");
	groupId = getArguments().getString("groupid");

	// Both lookups must return 1. A group whose admin status is anything other than 1 leaves
	// canEdit false, even when its group status is 1.
	canEdit = MessageDatabase.getInstance(getActivity()).getGroupStatus(
		groupId) == 1
		&& MessageDatabase.getInstance(getActivity()).getGroupAdminStatus(groupId) == 1;

	placeholderBitmap = BitmapFactory.decodeResource(getResources(),
		R.drawable.pic_phonebook_no_image);
	
	// Loader id 0 is the only loader used. onCreateLoader ignores the id and always builds a
	// GroupMembersLoader.
	getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
	// Drops the adapter's reference before the loader releases the cursor. swapCursor does not
	// close the old cursor.
	membersAdapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
	Cursor cursor = (Cursor) data;
	// membersAdapter is assigned in onCreateView, so handing over the cursor relies on the view
	// having been created.
	membersAdapter.swapCursor(cursor);

    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
	return new GroupMembersLoader(this, getActivity());
    }

    @Override
    public final void onResume() {
	super.onResume();
	membersAdapter.notifyDataSetChanged();
	imageLoader.setPauseWork(false);
    }

    @Override
    public final void onPause() {
	// onPause pauses image work and flushes the cache, onResume resumes it and refreshes the rows,
	// and onStop closes the cache.
	super.onPause();
	imageLoader.setExitTasksEarly(false);
	imageLoader.setPauseWork(true);
	imageLoader.flushCache();
    }

    @Override
    public final void onStop() {
	super.onStop();
	imageLoader.closeCache();
    }
}
