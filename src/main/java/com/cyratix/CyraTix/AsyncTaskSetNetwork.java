/*
 * Sends a "set_network" query that names the network either by numeric id or by string, and stores
 * the parsed status message in error. The one-string constructor sets networkID to -1, which makes
 * doInBackground send the string instead.
 */
package com.cyratix.CyraTix;

public class AsyncTaskSetNetwork extends AsyncTaskDialog {
    public final String network;
    public final int networkID;

    public AsyncTaskSetNetwork(ParentActivity activity, String network) {
        super(activity);
        this.networkID = -1;
        this.network = network;
    }

    public AsyncTaskSetNetwork(ParentActivity activity, String network, int networkID) {
        super(activity);
        this.network = network;
        this.networkID = networkID;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String query = activity.queryStart("set_network");
        // Any id of 0 or more wins over the string. For example, networkID 3 sends "3" even when
        // network is non-null.
        if (networkID > -1) {
            query += activity.queryParameter("network", String.valueOf(networkID));
        } else {
            query += activity.queryParameter("network", network);
        }
        String result = activity.doQuery(query);
        error = activity.queryParseStatus(result);
        return null;
    }
}
