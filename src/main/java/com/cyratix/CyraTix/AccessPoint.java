/*
 * Holds one access point's name, MAC address and coordinates as strings, and copies them to and
 * from a Bundle under fixed keys, so a Bundle filled by writeToBundle gives back the same four
 * values.
 */
package com.cyratix.CyraTix;

import android.os.Bundle;

public class AccessPoint {
    private static final String KEY_NAME = "name";
    private static final String KEY_MACADDRESS = "macaddress";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    String name;
    String macAddress;
    String lat;
    String lon;

    public void writeToBundle(Bundle bundle) {
        bundle.putString(KEY_NAME, name);
        bundle.putString(KEY_MACADDRESS, macAddress);
        bundle.putString(KEY_LAT, lat);
        bundle.putString(KEY_LON, lon);
    }

    public void readFromBundle(Bundle bundle) {
        // A key that is absent from the Bundle leaves its field null, because Bundle.getString
        // returns null for a missing key.
        name = bundle.getString(KEY_NAME);
        macAddress = bundle.getString(KEY_MACADDRESS);
        lat = bundle.getString(KEY_LAT);
        lon = bundle.getString(KEY_LON);
    }

}
