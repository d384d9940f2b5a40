/*
 * Runs the launch screen: a background version check decides whether to block with an
 * update-required popup, offer an optional update, or go on with startup. Going on either sends a
 * user with no stored name to MainActivity, or restores saved debug settings and logs in with the
 * stored credentials. Both background tasks report back through afterPostExecute, which branches
 * on the task's type. A failed login shows a retry dialog, and the shared ignoreDismiss flag
 * decides whether closing that dialog retries the login. On the first launch after an upgrade, all
 * default preferences are wiped.
 */
package com.cyratix.CyraTix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

public class StartActivity extends ParentActivity {

	private static final String TAG = "StartActivity";
	private static final int RESULT_ID_SETTINGS = 0;
	private static final int DEBUG_MODE_STARTED = 0;
	private PopupWindow mPopupWindow;
	/**
	 * The login-failure dialog now shown, or null; killDialog dismisses it and clears this field.
	 */
	private AlertDialog dialog;
	/**
	 * While true, the dialog's dismiss listener does not retry login; the button handlers and
	 * killDialog set it before the dismissal happens.
	 */
	private boolean ignoreDismiss;
	
	@Override
	protected void create(Bundle savedInstanceState) {
		// Starts from the built-in base URL; resumeDebug may later replace it with a saved one
		// before login.
		queryUrl = getString(R.string.base_url);
		CheckVersionTask checkVersionTask = new CheckVersionTask(this);
		checkVersionTask.execute();
		
		setContentView(R.layout.start_activity);
		
		int oldVersion = getPrefsInt("versionCode");
		
		try {
			int version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			Log.d(TAG, "oldVersion " + oldVersion + " version " + version);
			// Prefs are cleared only when the installed versionCode is larger than the stored one:
			// stored 5 and installed 6 clears them and stores 6, while a second launch of 6 leaves
			// them. The clear also removes the saved user name, so a later continueStartUp finds
			// none.
			if (oldVersion < version) {
				Log.d(TAG, ".   Clearing prefs");
				PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
				// Written after the clear so the next launch compares against the current code.
				setPrefsInt("versionCode", version);
			}
		} catch (NameNotFoundException e) {
			// If the package lookup fails, the preferences are left as they are.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestTypeId, int result, Intent data) {
		super.onActivityResult(requestTypeId, result, data);
		
		// A return from settings, which gives no RESULT_OK, restarts the version check and the
		// whole startup chain. Other requests go on only with RESULT_OK.
		if (result != Activity.RESULT_OK && requestTypeId != RESULT_ID_SETTINGS) return;
		
		if (requestTypeId == RESULT_ID_SETTINGS) {
			CheckVersionTask checkVersionTask = new CheckVersionTask(this);
			checkVersionTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideActionBar();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses with ignoreDismiss set, so leaving the screen does not start a login retry
		// through the dismiss listener.
		killDialog(true);
	}
	
	/**
	 * Records ignore in ignoreDismiss before dismissing, because the dismiss listener reads that
	 * flag during the dismissal. Errors from dismiss are only logged, and the field is nulled
	 * either way. With no dialog, the flag is left unchanged.
	 */
	private void killDialog(boolean ignore) {
		if (dialog != null) {
			try {
				ignoreDismiss = ignore;
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}
	
	/**
	 * Runs once the version check allows it, either straight away or from the later button of the
	 * recommended-update popup.
	 */
	private void continueStartUp() {		
		String userName = getPrefsString("userName");
		// With no stored user name, it hands off to MainActivity and closes this screen.
		if (TextUtils.isEmpty(userName)) {
			Intent intent = new Intent(this,	MainActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			// Restores any saved server and credential overrides before login, so the login query
			// uses them.
			resumeDebug();
			login();
		}
	}
	
	/**
	 * Each saved string replaces its value only when non-empty; an empty saved value resets to the
	 * default rather than keeping the current one.
	 */
	private void resumeDebug() {
		String savedQueryUrl = getPrefsString("queryUrl");
		String savedCredentialUserName = getPrefsString("credentialUserName");
		String savedCredentialPassword = getPrefsString("credentialPassword");
		Boolean savedDoLog = getPrefsBoolean("debugLog");
				
		if (savedQueryUrl.length() > 0) {
			queryUrl = savedQueryUrl;
		} else {
			queryUrl = getString(R.string.base_url);
		}
		if (savedCredentialUserName.length() > 0) {
			credentialUserName = savedCredentialUserName;
		} else {
			credentialUserName = defaultCredentialUserName;
		}
		if (savedCredentialPassword.length() > 0) {
			credentialPassword = savedCredentialPassword;
		} else {
			credentialPassword = defaultCredentialPassword;
		}
		// A saved setting can only turn logging on; a false saved value leaves the current
		// setting.
		if (savedDoLog) {
			setDoLog(savedDoLog);
		}
	}
	
	/**
	 * Uses the stored user name and password, and the outcome arrives in afterPostExecute. The
	 * try-again button and the dismiss listener also call this to retry.
	 */
	private void login() {
		String userName = getPrefsString("userName");
		String userPassword = getPrefsString("password");
		AsyncTaskDialogLogin loginTask = new AsyncTaskDialogLogin
				(this, userName, userPassword);
		loginTask.execute();
	}
	
	/**
	 * Receives each finished AsyncTaskDialog and branches on its concrete type.
	 */
	@Override
    public void afterPostExecute(AsyncTaskDialog task) {
		if (task instanceof AsyncTaskDialogLogin) {
			
			AsyncTaskDialogLogin loginTask = (AsyncTaskDialogLogin)task;
			// Any non-empty error string counts as a failed login, whatever its cause.
			if (!TextUtils.isEmpty(loginTask.error)) {
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setMessage(getString(R.string.status_could_not_connect));
				ab.setPositiveButton(getString(R.string.settings), new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before the dialog closes after the click, so the dismiss listener
						// does not start a second login.
						ignoreDismiss = true;
						Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
						// The return from this request comes back through onActivityResult, which
						// reruns the version check.
						startActivityForResult(intent, RESULT_ID_SETTINGS);
					}
				});
				ab.setNeutralButton(getString(R.string.try_again), new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ignoreDismiss = true;
						login();
					}
				});
				ab.setNegativeButton(getString(R.string.cancel), new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ignoreDismiss = true;
						StartActivity.this.finish();
					}
				});
				// Any earlier dialog is dismissed first, with its retry suppressed.
				killDialog(true);
				dialog = ab.create();
				// Taps outside the dialog cannot close it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// Retries login on dismissal only while ignoreDismiss is false; the buttons and
				// killDialog set it to true beforehand.
				dialog.setOnDismissListener(new Dialog.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!ignoreDismiss) {
							login();
						}
					}
			    });
				
			} else {
				// With isTwoFactor set, the activity stays open and postLogin is not called here.
				if (isTwoFactor) return;
				postLogin(loginTask);
				this.finish();
			}
			
		} else if (task instanceof CheckVersionTask) {
			
			CheckVersionTask checkVersionTask = (CheckVersionTask)task;
			// required takes priority when both flags are true.
			if (checkVersionTask.required) {
				showUpdateRequired();
			} else if (checkVersionTask.recommended) {
				showUpdateRecommended();				
			} else { 
				continueStartUp();
			}
		}
	}	
	
	/**
	 * Shows a centred popup whose only button opens the store page. It offers no path to
	 * continueStartUp, so startup stops here.
	 */
	private void showUpdateRequired() {
		LayoutInflater layoutInflater = (LayoutInflater)
		              getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);  

		// Inflated without a parent, so the popup's size comes from WRAP_CONTENT.
		View popupView = layoutInflater.inflate(R.layout.update_required, null);
		
		mPopupWindow = new PopupWindow(
				popupView, 
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT
		);
		
		// Elevation exists only from API 21, so older devices get a popup without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mPopupWindow.setElevation(5.0f);
		}

		RelativeLayout startActivityLayout = (RelativeLayout)findViewById(R.id.start_activity_layout);
	    
	    Button updateNowButton = (Button) popupView.findViewById(R.id.required_menu_update_now);                  
	    updateNowButton.setOnClickListener(new OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	goToAppPage();
		    }		    
	    });
	    
		mPopupWindow.showAtLocation(
				startActivityLayout, 
				Gravity.CENTER, 
				0, 
				0
		);	
	}
	
	/**
	 * Opens the store listing through a market URI with ACTION_VIEW; the popup is not dismissed
	 * here.
	 */
	private void goToAppPage() {
    	final Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse("market://details?id=com.CyraTix.CyraTix"));
    	startActivity(intent);		
	}

	/**
	 * Works like showUpdateRequired but adds a later button, so the user can skip the update and
	 * go on.
	 */
	private void showUpdateRecommended() {
		LayoutInflater layoutInflater = (LayoutInflater)
		              getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
		  
		View popupView = layoutInflater.inflate(R.layout.update_recommended, null);
		  
		mPopupWindow = new PopupWindow(
				popupView, 
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT
		);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mPopupWindow.setElevation(5.0f);
		}
		
		RelativeLayout startActivityLayout = (RelativeLayout)findViewById(R.id.start_activity_layout);
		Button updateNowButton = (Button) popupView.findViewById(R.id.recommended_menu_update_now);  		
	    updateNowButton.setOnClickListener(new OnClickListener(){
	    	@Override
		    public void onClick(View v) {
		    	goToAppPage();
		    }		    
	    });
		Button updateLaterButton = (Button) popupView.findViewById(R.id.recommended_menu_update_later);  		
	    updateLaterButton.setOnClickListener(new OnClickListener(){
	    	@Override
		    public void onClick(View v) {
	    		// The popup is dismissed before going on, since continueStartUp may finish this
	    		// activity.
	    		mPopupWindow.dismiss();
	    		continueStartUp();
		    }		    
	    });
		  
		mPopupWindow.showAtLocation(
				startActivityLayout, 
				Gravity.CENTER, 
				0, 
				0
		);	
	}

	
	@Override
    protected List<Integer> getMenuIds() { return null; }
    
    /**
     * Asks the server whether this app version must or should be updated. afterPostExecute reads
     * its two flags once it finishes.
     */
    class CheckVersionTask extends AsyncTaskDialog {

    	/**
    	 * Both flags start false. A failed query, an unparsable reply, or a reply lacking these
    	 * keys therefore lets startup continue.
    	 */
    	private boolean required = false;
    	private boolean recommended = false;
    	private String error;

		public CheckVersionTask(ParentActivity parentActivity) {
			super(parentActivity);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Builds a check_version query with a fixed version string and the android platform,
			// and sends it through the activity's doQuery.
			StringBuilder sb = new StringBuilder();
			sb.append(queryStart("check_version"));
			sb.append(queryParameter("version", "2.3.1"));
			sb.append(queryParameter("platform", "android"));			
			String query = sb.toString();
			
			String inputStr = StartActivity.this.doQuery(query);
	
			JsonReader reader = null;
			try {
				reader = new JsonReader(new StringReader(inputStr));
				// Expects one JSON object. Keys other than the two flags are skipped, whatever
				// their value type.
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
										
					if ("recommended".equals(name)) {
						recommended = reader.nextBoolean();
					} else if ("required".equals(name)) {
						required = reader.nextBoolean();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				
			} catch (IOException | IllegalStateException | NumberFormatException e) {
				Log.e(TAG, e.getMessage() + "");
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage() + "");
						e.printStackTrace();
					}
				}
			}
			// The result travels in the fields, not in the return value.
			return null;
		}
    }
}
