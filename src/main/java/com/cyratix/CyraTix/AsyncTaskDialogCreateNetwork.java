package com.cyratix.CyraTix;

import okhttp3.FormBody;

/**
 * Creates a network from the settings saved in preferences by earlier screens.
 */
public class AsyncTaskDialogCreateNetwork extends AsyncTaskDialog {
	public AsyncTaskDialogCreateNetwork(ParentActivity activity) {
		super(activity, activity.getString(R.string.creating_network));
	}

	@Override
	protected Void doInBackground(Void... voids) {
		// Get the network settings stored in the preferences
		String networkName = activity.getPrefsString("networkName");
		String networkAddress = activity.getPrefsString("networkAddress");
		String networkPassword = activity.getPrefsString("networkPassword");
		String networkEmail = activity.getPrefsString("networkEmail");
		Integer umNgroupID = activity.getPrefsInt("umNgroupID");

		String url = ParentActivity.queryStart("create_network");

		// Set the network parameters
		url += ParentActivity.queryParameter("network", networkName);
		url += ParentActivity.queryParameter("email", networkEmail);
		url += ParentActivity.queryParameter("loc", networkAddress);
		// The empty-string concatenation turns the stored int into the parameter text.
		url += ParentActivity.queryParameter("ngroup_id", "" + umNgroupID);
		// The broadcast networks; an empty SSID means that network is not added.
		url += ParentActivity.queryParameter("ssid1", activity.getPrefsBoolean("addPublic") ? activity.getPrefsString("ssid1") : "");
		url += ParentActivity.queryParameter("key1", activity.getPrefsString("wpaKey1"));
		url += ParentActivity.queryParameter("bandwidth", "" + activity.getPrefsInt("bandwidth"));
		url += ParentActivity.queryParameter("ssid2", activity.getPrefsBoolean("addPrivate") ? activity.getPrefsString("ssid2") : "");
		url += ParentActivity.queryParameter("key2", activity.getPrefsString("wpaKey2"));
		url += ParentActivity.queryParameter("bridge", "" + activity.getPrefsBoolean("bridge"));

		// Now doQuery that API. The password, the account's own on a first sign-up, goes in the
		// POST body.
		String response = activity.doQuery(url, new FormBody.Builder().add("password", networkPassword).build());
		// The error comes from the response's status. The task itself does not check the reply
		// beyond that.
		error = activity.queryParseStatus(response);
		return null;
	}
}
