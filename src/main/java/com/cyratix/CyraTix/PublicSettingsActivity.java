/*
 * Proposes a guest SSID built from the stored network name and the R.string.guest template. On
 * Continue it saves "ssid1", "wpaKey1" and a bandwidth level, then opens PrivateSettingsActivity
 * when the "addPrivate" preference is true, or otherwise calls createNetwork() directly.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

public class PublicSettingsActivity extends SettingsActivity {
    private Spinner allowedBandwidth;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.public_settings_activity);
        actionBarSetup(getString(R.string.public_settings), "");
        init();

        Resources res = getResources();
        String networkName = getPrefsString("networkName");
        String guestSuffix = res.getString(R.string.guest);
        // Caps the name so the formatted guest SSID stays within MAX_SSID_LENGTH characters; the
        // +2 adds back the template's placeholder characters, as in PrivateSettingsActivity.
        int maxNetworkNameLength = MAX_SSID_LENGTH - guestSuffix.length() + 2;
        if (networkName.length() > maxNetworkNameLength)
            networkName = networkName.substring(0, maxNetworkNameLength);

        // The template is filled with the possibly shortened name to give the editable default
        // guest SSID.
        String defaultGuestSsid = res.getString(R.string.guest, networkName);
        broadcastNameEt.setText(defaultGuestSsid);

        allowedBandwidth = (Spinner) findViewById(R.id.allowed_bandwidth);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ssid = broadcastNameEt.getText().toString();
                boolean enablePassword = passwordCb.isChecked();
                String password = passwordEt.getText().toString();
                // Spinner positions run opposite to the stored level: position 0 stores 3,
                // position 1 stores 2, and position 3 stores 0.
                int bandwidth = 3 - allowedBandwidth.getSelectedItemPosition(); // reverse the list
                setPrefsString("ssid1", ssid);
                // With the password box unchecked an empty key is stored, whatever text is in the
                // field.
                setPrefsString("wpaKey1", !enablePassword ? "" : password);
                setPrefsInt("bandwidth", bandwidth);
                // The guest values are already saved, so the private screen, or createNetwork when
                // no private network is wanted, comes after them.
                if (getPrefsBoolean("addPrivate")) {
                    Intent intent = new Intent(PublicSettingsActivity.this, PrivateSettingsActivity.class);
                    startActivity(intent);
                } else
                    createNetwork();
            }
        });
    }
}
