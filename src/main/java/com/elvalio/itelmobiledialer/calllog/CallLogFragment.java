/*
 * Shows access-number call logs in a list that a loader fills through CallLogAdapter, and loads
 * more pages as the user reaches the end. This class and the adapter work through package fields.
 * The adapter records the scroll position and restarts the loader; onLoadFinished decides whether
 * a load added rows. Edit mode shows checkboxes and a select-all header, and take_action deletes
 * the chosen logs through MessageDatabase.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

public final class CallLogFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks,
		View.OnClickListener {

	CallLogAdapter adapter;
	ListView listView = null;
	Handler handler = null;
	int savedPosition = 0;
	int pageNumber = 1;
	private final int pageSize = 50;
	int lastCount = 0;
	private int previousCount = 0;
	int savedOffset = 0;
	boolean countUnchanged = false;
	private boolean loadingMore = false;
	Cursor cursor = null;
	boolean editMode = false;
	private ViewGroup rootView = null;
	private LinearLayout selectHeader;
	CheckBox selectAllBox;
	/**
	 * Raw list of checked row ids. It is created in onCreateView and cleared each time edit mode
	 * starts.
	 */
	ArrayList selectedIds = null;

	public CallLogFragment() {
	}

	/**
	 * The parent of the host activity must be a RootActivity, or the cast throws.
	 */
	void startCall(String number) {
		((RootActivity) getActivity().getParent()).startCall(number);
	}

	void endEditMode() {
		// Does nothing unless edit mode is on. It then restores the menu-delete icon and redraws,
		// so bindView hides and unchecks every checkbox.
		if (editMode) {
			editMode = false;
			selectHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log)
					.setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onCreate(Bundle outState) {
		super.onCreate(outState);
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		adapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object cursor) {
		Cursor cr = (Cursor) cursor;
		adapter.swapCursor(cr);
		// A changed count means rows arrived: the saved scroll is restored and pageNumber
		// advances. An equal count, for example 50 again after a load that already gave 50, sets
		// countUnchanged, so the adapter stops restarting at the last row.
		if (lastCount != previousCount) {
			listView.setSelectionFromTop(savedPosition, savedOffset);
			previousCount = lastCount;
			++pageNumber;
			countUnchanged = false;
		} else {
			countUnchanged = true;
		}
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.delete_item:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			if (info != null) {
				// In a CursorAdapter list, info.id is the row's _id. It is passed as a one-id
				// string in the same form as the comma list built in onClick.
				MessageDatabase.getInstance(getActivity()).deleteCallLogs(info.id + "");
			}
			result = true;
			break;

		}
		if (!result) {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new CallLogCursorLoader(this, getActivity());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored in the static field that the adapter passes to getLayoutInflater;
		// onActivityCreated sets it again.
		savedState = savedInstanceState;
		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
		Button btn = (Button) rootView.findViewById(R.id.take_action);
		btn.setOnClickListener(this);
		selectHeader = (LinearLayout) rootView
				.findViewById(R.id.select_all_header);
		selectAllBox = (CheckBox) rootView
				.findViewById(R.id.edit_option_select_all);
		selectAllBox.setOnClickListener(new SelectAllListener(this));
		selectedIds = new ArrayList();
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle bdl) {
		super.onActivityCreated(bdl);
		savedState = bdl;

		// Created during onActivityCreated on the main thread, so InitialLoadTask and the
		// adapter's posted lookups run there after the current work returns.
		handler = new Handler();
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);

		adapter = new CallLogAdapter(this);
		listView.setAdapter(adapter);

		this.registerForContextMenu(listView);

		handler.post(new InitialLoadTask(this));
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_action:
			// Builds a comma list with no leading comma, so ids 4, 9 and 12 become "4,9,12". With
			// nothing checked, the list stays empty.
			String idsToBeDeleted = "";
			for (int i = 0; i < selectedIds.size(); i++) {
				if (idsToBeDeleted.length() == 0)
					idsToBeDeleted += selectedIds.get(i);
				else
					idsToBeDeleted += "," + selectedIds.get(i);
			}
			// With select-all checked every access-number call log is deleted, whatever selectedIds holds.
			if (selectAllBox.isChecked()) {
				MessageDatabase.getInstance(getActivity()).deleteAllAccessNumberCallLogs();
			} else {
				MessageDatabase.getInstance(getActivity()).deleteCallLogs(idsToBeDeleted);
			}
			selectHeader.setVisibility(View.GONE);
			selectAllBox.setChecked(false);
			adapter.notifyDataSetChanged();
			endEditMode();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu_edit_options, menu);
	}

	public final void startEditMode() {
		// Works as a toggle: a call while already editing ends edit mode instead. An empty cursor
		// leaves edit mode off.
		if (!editMode) {
			if (cursor.getCount() == 0) {
				return;
			}
			editMode = true;
			selectHeader.setVisibility(View.VISIBLE);
			selectAllBox.setChecked(false);
			selectedIds.clear();
			getActivity().findViewById(R.id.delete_call_log)
					.setBackgroundResource(android.R.drawable.ic_delete);
			adapter.notifyDataSetChanged();
		} else {
			endEditMode();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Leaving edit mode on every resume drops any selection made before the pause.
		endEditMode();
	}

	/**
	 * Static, so it is shared by every instance and outlives any single fragment.
	 */
	static Bundle savedState = null;
}
