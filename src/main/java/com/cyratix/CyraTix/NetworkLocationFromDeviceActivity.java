/*
 * Reverse-geocodes the device's current position into an "address line, locality, country" string,
 * shows it, and offers two ways on. Keeping the address stores it under the "networkAddress"
 * preference and opens BroadcastSettingsActivity; choosing to enter one hands it to
 * NetworkLocationEnterAddressActivity. A GKTimer's events call setNetworkAddress, and
 * networkAddress is shared by that refresh and both click handlers.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the device's reverse-geocoded address; the user either keeps it and goes on to the
 * broadcast settings, or goes on to type an address by hand.
 */
public class NetworkLocationFromDeviceActivity extends ParentActivity {
    private TextView addressTv;
    private Button useMyLocationBtn;
    private String networkAddress;
    /**
     * onResume starts this timer and onPause stops it, so the repeated lookups run only while the
     * activity is resumed.
     */
    GKTimer gpsTimer = new GKTimer(2000L, false);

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
        setContentView(R.layout.network_location_activity);
        actionBarSetup(getString(R.string.network_location), "");

        addressTv = (TextView) findViewById(R.id.address);
        useMyLocationBtn = (Button) findViewById(R.id.use_my_location);
        useMyLocationBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // setNetworkAddress enables this button only when networkAddress is non-empty, so
                // a click stores an address that has been resolved.
                setPrefsString("networkAddress", networkAddress);
                startActivity(new Intent(NetworkLocationFromDeviceActivity.this, BroadcastSettingsActivity.class));
            }
        });

        GPSTrackerStart();
        if (!GPSTrackerCanGetLocation())
            GPSTrackerShowAlert();

        gpsTimer.setOnTimerEvent(new GKTimer.OnTimerEvent() {
            public void OnTimer() {
                setNetworkAddress();
            }
        });

        Button enterAddressBtn = (Button) findViewById(R.id.enter_an_address);
        enterAddressBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NetworkLocationFromDeviceActivity.this, NetworkLocationEnterAddressActivity.class);
                // networkAddress is still null here if no lookup has succeeded yet.
                intent.putExtra("networkAddress", networkAddress);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        gpsTimer.stop();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        gpsTimer.start();
        // Refreshes at once rather than waiting for the first timer event.
        setNetworkAddress();
    }

    /**
     * Asks the Geocoder for at most one address at the last device location. With no location, an
     * IOException or an empty result, networkAddress keeps its previous value; in every case the
     * label and button are then updated from networkAddress.
     */
    public void setNetworkAddress() {
        Location location = GPSTrackerGetDeviceLocation();
        if (location != null) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // The first address line is included whenever the address has one.
                networkAddress = String.format("%s, %s, %s",
                        address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                        address.getLocality(),
                        address.getCountryName());
            }
        }
        // A null or empty address shows the address_unavailable text and disables the
        // use-my-location button.
        if (addressTv != null && useMyLocationBtn != null) {
            boolean enable = !TextUtils.isEmpty(networkAddress);
            addressTv.setText(enable ? networkAddress : getString(R.string.address_unavailable));
            useMyLocationBtn.setEnabled(enable);
        }
    }
}
