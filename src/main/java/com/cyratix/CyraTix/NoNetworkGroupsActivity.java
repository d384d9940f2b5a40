/*
 * Screen shown when a user-level account has no network groups; its only menu item is log out, and
 * the up button logs out instead of going back.
 */
package com.cyratix.CyraTix;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class NoNetworkGroupsActivity extends ParentActivity {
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
        setContentView(R.layout.no_network_groups_activity);
        actionBarSetup(getString(R.string.log_out), "");
    }

    @Override
    protected void doUpButton() {
        logout();
    }
}
