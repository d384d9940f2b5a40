/*
 * Screen using the no_permissions layout, titled with the log-out string; its only menu item is
 * log out, and the up button calls logout() instead of going back.
 */
package com.cyratix.CyraTix;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class NoNetworkPermissionsActivity extends ParentActivity {
    private static final List<Integer> menuIds = new ArrayList<Integer>();
    static {
        menuIds.add(R.id.log_out);
    }

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.no_permissions_activity);
        actionBarSetup(getString(R.string.log_out), "");
    }

    @Override
    protected void doUpButton() {
        logout();
    }
}
