/*
 * Fetches the network groups in the background and saves the raw JSON reply in preferences under
 * "umNgroups".
 */
package com.cyratix.CyraTix;

import android.text.TextUtils;

public class GetNetworkGroups extends AsyncTaskDialog
{
    public GetNetworkGroups(ParentActivity parentActivity)
    {
        super(parentActivity, parentActivity.getString(R.string.getting_network_groups));
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        String query = ParentActivity.queryStart("get_network_groups");

        String jsonStr = activity.doQuery(query);

        // Any non-empty reply is saved without parsing its status; only an empty or null reply
        // counts as a failure.
        if( !TextUtils.isEmpty( jsonStr ) )
        {
            activity.setPrefsString("umNgroups", jsonStr);
        }
        else
        {
            error = activity.getString( R.string.status_could_not_connect );
        }

        return null;
    }
}
