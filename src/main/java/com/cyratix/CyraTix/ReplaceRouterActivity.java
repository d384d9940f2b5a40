/*
 * Lets the user replace a router by entering the old router's MAC address and a new one, each as
 * six two-character octet fields, then sending both to AsyncTaskDialogReplaceRouter. On create it
 * starts AsyncTaskDialogGetNetworkInfo. When that task succeeds, afterPostExecute stores its
 * routers and fills the name spinner, and picking a name fills the old-address fields. Each field
 * group gets text watchers built with address id 0 (old) or 1 (new), the same ids that
 * setMacAddressValid branches on. testToEnableContinue turns the stored results into check icons,
 * an error line and the continue button's enabled state. A camera scan can fill either group, and
 * a successful replace moves on to ReplaceRouterSuccessActivity and closes this screen.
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

public class ReplaceRouterActivity extends ParentActivity {
    private static final String TAG = "ReplaceRouterActivity";
    private static final int REQUEST_OLD_SCAN = 1;
    private static final int REQUEST_NEW_SCAN = 2;
    private static final List<Integer> menuIds = new ArrayList<Integer>();
    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.log_out);
    }
    private static final String KEY_ROUTERS_SIZE = "routersSize";

    private Spinner oldNameSp;
    /**
     * One field per octet, index 0 first; filled by typing, by a spinner choice or by a scan.
     */
    private EditText[] oldMacAddressEt = new EditText[6];
    private EditText[] newMacAddressEt = new EditText[6];
    private ImageView oldMacAddressOkCheckImg;
    private ImageView oldMacAddressNotOkCheckImg;
    private ImageView newMacAddressOkCheckImg;
    private ImageView newMacAddressNotOkCheckImg;
    private Button continueBtn;
    /**
     * Spinner position p maps to routers.get(p - 1) because position 0 is a blank entry. The list
     * stays empty until the network info task succeeds, so no old address can match before then.
     */
    private List<Router> routers = new ArrayList<Router>();
    /**
     * These three fields hold the latest result for the new address from setMacAddressValid with
     * id 1, and testToEnableContinue reads them.
     */
    private boolean newAddressValid;
    private boolean newAddressUnique;
    private String newError;

    @Override
    protected List<Integer> getMenuIds() {return menuIds;}

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.replace_router_activity);

        // The router list arrives later in afterPostExecute, which then builds the spinner
        // adapter.
        AsyncTaskDialogGetNetworkInfo gni = new AsyncTaskDialogGetNetworkInfo(ReplaceRouterActivity.this);
        gni.execute();

        actionBarSetup(getString(R.string.replace_router), "");

        boolean hasCam = deviceHasCamera();

        Button oldScanBtn = findViewById(R.id.old_scan);
        // Scan buttons are hidden without a camera, and their listeners are attached only when one
        // exists.
        oldScanBtn.setVisibility(hasCam ? View.VISIBLE : View.GONE);
        Button newScanBtn = findViewById(R.id.new_scan);
        newScanBtn.setVisibility(hasCam ? View.VISIBLE : View.GONE);

        if (hasCam) {
            oldScanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkCameraPermissionsAndStartScan(getString(R.string.scan_old_router), REQUEST_OLD_SCAN);
                }
            });
            newScanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkCameraPermissionsAndStartScan(getString(R.string.scan_new_router), REQUEST_NEW_SCAN);
                }
            });
        }

        TextView header = findViewById(R.id.header);
        header.setText(getString(hasCam ? R.string.replace_router_header : R.string.replace_router_header_no_scan));

        oldNameSp = findViewById(R.id.old_router_name);
        oldNameSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView,
                                       View view, int i, long l) {
                // Position 0 is the blank choice and leaves the fields untouched; for example,
                // position 2 picks routers.get(1).
                if (i > 0) {
                    Router router = routers.get(i - 1);
                    // stored MAC address is colon-separated: two hex digits plus separator per octet
                    for (int j = 0; j < 6; j++) {
                        // For octet 2, idx is 6, so chars 6-7 are copied and the separators at 5
                        // and 8 are skipped.
                        int idx = j * 3;
                        oldMacAddressEt[j].setText(router.macAddress.substring(idx, idx + 2));
                    }
                    // Focus moves to the fourth new-address field, the same target as NEXT on the
                    // last old-address field.
                    newMacAddressEt[3].requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        oldMacAddressEt[0] = findViewById(R.id.old_mac_address0);
        oldMacAddressEt[1] = findViewById(R.id.old_mac_address1);
        oldMacAddressEt[2] = findViewById(R.id.old_mac_address2);
        oldMacAddressEt[3] = findViewById(R.id.old_mac_address3);
        oldMacAddressEt[4] = findViewById(R.id.old_mac_address4);
        oldMacAddressEt[5] = findViewById(R.id.old_mac_address5);
        // Address id 0 marks these watchers as the old-address group in setMacAddressValid.
        for (int i = 0; i < 6; ++i) {
            oldMacAddressEt[i].addTextChangedListener(new TextWatcherIsUniqueRouterMacAddress(this,
                    oldMacAddressEt,
                    i,
                    0,
                    false));
        }
        for (int i = 0; i < 5; ++i) {
            final int next = i + 1;
            oldMacAddressEt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Returning false for any other action leaves it to the default editor
                    // handling.
                    boolean result = (EditorInfo.IME_ACTION_NEXT == actionId);
                    if (result) {
                        oldMacAddressEt[next].requestFocus();
                    }
                    return result;
                }
            });
        }
        oldMacAddressEt[5].setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = (EditorInfo.IME_ACTION_NEXT == actionId);
                if (result) {
                    newMacAddressEt[3].requestFocus();
                }
                return result;
            }
        });

        oldMacAddressOkCheckImg = findViewById(R.id.old_mac_address_ok_check);
        setShowContentDescriptor(oldMacAddressOkCheckImg);
        oldMacAddressNotOkCheckImg = findViewById(R.id.old_mac_address_not_ok_check);
        setShowContentDescriptor(oldMacAddressNotOkCheckImg);

        newMacAddressEt[0] = findViewById(R.id.new_mac_address0);
        newMacAddressEt[1] = findViewById(R.id.new_mac_address1);
        newMacAddressEt[2] = findViewById(R.id.new_mac_address2);
        newMacAddressEt[3] = findViewById(R.id.new_mac_address3);
        newMacAddressEt[4] = findViewById(R.id.new_mac_address4);
        newMacAddressEt[5] = findViewById(R.id.new_mac_address5);
        // Address id 1 marks these watchers as the new-address group.
        for (int i = 0; i < 6; ++i) {
            newMacAddressEt[i].addTextChangedListener(new TextWatcherIsUniqueMacAddress(this,
                    newMacAddressEt,
                    i,
                    1,
                    true));
        }
        for (int i = 0; i < 5; ++i) {
            final int next = i + 1;
            newMacAddressEt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean result = (EditorInfo.IME_ACTION_NEXT == actionId);
                    if (result) {
                        newMacAddressEt[next].requestFocus();
                    }
                    return result;
                }
            });
        }
        newMacAddressEt[5].setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // DONE submits only while continue is enabled, so the keyboard cannot skip the
                // checks behind the button.
                boolean result = (EditorInfo.IME_ACTION_DONE == actionId);
                if (result && continueBtn.isEnabled()) {
                    finishReplace();
                }
                return result;
            }
        });

        newMacAddressOkCheckImg = findViewById(R.id.new_mac_address_ok_check);
        setShowContentDescriptor(newMacAddressOkCheckImg);
        newMacAddressNotOkCheckImg = findViewById(R.id.new_mac_address_not_ok_check);
        setShowContentDescriptor(newMacAddressNotOkCheckImg);
        continueBtn = findViewById(R.id._continue);
        // Stays disabled until testToEnableContinue finds a known old address and a valid, unique
        // new one.
        continueBtn.setEnabled(false);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishReplace();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The count is written first so restore knows how many Router reads to make, in the same
        // order.
        savedInstanceState.putInt(KEY_ROUTERS_SIZE, routers.size());
        for (Router r : routers) {
            r.writeToBundle(savedInstanceState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing count defaults to 0 and leaves the list empty.
        int size = savedInstanceState.getInt(KEY_ROUTERS_SIZE, 0);
        routers.clear();
        for (int i = 0; i < size; ++i) {
            Router r = new Router();
            r.readFromBundle(savedInstanceState);
            routers.add(r);
        }

        // Routers are rebuilt before super restores the views, so listeners fired by restored text
        // or selection can already see the list.
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void finishReplace() {
        // Both addresses are rebuilt from the fields at submit time, not taken from earlier check
        // results.
        String oldMacAddress = constructMacAddress(oldMacAddressEt);
        String newMacAddress = constructMacAddress(newMacAddressEt);
        AsyncTaskDialogReplaceRouter replace = new AsyncTaskDialogReplaceRouter(ReplaceRouterActivity.this,
                oldMacAddress,
                newMacAddress);
        replace.execute();
    }

    @Override
    public void setMacAddressValid(boolean valid,
                            boolean unique,
                            String error,
                            int addressId) {
        // When the old address is valid and matches a known router, the spinner selects that
        // router (index i becomes position i + 1). Otherwise it returns to blank, so a stale name
        // does not stay selected.
        if (0 == addressId) {
            String oldMacAddress = constructMacAddress(oldMacAddressEt);
            boolean foundOldRouter = false;
            if (valid) {
                for (int i = 0; i < routers.size(); ++i) {
                    if (TextUtils.equals(routers.get(i).macAddress, oldMacAddress)) {
                        oldNameSp.setSelection(i + 1);
                        foundOldRouter = true;
                        break;
                    }
                }
            }
            if (!foundOldRouter) {
                oldNameSp.setSelection(0);
            }
        }
        else
        if (1 == addressId) {
            // The new-address result is only stored here; the icons and button change in
            // testToEnableContinue.
            newAddressValid = valid;
            newAddressUnique = unique;
            newError = error;
        }
    }

    @Override
    protected void testToEnableContinue() {
        String oldMacAddress = constructMacAddress(oldMacAddressEt);

        // The old address is accepted only if it equals a loaded router's macAddress exactly, as
        // compared by TextUtils.equals.
        boolean foundOldRouter = false;
        for (Router r : routers) {
            if (TextUtils.equals(r.macAddress, oldMacAddress)) {
                foundOldRouter = true;
                break;
            }
        }

        oldMacAddressOkCheckImg.setVisibility(foundOldRouter ? View.VISIBLE : View.GONE);
        oldMacAddressNotOkCheckImg.setVisibility(foundOldRouter ? View.GONE : View.VISIBLE);

        // The new address must be both valid and unique.
        boolean newOk = newAddressValid && newAddressUnique;
        newMacAddressOkCheckImg.setVisibility(newOk ? View.VISIBLE : View.GONE);
        newMacAddressNotOkCheckImg.setVisibility(newOk ? View.GONE : View.VISIBLE);
        // A valid but non-unique address gets the not-unique description; otherwise it gets
        // not-valid. The not-ok icon is visible only when newOk is false.
        newMacAddressNotOkCheckImg.setContentDescription(getString(newAddressValid
                                                                        ? R.string.mac_address_not_unique
                                                                        : R.string.mac_address_not_valid));

        continueBtn.setEnabled(foundOldRouter && newOk);

        // newError comes from the last id-1 result; when it is empty, shown errors are hidden.
        if (!TextUtils.isEmpty(newError)) {
            showError(newError, 0, null);
        }
        else {
            hideErrors();
        }
    }

    @Override
    public void afterPostExecute(AsyncTaskDialog asyncTaskDialog) {
        // Uniqueness results are handled before the error check, so here they only rerun the
        // checks.
        if (asyncTaskDialog instanceof AsyncTaskIsUnique) {
            testToEnableContinue();
        }
        else if (TextUtils.isEmpty(asyncTaskDialog.error)) {
            if (asyncTaskDialog instanceof AsyncTaskDialogGetNetworkInfo) {
                // Replaces the list reference, and the blank first choice keeps spinner positions
                // one ahead of list indexes.
                routers = ((AsyncTaskDialogGetNetworkInfo) asyncTaskDialog).routers;
                List<String> choices = new ArrayList<String>();
                choices.add("");
                for (Router r : routers) {
                    choices.add(r.name);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item,
                        choices);
                oldNameSp.setAdapter(adapter);
            } else if (asyncTaskDialog instanceof AsyncTaskDialogReplaceRouter) {
                if (TextUtils.isEmpty(asyncTaskDialog.error)) {
                    Intent intent = new Intent(this, ReplaceRouterSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
        else {
            showError(asyncTaskDialog.error, 0, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan is ignored.
        if (RESULT_OK == resultCode) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode,data);
            if (null != scanResult) {
                // Stripping colons lets both AABBCCDDEEFF and AA:BB:CC:DD:EE:FF give 12 chars.
                // Octet i starts at 2i; for example, i = 3 takes chars 6-7. Any other length is
                // only logged.
                String macAddress = scanResult.getContents().replace(":", "");
                if (12 == macAddress.length()) {
                    for (int i = 0; i < 6; ++i) {
                        int idx = 2 * i;
                        String oct = macAddress.substring(idx, idx + 2);
                        // Any request code other than REQUEST_OLD_SCAN fills the new-address
                        // fields.
                        if (REQUEST_OLD_SCAN == requestCode) {
                            oldMacAddressEt[i].setText(oct);
                        }
                        else {
                            newMacAddressEt[i].setText(oct);
                        }
                    }
                    // Checks rerun after filling, so the icons and button reflect the scanned
                    // address.
                    testToEnableContinue();
                }
                else {
                    Log.d(TAG, "scanned bad mac address: " + macAddress);
                }
            }
        }
    }
}
