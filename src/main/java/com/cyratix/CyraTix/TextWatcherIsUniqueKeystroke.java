/*
 * Never starts a uniqueness check: each edit marks the value invalid with an empty error and
 * re-evaluates the continue button.
 */
package com.cyratix.CyraTix;

import android.text.Editable;

public class TextWatcherIsUniqueKeystroke extends TextWatcherIsUnique {
	
	boolean valid;

	public TextWatcherIsUniqueKeystroke(ParentActivity activity) {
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
		finish(false, null);			
	}
}
