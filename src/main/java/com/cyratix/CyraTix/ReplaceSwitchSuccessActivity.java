/*
 * Shows the result after a switch is replaced and offers two ways onward. "Replace another" starts
 * a fresh replace screen. Continue and Back both reopen the replace screen with
 * FLAG_ACTIVITY_CLEAR_TOP, and Continue also adds a "suicide" extra. Every path finishes this
 * screen.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class ReplaceSwitchSuccessActivity extends ParentActivity {

	// Menu IDs
	private final static List<Integer> menuIds = new ArrayList<Integer>();
	static {
		menuIds.add(R.id.view_network_status);
		menuIds.add(R.id.log_out);
	}

	@Override
	protected List<Integer> getMenuIds() {
		return menuIds;
	}

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.replace_switch_success_activity);

		actionBarSetup(getString(R.string.replace_switch), "");

		Button button = (Button) findViewById(R.id.replace_another);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No flags are set here, so a new replace screen opens and this one closes.
				Intent i = new Intent(ReplaceSwitchSuccessActivity.this, ReplaceSwitchActivity.class);
				startActivity(i);
				finish();
			}
		});

		button = (Button) findViewById(R.id._continue);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReplaceSwitchSuccessActivity.this, ReplaceSwitchActivity.class);
				// If a replace screen is already in the task, the activities above it are cleared
				// and that instance receives the intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("suicide", true);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back takes the same route as Continue, but without the extra.
		Intent intent = new Intent(this, ReplaceSwitchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
