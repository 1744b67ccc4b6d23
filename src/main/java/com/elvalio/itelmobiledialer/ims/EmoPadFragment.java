/*
 * Inflates the emoticon panel and fills its grid with an EmoticonAdapter over the shared emoticon
 * list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * The emoticon panel: a grid of SmileyParser's emoticons. Its activity is the EmoPadListener.
 */
public final class EmoPadFragment extends Fragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ims_emo_pad, container, false);
		GridView grid = (GridView) view.findViewById(R.id.emo_grid);
		// The adapter gets the fragment itself, so clicks reach the host through getActivity; a
		// host that does not implement EmoPadListener makes EmoticonClickListener's cast throw.
		grid.setAdapter(new EmoticonAdapter(this, SmileyParser.emoticons));
		return view;
	}
}
