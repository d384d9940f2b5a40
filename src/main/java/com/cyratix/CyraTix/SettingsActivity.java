/*
 * Shared base for settings screens that collect a broadcast name and an optional password. It
 * enables Continue only when both are acceptable, and opens the add-node screen once a task
 * finishes without error.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class SettingsActivity extends ParentActivity {
	
	private static final List<Integer> menuIds = new ArrayList<Integer>();

	protected EditText broadcastNameEt;
	protected CheckBox passwordCb;
	protected EditText passwordEt;
	protected LinearLayout passwordLayout;
	protected ImageView greenCheckImg;
	protected ImageView yellowCheckImg;
	protected ImageView redCheckImg;
	protected Button continueBtn;
	
	static {
		menuIds.add(R.id.view_network_status);
		menuIds.add(R.id.log_out);
	}
	
	@Override
	protected List<Integer> getMenuIds() {
		return menuIds;
	}
	
	/**
	 * Looks the views up with findViewById, so a subclass must call it after setting its layout;
	 * the fields stay null until then.
	 */
	protected void init() {

		broadcastNameEt = (EditText)findViewById(R.id.broadcast_name);
		broadcastNameEt.addTextChangedListener(new TextWatcherIsUniqueKeystroke(this));
		
		passwordCb = (CheckBox)findViewById(R.id.enable_password);
		passwordEt = (EditText)findViewById(R.id.password);
		passwordEt.addTextChangedListener(new TextWatcherIsUniqueKeystroke(this));
		passwordLayout = (LinearLayout)findViewById(R.id.password_layout);
		
		greenCheckImg = (ImageView)findViewById(R.id.green_check);
		yellowCheckImg = (ImageView)findViewById(R.id.yellow_check);
		redCheckImg = (ImageView)findViewById(R.id.red_check);

		// Set before the listener is attached, so this initial state does not run
		// testToEnableContinue.
		passwordCb.setChecked(true);
		
		passwordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				passwordLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
				
				if (isChecked) {
					passwordEt.requestFocus();
				}
				
				testToEnableContinue();
			}
		});
		
		continueBtn = (Button)findViewById(R.id._continue);
		// Continue starts disabled and is turned on only by testToEnableContinue.
		continueBtn.setEnabled(false);
	}

	@Override
	protected void afterPostExecute(AsyncTaskDialog task) {
		if( TextUtils.isEmpty(task.error) ) {
			setPrefsInt("addNodeN", 1);  // always signal Add_Node_N
	    	setPrefsBoolean("addFromMenu",false);
	    	startActivity(new Intent(this, AddNodeNActivity.class));
		} else {
			showError(task.error, 0, null);
		}
	}
	
	@Override
	protected void testToEnableContinue() {
		// Continue is enabled when the broadcast name is non-empty and, if the password box is
		// checked, setPasswordChecks accepts the password while updating the green, yellow and red
		// marks. With the box unchecked, the password is ignored.
		boolean passwordOk = true;
		if (passwordCb.isChecked()) {
			passwordOk = setPasswordChecks(passwordEt.getText().toString(), greenCheckImg, yellowCheckImg, redCheckImg);
		}

		boolean enable = broadcastNameEt.getText().length() > 0 && passwordOk;

		continueBtn.setEnabled(enable);
	}

}
