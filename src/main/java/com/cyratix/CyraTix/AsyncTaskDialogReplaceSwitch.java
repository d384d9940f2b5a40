/*
 * Asks the server to replace one switch identifier with another and reports any refusal through
 * the inherited error field. The constructor stores both identifiers and passes a progress title
 * to AsyncTaskDialog. doInBackground builds a "replace_switch" query with the activity's helpers,
 * runs it with doQuery, and converts the status to text. On status 0 error is not assigned.
 */
package com.cyratix.CyraTix;

import android.text.TextUtils;

public class AsyncTaskDialogReplaceSwitch extends AsyncTaskDialog {
    private final String oldSwitchId;
    private final String newSwitchId;

    public AsyncTaskDialogReplaceSwitch(ParentActivity activity, String oldSwitchId, String newSwitchId) {
        super(activity, activity.getString(R.string.replacing_switch));
        this.oldSwitchId = oldSwitchId;
        this.newSwitchId = newSwitchId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Equal ids, two nulls included, produce the mismatch message locally and send no query.
        if (TextUtils.equals(oldSwitchId, newSwitchId)) {
            error = activity.getString(R.string.switch_ids_match);
        } else {
            String query = activity.queryStart("replace_switch");
            query += activity.queryParameter("old_mac", oldSwitchId);
            query += activity.queryParameter("new_mac", newSwitchId);
            String result = activity.doQuery(query);
            int status = activity.getStatusInt(result);
            // 0 is success, ERR_DUPLICATE a duplicate
            switch (status) {
                case 0:
                    break;
                // A duplicate gets the switch-specific duplicate message. Any other nonzero status
                // uses getStatusError.
                case ParentActivity.ERR_DUPLICATE:
                    error = activity.getString(R.string.add_switch_err_duplicate);
                    break;
                default:
                    error = activity.getStatusError(status);
                    break;
            }
        }
        return null;
    }
}
