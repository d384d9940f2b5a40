/*
 * Collects a network name, password with confirmation, and email, then saves them and opens
 * NetworkLocationFromDeviceActivity. On create it first clears the setup values stored in
 * preferences, so each pass starts from empty settings. testToEnableContinue sets each field's ok
 * or not-ok images from the text watchers' results and enables Continue only when every required
 * field passes; afterPostExecute runs it again when an AsyncTaskIsUnique finishes. For user-level
 * accounts the password fields are hidden and a GetNetworkGroups task loads groups, whose chosen
 * ID is stored in "umNgroupID".
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NetworkNameActivity extends ParentActivity implements AdapterView.OnItemSelectedListener {
    private EditText nameEt;
    private ImageView nameOkCheckImg;
    private ImageView nameNotOkCheckImg;
    /**
     * Kept as a field because testToEnableContinue reads its valid flag, error text and status.
     */
    private TextWatcherIsUniqueNetwork nameTextWatcher;
    private EditText passwordEt;
    private ImageView passwordGreenCheckImg;
    private ImageView passwordYellowCheckImg;
    private ImageView passwordRedCheckImg;
    private EditText confirmPasswordEt;
    private ImageView confirmOkCheckImg;
    private ImageView confirmNotOkCheckImg;
    private EditText emailEt;
    /**
     * Kept as a field so testToEnableContinue can read getValid().
     */
    private TextWatcherIsUniqueEmail emailTextWatcher;
    private ImageView emailOkCheckImg;
    private ImageView emailNotOkCheckImg;
    private Button continueBtn;
    /**
     * Read once in create from the "auth" preference; it decides which fields testToEnableContinue
     * checks.
     */
    private int authLevel;
    private Spinner ngroupSpinner;
    /**
     * ngroupNames and ngroupIDs are parallel lists: the name at index i belongs to the ID at index
     * i, and spinner positions index both.
     */
    private ArrayList<String> ngroupNames = new ArrayList<String>();
    private ArrayList<Integer> ngroupIDs = new ArrayList<Integer>();

    private static final List<Integer> menuIds = new ArrayList<Integer>();
    static {
        menuIds.add(R.id.log_out);
    }

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.network_name_activity);
        actionBarSetup(getString(R.string.network_name), "");

        // Read before the reset below sets "newSignup" to false; reading it afterwards would
        // always take the non-signup header and skip the prefill.
        boolean newSignup = getPrefsBoolean("newSignup");
        // reset
        setPrefsString("networkName", "");
        setPrefsString("networkAddress", "");
        setPrefsString("networkPassword", "");
        setPrefsString("ssid1", "");
        setPrefsString("wpaKey1", "");
        setPrefsInt("bandwidth", 0);
        setPrefsString("ssid2", "");
        setPrefsString("wpaKey2", "");
        setPrefsBoolean("bridge", false);
        setPrefsString("networkEmail", "");
        setPrefsBoolean("newSignup", false);
        // Holds -1 until afterPostExecute or the spinner stores a real group ID.
        setPrefsInt("umNgroupID", -1);

        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(newSignup ? R.string.lets_get_started_first_time : R.string.lets_get_started);

        nameEt = (EditText) findViewById(R.id.name);
        nameTextWatcher = new TextWatcherIsUniqueNetwork(this);
        nameEt.addTextChangedListener(nameTextWatcher);

        nameOkCheckImg = (ImageView) findViewById(R.id.name_ok_check);
        setShowContentDescriptor(nameOkCheckImg);
        nameNotOkCheckImg = (ImageView) findViewById(R.id.name_not_ok_check);
        setShowContentDescriptor(nameNotOkCheckImg);

        passwordEt = (EditText) findViewById(R.id.password);
        // Only used to prefill both password fields on a new sign-up.
        String password = getPrefsString("password");
        passwordEt.addTextChangedListener(new TextWatcherIsUniqueKeystroke(this));

        passwordGreenCheckImg = (ImageView) findViewById(R.id.password_green_check);
        setShowContentDescriptor(passwordGreenCheckImg);
        passwordYellowCheckImg = (ImageView) findViewById(R.id.password_yellow_check);
        setShowContentDescriptor(passwordYellowCheckImg);
        passwordRedCheckImg = (ImageView) findViewById(R.id.password_red_check);
        setShowContentDescriptor(passwordRedCheckImg);

        confirmPasswordEt = (EditText) findViewById(R.id.confirm_password);
        confirmPasswordEt.addTextChangedListener(new TextWatcherIsUniqueKeystroke(this));

        confirmOkCheckImg = (ImageView) findViewById(R.id.confirm_ok_check);
        setShowContentDescriptor(confirmOkCheckImg);
        confirmNotOkCheckImg = (ImageView) findViewById(R.id.confirm_not_ok_check);
        setShowContentDescriptor(confirmNotOkCheckImg);

        emailEt = (EditText) findViewById(R.id.email);
        emailTextWatcher = new TextWatcherIsUniqueEmail(this);
        emailEt.addTextChangedListener(emailTextWatcher);

        emailOkCheckImg = (ImageView) findViewById(R.id.email_ok_check);
        setShowContentDescriptor(emailOkCheckImg);
        emailNotOkCheckImg = (ImageView) findViewById(R.id.email_not_ok_check);
        setShowContentDescriptor(emailNotOkCheckImg);
        emailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; it continues only when Continue is enabled,
                // and other actions return false so the default handling runs. continueBtn is
                // assigned below, before any editor action can arrive.
                boolean handled = EditorInfo.IME_ACTION_DONE == actionId;
                if (handled && continueBtn.isEnabled())
                    continuePressed();
                return handled;
            }
        });

        continueBtn = (Button) findViewById(R.id._continue);
        // Stays disabled until testToEnableContinue finds every required field valid.
        continueBtn.setEnabled(false);
        continueBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                continuePressed();
            }
        });

        String email = getPrefsString("email");
        // Set after the email watcher is attached, so the prefilled address goes through the same
        // check as typed text.
        emailEt.setText(email);

        // populate fields if doing first time signup
        if (newSignup) {
            // Both fields get the same sign-up password, so the confirmation matches from the
            // start.
            confirmPasswordEt.setText(password);
            passwordEt.setText(password);
        }

        authLevel = getPrefsInt("auth");
        // User-level accounts get a group list from the server instead of choosing a network
        // password.
        if (authLevel == ParentActivity.AuthLevel.AuthLevelUser.level()) {
            // user-level accounts pick a network group and enter no password
            new GetNetworkGroups(this).execute();
            LinearLayout passwordField = (LinearLayout) findViewById(R.id.passwordField);
            LinearLayout confirmPasswordField = (LinearLayout) findViewById(R.id.confirmPasswordField);
            passwordField.setVisibility(View.GONE);
            confirmPasswordField.setVisibility(View.GONE);
        }

        ngroupSpinner = (Spinner) findViewById(R.id.ngroup_spinner);
        // Hidden until afterPostExecute finds more than one group.
        ngroupSpinner.setVisibility(View.GONE);
        ngroupSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void testToEnableContinue() {
        boolean nameValid;
        boolean passwordValid = true;
        boolean confirmPasswordValid = true;

        if (authLevel == ParentActivity.AuthLevel.AuthLevelUser.level()) {
            // For user-level accounts any non-empty name passes without the uniqueness result, and
            // the hidden password checks stay true.
            nameValid = setChecks(nameEt, nameOkCheckImg, nameNotOkCheckImg, nameEt.getText().length() > 0);
        } else {
            nameValid = setChecks(nameEt, nameOkCheckImg, nameNotOkCheckImg, nameTextWatcher.valid);
            passwordValid = setPasswordChecks(passwordEt.getText().toString(), passwordGreenCheckImg, passwordYellowCheckImg, passwordRedCheckImg);
            // Compares the two texts' characters, so two empty fields also count as matching;
            // setPasswordChecks grades the password itself.
            confirmPasswordValid = setChecks(confirmPasswordEt, confirmOkCheckImg, confirmNotOkCheckImg, TextUtils.equals(passwordEt.getText(), confirmPasswordEt.getText()));
        }

        boolean emailValid = setChecks(emailEt, emailOkCheckImg, emailNotOkCheckImg, emailTextWatcher.getValid());
        continueBtn.setEnabled(nameValid && passwordValid && confirmPasswordValid && emailValid);

        // An error is shown only when the watcher's status is ERR_NO_INTERNET; any other status, or
        // no error, clears it.
        String nameError = nameTextWatcher.getError();
        if (!TextUtils.isEmpty(nameError))
            if (ERR_NO_INTERNET == nameTextWatcher.getStatus())
                showError(nameError, 0, null);
            else
                hideErrors();
        else
            hideErrors();
    }

    @Override
    public void afterPostExecute(AsyncTaskDialog asyncTaskDialog) {
        ResponseParser parser = new ResponseParser();
        if (asyncTaskDialog instanceof AsyncTaskIsUnique)
            testToEnableContinue();
        else if (asyncTaskDialog instanceof GetNetworkGroups) {
            String umNgroups = getPrefsString("umNgroups");
            ResponseParser.NetworkGroupLister lister = parser.parseNetworkGroups(umNgroups);
            ngroupNames = lister.ngroupNames;
            ngroupIDs = lister.ngroupIDs;
            // The first group is the default, so a single group needs no spinner; an empty list
            // opens NoNetworkGroupsActivity.
            if (ngroupIDs.size() > 0)
                setPrefsInt("umNgroupID", ngroupIDs.get(0));
            else
                startActivity(new Intent(this, NoNetworkGroupsActivity.class));

            // The adapter is built from lister.ngroupNames in the same order as lister.ngroupIDs,
            // which lets onItemSelected map a position straight to an ID.
            if (lister.ngroupIDs.size() > 1) {
                // show spinner to choose network group
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lister.ngroupNames);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ngroupSpinner.setAdapter(dataAdapter);
                ngroupSpinner.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes ngroupIDs because the adapter lists the names in the same order.
        setPrefsInt("umNgroupID", ngroupIDs.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the first group, as afterPostExecute does.
        setPrefsInt("umNgroupID", ngroupIDs.get(0));
    }

    /**
     * Saves the three fields as typed and opens the location step; the password is saved even when
     * its field is hidden for user-level accounts.
     */
    private void continuePressed() {
        String name = nameEt.getText().toString();
        String password = passwordEt.getText().toString();
        String email = emailEt.getText().toString();
        setPrefsString("networkName", name);
        setPrefsString("networkPassword", password);
        setPrefsString("networkEmail", email);
        startActivity(new Intent(this, NetworkLocationFromDeviceActivity.class));
    }
}
