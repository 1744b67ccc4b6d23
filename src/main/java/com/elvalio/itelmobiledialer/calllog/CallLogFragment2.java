/*
 * Hosts the call-log list: it creates a CallLogAdapter2 and a CallLogCursorLoader2 and passes
 * cursors between them in onLoadFinished and onLoaderReset. While binding, the adapter reads this
 * fragment's package fields (editMode, checkedIds, handler, cursorCount and cursorUnchanged) and
 * writes back the scroll position, so these fields are the state the two share. Edit mode adds a
 * select-all header and row checkboxes; take_action deletes either all call logs or the
 * comma-joined checked ids and then leaves edit mode. onCreateView must run before
 * onActivityCreated, which finds the list in the root view inflated there.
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

public final class CallLogFragment2 extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, android.view.View.OnClickListener
{
    /**
     * Static and shared by all instances; CallLogAdapter2.newView passes it to getLayoutInflater.
     */
    static Bundle savedState;
    CallLogAdapter2 adapter;
    CheckBox selectAllCheckBox;
    private LinearLayout selectAllHeader;
    ListView listView = null;
    /**
     * Queue for the name and photo tasks that the adapter posts from bindView; null until
     * onActivityCreated.
     */
    Handler handler = null;
    /**
     * Written by the adapter on every bind and used in onLoadFinished to put the list back where
     * it was.
     */
    int firstVisiblePosition = 0;
    int loadGeneration = 1;
    private final int pageSize = 50;
    /**
     * The adapter restarts the loader when it binds the row at cursorCount - 1, but only while
     * cursorUnchanged is false.
     */
    int cursorCount = 0;
    private int lastCursorCount = 0;
    int firstVisibleOffset  = 0;
    boolean cursorUnchanged = false;
    /**
     * Call ids of checked rows; the adapter tests them with contains on a boxed Long.
     */
    ArrayList checkedIds = null;
    private boolean pendingFlag = false;
    Cursor cursor = null;

    /**
     * Read by the adapter on every bind to show or hide the row checkboxes.
     */
    boolean editMode = false;

    private ViewGroup rootView = null;

    public CallLogFragment2()
    {
    }

    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        savedState = bundle;
        rootView = (ViewGroup)layoutinflater.inflate(R.layout.calllog_main, null);
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
        checkedIds = new ArrayList();
        return rootView;
    }

    public final void toggleEditMode()
    {
        if(editMode == false)
        {
            // Edit mode needs at least one row, and the cursor field must be set by now or
            // getCount throws NullPointerException.
            if(cursor.getCount() == 0)
            {
                return;
            }
            editMode = true;
            selectAllHeader.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            // Starts each edit session with no rows selected; notifyDataSetChanged then rebinds
            // the rows so the adapter shows the checkboxes.
            checkedIds.clear();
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
        // Empties the list when the loader's data goes away, so the adapter holds no old cursor.
        adapter.swapCursor(null);
    }


    public final void onLoadFinished(android.support.v4.content.Loader loader, Object obj)
    {
        Cursor cursor = (Cursor)obj;
        adapter.swapCursor(cursor);
        // Equal counts mean the reload brought nothing new, so the adapter stops asking for more
        // at the last row; a changed count re-enables that and keeps the view from jumping.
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
                    // The row id is made into text, a single id in the format deleteCallLogs also
                    // receives from onClick.
                    MessageDatabase.getInstance(getActivity()).deleteCallLogs(adaptercontextmenuinfo.id+"");
                }
                result = true;
                break;
            default:
                result = super.onContextItemSelected(menuitem);
        }
        return result;
    }

    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args)
    {
        // The id and args are not used; each call builds a new loader bound to this fragment.
        return new CallLogCursorLoader2(this, getActivity());
    }


    /**
     * Does nothing outside edit mode, so onResume() and page changes can call it every time.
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
        handler = new Handler();
        listView = (ListView)rootView.findViewById(R.id.list_call_logs);
        // The adapter is built after the handler exists, because bindView posts to it.
        adapter = new CallLogAdapter2(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        handler.post(new ListRestoreTask(this));
    }

    public final void onClick(View v) {
        switch(v.getId())
        {
            case R.id.take_action:
                String deletedIds = "";
                // Example: checked ids 3 and 7 give "3,7"; no checked ids give "".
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
                // Select-all takes priority and removes every call log regardless of the joined
                // ids.
                if(selectAllCheckBox.isChecked())
                {
                    MessageDatabase.getInstance(getActivity()).deleteAllCallLogs();
                }
                else
                {
                    MessageDatabase.getInstance(getActivity()).deleteCallLogs(deletedIds);
                }
                selectAllHeader.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.notifyDataSetChanged();

                endEditMode();
                break;
            default:
                break;
        }
    }

    /**
     * Every long-pressed row gets the same edit-options menu, handled in onContextItemSelected.
     */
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
