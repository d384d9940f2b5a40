/*
 * Lets the user enter or edit the network's street address, prefilled from the "networkAddress"
 * intent extra. Continue, or Done on the keyboard, saves the text to preferences under
 * PREFS_NETWORK_ADDRESS and opens BroadcastSettingsActivity.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NetworkLocationEnterAddressActivity extends ParentActivity
{
	private static final List<Integer> menuIds = new ArrayList<Integer>();

	static
	{
		menuIds.add(R.id.log_out);
	}

	@Override
	protected List<Integer> getMenuIds()
	{
		return menuIds;
	}
	
	EditText addressEt;
	
	@Override
	protected void create( Bundle savedInstanceState )
	{
		setContentView(R.layout.enter_address_activity);
		
		actionBarSetup(getString(R.string.network_location), "");
		
		String networkAddress = getIntent().getStringExtra("networkAddress");
		addressEt = (EditText)findViewById(R.id.street_address);
		addressEt.setText(networkAddress);
		addressEt.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
            public boolean onEditorAction( TextView textView, int actionId, KeyEvent event )
            {
            	// Only Done calls continuePressed and is consumed; other editor actions return
            	// false and keep their default handling.
            	boolean actionIsDone = ( EditorInfo.IME_ACTION_DONE == actionId );
        		if(actionIsDone)
        			continuePressed();
                return actionIsDone;
            }
        } );
		
		Button buttonContinue = (Button)findViewById(R.id._continue);
		buttonContinue.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)
            {
            	continuePressed();
            }
        });

	}

    private void continuePressed()
    {
        // Saved exactly as typed, with no trimming or check, before the next activity starts.
        setPrefsString(PREFS_NETWORK_ADDRESS, addressEt.getText().toString());
        startActivity(new Intent(this, BroadcastSettingsActivity.class));
    }
}
