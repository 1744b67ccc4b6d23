/*
 * Turns each row of the loader's cursor into a reused bubble view. newView inflates the row and
 * keeps its views in a MessageViewHelper. bindView reads the row's five columns and sets the
 * alignment, sender, time, body or thumbnail, and the status label. It uses the bitmaps, image
 * loader and contactNames map of SendMessageActivity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Message bubbles: outgoing (type 0) on the right with their delivery state, incoming on the left,
 * group messages from others with their sender. "[file]:path" messages show a thumbnail of an image
 * or the video, audio or file placeholder.
 */
final class MessageAdapter extends android.support.v4.widget.CursorAdapter {
	final SendMessageActivity activity;

	MessageAdapter(SendMessageActivity activity) {
		super(activity, null, false);
		this.activity = activity;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
		MessageViewHelper holder = new MessageViewHelper();
		holder.bubble = (LinearLayout) view.findViewById(R.id.message_bubble);
		holder.sender = (TextView) view.findViewById(R.id.message_sender);
		holder.text = (TextView) view.findViewById(R.id.message_text);
		holder.thumbnail = (ImageView) view.findViewById(R.id.message_thumbnail);
		holder.time = (TextView) view.findViewById(R.id.message_time);
		holder.status = (TextView) view.findViewById(R.id.message_status);
		view.setTag(holder);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		MessageViewHelper holder = (MessageViewHelper) view.getTag();
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
		int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));

		((LinearLayout) view).setGravity(type == 0 ? Gravity.RIGHT : Gravity.LEFT);
		// Type 0 is the user's own message, right-aligned with its own bubble colour. Every other
		// type goes left with the second colour, and only type 2 gets a sender line, which falls
		// back to the bare number.
		holder.bubble.setBackgroundColor(type == 0 ? 0xFFDCF8C6 : 0xFFFFFFFF);
		if (type == 2) {
			String name = (String) activity.contactNames.get(number);
			holder.sender.setText(name != null ? name : number);
			holder.sender.setVisibility(View.VISIBLE);
		} else {
			holder.sender.setVisibility(View.GONE);
		}
		holder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

		int label = 0;
		if (content != null && content.startsWith("[file]:")) {
			// Substring 7 drops the seven-character "[file]:" prefix. For example
			// "[file]:/sdcard/a.JPG" gives the path "/sdcard/a.JPG".
			String path = content.substring(7);
			// The path is lowercased so "a.JPG" matches. matches() needs the whole path to fit, so
			// the extension must end it: "x.jpeg" counts as an image, while "x.jpg.zip" gets the
			// file placeholder.
			String lower = path.toLowerCase();
			holder.text.setVisibility(View.GONE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			// The status is checked before the extension, so a file with status 1000 never reaches
			// the image loader, even when it is an image.
			if (status == 1000) {
				// still arriving: the thumbnail loads once the file is received
				holder.thumbnail.setImageBitmap(activity.filePlaceholder);
			} else if (lower.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				activity.imageLoader.loadImage(path, holder.thumbnail, false);
			} else if (lower.matches(".*\\.(mp4|3gp|avi|mkv|webm)")) {
				holder.thumbnail.setImageBitmap(activity.videoPlaceholder);
			} else if (lower.matches(".*\\.(m4a|amr|aac|mp3|wav|ogg)")) {
				holder.thumbnail.setImageBitmap(activity.audioPlaceholder);
			} else {
				holder.thumbnail.setImageBitmap(activity.filePlaceholder);
			}
			// 200 done and 404 failed; an outgoing file is otherwise on its way, an incoming one
			// with 1000 still arriving
			if (status == 200) {
				label = type == 0 ? R.string.ft_sending_successful : R.string.ft_receiving_sucessful;
			} else if (status == 404) {
				label = type == 0 ? R.string.ft_sending_failed : R.string.ft_receiving_failed;
			} else if (type == 0) {
				label = R.string.ft_sending_ongoing;
			} else if (status == 1000) {
				label = R.string.ft_receiving_ongoing;
			}
		} else {
			holder.thumbnail.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(SmileyParser.parse(context, content));
			// Plain text has a label only when it is outgoing: 200 delivered, 404 not delivered,
			// any other status still sending.
			if (type == 0) {
				label = status == 200 ? R.string.chat_delivered
						: status == 404 ? R.string.chat_not_delivered : R.string.chat_sending;
			}
		}
		// 0 is no resource id, so it means "no label" and hides the status view instead of leaving
		// a recycled row's old text.
		if (label != 0) {
			holder.status.setText(label);
			holder.status.setVisibility(View.VISIBLE);
		} else {
			holder.status.setVisibility(View.GONE);
		}
		// A new listener is made on every bind because the view is recycled and must carry this
		// row's date and content.
		holder.bubble.setOnLongClickListener(new MessageLongClickListener(activity, date, content));
	}
}
