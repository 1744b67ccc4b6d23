/*
 * Shows one folder at a time as a list. show fills the shared entries array and the adapter in the
 * same order, so a tapped position indexes entries directly. Taps on folders and Back both call
 * show again, moving current down or up. The root set in onCreate is where Back stops.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses local storage from the external storage folder. A folder opens; a file is returned as
 * the result's Uri. Back goes up a folder, and cancels at the top.
 */
public class FileChooserActivity extends ListActivity {

	private File root;
	private File current;
	private File[] entries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = Environment.getExternalStorageDirectory();
		show(root);
	}

	private void show(File dir) {
		current = dir;
		setTitle(dir.getAbsolutePath());
		File[] files = dir.listFiles();
		// listFiles gives null for a folder it can't read, and that folder then shows as empty
		// instead of failing.
		entries = files == null ? new File[0] : files;
		// Files sort by their path names, so entries and the names built below share one order.
		Arrays.sort(entries);
		ArrayList<String> names = new ArrayList<String>();
		for (File file : entries) {
			// The "/" is added only to displayed names, never to the files themselves.
			names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = entries[position];
		if (file.isDirectory()) {
			show(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (current.equals(root)) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			show(current.getParentFile());
		}
	}
}
