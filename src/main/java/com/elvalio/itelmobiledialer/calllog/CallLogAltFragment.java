/*
 * Shows a call-log list through VoipCallLogAdapter and rows from CallLogAltCursorLoader, with an
 * edit mode for deleting selected calls. onLoadFinished swaps each new cursor into the adapter
 * and, when the row count has changed, restores the scroll position and increments loadGeneration.
 * Edit mode is the editMode flag plus checkedIds: toggleEditMode and endEditMode switch the
 * select-all header and the delete icon, and take_action deletes either every alternate log or the
 * checked ids through MessageDatabase. onCreateView must run before onActivityCreated, which looks
 * up the list inside the root that onCreateView inflated.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.util.ArrayList;

public final class CallLogAltFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, android.view.View.OnClickListener
{
    /**
     * Static, so every instance shares the bundle last passed to onCreateView or
     * onActivityCreated.
     */
    static Bundle savedState;
    VoipCallLogAdapter adapter;
    CheckBox selectAllCheckBox;
    private LinearLayout selectAllHeader;
    ListView listView = null;
    Handler handler = null;
    int firstVisiblePosition = 0;
    /**
     * Starts at 1 and grows by one for each load whose row count differs from the one before.
     */
    int loadGeneration = 1;
    private final int pageSize = 50;
    int cursorCount = 0;
    /**
     * Count from the last load that changed it; compared with cursorCount to decide whether a load
     * brought new rows.
     */
    private int lastCursorCount = 0;
    int firstVisibleOffset  = 0;
    boolean cursorUnchanged = false;
    /**
     * Ids of checked rows, created in onCreateView and emptied each time edit mode starts.
     */
    ArrayList checkedIds = null;
    private boolean pendingFlag = false;
    Cursor cursor = null;

    boolean editMode = false;

    private ViewGroup rootView = null;

    public CallLogAltFragment()
    {
    }

    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        savedState = bundle;
        rootView = (ViewGroup)layoutinflater.inflate(R.layout.calllog_main, null);
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new AltSelectAllClickListener(this));
        checkedIds = new ArrayList();
        return rootView;
    }

    public final void toggleEditMode()
    {
        if(editMode == false)
        {
            // Edit mode is refused when the list has no rows; the cursor field must already be set
            // here, or getCount throws NullPointerException.
            if(cursor.getCount() == 0)
            {
                return;
            }
            editMode = true;
            selectAllHeader.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            checkedIds.clear();
            // The delete button belongs to the hosting activity; it shows ic_delete while editing
            // and ic_menu_delete otherwise.
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
            adapter.notifyDataSetChanged();
        }
        else
        {
            endEditMode();
        }
    }

    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    public final void onLoaderReset(android.support.v4.content.Loader loader)
    {
        // Drops the adapter's cursor so the list keeps no reference once the loader's data is
        // reset.
        adapter.swapCursor(null);
    }


    public final void onLoadFinished(android.support.v4.content.Loader loader, Object obj)
    {
        Cursor cursor = (Cursor)obj;
        adapter.swapCursor(cursor);
        // Example: a load of 50 rows after a load of 50 only marks the data unchanged; 63 after 50
        // restores the saved row and offset, stores 63 and increments loadGeneration.
        if(cursorCount == lastCursorCount)
        {
            cursorUnchanged = true;
        }
        else
        {
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);     // prevent list from scrolling after loading is finished
            lastCursorCount = cursorCount;
            loadGeneration++;
            cursorUnchanged = false;
        }
    }


    public final boolean onContextItemSelected(MenuItem menuitem)
    {
        boolean result = false;
        switch(menuitem.getItemId())
        {
            case R.id.delete_item:
                AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo();
                if(adaptercontextmenuinfo != null)
                {
                    // The long row id becomes text by concatenation, a single id in the same form
                    // that onClick passes as a comma-separated list.
                    MessageDatabase.getInstance(getActivity()).deleteCallLogs(adaptercontextmenuinfo.id+"");
                }
                // The item counts as handled even when no menu info was present.
                result = true;
                break;
            default:
                result = super.onContextItemSelected(menuitem);
        }
        return result;
    }

    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args)
    {
        // The id and args are ignored; every request builds a loader from this fragment and its
        // activity.
        return new CallLogAltCursorLoader(this, getActivity());
    }


    /**
     * Safe to call repeatedly: outside edit mode it does nothing, so onResume() and page changes call it
     * unconditionally.
     */
    public final void endEditMode()
    {
        if(editMode)
        {
            editMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        savedState = bundle;
        // The handler is created before the adapter and the restore task that are set up next.
        handler = new Handler();
        listView = (ListView)rootView.findViewById(R.id.list_call_logs);
        adapter = new VoipCallLogAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Posted rather than run inline, so it runs after this lifecycle call has finished and the
        // list has its adapter.
        handler.post(new AltListRestoreTask(this));
    }

    public final void onClick(View v) {
        switch(v.getId())
        {
            case R.id.take_action:
                String deletedIds = "";
                // Joins the checked ids with commas: [5, 9, 12] gives "5,9,12", and an empty list
                // gives "".
                for(int count = 0; count < checkedIds.size(); count++)
                {
                    if(deletedIds.length() == 0)
                    {
                        deletedIds = deletedIds + checkedIds.get(count);
                    }
                    else
                    {
                        deletedIds = deletedIds + "," + checkedIds.get(count);
                    }
                }
                // When select-all is ticked, the joined list is ignored and deleteAllAltCallLogs
                // removes everything.
                if(selectAllCheckBox.isChecked())
                {
                    MessageDatabase.getInstance(getActivity()).deleteAllAltCallLogs();
                }
                else
                {
                    MessageDatabase.getInstance(getActivity()).deleteCallLogs(deletedIds);
                }
                // The header and select-all box are reset before endEditMode runs, which then
                // clears the flag and restores the delete icon.
                selectAllHeader.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.notifyDataSetChanged();

                endEditMode();
                break;
            default:
                break;
        }
    }

    public final void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, contextmenu);
    }


    public final void onResume()
    {
        super.onResume();
        endEditMode();
    }
}
