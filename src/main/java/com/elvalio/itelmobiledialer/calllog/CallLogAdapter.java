/*
 * Binds cursor rows for the access-number call log page to list items. While binding, it keeps
 * CallLogFragment's scroll, paging and selection fields up to date. Rows are grouped by calendar
 * day, with a header on the first row of each day. Contact name and photo are not looked up during
 * binding: NameLoadTask and PhotoLoadTask are posted to the fragment's handler instead.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {

	HashMap nameCache;
	HashMap imageCache;
	final CallLogFragment fragment;

	public CallLogAdapter(CallLogFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
		nameCache = new HashMap();
		imageCache = new HashMap();
	}

	/**
	 * Returning false tells ListView that some rows may be disabled, so it checks isEnabled for
	 * each position.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Compares the day string of this row with the row before it, then moves the cursor back to
	 * currentIndex because callers go on reading this row. On the first row moveToPosition(-1)
	 * fails, previousDate stays empty and a header is shown. Rows at 23:50 and 00:10 on the next
	 * day also format differently and start a new group.
	 */
	private static boolean isNewDateGroup(Cursor cursor) {
		int currentIndex = cursor.getPosition();
		DateFormat df = new SimpleDateFormat("dd, MMM yyyy");
		long currentlong = cursor.getLong(cursor.getColumnIndex("date"));
		String currentDate = df.format(currentlong);
		String previousDate = "";

		if (cursor.moveToPosition(currentIndex - 1)) {
			long prevDate = cursor.getLong(cursor.getColumnIndex("date"));
			previousDate = df.format(prevDate);
		}
		cursor.moveToPosition(currentIndex);

		if (previousDate.equalsIgnoreCase("")
				|| !currentDate.equalsIgnoreCase(previousDate)) {
			return true;
		}

		return false;
	}

	@Override
	public final View newView(Context ctxt, Cursor cursor,
			ViewGroup viewGroup) {
		CallLogViewHolder callLogViewHolder = new CallLogViewHolder();
		View rootView = fragment.getLayoutInflater(CallLogFragment.savedState).inflate(
				R.layout.calllog_items, null);

		callLogViewHolder.checkBox = (CheckBox) rootView
				.findViewById(R.id.item_select);
		callLogViewHolder.logItem = (LinearLayout) rootView
				.findViewById(R.id.log_item);
		// A first value only: bindView computes it again, because a recycled view may later show a
		// different row.
		callLogViewHolder.showHeader = isNewDateGroup(cursor);
		callLogViewHolder.headerText = (TextView) rootView
				.findViewById(R.id.header);
		callLogViewHolder.nameView = (TextView) rootView
				.findViewById(R.id.pcl_name);
		callLogViewHolder.typeIcon = (ImageView) rootView
				.findViewById(R.id.pcl_type);
		callLogViewHolder.numberView = (TextView) rootView
				.findViewById(R.id.pcl_number);
		callLogViewHolder.timeText = (TextView) rootView
				.findViewById(R.id.pcl_time);
		callLogViewHolder.contactImage = (ImageView) rootView
				.findViewById(R.id.contact_image);
		callLogViewHolder.headerSpec = (LinearLayout) rootView
				.findViewById(R.id.header_spec);
		callLogViewHolder.durationText = (TextView) rootView.findViewById(R.id.pcl_duration);

		rootView.setTag(callLogViewHolder);
		return rootView;
	}

	@Override
	public final void bindView(View view, Context context,
			Cursor cursor) {
		if (cursor == null) {
			return;
		}

		CallLogViewHolder callLogViewHolder = (CallLogViewHolder) view.getTag();

		callLogViewHolder.showHeader = isNewDateGroup(cursor);

		// Each bind stores the first visible row and its top offset in pixels, 0 when no child is
		// laid out, so onLoadFinished can restore the scroll.
		fragment.savedPosition = fragment.listView.getFirstVisiblePosition();

		View v = fragment.listView.getChildAt(0);
		fragment.savedOffset = (v == null) ? 0 : v.getTop();

		if (fragment.editMode) {
			callLogViewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			callLogViewHolder.checkBox.setVisibility(View.GONE);
			callLogViewHolder.checkBox.setChecked(false);
		}

		// Binding the last row of lastCount restarts loader 0 to fetch more. Once a load brings no
		// new rows, countUnchanged is true and this stops.
		if (cursor.getPosition() == fragment.lastCount - 1
				&& !fragment.countUnchanged) {
			fragment.getLoaderManager().restartLoader(0, null, fragment);
		}

		if (callLogViewHolder.showHeader) {
			callLogViewHolder.headerSpec.setVisibility(View.VISIBLE);
			DateFormat df = new SimpleDateFormat("dd, MMM yyyy");
			long currentlong = cursor.getLong(cursor.getColumnIndex("date"));
			String currentDate = df.format(new Date(currentlong));

			String todayDate = df.format(new Date());
			// Yesterday is now minus 86,400,000 ms, formatted the same way, so only day strings
			// are compared.
			String yesterdayDate = df.format(new Date(System
					.currentTimeMillis()
					- (24 * 60 * 60 * 1000)));

			if (currentDate.equals(todayDate)) {
				currentDate = fragment.getString(R.string.today);
			} else if (currentDate.equals(yesterdayDate)) {
				currentDate = fragment.getString(R.string.yesterday);
			}
			callLogViewHolder.headerText.setText(currentDate);
		} else {
			callLogViewHolder.headerSpec.setVisibility(View.GONE);
		}

		String number = cursor.getString(cursor.getColumnIndex("number"));
		String duration = cursor.getString(cursor.getColumnIndex("duration"));
		long time = cursor.getLong(cursor.getColumnIndex("date"));
		// selectedIds is a raw list, so contains matches only when the stored element is a Long
		// equal to this boxed value.
		callLogViewHolder.callId = cursor.getLong(cursor.getColumnIndex("_id"));

		if (fragment.selectedIds.contains(callLogViewHolder.callId)) {
			callLogViewHolder.checkBox.setChecked(true);
		} else {
			callLogViewHolder.checkBox.setChecked(false);
		}

		callLogViewHolder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));

		// Every row on this page gets the same callthrough icon; the type column is not read.
		callLogViewHolder.typeIcon
				.setBackgroundResource(R.drawable.outgoing_callthrough);

		// Both lookups run later from the handler's queue. Until they do, a recycled row keeps the
		// name and photo it showed before.
		fragment.handler.post(new NameLoadTask(this, number, callLogViewHolder));
		fragment.handler.post(new PhotoLoadTask(this, number, callLogViewHolder));

		// Long.parseLong throws on a null or non-numeric value, so the duration column must hold a
		// whole number.
		callLogViewHolder.durationText.setText(DurationFormatter.formatCallthroughDuration(Long.parseLong(duration)).toString());

		// Listeners are rebuilt on every bind so they capture this row's number and holder, not a
		// previous row's.
		callLogViewHolder.logItem.setOnClickListener(new CallLogItemClickListener(this, number, callLogViewHolder));
		callLogViewHolder.logItem.setOnLongClickListener(new CallLogItemLongClickListener(this));

		callLogViewHolder.checkBox.setOnCheckedChangeListener(new CallLogItemCheckListener(this));
	}
}
