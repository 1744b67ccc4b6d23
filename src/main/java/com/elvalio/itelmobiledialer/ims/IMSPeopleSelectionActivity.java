/*
 * Sets up an image loader, picks the candidate cursor from the intent and gives it to
 * IMSContactSelectionAdapter, which keeps the ticks. The single OK button reads the ticks back and
 * finishes with RESULT_OK. The cursor and the image cache are released in onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.HashSet;

/**
 * Picks people: the contacts with presence, or only the "groupmembers" given (then without a
 * group name). OK returns the ticked numbers as "selectednumbers" and the "groupname".
 */
public class IMSPeopleSelectionActivity extends FragmentActivity implements View.OnClickListener {
	/** Numbers whose picture is loaded anew the next time their row binds. */
	static HashSet pendingImageNumbers = new HashSet();
	ImageLoader imageLoader;
	ListView contactList;
	private IMSContactSelectionAdapter adapter;
	private EditText groupNameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_people_selection);
		// The loader gets its placeholder bitmap and its "propicthumbs" cache before init(), and
		// the cache is closed again in onDestroy.
		imageLoader = new ImageLoader(this);
		imageLoader.setLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
		imageLoader.addImageCache(getSupportFragmentManager(), new ImageCacheConfig(this, "propicthumbs"));
		imageLoader.init();
		groupNameEdit = (EditText) findViewById(R.id.group_name);
		String[] members = getIntent().getStringArrayExtra("groupmembers");
		Cursor cursor;
		// A missing "groupmembers" extra offers every presence contact. A given one limits the
		// list to those numbers, read through GroupMembersLoader.
		if (members == null) {
			cursor = MessageDatabase.getInstance(this).getPresenceContacts();
		} else {
			groupNameEdit.setVisibility(View.GONE);
			cursor = GroupMembersLoader.membersCursor(this, members);
		}
		adapter = new IMSContactSelectionAdapter(this);
		adapter.changeCursor(cursor);
		contactList = (ListView) findViewById(R.id.contact_list);
		contactList.setAdapter(adapter);
		findViewById(R.id.selection_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// Both extras are always set, even when the name field is hidden or nothing is ticked.
		data.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
		data.putExtra("groupname", groupNameEdit.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// changeCursor(null) makes the adapter close the cursor it holds, so the cursor opened in
		// onCreate does not outlive the activity.
		adapter.changeCursor(null);
		imageLoader.closeCache();
	}
}
