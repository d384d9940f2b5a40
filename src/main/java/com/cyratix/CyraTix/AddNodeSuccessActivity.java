/*
 * Confirms that a node was added and offers two ways on, each of which finishes this screen. Add
 * another raises the "addNodeN" counter and returns to AddNodeNActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. View network depends on "addFromMenu": in the menu flow it returns to
 * AddNodeNActivity with the "suicide" extra, and otherwise it opens ViewNetworkActivity.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class AddNodeSuccessActivity extends ParentActivity {

    private static final List<Integer> menuIds = new ArrayList<Integer>();

    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.delete_node);
        menuIds.add(R.id.replace_node);
        menuIds.add(R.id.log_out);
    }

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.add_node_success);
        actionBarSetup(getString(R.string.node_successfully_added), "");

        // Read once at creation and captured by the view-network listener below, so later changes
        // to the preference do not affect it.
        final boolean addFromMenu = getPrefsBoolean("addFromMenu");

        Button add_another = (Button) findViewById(R.id.add_another);
        add_another.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = getPrefsInt("addNodeN");
                // For example, a counter of 1 becomes 2, so AddNodeNActivity shows the add-another
                // header and a title numbered 2.
                setPrefsInt("addNodeN", n + 1);
                Intent intent = new Intent(AddNodeSuccessActivity.this, AddNodeNActivity.class);
                // CLEAR_TOP closes the activities above an existing AddNodeNActivity in the task
                // instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        Button view_network = (Button) findViewById(R.id.view_network);
        view_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFromMenu) {
                    Intent home = new Intent(AddNodeSuccessActivity.this, AddNodeNActivity.class);
                    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The menu flow passes the "suicide" extra to AddNodeNActivity instead of
                    // opening ViewNetworkActivity.
                    home.putExtra("suicide", true);
                    startActivity(home);
                } else {
                    Intent network = new Intent(AddNodeSuccessActivity.this, ViewNetworkActivity.class);
                    startActivity(network);
                }
                finish();
            }
        });
    }
}
