/*
 * Downloads the network's description with get_network_info and streams the JSON into the public
 * fields location, accessPoints, switches and routers. The activity reads these fields after
 * onPostExecute. The "nodes" array fills accessPoints, and each switch takes its name and MAC from
 * a nested "summary_info" object. The parsed status becomes error through getStatusError. Only
 * when error is empty does a second query, get_panes, run, and its raw reply is saved to the
 * "panes" preference.
 */
package com.cyratix.CyraTix;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * doInBackground() - downloading current information
 * onPostExecute() - asks activity to process results
 */
public class AsyncTaskDialogGetNetworkInfo extends AsyncTaskDialog {
	private static final String TAG = "AsyncTskDialgGtNWInfo";

	public String location;
	/**
	 * Each entry is added to its list before its fields are read, so a parse error partway through
	 * keeps earlier entries plus a partly filled last one.
	 */
	public List<AccessPoint> accessPoints = new ArrayList<>();
	public List<Switch> switches = new ArrayList<>();
	public List<Router> routers = new ArrayList<>();

	public AsyncTaskDialogGetNetworkInfo(ParentActivity activity) {
		super(activity, activity.getString(R.string.getting_network_info));
	}

	@Override
	protected Void doInBackground(Void... voids) {
		// Stays -1 when the reply is non-empty but carries no "status" key, or when parsing fails
		// before reaching it.
		int status = -1; // error on the low side
		String url = ParentActivity.queryStart("get_network_info");
		String result = activity.doQuery(url);
		JsonReader reader = null;
		try {
			if (TextUtils.isEmpty(result)) {
				// An empty reply is kept apart from a reply that lacks a status.
				status = ParentActivity.ERR_NO_INTERNET; // error on the low side
			} else {
				reader = new JsonReader(new StringReader(result));
				// Lenient mode lets the reader accept JSON that a strict reader would reject,
				// rather than ending parsing in the catch.
				reader.setLenient(true); // accept slightly malformed JSON
				reader.beginObject(); // {
				while (reader.hasNext()) {
					String name = reader.nextName(); // "xxxx"
					if ("status".equals(name)) {
						status = reader.nextInt();
					} else if ("location".equals(name)) {
						location = reader.nextString();
					} else if ("nodes".equals(name)) {
						reader.beginArray(); // [
						while (reader.hasNext()) {
							reader.beginObject(); // {
							AccessPoint currentAccessPoint = new AccessPoint();
							accessPoints.add(currentAccessPoint);
							while (reader.hasNext()) {
								String apName = reader.nextName();
								if ("NAME".equals(apName)) {
									currentAccessPoint.name = reader.nextString();
								} else if ("MAC".equals(apName)) {
									currentAccessPoint.macAddress = reader.nextString();
								} else if ("LATITUDE".equals(apName)) {
									// Latitude and longitude stay as strings here, unlike the
									// numeric PointD used when a switch is added.
									currentAccessPoint.lat = reader.nextString();
								} else if ("LONGITUDE".equals(apName)) {
									currentAccessPoint.lon = reader.nextString();
								} else {
									reader.skipValue();
								}
							}
							reader.endObject(); // }
						}
						reader.endArray(); // ]
					} else if ("switches".equals(name)) {
						reader.beginArray(); // [
						while (reader.hasNext()) {
							reader.beginObject(); // {
							Switch currentSwitch = new Switch();
							switches.add(currentSwitch);
							while (reader.hasNext()) {
								String switchProperty = reader.nextName(); // name of property
								if ("id".equals(switchProperty)) {
									currentSwitch.id = reader.nextInt();
								} else if ("summary_info".equals(switchProperty)) {
									reader.beginObject(); // {
									while (reader.hasNext()) {
										String summaryProperty = reader.nextName(); // name of property
										if ("name".equals(summaryProperty)) {
											currentSwitch.name = reader.nextString();
										} else if ("mac".equals(summaryProperty)) {
											currentSwitch.macAddress = reader.nextString();
										} else {
											reader.skipValue();
										}
									}
									reader.endObject(); // }
								} else {
									reader.skipValue();
								}
							}
							reader.endObject(); // }
						}
						reader.endArray(); // ]
					} else if ("routers".equals(name)) {
						// "routers" is parsed only when it is an array; any other value is
						// skipped. "nodes" and "switches" have no such check, so a non-array there
						// throws IllegalStateException, which is caught below.
						if (JsonToken.BEGIN_ARRAY == reader.peek()) {
							reader.beginArray(); // [
							while (reader.hasNext()) {
								reader.beginObject(); // {
								Router currentRouter = new Router();
								routers.add(currentRouter);
								while (reader.hasNext()) {
									String routerProperty = reader.nextName(); // name of property
									if ("router_id".equals(routerProperty)) {
										currentRouter.id = reader.nextInt();
									} else if ("name".equals(routerProperty)) {
										currentRouter.name = reader.nextString();
									} else if ("mac".equals(routerProperty)) {
										currentRouter.macAddress = reader.nextString();
									} else {
										reader.skipValue();
									}
								}
								reader.endObject(); // }
							}
							reader.endArray(); // ]
						} else {
							reader.skipValue();
						}
					} else {
						// just hop over the ones we don't use
						reader.skipValue();
					}
				}
				reader.endObject(); // }
			}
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
			url = ParentActivity.queryStart("get_panes");
			result = activity.doQuery(url);
			// The panes reply is stored as-is, whether or not it is empty.
			activity.setPrefsString("panes", result);
			// The panes text is logged only when getDoLog is on.
			if (activity.getDoLog()) {
				Log.d("Pane log", "setting panes to: " + result);
			}
		} else {
			Log.e("get_network_info", "error getting network info: " + error);
		}
		return null;
	}
}
