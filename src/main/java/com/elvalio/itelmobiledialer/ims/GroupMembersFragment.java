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

/**
 * Members of one group, with call, add-to-contact and remove actions on each row.
 */
public final class GroupMembersFragment extends android.support.v4.app.d implements
	android.support.v4.app.ad {
    ArrayList numbers;
    MessageDatabase imsManager;
    String groupId;
    boolean canEdit;
    private GroupMembersAdapter membersAdapter;
    private String groupName;
    ImageLoader imageLoader;
    private Bitmap placeholderBitmap;
    static HashSet highlightedNumbers = new HashSet();

    /**
     * The arguments are read back in a(Bundle). numbersArray must not be null, since Arrays.asList
     * then throws NullPointerException.
     */
    public static GroupMembersFragment newInstance(String[] numbers,
	    String groupName, String groupId) {
	GroupMembersFragment frag = new GroupMembersFragment();
	Bundle args = new Bundle();
	args.putStringArray("numbersArray", numbers);
	args.putString("groupname", groupName);
	args.putString("groupid", groupId);
	frag.e(args);
	return frag;
    }

    static void addToContacts(GroupMembersFragment frag, String number) {
	// Above SDK 7 the generic insert-or-edit contact intent is used. Older versions insert through
	// the legacy Contacts.People URI with a "number" extra.
	if (Build.VERSION.SDK_INT > 7) {
	    Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
	    intent.setType("vnd.android.cursor.item/contact");
	    intent.putExtra("phone", number);
	    frag.a(intent);
	} else {
	    Intent intent = new Intent("android.intent.action.INSERT");
	    intent.setData(Contacts.People.CONTENT_URI);
	    intent.putExtra("number", number);
	    frag.a(intent);
	}
    }

    // sends a local broadcast to the dialer GUI
    static void sendDialerExtra(GroupMembersFragment frag, String key, String value) {
	Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
	intent.putExtra(key, value);
	android.support.v4.content.i.a(frag.k()).a(intent);
    }

    static void sendDialerExtraPair(GroupMembersFragment frag, String key, String first, String second) {
	Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
	// Both values are sent as a two-element String[] under one key.
	intent.putExtra(key, new String[]{first, second});
	android.support.v4.content.i.a(frag.k()).a(intent);
    }

    /**
     * The set is static, so a mark survives across fragment instances until a row for that number
     * binds and consumes it.
     */
    public static void highlightNumber(String number) {
	highlightedNumbers.add(number);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.ims_group_members_dialog_fragment,
		container, false);
	TextView groupNameTV = (TextView) view.findViewById(R.id.textViewGroupname);
	groupNameTV.setText(groupName);
	// A single-member list hides the group name.
	if (numbers.size() == 1) {
	    groupNameTV.setVisibility(View.GONE);
	}
	ListView listView = (ListView) view.findViewById(R.id.listViewContacts);
	membersAdapter = new GroupMembersAdapter(this);
	listView.setAdapter(membersAdapter);
	listView.setOnScrollListener(new MembersScrollListener(this));

	// Thumbnails are cached under "propicthumbs". placeholderBitmap, decoded in a(Bundle), is
	// shown while an image loads.
	ImageCacheConfig imageCacheConfig = new ImageCacheConfig(k(),
		"propicthumbs");
	imageLoader = new ImageLoader(k(), (byte) 0);
	imageLoader.setLoadingImage(placeholderBitmap);
	imageLoader.addImageCache(m(), imageCacheConfig);
	imageLoader.init();

	return view;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
	super.a(savedInstanceState);
	a();
	c();
	imsManager = MessageDatabase.getInstance(k());
	numbers = new ArrayList(Arrays.asList(j()
		.getStringArray("numbersArray")));
	groupName = j().getString("groupname");
	groupId = j().getString("groupid");

	// Members can be removed only when both the group status and the admin status equal 1.
	canEdit = MessageDatabase.getInstance(k()).getGroupStatus(
		groupId) == 1
		&& MessageDatabase.getInstance(k()).getGroupAdminStatus(groupId) == 1;

	placeholderBitmap = BitmapFactory.decodeResource(l(),
		R.drawable.pic_phonebook_no_image);
	
	t().a(0, this);
    }

    @Override
    public final void a(android.support.v4.content.f loader) {
	membersAdapter.b(null);
    }

    @Override
    public final void a(android.support.v4.content.f loader, Object data) {
	Cursor cursor = (Cursor) data;
	membersAdapter.b(cursor);

    }

    @Override
    public final android.support.v4.content.f a_(int id) {
	return new GroupMembersLoader(this, k());
    }

    @Override
    public final void x() {
	super.x();
	membersAdapter.notifyDataSetChanged();
	imageLoader.setPauseWork(false);
    }

    @Override
    public final void y() {
	// y pauses image work and flushes the cache, x resumes it and refreshes the rows, and z closes
	// the cache.
	super.y();
	imageLoader.setExitTasksEarly(false);
	imageLoader.setPauseWork(true);
	imageLoader.flushCache();
    }

    @Override
    public final void z() {
	super.z();
	imageLoader.closeCache();
    }
}
