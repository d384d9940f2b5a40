/*
 * Carries a router's name, MAC address and id, and copies them into and out of a Bundle.
 */
package com.cyratix.CyraTix;

import android.os.Bundle;

public class Router {
	
	/**
	 * writeToBundle and readFromBundle share these keys, so a written bundle reads back into the
	 * same values.
	 */
	private static final String KEY_NAME 		= "name";
	private static final String KEY_MACADDRESS 	= "macaddress";
	private static final String KEY_ID 			= "id";
	
	String name;
	String macAddress;
	Integer id;
	
	public void writeToBundle(Bundle bundle) {
		bundle.putString(KEY_NAME, name);
		bundle.putString(KEY_MACADDRESS, macAddress);
		bundle.putInt(KEY_ID, id);
	}
	
	public void readFromBundle(Bundle bundle) {
		name = bundle.getString(KEY_NAME);
		macAddress = bundle.getString(KEY_MACADDRESS);
		id = bundle.getInt(KEY_ID);
	}

}
