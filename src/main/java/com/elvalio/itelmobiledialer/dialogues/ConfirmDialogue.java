/*
 * Shows a titled list built from the caller's bundle and returns the tapped entry as the
 * activity's result, finishing at once.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of a contact's numbers. The "ListOfNumbers" bundle holds the list
 * under "PhoneList", whose first entry is the contact's name. The picked number comes back as
 * "NumberPicked", with the "Action" it was given as "Return Action".
 */
public class ConfirmDialogue extends ListActivity {

	private List<String> numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("ListOfNumbers");
		// Unchecked cast; with no ListOfNumbers bundle, getBundleExtra gives null and this line
		// throws, and the list needs at least its name entry.
		List<String> list = (List<String>) bundle.getSerializable("PhoneList");
		setTitle(list.get(0));
		// Drops the name entry and copies the rest, so list positions map straight onto numbers:
		// [name, a, b] shows a and b, and tapping position 1 returns b.
		numbers = new ArrayList<String>(list.subList(1, list.size()));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		result.putExtra("NumberPicked", numbers.get(position));
		// Echoes the caller's Action back unchanged, so the result shows which request it answers.
		result.putExtra("Return Action", getIntent().getStringExtra("Action"));
		setResult(RESULT_OK, result);
		finish();
	}
}
