/*
 * Binds VoIP call-log cursor rows to list items for CallLogAltFragment and draws an incoming,
 * outgoing or missed icon from the type column. It writes the scroll position into the fragment,
 * restarts the loader from the last row, and reads editMode and checkedIds from it.
 * ContactNameLoader and ContactImageLoader, posted to the fragment's handler, fill names and
 * photos using this adapter's nameCache and imageCache.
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

final class VoipCallLogAdapter extends android.support.v4.widget.CursorAdapter {

	/**
	 * Keyed by phone number. The loaders store null results too, so containsKey, not a non-null
	 * get, marks a number as already looked up.
	 */
	HashMap nameCache;
	HashMap imageCache;
	final CallLogAltFragment fragment;

	public VoipCallLogAdapter(CallLogAltFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
		nameCache = new HashMap();
		imageCache = new HashMap();
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returns true when this row's day string differs from the previous row's, or when there is no
	 * previous row. The cursor steps back one row and then returns to currentIndex, so the caller
	 * still reads this row.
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
		VoipViewHolder voipViewHolder = new VoipViewHolder();
		View rootView = fragment.getLayoutInflater(CallLogAltFragment.savedState).inflate(
				R.layout.calllog_items, null);

		voipViewHolder.checkBox = (CheckBox) rootView
				.findViewById(R.id.item_select);
		voipViewHolder.logItem = (LinearLayout) rootView
				.findViewById(R.id.log_item);
		voipViewHolder.showHeader = isNewDateGroup(cursor);
		voipViewHolder.headerText = (TextView) rootView
				.findViewById(R.id.header);
		voipViewHolder.nameText = (TextView) rootView
				.findViewById(R.id.pcl_name);
		voipViewHolder.typeIcon = (ImageView) rootView
				.findViewById(R.id.pcl_type);
		voipViewHolder.numberText = (TextView) rootView
				.findViewById(R.id.pcl_number);
		voipViewHolder.timeText = (TextView) rootView
				.findViewById(R.id.pcl_time);
		voipViewHolder.contactImage = (ImageView) rootView
				.findViewById(R.id.contact_image);
		voipViewHolder.headerSpec = (LinearLayout) rootView
				.findViewById(R.id.header_spec);
		voipViewHolder.durationText = (TextView) rootView
				.findViewById(R.id.pcl_duration);

		rootView.setTag(voipViewHolder);
		return rootView;
	}

	@Override
	public final void bindView(View view, Context context,
			Cursor cursor) {
		if (cursor == null) {
			return;
		}

		VoipViewHolder voipViewHolder = (VoipViewHolder) view.getTag();

		voipViewHolder.showHeader = isNewDateGroup(cursor);

		// Stored on the fragment: the index of the first visible row, and its top edge in pixels,
		// 0 when no child is laid out.
		fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();

		View v = fragment.listView.getChildAt(0);
		fragment.firstVisibleOffset = (v == null) ? 0 : v.getTop();

		if (fragment.editMode) {
			voipViewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			voipViewHolder.checkBox.setVisibility(View.GONE);
			voipViewHolder.checkBox.setChecked(false);
		}

		// With cursorCount at 50, binding position 49 restarts loader 0 for more rows, unless the
		// fragment has marked the last load as unchanged.
		if (cursor.getPosition() == fragment.cursorCount - 1
				&& !fragment.cursorUnchanged) {
			fragment.getLoaderManager().restartLoader(0, null, fragment);
		}

		if (voipViewHolder.showHeader) {
			voipViewHolder.headerSpec.setVisibility(View.VISIBLE);
			DateFormat df = new SimpleDateFormat("dd, MMM yyyy");
			long currentlong = cursor.getLong(cursor.getColumnIndex("date"));
			String currentDate = df.format(new Date(currentlong));

			String todayDate = df.format(new Date());
			String yesterdayDate = df.format(new Date(System
					.currentTimeMillis()
					- (24 * 60 * 60 * 1000)));

			if (currentDate.equals(todayDate)) {
				currentDate = fragment.getString(R.string.today);
			} else if (currentDate.equals(yesterdayDate)) {
				currentDate = fragment.getString(R.string.yesterday);
			}
			voipViewHolder.headerText.setText(currentDate);
		} else {
			voipViewHolder.headerSpec.setVisibility(View.GONE);
		}

		String number = cursor.getString(cursor.getColumnIndex("number"));
		String duration = cursor.getString(cursor.getColumnIndex("duration"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		long time = cursor.getLong(cursor.getColumnIndex("date"));
		voipViewHolder.callId = cursor.getLong(cursor.getColumnIndex("_id"));

		// callId is boxed to Long for contains, so checkedIds must hold Long values for a row to
		// show as checked.
		if (fragment.checkedIds.contains(voipViewHolder.callId)) {
			voipViewHolder.checkBox.setChecked(true);
		} else {
			voipViewHolder.checkBox.setChecked(false);
		}

		voipViewHolder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));

		// Type 1 is incoming, 0 outgoing and 2 missed. Any other value sets no icon, so a recycled
		// view keeps whatever icon it last showed.
		if (type == 1) {
			voipViewHolder.typeIcon
					.setBackgroundResource(android.R.drawable.sym_call_incoming);
		} else if (type == 0) {
			voipViewHolder.typeIcon
					.setBackgroundResource(android.R.drawable.sym_call_outgoing);
		} else if(type == 2){
			voipViewHolder.typeIcon
			.setBackgroundResource(android.R.drawable.sym_call_missed);
		}

		// Posted rather than run inline, so both lookups happen after binding returns.
		fragment.handler.post(new ContactNameLoader(this, number, voipViewHolder));
		fragment.handler.post(new ContactImageLoader(this, number, voipViewHolder));

		// The duration column is parsed as a long, and parseLong throws NumberFormatException if
		// the value is not numeric.
		voipViewHolder.durationText.setText(DurationFormatter.formatVoipDuration(Long.parseLong(duration)).toString());

		// New listeners are built on each bind, so each click is tied to this row's number and
		// holder.
		voipViewHolder.logItem.setOnClickListener(new VoipItemClickListener(this,
				number, voipViewHolder));
		voipViewHolder.logItem.setOnLongClickListener(new VoipItemLongClickListener(this));

		voipViewHolder.checkBox.setOnCheckedChangeListener(new VoipItemCheckListener(this));
	}
}
