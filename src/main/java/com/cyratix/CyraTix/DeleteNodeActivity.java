/*
 * Lists the network's access points and deletes one after the user confirms. create starts
 * AsyncTaskDialogGetNetworkInfo with an empty list, and afterPostExecute fills the adapter from
 * its accessPoints. Tapping a row opens a confirmation dialog. OK stores the row position in
 * deleteAtPos and starts DeleteNodeTask with that point's MAC. When the task succeeds,
 * afterPostExecute removes the row at deleteAtPos and reports an emptied list as an error.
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

public class DeleteNodeActivity extends ParentActivity {

    private static final List<Integer> menuIds = new ArrayList<Integer>();
    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.log_out);
    }

    private NodesAdapter adapt;
    /**
     * Position of the row being deleted, or -1 before any confirmation. afterPostExecute reads it,
     * so it must still point at the deleted row when the task ends.
     */
    private int deleteAtPos = -1;

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.delete_node_activity);

        actionBarSetup(getString(R.string.delete_node), "");

        // The fetched access points reach the list through afterPostExecute, not here.
        new AsyncTaskDialogGetNetworkInfo(this).execute();

        ListView nodes = (ListView) findViewById(R.id.nodes);
        // The layout id passed here never shapes a row, because getView inflates select_node_row
        // itself.
        adapt = new NodesAdapter(this, R.layout.select_network_row);
        nodes.setAdapter(adapt);
        nodes.setBackgroundColor(Color.WHITE);
        nodes.setSelection(0);
        nodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                areYouSure(position);
            }
        });
    }

    private class NodesAdapter extends ArrayAdapter<AccessPoint> {
        public NodesAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only a null convertView gets a newly inflated row.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.select_node_row, null);
            }
            AccessPoint ap = getItem(position);
            // A null item leaves whatever text the recycled row already had.
            if (ap != null) {
                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(ap.name);
                TextView macAddress = (TextView) convertView.findViewById(R.id.mac_address);
                macAddress.setText(ap.macAddress);
            }
            return convertView;
        }
    }

    /**
     * Sends "delete_AP" with the MAC as "mac" and keeps queryParseStatus's message as error. The
     * list row is removed later, in afterPostExecute.
     */
    private class DeleteNodeTask extends AsyncTaskDialog {
        private final String nodeId;

        public DeleteNodeTask(ParentActivity activity, String nodeId) {
            super(activity, activity.getString(R.string.deleting_node));
            this.nodeId = nodeId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String query = activity.queryStart("delete_AP");
            query += activity.queryParameter("mac", nodeId);
            String result = activity.doQuery(query);
            error = activity.queryParseStatus(result);
            return null;
        }
    }

    private void areYouSure(final int position) {
        // The item is read once here, so the dialog text and the delete request both refer to this
        // access point.
        final AccessPoint ap = adapt.getItem(position);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.delete_node_confirmation_title, ap.name));
        adb.setMessage(getString(R.string.delete_node_confirmation_msg, ap.macAddress));
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteAtPos = position;
                new DeleteNodeTask(DeleteNodeActivity.this, ap.macAddress).execute();
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        // A tap outside the dialog dismisses it like Cancel and leaves deleteAtPos unchanged.
        adb.show().setCanceledOnTouchOutside(true);
    }

    @Override
    public void afterPostExecute(AsyncTaskDialog task) {
        // Only a successful task updates the list; a failed one goes straight to the showError
        // check below.
        if (TextUtils.isEmpty(task.error)) {
            if (task instanceof AsyncTaskDialogGetNetworkInfo) {
                AsyncTaskDialogGetNetworkInfo networkInfo = (AsyncTaskDialogGetNetworkInfo) task;
                adapt.addAll(networkInfo.accessPoints);
                adapt.notifyDataSetChanged();
            } else if (task instanceof DeleteNodeTask) {
                // Removes the row saved by the dialog handler. For example, deleting row 1 of 3
                // leaves 2 rows and no message. Deleting the only row leaves 0, and that sets the
                // empty-network message even though the delete succeeded.
                adapt.remove(adapt.getItem(deleteAtPos));
                adapt.notifyDataSetChanged();
                if (adapt.getCount() == 0) {
                    task.error = getString(R.string.network_is_empty);
                }
            }
        }
        // A separate check, not an else, because the success branch above may have just set an
        // error.
        if (!TextUtils.isEmpty(task.error)) {
            showError(task.error, 0, null);
        }
    }
}
