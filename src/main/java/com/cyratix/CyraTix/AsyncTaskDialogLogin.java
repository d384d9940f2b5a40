/*
 * Runs the activity's login with the given credentials off the UI thread; the returned string
 * becomes error, and the activity reads it through afterPostExecute.
 */
package com.cyratix.CyraTix;

public class AsyncTaskDialogLogin extends AsyncTaskDialog {
	private final String userName;
	private final String password;

	public AsyncTaskDialogLogin(ParentActivity activity, String userName, String password) {
		super(activity);
		this.userName = userName;
		this.password = password;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		error = activity.login(activity, userName, password);
		return null;
	}
}
