/*
 * Edits connection settings: the query URL, the credential user name and password, and debug
 * logging. The fields open with ParentActivity's current values. Defaults fills the three text
 * boxes with the base_url resource and the default credentials but saves nothing. Continue copies
 * each box into its inherited variable and its preference, applies and stores the logging choice,
 * calls resetHttpClient, and finishes with RESULT_OK.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class DebugModeActivity extends ParentActivity {

    /**
     * Key of the extra put on the result intent; the value stored under it is always true.
     */
    private static final String DEBUG_MODE_RESULT = "com.cyratix.CyraTix.debug_mode_result";

    private static final List<Integer> menuIds = new ArrayList<Integer>();
    static {
        menuIds.add(R.id.log_out);
    }

    private EditText queryUrlEt;
    private CheckBox debugLoggingCb;
    private Button debugDefaultsBtn;
    private Button continueBtn;
    private EditText credentialUserNameEt;
    private EditText credentialPasswordEt;

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.debug_mode_activity);

        queryUrlEt = (EditText) findViewById(R.id.url);
        queryUrlEt.setText(queryUrl);

        credentialUserNameEt = (EditText) findViewById(R.id.credential_username);
        credentialUserNameEt.setText(credentialUserName);

        credentialPasswordEt = (EditText) findViewById(R.id.credential_password);
        credentialPasswordEt.setText(credentialPassword);

        debugLoggingCb = (CheckBox) findViewById(R.id.debug_logging);
        debugLoggingCb.setChecked(getDoLog());

        debugDefaultsBtn = (Button) findViewById(R.id.debug_defaults);
        debugDefaultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three text boxes change; the logging box keeps its state, and nothing
                // is stored until Continue.
                queryUrlEt.setText(getString(R.string.base_url));
                credentialUserNameEt.setText(ParentActivity.defaultCredentialUserName);
                credentialPasswordEt.setText(ParentActivity.defaultCredentialPassword);
            }
        });


        continueBtn = (Button) findViewById(R.id._continue);
        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each setting updates both the inherited field and its saved preference, so the
                // running app and later launches see the same value.
                queryUrl = queryUrlEt.getText().toString();
                setPrefsString("queryUrl", queryUrl);
                credentialUserName = credentialUserNameEt.getText().toString();
                setPrefsString("credentialUserName", credentialUserName);
                credentialPassword = credentialPasswordEt.getText().toString();
                setPrefsString("credentialPassword", credentialPassword);

                setDoLog(debugLoggingCb.isChecked());
                setPrefsBoolean("debugLog", debugLoggingCb.isChecked());

                // Called only after every value above has been assigned and saved.
                resetHttpClient();

                Intent result = new Intent();
                result.putExtra(DEBUG_MODE_RESULT, true);
                setResult(RESULT_OK, result);
                finish();
            }

        });
    }
}
