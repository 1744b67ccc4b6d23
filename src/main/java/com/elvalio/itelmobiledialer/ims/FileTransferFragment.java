/*
 * Inflates the sharing panel and fills its grid with a MultimediaSharingAdapter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.global_city.albatross.R;

/**
 * The sharing panel: photo, video, gallery and file. Its activity is the FileTransferListener.
 */
public final class FileTransferFragment extends Fragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ims_file_transfer, container, false);
		GridView grid = (GridView) view.findViewById(R.id.sharing_grid);
		// The adapter gets both the fragment and its activity; onCreateView runs only while the
		// fragment is attached, so getActivity is not null here.
		grid.setAdapter(new MultimediaSharingAdapter(this, getActivity()));
		return view;
	}
}
