/*
 * Asks the server to swap one node's identifier for another and turns the reply into a user-facing
 * message. The constructor stores both identifiers and gives AsyncTaskDialog a progress title.
 * doInBackground builds an "update_mac" query with the activity's queryStart and queryParameter
 * helpers, sends it through doQuery, and maps the status to the inherited error field. On status 0
 * that field is left untouched.
 */
package com.cyratix.CyraTix;

import android.text.TextUtils;

public class AsyncTaskDialogReplaceNode extends AsyncTaskDialog {
    private final String oldNodeId;
    private final String newNodeId;

    public AsyncTaskDialogReplaceNode(ParentActivity activity, String oldNodeId, String newNodeId) {
        super(activity, activity.getString(R.string.replacing_node));
        this.oldNodeId = oldNodeId;
        this.newNodeId = newNodeId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Equal ids are rejected here without a request, and TextUtils.equals also counts two
        // nulls as equal.
        if (TextUtils.equals(oldNodeId, newNodeId)) {
            error = activity.getString(R.string.node_ids_match);
        } else {
            String query = activity.queryStart("update_mac");
            query += activity.queryParameter("old_mac", oldNodeId);
            query += activity.queryParameter("new_mac", newNodeId);
            String result = activity.doQuery(query);
            int status = activity.getStatusInt(result);
            // 0 is success, ERR_DUPLICATE a duplicate
            switch (status) {
                case 0:
                    break;
                // A duplicate gets the node-specific duplicate message. Every other nonzero status
                // goes through getStatusError.
                case ParentActivity.ERR_DUPLICATE:
                    error = activity.getString(R.string.add_node_err_duplicate);
                    break;
                default:
                    error = activity.getStatusError(status);
                    break;
            }
        }
        return null;
    }
}
