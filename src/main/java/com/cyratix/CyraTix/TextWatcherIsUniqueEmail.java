/*
 * Checks an email field for uniqueness. On each edit it passes a pattern-match result and the text
 * to the inherited finish. setValid stores a result that getValid returns, and the duplicate
 * message and the type name "email" label the check.
 */
package com.cyratix.CyraTix;

import android.text.Editable;
import android.util.Patterns;

public class TextWatcherIsUniqueEmail extends TextWatcherIsUnique {
	
	boolean valid;

	public TextWatcherIsUniqueEmail(ParentActivity activity) {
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
		// Only an address of valid form is checked with the server.
		finish(Patterns.EMAIL_ADDRESS.matcher(s).matches(), s.toString());
	}
	
	@Override
	public String getDuplicateError() {
		return activity.getString(R.string.status_err_duplicate_email);
	}
	
	@Override
	public String getTypeString() {
		return "email";
	}

}
