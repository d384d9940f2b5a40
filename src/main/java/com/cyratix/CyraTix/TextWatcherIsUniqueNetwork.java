/*
 * Checks network names under type "network" and starts the uniqueness check only at three or more
 * characters; "ab" is marked invalid with no error.
 */
package com.cyratix.CyraTix;

import android.text.Editable;

public class TextWatcherIsUniqueNetwork extends TextWatcherIsUnique {
	
	boolean valid;

	public TextWatcherIsUniqueNetwork(ParentActivity activity) {
		super(activity);
	}

	@Override
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public boolean getValid() {
		return valid;
	}
	
	@Override
	public void afterTextChanged(Editable s) {		
		finish(2 < s.length(), s.toString());
	}
	
	@Override
	public String getTypeString() {
		return "network";
	}

}
