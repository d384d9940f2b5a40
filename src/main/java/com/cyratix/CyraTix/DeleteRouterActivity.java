/*
 * Lists the network's routers and deletes one after the user confirms. create starts
 * AsyncTaskDialogGetNetworkInfo with an empty list, and afterPostExecute fills the adapter from
 * its routers. Tapping a row shows a dialog naming the router and its MAC. OK stores the row
 * position in deleteAtPos and starts DeleteRouterTask with the router's numeric id. When that task
 * succeeds, the row at deleteAtPos is removed, and an emptied list is reported as an error.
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

public class DeleteRouterActivity extends ParentActivity {

    private static final List<Integer> menuIds = new ArrayList<Integer>();
    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.log_out);
    }

    private RoutersAdapter adapt;
    /**
     * Position of the row being deleted, or -1 before any confirmation. It must still match the
     * deleted row when afterPostExecute reads it.
     */
    private int deleteAtPos = -1;

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.delete_router_activity);

        actionBarSetup(getString(R.string.delete_router), "");

        // The fetched routers appear only when afterPostExecute adds them to adapt.
        new AsyncTaskDialogGetNetworkInfo(this).execute();

        ListView routers = (ListView) findViewById(R.id.routers);
        // The layout id given here is not used for rows, because getView inflates
        // select_router_row itself.
        adapt = new RoutersAdapter(this, R.layout.select_network_row);
        routers.setAdapter(adapt);
        routers.setBackgroundColor(Color.WHITE);
        routers.setSelection(0);
        routers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                areYouSure(position);
            }
        });
    }

    private class RoutersAdapter extends ArrayAdapter<Router> {
        public RoutersAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a null convertView inflates a new row; recycled rows are refilled in place.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.select_router_row, null);
            }
            Router router = getItem(position);
            // A null router leaves the recycled row's previous text showing.
            if (router != null) {
                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(router.name);
                TextView macAddress = (TextView) convertView.findViewById(R.id.mac_address);
                macAddress.setText(router.macAddress);
            }
            return convertView;
        }
    }

    /**
     * Sends "delete_router" with the router's numeric id, not its MAC, and keeps
     * queryParseStatus's message as error. The row is removed in afterPostExecute.
     */
    private class DeleteRouterTask extends AsyncTaskDialog {
        private final Integer routerId;

        public DeleteRouterTask(ParentActivity activity, Integer routerId) {
            super(activity, activity.getString(R.string.deleting_router));
            this.routerId = routerId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String query = activity.queryStart("delete_router");
            // Integer.toString unboxes routerId, so it needs a non-null id; for example, 7 is sent
            // as "7".
            query += activity.queryParameter("router_id", Integer.toString(routerId));
            String result = activity.doQuery(query);
            error = activity.queryParseStatus(result);
            return null;
        }
    }

    private void areYouSure(final int position) {
        // Read once, so the dialog shows this router's name and MAC while the request uses its id.
        final Router router = adapt.getItem(position);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.delete_router_confirmation_title, router.name));
        adb.setMessage(getString(R.string.delete_router_confirmation_msg, router.macAddress));
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteAtPos = position;
                new DeleteRouterTask(DeleteRouterActivity.this, router.id).execute();
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        // A tap outside the dialog dismisses it like Cancel, with no request and no change to
        // deleteAtPos.
        adb.show().setCanceledOnTouchOutside(true);
    }

    @Override
    public void afterPostExecute(AsyncTaskDialog task) {
        // Only a successful task touches the list; failures fall through to the showError check
        // below.
        if (TextUtils.isEmpty(task.error)) {
            if (task instanceof AsyncTaskDialogGetNetworkInfo) {
                AsyncTaskDialogGetNetworkInfo networkInfo = (AsyncTaskDialogGetNetworkInfo) task;
                adapt.addAll(networkInfo.routers);
                adapt.notifyDataSetChanged();
            } else if (task instanceof DeleteRouterTask) {
                // Removes the row recorded when OK was pressed. For example, removing row 0 of 2
                // leaves 1 row and no message. Removing the last row sets the empty-network
                // message after a successful delete.
                adapt.remove(adapt.getItem(deleteAtPos));
                adapt.notifyDataSetChanged();
                if (adapt.getCount() == 0) {
                    task.error = getString(R.string.network_is_empty);
                }
            }
        }
        // Checked separately, because the success branch may have just put the empty-network
        // message into error.
        if (!TextUtils.isEmpty(task.error)) {
            showError(task.error, 0, null);
        }
    }
}
