/*
 * Watches one of several EditTexts that together hold a switch MAC address, checked under type
 * "switch". Each edit rebuilds the address from all the fields through the activity and validates
 * it. The uniqueness check runs only when doUnique is set and the address is valid. setValid
 * passes the format result, the uniqueness result, the error and macAddressIndex to the activity.
 */
package com.cyratix.CyraTix;

import android.text.Editable;
import android.widget.EditText;

public class TextWatcherIsUniqueSwitchMacAddress extends TextWatcherIsUnique {
	
	private boolean addressValid;
	private EditText[] macAddressEt;
	private int editIndex;
	private int macAddressIndex;
	private final boolean doUnique;

	public TextWatcherIsUniqueSwitchMacAddress(ParentActivity activity, EditText[] macAddressEt, int editIndex, int macAddressIndex, boolean doUnique) {
		super(activity);
		this.macAddressEt = macAddressEt;
		this.editIndex = editIndex;
		this.macAddressIndex = macAddressIndex;
		this.doUnique = doUnique;
	}

	@Override
	public void setValid(boolean valid) {
		activity.setMacAddressValid(addressValid, valid, this.getError(), macAddressIndex);
	}
	
	@Override
	public void afterTextChanged(Editable s) {		
		// A field below index 5 with two or more characters moves focus on: typing the second
		// character in field 4 focuses field 5.
		if (5 > editIndex && 2 <= s.length()) {
			macAddressEt[editIndex + 1].requestFocus();
		}
		
		String value = activity.constructMacAddress(macAddressEt);
		addressValid = activity.isValidMacAddress(value);
		
		boolean meetsLength = doUnique && addressValid;
		finish(meetsLength, value);
	}
	
	@Override
	public String getDuplicateError() {
		return activity.getString(R.string.mac_address_not_unique); 
	}
	
	@Override
	public String getNameCommandString() {
		return "mac";
	}
	
	@Override
	public String getTypeString() {
		return "switch";
	}

}
