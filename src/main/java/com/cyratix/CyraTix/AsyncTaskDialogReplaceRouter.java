/*
 * Asks the server to move a router's settings from one identifier to another and reports the
 * outcome in the inherited error field. The constructor stores both identifiers and gives
 * AsyncTaskDialog a progress title. doInBackground builds a "replace_router" query from the
 * activity's helpers, sends it with doQuery, and turns the numeric status into a message. On
 * status 0 error is left as it was.
 */
package com.cyratix.CyraTix;

import android.text.TextUtils;

public class AsyncTaskDialogReplaceRouter extends AsyncTaskDialog {
    private final String oldRouterId;
    private final String newRouterId;

    public AsyncTaskDialogReplaceRouter(ParentActivity activity, String oldRouterId, String newRouterId) {
        super(activity, activity.getString(R.string.replacing_router));
        this.oldRouterId = oldRouterId;
        this.newRouterId = newRouterId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Equal ids, including two nulls, are caught locally and never reach the server.
        if (TextUtils.equals(oldRouterId, newRouterId)) {
            error = activity.getString(R.string.router_ids_match);
        } else {
            String query = activity.queryStart("replace_router");
            query += activity.queryParameter("old_mac", oldRouterId);
            query += activity.queryParameter("new_mac", newRouterId);
            String result = activity.doQuery(query);
            int status = activity.getStatusInt(result);
            // 0 is success, ERR_DUPLICATE a duplicate
            switch (status) {
                case 0:
                    break;
                // A duplicate gets the router-specific duplicate message. Any other nonzero status
                // uses getStatusError.
                case ParentActivity.ERR_DUPLICATE:
                    error = activity.getString(R.string.add_router_err_duplicate);
                    break;
                default:
                    error = activity.getStatusError(status);
                    break;
            }
        }
        return null;
    }
}
