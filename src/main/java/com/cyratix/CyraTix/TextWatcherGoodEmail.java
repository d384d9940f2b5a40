/*
 * Marks the watched field valid when its text matches one of the given emails, ignoring case, then
 * asks the activity to re-evaluate its continue button.
 */
package com.cyratix.CyraTix;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.List;

public class TextWatcherGoodEmail implements TextWatcher {
	
	private final ParentActivity activity;
	private final List<String> emails;
	boolean valid;

	public TextWatcherGoodEmail(ParentActivity activity, List<String> emails) {
		this.activity = activity;
		this.emails = emails;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String value = s.toString();
		// Stops at the first match. With an empty list the loop never runs, and valid keeps its
		// previous value.
		for (String email : emails) {
			valid = (value != null) && value.equalsIgnoreCase(email);
			if (valid) break;
		}
		activity.testToEnableContinue();
	}

}
