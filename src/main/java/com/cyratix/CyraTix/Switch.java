/*
 * Holds a switch's id, name and MAC address and copies them to and from a Bundle under fixed keys,
 * so readFromBundle restores what writeToBundle stored.
 */
package com.cyratix.CyraTix;

import android.os.Bundle;

public class Switch {

	private static final String KEY_NAME = "name";
	private static final String KEY_MACADDRESS = "macaddress";
	private static final String KEY_ID = "id";

	Integer id;
	String name;
	String macAddress;
	
	public void writeToBundle(Bundle bundle) {
		bundle.putString(KEY_NAME, name);
		bundle.putString(KEY_MACADDRESS, macAddress);
		// id must be non-null here, because putInt takes a primitive int.
		bundle.putInt(KEY_ID, id);
	}
	
	public void readFromBundle(Bundle bundle) {
		name = bundle.getString(KEY_NAME);
		macAddress = bundle.getString(KEY_MACADDRESS);
		id = bundle.getInt(KEY_ID);
	}
	
}
