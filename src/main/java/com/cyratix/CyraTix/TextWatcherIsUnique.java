/*
 * Base for field watchers that check whether a value is unique: each subclass decides in
 * afterTextChanged whether the value qualifies, then calls finish. A qualifying value starts an
 * AsyncTaskIsUnique that is given this watcher. Otherwise the error is cleared, setValid(false) is
 * called and the activity re-evaluates its continue button. Subclasses override the type and name
 * strings and the duplicate message.
 */
package com.cyratix.CyraTix;

import android.text.TextWatcher;

public abstract class TextWatcherIsUnique implements TextWatcher {
	
	protected final ParentActivity activity;
	/**
	 * Holds only the most recently started check.
	 */
	private AsyncTaskIsUnique isUniqueTask;
	private int status;
	private String error;

	abstract public void setValid(boolean valid);
	
	public TextWatcherIsUnique(ParentActivity activity) {
		this.activity = activity;
	}
	
	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
	
	public String getDuplicateError() {
		return activity.getString(R.string.name_not_not_unique);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public String getNameCommandString() {
		return "name";
	}

	public String getTypeString() {
		return "";
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
	}

	protected void finish(boolean meetsLength, String value) {
		if (meetsLength) {
			isUniqueTask = new AsyncTaskIsUnique(activity, value, this);
			isUniqueTask.execute();			
		} else {
			setError("");
			setValid(false);
			activity.testToEnableContinue();
		}
	}
}
