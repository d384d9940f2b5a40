/*
 * Runs the screen that replaces one network switch with another by MAC address. create wires up
 * the views and starts a network-info fetch, and afterPostExecute fills the switch list and the
 * name spinner from its result. Each six-field address is checked as it is typed.
 * setMacAddressValid records the outcome and testToEnableContinue turns it into check icons, an
 * error message and the Continue state. finishReplace sends both addresses, and a successful reply
 * opens the success screen.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zxing.integrator.IntentIntegrator;
import zxing.integrator.IntentResult;

public class ReplaceSwitchActivity extends ParentActivity {

	private static final String TAG = "ReplaceSwitchActivity";

	/**
	 * Bundle key for the switch count; onRestoreInstanceState reads back that many entries.
	 */
	private static final String KEY_SWITCHES_SIZE = "switcheSize";
	/**
	 * Request codes for the barcode scan; onActivityResult uses them to choose which six fields
	 * receive the scanned address.
	 */
	private static final int REQUEST_OLD_SCAN = 1;
	private static final int REQUEST_NEW_SCAN = 2;

	// Menu IDs
	private final static List<Integer> menuIds = new ArrayList<Integer>();
	static {
		menuIds.add(R.id.view_network_status);
		menuIds.add(R.id.log_out);
	}

	@Override
	protected List<Integer> getMenuIds() {
		return menuIds;
	}

	private ImageView oldMacAddressOkCheckImg;
	private ImageView oldMacAddressNotOkCheckImg;
	private Spinner oldNameSp;
	private EditText[] oldMacAddressEt = new EditText[6];
	private ImageView newMacAddressOkCheckImg;
	private ImageView newMacAddressNotOkCheckImg;
	private EditText[] newMacAddressEt = new EditText[6];
	private Button continueBtn;

	/**
	 * Last check results for the new address, written by setMacAddressValid with id 1 and read by
	 * testToEnableContinue.
	 */
	private boolean newAddressValid;
	private boolean newAddressUnique;
	private String newError;

	/**
	 * Known switches, in the same order as the spinner entries but offset by one because the
	 * spinner starts with a blank entry.
	 */
	private List<Switch> switches = new ArrayList<Switch>();

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.replace_switch_activity);

		// Fills switches and the spinner asynchronously; until it finishes, the old address can
		// match no switch.
		new AsyncTaskDialogGetNetworkInfo(this).execute();

		actionBarSetup(getString(R.string.replace_switch), "");

		boolean hasCamera = deviceHasCamera();

		Button button = (Button) findViewById(R.id.old_scan);
		button.setVisibility(hasCamera ? View.VISIBLE : View.GONE);

		button = (Button) findViewById(R.id.new_scan);
		button.setVisibility(hasCamera ? View.VISIBLE : View.GONE);
		if (hasCamera) {
			button = (Button) findViewById(R.id.old_scan);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkCameraPermissionsAndStartScan(getString(R.string.scan_old_switch), REQUEST_OLD_SCAN);
				}
			});
			button = (Button) findViewById(R.id.new_scan);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkCameraPermissionsAndStartScan(getString(R.string.scan_new_switch), REQUEST_NEW_SCAN);
				}
			});
		}

		TextView textView = (TextView) findViewById(R.id.header);
		textView.setText(getString(hasCamera ? R.string.replace_switch_header : R.string.replace_switch_header_no_scan));

		oldNameSp = (Spinner) findViewById(R.id.old_switch_name);
		oldNameSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 is the blank entry and leaves the fields as they are. Other positions
				// map to switches[position - 1]. Each octet is read at offset i * 3, so the stored
				// address needs at least 17 characters. For example, i = 5 reads characters 15 to
				// 16.
				if (position > 0) {
					Switch sw = switches.get(position - 1);
					for (int i = 0; i < 6; i++) {
						oldMacAddressEt[i].setText(sw.macAddress.substring(i * 3, i * 3 + 2));
					}
					// Focus goes to the fourth field of the new address, not the first.
					newMacAddressEt[3].requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		oldMacAddressEt[0] = (EditText) findViewById(R.id.old_mac_address0);
		oldMacAddressEt[1] = (EditText) findViewById(R.id.old_mac_address1);
		oldMacAddressEt[2] = (EditText) findViewById(R.id.old_mac_address2);
		oldMacAddressEt[3] = (EditText) findViewById(R.id.old_mac_address3);
		oldMacAddressEt[4] = (EditText) findViewById(R.id.old_mac_address4);
		oldMacAddressEt[5] = (EditText) findViewById(R.id.old_mac_address5);
		for (int i = 0; i < 6; i++) {
			// The 0 here and the 1 used for the new fields are the ids that setMacAddressValid
			// branches on.
			oldMacAddressEt[i].addTextChangedListener(new TextWatcherIsUniqueSwitchMacAddress(this, oldMacAddressEt, i, 0,
					false));
		}

		// Only fields 0 to 4 chain to the next field. The last field has its own listener below.
		for (int i = 0; i < 5; i++) {
			final int nextIdx = i + 1;
			oldMacAddressEt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = EditorInfo.IME_ACTION_NEXT == actionId;
					if (handled) {
						oldMacAddressEt[nextIdx].requestFocus();
					}
					return handled;
				}
			});
		}
		oldMacAddressEt[5].setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = EditorInfo.IME_ACTION_NEXT == actionId;
				if (handled) {
					// Next from the last old field jumps to the fourth field of the new address,
					// matching the spinner selection above.
					newMacAddressEt[3].requestFocus();
				}
				return handled;
			}
		});

		oldMacAddressOkCheckImg = (ImageView) findViewById(R.id.old_mac_address_ok_check);
		setShowContentDescriptor(oldMacAddressOkCheckImg);
		oldMacAddressNotOkCheckImg = (ImageView) findViewById(R.id.old_mac_address_not_ok_check);
		setShowContentDescriptor(oldMacAddressNotOkCheckImg);

		newMacAddressEt[0] = (EditText) findViewById(R.id.new_mac_address0);
		newMacAddressEt[1] = (EditText) findViewById(R.id.new_mac_address1);
		newMacAddressEt[2] = (EditText) findViewById(R.id.new_mac_address2);
		newMacAddressEt[3] = (EditText) findViewById(R.id.new_mac_address3);
		newMacAddressEt[4] = (EditText) findViewById(R.id.new_mac_address4);
		newMacAddressEt[5] = (EditText) findViewById(R.id.new_mac_address5);
		for (int i = 0; i < 6; i++) {
			newMacAddressEt[i].addTextChangedListener(new TextWatcherIsUniqueMacAddress(this, newMacAddressEt, i, 1,
					true));
		}

		for (int i = 0; i < 5; i++) {
			final int nextIdx = i + 1;
			newMacAddressEt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = EditorInfo.IME_ACTION_NEXT == actionId;
					if (handled) {
						newMacAddressEt[nextIdx].requestFocus();
					}
					return handled;
				}
			});
		}
		newMacAddressEt[5].setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done submits the same way as the Continue button, and only when it is enabled.
				boolean handled = EditorInfo.IME_ACTION_DONE == actionId;
				if (handled && continueBtn.isEnabled()) {
					finishReplace();
				}
				return handled;
			}
		});

		newMacAddressOkCheckImg = (ImageView) findViewById(R.id.new_mac_address_ok_check);
		setShowContentDescriptor(newMacAddressOkCheckImg);
		newMacAddressNotOkCheckImg = (ImageView) findViewById(R.id.new_mac_address_not_ok_check);
		setShowContentDescriptor(newMacAddressNotOkCheckImg);

		continueBtn = (Button) findViewById(R.id._continue);
		// Disabled until testToEnableContinue sees a known old address and a valid, unique new
		// one.
		continueBtn.setEnabled(false);
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishReplace();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The count is written first so that restore knows how many switches to read back from the
		// same bundle.
		savedInstanceState.putInt(KEY_SWITCHES_SIZE, switches.size());
		for (Switch s : switches) {
			s.writeToBundle(savedInstanceState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		int n = savedInstanceState.getInt(KEY_SWITCHES_SIZE, 0);
		// The switches are rebuilt before super restores view state, so anything triggered by the
		// restored field text sees the list.
		switches.clear();
		for (int i = 0; i < n; i++) {
			Switch sw = new Switch();
			sw.readFromBundle(savedInstanceState);
			switches.add(sw);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	private void finishReplace() {
		String oldMacAddress = constructMacAddress(oldMacAddressEt);
		String newMacAddress = constructMacAddress(newMacAddressEt);
		new AsyncTaskDialogReplaceSwitch(this, oldMacAddress, newMacAddress).execute();
	}

	@Override
	public void setMacAddressValid(boolean valid, boolean unique, String error, int id) {
		if (id == 0) {
			String oldMacAddress = constructMacAddress(oldMacAddressEt);
			boolean correct = false;
			if (valid) {
				for (int i = 0; i < switches.size(); i++) {
					if (TextUtils.equals(switches.get(i).macAddress, oldMacAddress)) {
						oldNameSp.setSelection(i + 1);
						correct = true;
						break;
					}
				}
			}
			if (!correct) {
				oldNameSp.setSelection(0);
			}

		} else if (1 == id) {
			newAddressValid = valid;
			newAddressUnique = unique;
			newError = error;
		}
	}

	@Override
	protected void testToEnableContinue() {
		String oldMacAddress = constructMacAddress(oldMacAddressEt);
		boolean hasOld = false;
		// The old address is accepted only if it equals the address of a loaded switch, whatever
		// the watcher reported.
		for (Switch s : switches) {
			if (TextUtils.equals(s.macAddress, oldMacAddress)) {
				hasOld = true;
				break;
			}
		}
		oldMacAddressOkCheckImg.setVisibility(hasOld ? View.VISIBLE : View.GONE);
		oldMacAddressNotOkCheckImg.setVisibility(hasOld ? View.GONE : View.VISIBLE);

		boolean newAddressOkay = newAddressValid && newAddressUnique;
		newMacAddressOkCheckImg.setVisibility(newAddressOkay ? View.VISIBLE : View.GONE);
		newMacAddressNotOkCheckImg.setVisibility(newAddressOkay ? View.GONE : View.VISIBLE);
		// When the new address is valid but still not okay, it can only have failed the uniqueness
		// check, so the icon's description names that reason.
		newMacAddressNotOkCheckImg.setContentDescription(getString(newAddressValid ? R.string.mac_address_not_unique
				: R.string.mac_address_not_valid));

		continueBtn.setEnabled(hasOld && newAddressOkay);

		// Only the error from the new-address check is shown here. An empty or null error hides
		// any shown errors.
		if (!TextUtils.isEmpty(newError)) {
			showError(newError, 0, null);
		} else {
			hideErrors();
		}
	}

	@Override
	public void afterPostExecute(AsyncTaskDialog async) {
		// A finished uniqueness check just re-evaluates the form. Other tasks are handled only
		// when they report no error.
		if (async instanceof AsyncTaskIsUnique) {
			testToEnableContinue();
		} else {
			if (TextUtils.isEmpty(async.error)) {
				if (async instanceof AsyncTaskDialogGetNetworkInfo) {
					switches = ((AsyncTaskDialogGetNetworkInfo) async).switches;
					List<String> names = new ArrayList<String>();
					// The leading blank entry lets the spinner show no selection and causes the
					// index offset used elsewhere.
					names.add("");
					for (Switch sw : switches) {
						names.add(sw.name);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, names);
					oldNameSp.setAdapter(adapter);
				} else if (async instanceof AsyncTaskDialogReplaceSwitch) {
					if (TextUtils.isEmpty(async.error)) {
						Intent intent = new Intent(this, ReplaceSwitchSuccessActivity.class);
						startActivity(intent);
						// On success the screen finishes, so the success screen replaces it rather
						// than stacking above it.
						finish();
					}
				}
			} else {
				showError(async.error, 0, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (RESULT_OK == resultCode) {
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (result != null) {
				// Colons are stripped, so both "00:1A:2B:3C:4D:5E" and "001A2B3C4D5E" become 12
				// hex characters, split into "00", "1A", "2B", "3C", "4D" and "5E".
				String macAddress = result.getContents().replace(":", "");
				if (12 == macAddress.length()) {
					for (int i = 0; i < 6; i++) {
						String hex = macAddress.substring(i * 2, i * 2 + 2);
						if (REQUEST_OLD_SCAN == requestCode) {
							oldMacAddressEt[i].setText(hex);
						} else {
							newMacAddressEt[i].setText(hex);
						}
					}
					// Setting the text triggers the field watchers, and this call also refreshes
					// the icons and the Continue button right away.
					testToEnableContinue();
				} else {
					Log.d(TAG, "scanned bad mac address: " + macAddress);
				}
			}
		}
	}
}
