/*
 * Sends the two-factor code to check_code and reads "status", "Auth", "email" and "role_id" from
 * the JSON reply. getStatusError turns the status into error. When error is empty, the three
 * account values are saved to preferences and a get_networks query is made, with its raw reply
 * stored as "networks". An empty networks reply turns the login into a could-not-connect error.
 * The calling activity sees the result through afterPostExecute.
 */
package com.cyratix.CyraTix;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

public class AsyncTaskDialogAuthenticateCode extends AsyncTaskDialog {
	private static final String TAG = "AsyncTskDialgTFA";
	private final String twoFactorCode;

	public AsyncTaskDialogAuthenticateCode(ParentActivity activity, String twoFactorCode) {
		super(activity);
		this.twoFactorCode = twoFactorCode;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		// These defaults remain for any field the reply lacks, and they are what get saved on
		// success.
		String email = "";
		int roleId = 0;
		int auth = 0;
		// Stays ERR_NO_INTERNET if the reply has no "status" field or parsing fails before it. That
		// value then goes to getStatusError.
		int status = ParentActivity.ERR_NO_INTERNET;
		String url = ParentActivity.queryStart("check_code");
		url += ParentActivity.queryParameter("code", twoFactorCode);
		String result = activity.doQuery(url);
		JsonReader reader = null;
		try {
			// Unlike AsyncTaskDialogGetNetworkInfo, this reader is not set lenient, so malformed
			// JSON ends parsing in the catch below.
			reader = new JsonReader(new StringReader(result));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if ("status".equals(name)) {
					status = reader.nextInt();
				} else if ("Auth".equals(name)) {
					auth = reader.nextInt();
				} else if ("email".equals(name)) {
					email = reader.nextString();
				} else if ("role_id".equals(name)) {
					roleId = reader.nextInt();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException | IllegalStateException | NumberFormatException e) {
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		error = activity.getStatusError(status);
		if (TextUtils.isEmpty(error)) {
			// logged in successfully
			activity.setPrefsString("email", email);
			activity.setPrefsInt("auth", auth);
			activity.setPrefsInt("umAccountRole", roleId);
			url = ParentActivity.queryStart("get_networks");
			String networks = activity.doQuery(url);
			// An empty get_networks reply keeps the old "networks" preference and sets error, even
			// though the code check passed.
			if (!TextUtils.isEmpty(networks)) {
				activity.setPrefsString("networks", networks);
			} else {
				error = activity.getString(R.string.status_could_not_connect);
			}
		}
		return null;
	}
}
