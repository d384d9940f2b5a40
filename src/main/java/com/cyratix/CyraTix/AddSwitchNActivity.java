/*
 * Collects a switch's MAC address as six two-character fields, typed by hand or filled from a
 * barcode scan, and passes it on to AddSwitchNNameActivity. A TextWatcherIsUniqueSwitchMacAddress
 * is attached to every field. setMacAddressValid stores the results it receives. When an
 * AsyncTaskIsUnique finishes, afterPostExecute calls testToEnableContinue, which updates the
 * icons, the continue button and the error banner from those stored values. The joined address is
 * saved under the "addSwitchMacAddress" preference, and the switch number comes from the
 * "addSwitchN" preference.
 */
package com.cyratix.CyraTix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zxing.integrator.IntentIntegrator;
import zxing.integrator.IntentResult;

public class AddSwitchNActivity extends ParentActivity
{
    private static final String TAG = "AddSwitchNActivity";

    private static final int REQUEST_SCAN = 1;
    /**
     * Menu item ids returned by getMenuIds. The list is static, filled once and shared by every
     * instance.
     */
    private static final List<Integer> menuIds = new ArrayList<>();
    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.log_out);
    }

    /**
     * One field per octet, with index 0 first. Scanned text fills them two characters at a time.
     */
    private EditText[] macAddressEt = new EditText[6];

    private ImageView macAddressOkCheckImg;
    private ImageView macAddressNotOkCheckImg;
    private Button continueBtn;

    /**
     * These hold the latest values given to setMacAddressValid and are read by
     * testToEnableContinue. The flags start false, so continue stays off until a result arrives.
     */
    private boolean addressValid;
    private boolean addressUnique;
    private String error;

    protected List<Integer> getMenuIds()
    {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState)
    {
        setContentView(R.layout.add_switch_n_activity);

        final int n = getPrefsInt("addSwitchN");

        actionBarSetup(getString(R.string.add_switch_n, n), "");

        final boolean deviceHasCamera = deviceHasCamera();
        final boolean addFromMenu = getPrefsBoolean("addFromMenu");
        // Example: n == 1, opened from the menu, with no camera gives only the typed-entry prompt
        // without the network-created text. Any n other than 1 shows the add-another-switch text.
        String header = n == 1 ? (addFromMenu ? "" : getString(R.string.network_successfully_created)) + getString(deviceHasCamera ? R.string.lets_add_switch_n_by_scan : R.string.lets_add_switch_n) :
                getString(R.string.add_another_switch);
        ((TextView)findViewById(R.id.header)).setText(header);

        final Button scanBtn = (Button) findViewById(R.id.scan);
        // The scan button only appears on devices with a camera.
        scanBtn.setVisibility(deviceHasCamera ? View.VISIBLE : View.GONE);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermissionsAndStartScan(getString(R.string.scan_title_switch), REQUEST_SCAN);
            }
        });

        macAddressEt[0] = (EditText)findViewById(R.id.mac_address0);
        macAddressEt[1] = (EditText)findViewById(R.id.mac_address1);
        macAddressEt[2] = (EditText)findViewById(R.id.mac_address2);
        macAddressEt[3] = (EditText)findViewById(R.id.mac_address3);
        macAddressEt[4] = (EditText)findViewById(R.id.mac_address4);
        macAddressEt[5] = (EditText)findViewById(R.id.mac_address5);

        for (int i=0; i<6; i++) {
            // Every watcher sees the whole array and its own index, so changing one field
            // re-checks the full address.
            macAddressEt[i].addTextChangedListener(new TextWatcherIsUniqueSwitchMacAddress(this, macAddressEt, i, 0, true));
        }

        // The last field is left out because it has no next field; it handles Done instead.
        for (int i=0; i<5; i++)
        {
            final int nextIdx = i+1;
            macAddressEt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only Next is consumed and moves focus one field along. Other actions fall
                    // through to the default handling.
                    boolean handled = actionId == EditorInfo.IME_ACTION_NEXT;
                    if ( handled ) {
                        macAddressEt[nextIdx].requestFocus();
                    }
                    return handled;
                }
            });
        }

        macAddressEt[5].setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = actionId == EditorInfo.IME_ACTION_DONE;
                // Done continues only when the button is enabled, so an invalid or duplicate
                // address cannot be submitted from the keyboard.
                if ( handled && continueBtn.isEnabled() ) {
                    nameSwitch();
                }
                return handled;
            }
        });

        macAddressOkCheckImg = (ImageView) findViewById(R.id.mac_address_ok_check);
        setShowContentDescriptor(macAddressOkCheckImg);
        macAddressNotOkCheckImg = (ImageView) findViewById(R.id.mac_address_not_ok_check);
        setShowContentDescriptor(macAddressNotOkCheckImg);

        continueBtn = (Button) findViewById(R.id._continue);
        // Disabled until testToEnableContinue reports a valid, unique address.
        continueBtn.setEnabled(false);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameSwitch();
            }
        });
    }

    /**
     * Only stores the values. The icons, button and banner change later in testToEnableContinue,
     * and macAddressIndex is ignored.
     */
    @Override
    public void setMacAddressValid(boolean isValid, boolean isUnique, String error, int macAddressIndex) {
        addressValid = isValid;
        addressUnique = isUnique;
        this.error = error;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Shows any pending error kept by the parent when the screen becomes visible again.
        final String e = getError();
        if ( !TextUtils.isEmpty(e) ) {
            showError(e, 0, null);
        }
    }

    @Override
    public void afterPostExecute(AsyncTaskDialog task)
    {
        // Only the uniqueness task changes this screen's state.
        if ( task instanceof AsyncTaskIsUnique ) {
            testToEnableContinue();
        }
    }

    protected void testToEnableContinue()
    {
        final boolean isEnabled = addressValid && addressUnique;
        macAddressOkCheckImg.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        macAddressNotOkCheckImg.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        // The not-ok description says "not unique" for a valid but duplicate address and "not
        // valid" otherwise.
        macAddressNotOkCheckImg.setContentDescription(getString(addressValid ? R.string.mac_address_not_unique : R.string.mac_address_not_valid));

        continueBtn.setEnabled( isEnabled);

        // A non-empty error shows the banner. Otherwise any earlier banner is hidden.
        if ( !TextUtils.isEmpty(error) ) {
            showError(error, 0, null);
        } else {
            hideErrors();
        }
    }

    @Override
    public void onBackPressed()
    {
        clearError();
        // Outside the menu flow, back leads to SelectNetworkActivity and this screen is finished.
        if ( getPrefsBoolean("addFromMenu") ) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, SelectNetworkActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        String macAddress = null;

        if ( requestCode == REQUEST_SCAN ) {
            if ( Activity.RESULT_OK == resultCode ) {

                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if ( null != scanResult ) {

                    macAddress = scanResult.getContents();
                    // Without colons, a full address is exactly 12 characters and is split into
                    // six pairs. Other lengths leave the fields as they were.
                    macAddress = macAddress.replace(":", "");
                    if ( 6*2 == macAddress.length() ) {
                        for (int i=0; i<6; i++) {
                            // setText triggers the fields' TextWatchers, so scanned pairs are
                            // validated like typed ones.
                            macAddressEt[i].setText(macAddress.substring(2*i, 2*i+2));
                        }
                    }
                }
            }
        }
    }

    private void nameSwitch()
    {
        clearError();

        final String macAddress = constructMacAddress(macAddressEt);
        // AddSwitchNNameActivity reads the address back from this key.
        setPrefsString("addSwitchMacAddress", macAddress);

        startActivity(new Intent(this, AddSwitchNNameActivity.class));
    }
}
