/*
 * Collects a name and model for the switch whose MAC address was stored in preferences earlier,
 * then registers it with the server in a background task. The Continue button starts disabled, and
 * testToEnableContinue enables it only while the name passes setChecks. Both the button and the
 * keyboard's Done action go through finishSwitch, which validates the inputs and launches
 * CreateSwitchTask. That task sends an add_switch query with a device location, or with the
 * geocoded network address plus a small random offset. afterPostExecute then opens the success
 * screen when error is empty, and otherwise reports the error and closes.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddSwitchNNameActivity extends ParentActivity {
	private static final String TAG = "AddSwitchNNameActivity";

	// table of menu ids for this activity
	private static final List<Integer> menuIds = new ArrayList<>();
	static {
		menuIds.add(R.id.view_network_status);
		menuIds.add(R.id.log_out);
	}
	@Override
	protected List<Integer> getMenuIds() {
		return menuIds;
	}

	private EditText nameEt;
	private ImageView nameOkCheckImg;
	private ImageView nameNotOkCheckImg;
	private Spinner modelSp;

	private Button continueBtn;

	/* add some randomness so multiple switches don't get located on top of each other when using the switches fallback address */
	private static float range = 0.00005f;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.add_switch_n_name_activity);
		// The title carries the "addSwitchN" counter, which AddSwitchSuccessActivity raises by one
		// each time the user chooses to add another switch.
		actionBarSetup(getString(R.string.name_switch_n, getPrefsInt("addSwitchN")), "");

		// CreateSwitchTask later asks this tracker for a position through GPSTrackerCanGetLocation
		// and GPSTrackerGetDeviceLocation.
		GPSTrackerStart();

		nameEt = (EditText) findViewById(R.id.switch_name);
		nameEt.addTextChangedListener(new TextWatcherIsUniqueKeystroke(this));
		nameOkCheckImg = (ImageView) findViewById(R.id.name_ok_check);
		setShowContentDescriptor(nameOkCheckImg);
		nameNotOkCheckImg = (ImageView) findViewById(R.id.name_not_ok_check);
		setShowContentDescriptor(nameNotOkCheckImg);

		modelSp = (Spinner) findViewById(R.id.switch_model);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
			this,
			R.array.switch_models_array,
			android.R.layout.simple_spinner_item
		);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		modelSp.setAdapter(adapter);

		// Only IME_ACTION_DONE is consumed; any other action returns false so the default editor
		// handling runs. Done calls finishSwitch whether or not continueBtn is enabled, so
		// finishSwitch's own checks are what gate the request.
		nameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (EditorInfo.IME_ACTION_DONE == actionId) {
					handled = true;
				}
				if (handled) {
					finishSwitch();
				}
				return handled;
			}
		});

		continueBtn = (Button) findViewById(R.id._continue);
		// Stays disabled until testToEnableContinue reports a valid name.
		continueBtn.setEnabled(false);
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishSwitch();
			}
		});
	}

	//////////////////////////////////////////////////////////////////////
	//
	// test thread
	//

	@Override
	protected void testToEnableContinue() {
		// setChecks is handed both check images and returns the name's validity, and that result
		// alone decides whether Continue can be pressed.
		boolean isNameValid = setChecks(nameEt, nameOkCheckImg, nameNotOkCheckImg, true);
		continueBtn.setEnabled(isNameValid);
	}

	//////////////////////////////////////////////////////////////////////
	//
	// AsyncTask
	//

	@Override
	public void afterPostExecute(AsyncTaskDialog asyncTaskDialog) {
		// Only a CreateSwitchTask result is acted on; any other task reaching this screen is just
		// logged.
		if (asyncTaskDialog instanceof CreateSwitchTask) {
			if (TextUtils.isEmpty(asyncTaskDialog.error)) {
				Intent intent = new Intent(this, AddSwitchSuccessActivity.class);
				startActivity(intent);
				finish();
			} else {
				// The activity finishes after setError as well, so the user leaves this screen on
				// both outcomes.
				setError(asyncTaskDialog.error);
				finish();
			}
		} else {
			Log.e(TAG, "bad task");
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	// create
	//

	private void startCreateSwitch() {
		String macAddress = getPrefsString("addSwitchMacAddress");
		String name = nameEt.getText().toString();
		String model = modelSp.getSelectedItem().toString();
		new CreateSwitchTask(AddSwitchNNameActivity.this, macAddress, name, model).execute();
	}

	/**
	 * Rereads the stored MAC, the name and the model, and starts the task only when the MAC passes
	 * isValidMacAddress and neither text is empty. Any failed check only writes the same log line;
	 * no request is sent and no message is shown here.
	 */
	private void finishSwitch() {
		String macAddress = getPrefsString("addSwitchMacAddress");
		String name = nameEt.getText().toString();
		String model = modelSp.getSelectedItem().toString();
		if (isValidMacAddress(macAddress) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(model)) {
			startCreateSwitch();
		} else {
			Log.e(TAG, "Bad mac address");
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	// CreateSwitchTask
	//

	private class CreateSwitchTask extends AsyncTaskDialog {
		private final String switchId;
		private final String switchName;
		private final String switchModel;

		/**
		 * The stored MAC becomes switchId, and the progress dialog shows the creating-switch text.
		 */
		public CreateSwitchTask(ParentActivity handler, String mac, String name, String model) {
			super(handler, handler.getString(R.string.creating_switch));
			switchId = mac;
			switchName = name;
			switchModel = model;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// finishSwitch already rejects empty names, so this branch is the normal path. If it
			// is skipped, no query is sent and error stays unset.
			if (!TextUtils.isEmpty(switchName)) {
				// Use the device location when the GPS tracker can provide one
				PointD switchLoc = null;

				// The device position is tried first, and it is sent without any random offset.
				if (GPSTrackerCanGetLocation()) {
					Location loc = GPSTrackerGetDeviceLocation();
					if (loc != null) {
						switchLoc = new PointD(loc.getLatitude(), loc.getLongitude());
					}
				}

				//Fallback on the network lat/lng if loc is null
				if (switchLoc == null) {
					// Used only when the GPS gave no position; getLocationFromAddress may also
					// return null, which is handled below.
					String networkAddress = getPrefsString("networkAddress");
					switchLoc = getLocationFromAddress(networkAddress);

					if (switchLoc != null) {
						//THIS IS A FALLBACK TO MAKE SURE SWITCHES DONT GET PLACED ON TOP OF EACHOTHER
						switchLoc.x += activity.randomFloat(-range, range);
						// x holds latitude and y holds longitude, matching the PointD built from
						// the GPS above. Each coordinate moves by a random amount from
						// randomFloat(-range, range) with range 0.00005 degrees. For example, a
						// latitude of 40.0 ends up between about 39.99995 and 40.00005, so several
						// switches placed at the same address land on separate points.
						switchLoc.y += activity.randomFloat(-range, range);

						Log.d(TAG, "could not get location from device am using network address: " + networkAddress + " to generate point " + switchLoc.toString());
					}
				}

				if (switchLoc == null) {
					// Neither the GPS nor the address produced a point, so no query is sent.
					error = getString(R.string.error_could_not_use_address);

				} else {
					String url = queryStart("add_switch");
					url += queryParameter("mac", switchId);
					url += queryParameter("name", switchName);
					url += queryParameter("model", switchModel);
					// String concatenation turns the float coordinates into text; x goes out as
					// "lat" and y as "long".
					url += queryParameter("lat", switchLoc.x + "");
					url += queryParameter("long", switchLoc.y + "");
					String response = activity.doQuery(url);
					int status = getStatusInt(response);
					// Status 0 is success and leaves error unset. A duplicate gets a dedicated
					// duplicate-switch message, and every other status maps through
					// getStatusError.
					switch (status) {
					case 0: {
						break;
					}
					case ERR_DUPLICATE:
						error = getString(R.string.add_switch_err_duplicate);
						break;
					default:
						error = getStatusError(status);
						break;
					}
				}
			}
			return null;
		}
	}
}
