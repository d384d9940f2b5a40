package com.cyratix.CyraTix;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * AsyncTaskDialog is in to show the all too familiar blocking dialog
 */
public abstract class AsyncTaskDialog extends AsyncTask<Void, Void, Void> {
	protected final ParentActivity activity;	// "finals" must be initialized in all constructors
	protected final String  message;
	/**
	 * Set by subclasses in doInBackground. Callers treat an empty or null value as success.
	 */
	public /*non-final*/ String  error;
	private final ProgressDialog dialog;

	/**
	 * show the default "connecting" message
	 */
	public AsyncTaskDialog(ParentActivity activity) {
		this.activity = activity;
		this.message = activity.getString(R.string.connecting);
		this.dialog = new ProgressDialog(activity);
	}

	/**
	 * show the given message
	 */
	public AsyncTaskDialog(ParentActivity activity, String message) {
		this.activity = activity;
		this.message = message;
		this.dialog = new ProgressDialog(activity);
	}

	/**
	 * Runs on the UI thread before doInBackground, so the dialog is showing while the background
	 * work runs.
	 */
	@Override
	protected void onPreExecute() {
		dialog.setMessage(message);
		dialog.show();
	}

	@Override
	protected void onCancelled() {
		// A cancelled task never reaches afterPostExecute. Only the dialog is closed.
		killDialog();
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed before the callback, which may finish this activity or start
		// another.
		killDialog();
		activity.afterPostExecute(this);
	}

	/**
	 * dismiss can throw once the owning window is gone, so a failure is only logged.
	 */
	private void killDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
