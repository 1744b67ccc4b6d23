/*
 * Shows the message history list with a search box, a create-group button and a select mode for
 * deleting conversations. A loader with id 0 feeds historyAdapter, and filterHistory restarts it
 * when the search text changes. Binding the last row while cursorLoaded is false restarts it
 * again, until onLoadFinished sees the count stop changing. Select mode shows a select-all header
 * and checkboxes and collects keys in selectedIds, and the take_action button deletes them before
 * leaving the mode. onResume leaves select mode and hides the keyboard.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.util.ScrollPauseListener;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

public final class IMSHistoryFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks,View.OnClickListener {

       ListView historyList;
       EditText searchEdit;
       private ViewGroup rootView = null;
       private Handler handler = null;
       Bundle savedState = null;
       /**
        * scrollPosition and scrollOffset are written while rows are bound. onLoadFinished uses
        * them to restore the list after a reload.
        */
       int scrollPosition = 0;
       String searchQuery;
       int loaderGeneration = 1;
       final int pageSize = 50; 
       CheckBox selectAllCheckBox;
       private LinearLayout selectAllHeader;
       private ScrollPauseListener scrollListener;
       /**
        * cursorCount, lastCursorCount and cursorLoaded together detect whether a reload changed
        * the row count.
        */
       int cursorCount = 0;
       private int lastCursorCount = 0;
       int scrollOffset = 0;
       boolean cursorLoaded = false;
       android.support.v4.widget.CursorAdapter historyAdapter;
       ArrayList selectedIds = null;
       private boolean hasPendingSelection = false;
       Cursor cursor = null;
       boolean selectionMode = false;
       java.util.HashMap contactNames;
       java.util.HashMap contactImages;
       
       private void hideKeyboard() {
	   InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
	       Context.INPUT_METHOD_SERVICE);
	   // Uses the search box's window token, so searchEdit must already be set by onCreateView.
	   imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
       }
       

       @Override
       public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	       Bundle savedInstanceState) {
	   rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);
	   searchEdit = (EditText) rootView.findViewById(R.id.searchText);
	   searchEdit.addTextChangedListener(new SearchTextWatcher(this));

	   final ImageButton createGroupButton = (ImageButton) rootView
	       .findViewById(R.id.create_group_button);
	   createGroupButton.setOnClickListener(new CreateGroupClickListener(this));
	   
	   final Button actionButton = (Button) rootView.findViewById(R.id.take_action);
	   actionButton.setOnClickListener(this);
	   selectAllHeader=(LinearLayout) rootView.findViewById(R.id.select_all_header);
	   selectAllCheckBox=(CheckBox) rootView.findViewById(R.id.edit_option_select_all);
	   // Holds the group ids (numbers for one-to-one chats) checked in select mode. The adapter reads it on every bind.
	   selectedIds=new ArrayList();
	   return rootView;
       }
       
       public final void toggleSelectMode() {
	   if(selectionMode == false) {
	       // Reads the cursor field. When it has no rows, select mode is not entered.
	       if(cursor.getCount()!=0) {
		   selectionMode = true;
		   
		   selectAllHeader.setVisibility(View.VISIBLE);
		   selectAllCheckBox.setChecked(false);
		   // Entering select mode always starts with an empty selection and select-all unchecked.
		   selectedIds.clear();
		   // The activity's delete button shows a different icon while select mode is on.
		   // exitSelectMode restores the menu-delete icon.
		   getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);
		   historyAdapter.notifyDataSetChanged();
	       }
	   }else {
	       exitSelectMode();
	   }
       }
       @Override
       public final void onActivityResult(int requestCode, int resultCode, Intent data)
       {
	     if(requestCode==1001)
	     {
	    	 if(resultCode == Activity.RESULT_OK){
	    	       
	    	       // The picked numbers are passed on as a String array, together with the group
	    	       // name and create_group set to true.
	    	       ArrayList<String> resultList=data.getStringArrayListExtra("selectednumbers");
	    	       String groupName = data.getStringExtra("groupname");
	    	       Log.d("MobileDialer", "Selected numbers "+resultList);
	    		    Intent i = new Intent(getActivity(), SendMessageActivity.class);
	    		    i.putExtra("selectednumbers", resultList.toArray(new String[resultList.size()]));
	    		    i.putExtra("groupname", groupName);
	    		    i.putExtra("create_group", true);
	    		    startActivity(i);
	    	    }
	    	    if (resultCode == Activity.RESULT_CANCELED) {
	    	    	Toast.makeText(getActivity(), "Selection Canceled", Toast.LENGTH_SHORT).show();
	    	    }
	     }

	 

       }
       
       @Override
       public final void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   savedState = savedInstanceState;
	   getLoaderManager().initLoader(0, null, this);
       }
       
       @Override
       public final void onLoaderReset(android.support.v4.content.Loader loader) {
	   historyAdapter.swapCursor(null);
	
       }
	
       @Override
       public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
	   Cursor cursor = (Cursor) data;
	   historyAdapter.swapCursor(cursor);
		
	    // Example: with lastCursorCount 50 and a new count of 100, the scroll position is
	    // restored, 100 is recorded, loaderGeneration goes up, and cursorLoaded is cleared so the
	    // next end-of-list bind loads again. A second result of 100 sets cursorLoaded, which stops
	    // further reloads.
	    if(cursorCount!=lastCursorCount){
		    historyList.setSelectionFromTop(scrollPosition, scrollOffset);		    		  
		    lastCursorCount = cursorCount;
		    loaderGeneration++;
		    cursorLoaded = false;		  
	    }
	    else{
		   cursorLoaded = true;
	    }
	    
	
       }
       public final boolean filterHistory(String query) {
	   // Empty text becomes null, so "" and null count as the same query. With a current query of
	   // null, new text "" returns without a reload, while a change from "ab" to "abc" restarts
	   // the loader. The method returns true in every case.
	   if (TextUtils.isEmpty(query)) {
	       query = null;
	   }
	   if ((searchQuery == null && query == null)
	       || (searchQuery != null && searchQuery.equals(query))) {
	       return true;
	   }
	
	   searchQuery = query;
	   getLoaderManager().restartLoader(0, null, this);
	   return true;
       }
       @Override
       public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
           return new HistoryLoader(this, getActivity());
        }
       
       public final void exitSelectMode() {
	   // Does nothing when select mode is already off, so onResume and the pager listener can call
	   // it at any time.
	   if(selectionMode == true) {
	       selectionMode = false;
	       selectAllHeader.setVisibility(View.GONE);
	       getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
	       historyAdapter.notifyDataSetChanged();
	   }
       }
       
       
       @Override
       public final void onActivityCreated(Bundle savedInstanceState) { 
	   super.onActivityCreated(savedInstanceState);
	   handler = new Handler();
	   historyList = (ListView) rootView.findViewById(R.id.ims_history);
	   // The adapter is created here, after onCreateView, so rootView and its child views already
	   // exist. The scroll listener wraps this same adapter.
	   historyAdapter = new IMSHistoryAdapter(this);
	   scrollListener = new ScrollPauseListener(historyAdapter);
	   historyList.setOnScrollListener(scrollListener);
	   historyList.setAdapter(historyAdapter);
	   selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
       }
	
       public final void onClick(View v) {
	   switch(v.getId()) {
		case R.id.take_action:
		    
		    String ids="";
		    // Joins the keys with commas, so [a, b, c] becomes "a,b,c". An empty selection gives
		    // "".
		    for(int i=0;i<selectedIds.size();i++){
			    if(ids.length()==0){
				ids = ids + selectedIds.get(i);
			    }
			    else{
				ids = ids + "," + selectedIds.get(i);
			    }
		    }
		    // A checked select-all deletes every message and ignores the joined keys.
		    if(selectAllCheckBox.isChecked()){
			    MessageDatabase.getInstance(getActivity()).deleteAllMessages();
		    }
		    else{
		    	MessageDatabase.getInstance(getActivity()).deleteMessages(ids);
		    }
		    ((IMSFragmentActivity) getActivity()).onHistoryChanged();
		    exitSelectMode();
		    break;
	    }
        }
       
       @Override
       public final void onResume() {
	   super.onResume();
	   exitSelectMode();
	   hideKeyboard();
       }
       @Override
       public final void onPause() {
	   super.onPause();
	   hideKeyboard();
       }
   }
