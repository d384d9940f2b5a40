/*
 * Confirmation screen shown after a router is registered, offering to add another router or to
 * view the network. "Add another" increments the "addRouterN" counter and goes back to
 * AddRouterNActivity with FLAG_ACTIVITY_CLEAR_TOP. "View network" depends on the "addFromMenu"
 * preference. From the menu, it returns to AddRouterNActivity with a "suicide" extra. Otherwise it
 * opens ViewNetworkActivity.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class AddRouterSuccessActivity extends ParentActivity
{
    private static final List<Integer> menuIds = new ArrayList<>();
    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.delete_router);
        menuIds.add(R.id.replace_router);
        menuIds.add(R.id.log_out);
    }

    protected List<Integer> getMenuIds()
    {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState)
    {
        setContentView(R.layout.add_router_success);

        actionBarSetup(getString(R.string.router_successfully_added), "");

        // Read once here and captured by the view-network listener below.
        final boolean addFromMenu = getPrefsBoolean("addFromMenu");

        final Button addAnotherBtn = (Button) findViewById(R.id.add_another);
        addAnotherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = getPrefsInt("addRouterN");
                // Example: after router 1 the counter becomes 2, so AddRouterNActivity titles the
                // next router 2 and shows its add-another header.
                setPrefsInt("addRouterN", n+1);

                Intent intent = new Intent(AddRouterSuccessActivity.this, AddRouterNActivity.class);
                // CLEAR_TOP closes any activities above an existing AddRouterNActivity in the task
                // instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        Button viewNetworkBtn = (Button) findViewById(R.id.view_network);
        viewNetworkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if ( addFromMenu ) {
                    intent = new Intent(AddRouterSuccessActivity.this, AddRouterNActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Flag extra passed to the AddRouterNActivity brought back by CLEAR_TOP.
                    intent.putExtra("suicide", true);
                    startActivity(intent);
                } else {
                    intent = new Intent(AddRouterSuccessActivity.this, ViewNetworkActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

}
