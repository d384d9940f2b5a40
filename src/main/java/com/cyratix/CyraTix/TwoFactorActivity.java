package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen for the second-factor code. Once the code is accepted, it routes to the network
 * view, network creation, no-permission or network selection screen.
 */
public class TwoFactorActivity extends ParentActivity {

  /**
   * Shared by all instances and filled once in the static block, so the menu only ever offers
   * sign-up.
   */
  private static final List<Integer> menuIds = new ArrayList<>();
  private static final String debugMode = ":debugmode";

  private EditText twoFactorCodeEt;
  private Button submitBtn;

  static {
    menuIds.add(R.id.sign_up);
  }

  @Override
  protected List<Integer> getMenuIds() {
    return menuIds;
  }

  // ************************************************************************
  @Override
  protected void create(Bundle savedInstanceState) {
    // ************************************************************************
    setContentView(R.layout.two_factor_activity);
    this.actionBarSetup(getString(R.string.log_in), "");

    twoFactorCodeEt = (EditText) findViewById(R.id.two_factor_code);

    submitBtn = (Button) findViewById(R.id.submit);
    submitBtn.setEnabled(true);
    submitBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitCode();
      }
    });
  }

  // ************************************************************************
  @Override
  protected void doUpButton() {
    // ************************************************************************
    Intent intent = new Intent(this, MainActivity.class);
    // Page 0 is passed so MainActivity opens on its first page.
    intent.putExtra("pagePosition", 0);
    startActivity(intent);
  }

  // ************************************************************************
  private void submitCode() {
    // ************************************************************************
    String twoFactorCode = twoFactorCodeEt.getText().toString();
    // Each tap starts a new task with the text as typed, even if it is empty. The outcome arrives
    // later in afterPostExecute.
    AsyncTaskDialogAuthenticateCode codeAuth =
        new AsyncTaskDialogAuthenticateCode(this, twoFactorCode);
    codeAuth.execute();

  }

  // ************************************************************************
  @Override
  public void afterPostExecute(AsyncTaskDialog asyncTaskDialog) {
    // **********************************************************************
    AsyncTaskDialogAuthenticateCode authCode =
        (AsyncTaskDialogAuthenticateCode) asyncTaskDialog;

    String error = authCode.error;

    if (TextUtils.isEmpty(error)) {
      // **************************************************************
      // No error message, so this is success

      if (TextUtils.isEmpty(authCode.error)) {
        // **************************************************************
        // success
        // we're good. parse the networks

        ArrayList<ResponseParser.NetWork> networkList =
            new ArrayList<>();
        // The networks come from the "networks" preference, not from the task object. If they fail
        // to parse, no screen is started and a parsing error is shown instead.
        if (new ResponseParser().ParseNetworks(
            getPrefsString("networks"), networkList)) {

          String viewOrSelect = getPrefsString("selectVsView");
          // ViewNetworkActivity.onResume writes this timestamp together with "View" on every
          // resume.
          long viewOrSelectTimeStamp = getPrefsLong("selectVsViewTimeStamp");

          // compute time difference
          long deltaMS = System.currentTimeMillis() - viewOrSelectTimeStamp;

          // Only this filtered list decides the "no networks" case. The single-network check below
          // counts the unfiltered networkList.
          ArrayList<ResponseParser.NetWork> networkListNonLA =
              new ArrayList<>();

          // Select out all the networks where I am not lobby assistant
          for (ResponseParser.NetWork nk : networkList) {
            if (nk.roleID !=
                UMRole.UMLOBBYASSISTANT.role()) {
              networkListNonLA.add(nk);
            }
          }

          // Every branch below sets a target class before startActivity.
          Intent intent = new Intent();

          // All four conditions must hold, so a user-level login never takes this shortcut.
          if (deltaMS < SELECT_DURATION && // it was less than 12 hours ago
                  TextUtils.equals(viewOrSelect, "View") && // last time we were looking at the view
                  !TextUtils.isEmpty(getPrefsString("networkName")) && // we have a network name
                  getPrefsInt("auth") !=
                      AuthLevel.AuthLevelUser.level() // and we are not logged in as a user
              ) {
            intent.setClass(this, ViewNetworkActivity.class);
          }
          else if (networkListNonLA.size() == 0) {
            // we have no networks at all
            // You're not allowed to play with this system until you create a
            // network. this function determines if you have access to other
            // networks

            if (userCanCreateNetworks()) {
              // This branch is checked before the single-network case, so an account whose only
              // networks are lobby-assistant ones lands here.
              intent.setClass(this, NetworkNameActivity.class);
            }
            else {
              // umNetworks is empty, we are not authorized to create
              // networks, so go to NoNetworkPermissionsActivity

              intent.setClass(this, NoNetworkPermissionsActivity.class);
            }
          }
          else if (1 == networkList.size() &&
              getPrefsInt("auth") !=
                  AuthLevel.AuthLevelUser.level()) {
            // we have only one network and this is not a user with multiple
            // logins

            ResponseParser.NetWork onlyNetwork = networkList.get(0);
            // ViewNetworkActivity.create reads the name and id from preferences, so they must be
            // stored before it starts.
            setPrefsString("networkName", onlyNetwork.name);
            setPrefsInt("networkID", onlyNetwork.networkId);
            intent.setClass(this, ViewNetworkActivity.class);
          }
          else {
            // go to network list
            intent.setClass(this, SelectNetworkActivity.class);
          }

          startActivity(intent);
        }
        else {

          Log.e(this.getClass().getName(), "Parsing error");
          showError(getString(R.string.error_parsing_networks), 0, null);

        } // if parse networks succeeded
      }

    }
    else {
      // **********************************************************************
      // there were errors
      // display the error

      if (errorMessage.length() > 0) {
        // A non-empty inherited errorMessage takes precedence over the task's own error text.
        showError(errorMessage, 0, null);
      }
      else {
        showError(error, 0, null);
      }

    } // if login succeeded

  }
}
