/*
 * Proposes a private SSID built from the stored network name and the R.string.secure template. On
 * Continue it saves the SSID, its WPA key and the LAN-bridge choice as "ssid2", "wpaKey2" and
 * "bridge", then calls createNetwork(). PublicSettingsActivity opens this screen when the
 * "addPrivate" preference is true.
 */
package com.cyratix.CyraTix;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class PrivateSettingsActivity extends SettingsActivity {
    private CheckBox lanAccessCb;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.private_settings_activity);
        actionBarSetup(getString(R.string.private_settings), "");
        init();

        Resources res = getResources();
        String networkName = getPrefsString("networkName");
        String privateSuffix = res.getString(R.string.secure);
        // The template's raw length includes its placeholder, which the +2 adds back so the
        // formatted SSID stays within MAX_SSID_LENGTH. For example, a 9-character template
        // "%s Secure" allows a 23-character name, giving 23 + 7 = 30.
        int maxNetworkNameLength = MAX_SSID_LENGTH - privateSuffix.length() + 2;
        if (networkName.length() > maxNetworkNameLength)
            networkName = networkName.substring(0, maxNetworkNameLength);

        // The template is filled with the possibly shortened name to give the editable default
        // SSID.
        String defaultPrivateSsid = res.getString(R.string.secure, networkName);
        broadcastNameEt.setText(defaultPrivateSsid);

        lanAccessCb = (CheckBox) findViewById(R.id.enable_lan_access);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ssid = broadcastNameEt.getText().toString();
                boolean enablePassword = passwordCb.isChecked();
                String password = passwordEt.getText().toString();
                boolean enableBridge = lanAccessCb.isChecked();
                setPrefsString("ssid2", ssid);
                // With the password box unchecked an empty key is stored, whatever text is in the
                // field.
                setPrefsString("wpaKey2", !enablePassword ? "" : password);
                setPrefsBoolean("bridge", enableBridge);
                // All three preferences are written before createNetwork runs.
                createNetwork();
            }
        });
    }
}
