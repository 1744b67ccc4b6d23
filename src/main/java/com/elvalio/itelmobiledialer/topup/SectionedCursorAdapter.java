/*
 * Builds a flat position list once, at construction, over a cursor whose section column holds
 * dates. A header slot goes before each run of rows whose date formats to a new day. Count, view
 * type and item queries are answered from that list, and subclasses supply the views.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A list over a cursor whose section column holds a date in milliseconds: a header row with the day
 * comes before the first row of each day. Item type 0 is a cursor row, 1 a header. sectionOffsets
 * holds for each position the number of headers up to it, so a row's cursor position is its
 * position less its offset; sectionHeaders maps a header's position to its text.
 */
public abstract class SectionedCursorAdapter extends BaseAdapter {
	public SectionedCursorAdapter(Cursor cursor, String sectionColumn) {
		super();
		this.cursor = cursor;
		int column = cursor.getColumnIndex(sectionColumn);
		String header = null;
		// Walks every row once and stops when moveToPosition returns false, so an empty cursor
		// leaves both collections empty and getCount returns 0.
		for (int row = 0; cursor.moveToPosition(row); row++) {
			String day = DateFormat.getDateInstance().format(new Date(cursor.getLong(column)));
			// A section opens only when the day differs from the previous row's, so a day that
			// comes back after another day gets a second header. Rows A, A, B give offsets [1, 1,
			// 1, 2, 2] and headers at positions 0 and 3, so position 4 maps to cursor row 4 - 2 =
			// 2.
			if (!day.equals(header)) {
				header = day;
				sectionHeaders.put(Integer.valueOf(sectionOffsets.size()), header);
				sectionOffsets.add(Integer.valueOf(sectionHeaders.size()));
			}
			sectionOffsets.add(Integer.valueOf(sectionHeaders.size()));
		}
	}

	@Override
	public int getCount() {
		return sectionOffsets.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeaders.containsKey(Integer.valueOf(position)) ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Header positions give their day text; row positions have no map entry and give null.
		return sectionHeaders.get(Integer.valueOf(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected final Cursor cursor;
	protected final ArrayList sectionOffsets = new ArrayList();
	protected final HashMap sectionHeaders = new HashMap();
}
