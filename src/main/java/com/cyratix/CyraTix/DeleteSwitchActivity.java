/*
 * Lists the switches of the current network and deletes one after the user confirms. create starts
 * AsyncTaskDialogGetNetworkInfo to fill the adapter. A row tap opens a confirmation dialog, and
 * its OK button starts DeleteSwitchTask with that switch's id. Both tasks report back through
 * afterPostExecute, which tells them apart by type. deleteAtPos carries the tapped row from the
 * dialog to that callback, so the same item is removed from the list once the server reports
 * success.
 */
package com.cyratix.CyraTix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DeleteSwitchActivity extends ParentActivity
{
	/**
	 * Menu entries for this screen, filled once by the static block and shared by every instance.
	 */
	private static final List<Integer> menuIds = new ArrayList<Integer>();

	static
	{
		menuIds.add(R.id.view_network_status);
		menuIds.add(R.id.log_out);
	}

	@Override
	protected List<Integer> getMenuIds()
	{
		return menuIds;
	}

	/**
	 * Row index of the switch being deleted: set when OK is pressed, read in afterPostExecute, and
	 * -1 until then.
	 */
	private int deleteAtPos = -1;

	@Override
	protected void create(Bundle savedInstanceState)
	{
		setContentView(R.layout.delete_switch_activity);
		
		actionBarSetup(getString(R.string.delete_switch), "");

        // The list starts empty; afterPostExecute adds the switches when this task finishes
        // without error.
        new AsyncTaskDialogGetNetworkInfo( this ).execute();

		ListView  listView   = (ListView) findViewById(R.id.switches);
        adapt = new SwitchesAdapter(this, R.layout.select_network_row);
        listView.setAdapter(adapt);
        listView.setBackgroundColor(Color.WHITE);
        listView.setSelection(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
		    {
		    	areYouSure(position);
		    }

		});
	}
	
	private void areYouSure(final int position)
	{
		// Captured as final so the OK listener can still use the switch's id after the dialog
		// closes.
		final Switch selected = adapt.getItem(position);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.delete_switch_confirmation_title, selected.name));
		builder.setMessage(getString(R.string.delete_switch_confirmation_msg, selected.macAddress));
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int which) {
		    	// Recorded before the task runs because afterPostExecute receives only the task,
		    	// not the row to remove.
		    	deleteAtPos = position;
				new DeleteSwitchTask(DeleteSwitchActivity.this, selected.id).execute();
		    	
		    }
		});

		builder.setNegativeButton(R.string.cancel, null);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();		
	}

    @Override
    public void afterPostExecute(AsyncTaskDialog asyncTask)
    {
    	// Both branches run only on success; an error from either task falls through to the
    	// display below.
    	if(TextUtils.isEmpty(asyncTask.error))
    	{
	    	if(asyncTask instanceof AsyncTaskDialogGetNetworkInfo)
	    	{
	    		AsyncTaskDialogGetNetworkInfo getNetworkInfo = (AsyncTaskDialogGetNetworkInfo)asyncTask;
	    		adapt.addAll(getNetworkInfo.switches);
	    		adapt.notifyDataSetChanged();
	    	}
	    	else
	    	if(asyncTask instanceof DeleteSwitchTask)
	    	{
	    		adapt.remove(adapt.getItem(deleteAtPos));
	    		adapt.notifyDataSetChanged();
	    		// Deleting the last switch turns success into a message: setting error here makes
	    		// the check below show network_is_empty.
	    		if(adapt.getCount() == 0)
	    		{
	    			asyncTask.error = getString(R.string.network_is_empty);
		    	}
	    	}
    	}
		
		if(!TextUtils.isEmpty(asyncTask.error))
		{
			showError(asyncTask.error, 0, null);
		}
    }

    private SwitchesAdapter adapt;

    /**
     * Rows come from select_switch_row, not from the layout given to the constructor, because
     * getView builds each row itself. A recycled convertView is reused as is, and a null item
     * leaves that row's texts as they were.
     */
    private class SwitchesAdapter extends ArrayAdapter<Switch>
    {

        public SwitchesAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // assign the view we are converting to a local variable
            View v = convertView;

            // first check to see if the view is null. if so, we have to inflate it.
            // to inflate it basically means to render, or show, the view.
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.select_switch_row, null);

            }

            Switch sw = getItem(position);

            if (sw != null)
            {
                TextView name = (TextView) v.findViewById(R.id.name);
                TextView macAddress = (TextView) v.findViewById(R.id.mac_address);

                name.setText(sw.name);
                macAddress.setText(sw.macAddress);
            }

            return v;
        }
    }

	private class DeleteSwitchTask extends AsyncTaskDialog
	{
		private final Integer switchId;

		public DeleteSwitchTask(ParentActivity parentActivity, Integer id)
	    {
	        super(parentActivity, parentActivity.getString(R.string.deleting_switch));
	        switchId = id;
	    }

	    @Override
	    protected Void doInBackground(Void... voids)
	    {
	    	// The id goes into the query string as decimal text, so switch 12 sends switch_id with
	    	// the value "12".
	    	String query = queryStart("delete_switch") + queryParameter("switch_id", Integer.toString(switchId));

	        String jsonStr = activity.doQuery(query);

	        // error holds whatever queryParseStatus returns; afterPostExecute treats an empty
	        // value as success.
	        error = activity.queryParseStatus(jsonStr);

	        return null;
	    }
	}

}
