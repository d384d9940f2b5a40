/*
 * Confirmation screen shown after a switch is added, offering two ways forward. "Add another"
 * raises the addSwitchN counter and returns to AddSwitchNActivity with FLAG_ACTIVITY_CLEAR_TOP,
 * restarting the add flow one number higher. "View network" depends on the addFromMenu preference.
 * When it is set, the user goes back to AddSwitchNActivity with a "suicide" extra; otherwise
 * ViewNetworkActivity opens. Either button finishes this screen.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class AddSwitchSuccessActivity extends ParentActivity {
	// table of menu ids for this activity
	private static final List<Integer> menuIds = new ArrayList<>();
	static {
		menuIds.add(R.id.view_network_status);
		menuIds.add(R.id.delete_switch);
		menuIds.add(R.id.replace_switch);
		menuIds.add(R.id.log_out);
	}
	@Override
	protected List<Integer> getMenuIds() {
		return menuIds;
	}

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.add_switch_success);
		actionBarSetup(getString(R.string.switch_successfully_added), "");

		// Read once when the screen is created and captured as final for the click listener below.
		final boolean addFromMenu = getPrefsBoolean("addFromMenu");

		Button addAnother = (Button) findViewById(R.id.add_another);
		addAnother.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For example, after the second switch the counter goes from 2 to 3, so the next
				// name screen's title shows 3.
				setPrefsInt("addSwitchN", getPrefsInt("addSwitchN") + 1);
				Intent intent = new Intent(AddSwitchSuccessActivity.this, AddSwitchNActivity.class);
				// With CLEAR_TOP, if AddSwitchNActivity is already in the task, the activities
				// above it are removed instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		Button viewNetwork = (Button) findViewById(R.id.view_network);
		viewNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (addFromMenu) {
					Intent intent = new Intent(AddSwitchSuccessActivity.this, AddSwitchNActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The boolean "suicide" extra is for AddSwitchNActivity to read when it
					// handles this intent.
					intent.putExtra("suicide", true);
					startActivity(intent);
				} else {
					Intent intent = new Intent(AddSwitchSuccessActivity.this, ViewNetworkActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
	}
}
