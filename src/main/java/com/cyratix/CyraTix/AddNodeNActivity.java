/*
 * Collects a node's MAC address in six fields, which the user types or fills from a barcode scan.
 * Each field has a watcher whose result arrives through setMacAddressValid. When an
 * AsyncTaskIsUnique run ends, afterPostExecute calls testToEnableContinue to update the check
 * images, the error text and the continue button. Continue, or Done on the last field, saves the
 * joined address in the "addNodeMacAddress" preference and opens AddNodeNNameActivity. The
 * "addFromMenu" preference decides both the header wording and where Back leads.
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

public class AddNodeNActivity extends ParentActivity {

    /**
     * onActivityResult matches on this request code to pick out the scanner's reply.
     */
    private static final int REQUEST_SCAN = 1;

    private static final String TAG = "AddNodeNActivity";

    /**
     * Static and filled once by the block below, so every instance returns the same list from
     * getMenuIds.
     */
    private static final List<Integer> menuIds = new ArrayList<Integer>();

    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.log_out);
    }

    /**
     * Indices 0 to 5 follow the order of the address, and constructMacAddress joins them in that
     * order.
     */
    private EditText macAddressEt[] = new EditText[6];
    private ImageView macAddressOkCheckImg;
    private ImageView macAddressNotOkCheckImg;
    private Button continueBtn;

    /**
     * These start as false, false and null, so continue stays disabled until a result has been
     * recorded.
     */
    private boolean addressValid;
    private boolean addressUnique;
    private String error;

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        String title;
        setContentView(R.layout.add_node_n_activity);

        // Node counter kept in preferences, which AddNodeSuccessActivity raises by one for each
        // node. Value 1 gets the first-node header and any other value gets add_another_node.
        int addNodeN = getPrefsInt("addNodeN");
        title = getString(R.string.add_node_n, addNodeN);
        actionBarSetup(title, "");

        boolean supportsCamera = deviceHasCamera();
        boolean addFromMenu = getPrefsBoolean("addFromMenu");

        TextView headerTV = (TextView) findViewById(R.id.header);
        String headerText = "";
        if (1 == addNodeN) {
            // Outside the menu flow, the first node's header starts with the network-created
            // message.
            if (!addFromMenu) {
                headerText += getString(R.string.network_successfully_created);
            }
            int strRes = supportsCamera ? R.string.lets_add_node_n_by_scan : R.string.lets_add_node_n;
            headerText += getString(strRes);
        } else {
            headerText = getString(R.string.add_another_node);
        }
        headerTV.setText(headerText);

        Button scanBtn = (Button) findViewById(R.id.scan);
        // The button is hidden on devices without a camera, and the header above picks the
        // non-scan wording to match.
        scanBtn.setVisibility(supportsCamera ? View.VISIBLE : View.GONE);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermissionsAndStartScan(getString(R.string.scan_title), REQUEST_SCAN);
            }
        });

        macAddressEt[0] = (EditText) findViewById(R.id.mac_address0);
        macAddressEt[1] = (EditText) findViewById(R.id.mac_address1);
        macAddressEt[2] = (EditText) findViewById(R.id.mac_address2);
        macAddressEt[3] = (EditText) findViewById(R.id.mac_address3);
        macAddressEt[4] = (EditText) findViewById(R.id.mac_address4);
        macAddressEt[5] = (EditText) findViewById(R.id.mac_address5);

        for (int i = 0; i < 6; i++) {
            // Each field gets its own watcher with its index, so a result can be tied to that
            // field.
            macAddressEt[i].addTextChangedListener(new TextWatcherIsUniqueMacAddress(this, macAddressEt, i, 0, true));
        }
        // Fields 0 to 4 move focus to the next field on IME Next. Field 5 has no next field, so it
        // gets the Done handler below instead.
        for (int i = 0; i < 5; i++) {
            final int nextIdx = i + 1;
            macAddressEt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = (EditorInfo.IME_ACTION_NEXT == actionId);
                    if (handled) {
                        macAddressEt[nextIdx].requestFocus();
                    }
                    return handled;
                }
            });
        }
        macAddressEt[5].setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = (EditorInfo.IME_ACTION_DONE == actionId);
                // Done only goes ahead while continue is enabled, so the keyboard cannot skip the
                // address checks. It still reports the action as handled.
                if (handled && continueBtn.isEnabled()) {
                    nameNode();
                }
                return handled;
            }
        });

        macAddressOkCheckImg = (ImageView) findViewById(R.id.mac_address_ok_check);
        setShowContentDescriptor(macAddressOkCheckImg);
        macAddressNotOkCheckImg = (ImageView) findViewById(R.id.mac_address_not_ok_check);
        setShowContentDescriptor(macAddressNotOkCheckImg);

        continueBtn = (Button) findViewById(R.id._continue);
        // The button stays disabled until a valid and unique address has been confirmed.
        continueBtn.setEnabled(false);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameNode();
            }
        });
    }

    /**
     * This only records the state; macAddressIndex is not used here. The checks and button are
     * refreshed in testToEnableContinue after the uniqueness task finishes.
     */
    @Override
    public void setMacAddressValid(boolean addressValid, boolean addressUnique, String error, int macAddressIndex) {
        this.addressValid = addressValid;
        this.addressUnique = addressUnique;
        this.error = error;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a stored error when the user comes back here, such as the one AddNodeNNameActivity
        // sets with setError before it finishes.
        String error = getError();
        if (!TextUtils.isEmpty(error)) {
            showError(error, 0, null);
        }
    }

    @Override
    public void afterPostExecute(AsyncTaskDialog task) {
        // Only the uniqueness task refreshes the screen; any other task is ignored.
        if (task instanceof AsyncTaskIsUnique) {
            testToEnableContinue();
        }
    }

    @Override
    protected void testToEnableContinue() {
        // Both flags must hold. For example, a valid but duplicate address gives valid=true and
        // unique=false, so the not-ok image shows, continue stays disabled, and the description
        // reads mac_address_not_unique.
        boolean enableContinue = addressValid && addressUnique;

        macAddressOkCheckImg.setVisibility(enableContinue ? View.VISIBLE : View.GONE);

        macAddressNotOkCheckImg.setVisibility(enableContinue ? View.GONE : View.VISIBLE);
        // If the address is valid, the failure can only be non-uniqueness; otherwise the address
        // itself is not valid.
        macAddressNotOkCheckImg.setContentDescription(getString(addressValid ? R.string.mac_address_not_unique : R.string.mac_address_not_valid));
        continueBtn.setEnabled(enableContinue);

        // The error string last passed to setMacAddressValid decides whether the error area is
        // shown or cleared.
        if (!TextUtils.isEmpty(error)) {
            showError(error, 0, null);
        } else {
            hideErrors();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the pending error so it does not show up again on another screen's onResume.
        clearError();
        // In the menu flow Back returns to the previous screen. Otherwise it opens
        // SelectNetworkActivity and finishes this one.
        if (getPrefsBoolean("addFromMenu")) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, SelectNetworkActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_SCAN:
                if (Activity.RESULT_OK == resultCode) {
                    // Parsing runs only on RESULT_OK.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    if (result != null) {
                        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". Its
                        // 12 characters then fill the fields as "AA", "BB" and so on. Any other
                        // length leaves the fields unchanged. setText fires the field watchers, so
                        // a scanned address is checked the same way as a typed one.
                        String address = result.getContents().replace(":", "");
                        if (12 == address.length()) {
                            for (int i = 0; i < 6; i++) {
                                macAddressEt[i].setText(address.substring(i * 2, i * 2 + 2));
                            }
                        }
                    }
                }
                break;
            default:
        }
    }

    private void nameNode() {
        // The saved address is what AddNodeNNameActivity reads back through
        // getPrefsString("addNodeMacAddress").
        clearError();
        setPrefsString("addNodeMacAddress", constructMacAddress(macAddressEt));
        startActivity(new Intent(this, AddNodeNNameActivity.class));
    }
}
