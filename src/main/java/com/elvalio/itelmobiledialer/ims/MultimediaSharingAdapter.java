/*
 * Supplies FileTransferFragment with a grid of four sharing icons, one ImageButton per entry of
 * icons. Each getView call inflates a new item and gives its button a SharingIconClickListener
 * carrying that position.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.global_city.albatross.R;

final class MultimediaSharingAdapter extends BaseAdapter {
    private Context context;
    final FileTransferFragment parent;
    // Icons of the sharing options
    
    public Integer[] icons = {
     R.drawable.device_access_camera, R.drawable.device_access_video,
     R.drawable.ic_content_picture, R.drawable.collections_collection
    };
    
    public MultimediaSharingAdapter(FileTransferFragment fragment, Context context) {
	
	    this.parent = fragment;
	    this.context = context;
	    
	}
    
    
     
    @Override
    //Return the number of how many objects adapter contains
    public final int getCount() {
     // The count follows the icons array, so adding a drawable there adds a grid item.
     return icons.length;
    }
 
 
    @Override
    public final Object getItem(int position) {
     
     return icons[position];
    }
 
 
    @Override
    public final long getItemId(int position) {
     
     // Every item reports id 0, so items are told apart only by position.
     return 0;
    }
 
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
     LayoutInflater layoutInflator = LayoutInflater.from(context);
     View gridView = layoutInflator.inflate(R.layout.multimedia_sharing_grid_item, parent,false);
     
     ImageButton imageButton = (ImageButton) gridView.findViewById(R.id.sharing_icon);
     imageButton.setImageResource(icons[position]);
     // The listener gets the position, which indexes into icons.
     imageButton.setOnClickListener(new SharingIconClickListener(this, position));
    
     return gridView;
    }
 
   }
