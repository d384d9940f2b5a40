/*
 * Screen for swapping one network node for another by MAC address: the user picks or types the old
 * node's address, types or scans the new one, and Continue sends both to a replace task. Creating
 * it starts a network-info task whose result, handled in afterPostExecute, fills accessPoints and
 * the old-name spinner. Each octet field gets a watcher tagged 0 for old or 1 for new, matching
 * the id that setMacAddressValid takes. testToEnableContinue, run after uniqueness checks and
 * scans, sets the check icons and enables Continue only when the old address is in accessPoints
 * and the new one is flagged valid and unique. A successful replace opens
 * ReplaceNodeSuccessActivity and finishes this screen.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zxing.integrator.IntentIntegrator;
import zxing.integrator.IntentResult;

public class ReplaceNodeActivity extends ParentActivity {

  @Override
  protected List<Integer> getMenuIds() {
    return menuIds;
  }

  private Button continueBtn;
  private Spinner oldNameSp;
  private ImageView oldMacAddressOkCheckImg;
  private ImageView oldMacAddressNotOkCheckImg;
  private ImageView newMacAddressOkCheckImg;
  private ImageView newMacAddressNotOkCheckImg;
  /**
   * Latest validity, uniqueness and error text for the new address, set by setMacAddressValid with
   * id 1 and read by testToEnableContinue.
   */
  private boolean newAddressValid;
  private boolean newAddressUnique;
  private String newError;
  /**
   * One field per octet, index 0 first; each gets two hex characters when filled from the list or
   * a scan.
   */
  private EditText[] oldMacAddressEt = new EditText[6];
  private EditText[] newMacAddressEt = new EditText[6];

  /**
   * Replaced wholesale by the network-info task's list; spinner position p maps to entry p - 1
   * because position 0 is a blank entry.
   */
  private List<AccessPoint> accessPoints = new ArrayList<>();
  private static final String KEY_ACCESS_POINTS_SIZE = "accessPointsSize";

  /**
   * Request codes passed to the scanner so onActivityResult knows which six fields to fill.
   */
  private static final int REQUEST_OLD_SCAN = 1;
  private static final int REQUEST_NEW_SCAN = 2;

  private static final String TAG = "ReplaceNodeActivity";

  /**
   * Shared by every instance and filled once in the static block; getMenuIds returns this list
   * itself.
   */
  private static final List<Integer> menuIds = new ArrayList<Integer>();

  static {
    menuIds.add(R.id.view_network_status);
    menuIds.add(R.id.log_out);
  }

  @Override
  protected void create(Bundle savedInstanceState) {
    setContentView(R.layout.replace_node_activity);

    // Runs in the background; accessPoints stays empty and the spinner has no adapter until
    // afterPostExecute handles its result.
    AsyncTaskDialogGetNetworkInfo task = new AsyncTaskDialogGetNetworkInfo(this);
    task.execute();

    actionBarSetup(getString(R.string.replace_node), "");

    boolean deviceHasCamera = deviceHasCamera();

    // Without a camera both scan buttons are hidden, no listeners are attached and the header text
    // drops the scan wording.
    Button oldScanBtn = (Button)findViewById(R.id.old_scan);
    oldScanBtn.setVisibility(deviceHasCamera ? View.VISIBLE : View.GONE);

    Button newScanBtn = (Button)findViewById(R.id.new_scan);
    newScanBtn.setVisibility(deviceHasCamera ? View.VISIBLE : View.GONE);

    if (deviceHasCamera) {
      oldScanBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          checkCameraPermissionsAndStartScan(getString(R.string.scan_old_node),
              REQUEST_OLD_SCAN);
        }
      });

      newScanBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          checkCameraPermissionsAndStartScan(getString(R.string.scan_new_node),
              REQUEST_NEW_SCAN);
        }
      });
    }

    TextView headerTxt = (TextView)findViewById(R.id.header);
    headerTxt.setText(getString(deviceHasCamera ? R.string.replace_node_header :
        R.string.replace_node_header_no_scan));

    oldNameSp = (Spinner)findViewById(R.id.old_node_name);

    oldNameSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int index,
                                 long l)
      {
        // Index 0 is the blank entry and is ignored, so resetting the spinner to it never clears
        // typed fields.
        if (index > 0)
        {
          AccessPoint accessPoint = accessPoints.get(index - 1);
          // two hex digits per octet, each followed by a separator
          for(int i = 0; i < 6; i++)
          {
            // The stored address has one separator after each two-digit octet, e.g. for
            // aa:bb:cc:dd:ee:ff octet i=2 starts at offset 6 and yields cc.
            int offset = i * 3;
            oldMacAddressEt[i].setText(accessPoint.macAddress.substring(offset, offset + 2));
          }

          newMacAddressEt[3].requestFocus();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView)
      {

      }
    });

    oldMacAddressEt[0] = (EditText)findViewById(R.id.old_mac_address0);
    oldMacAddressEt[1] = (EditText)findViewById(R.id.old_mac_address1);
    oldMacAddressEt[2] = (EditText)findViewById(R.id.old_mac_address2);
    oldMacAddressEt[3] = (EditText)findViewById(R.id.old_mac_address3);
    oldMacAddressEt[4] = (EditText)findViewById(R.id.old_mac_address4);
    oldMacAddressEt[5] = (EditText)findViewById(R.id.old_mac_address5);
    // Watchers here carry id 0; that id selects the old-address branch in setMacAddressValid.
    for(int i = 0; i < 6; i++) {
      oldMacAddressEt[i]
          .addTextChangedListener(new TextWatcherIsUniqueMacAddress(this, oldMacAddressEt, i,
              0, false));
    }

    // Only fields 0 to 4 advance to the next index; field 5 gets its own listener below because
    // there is no index 6.
    for(int i = 0; i < 5; i++) {
      final int nextIdx = i + 1;
      oldMacAddressEt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          // capture "next" button press
          boolean handled = actionId == EditorInfo.IME_ACTION_NEXT;
          if (handled) {
            oldMacAddressEt[nextIdx].requestFocus();
          }
          return handled;
        }
      });
    }
    // last one moves on to the new address
    oldMacAddressEt[5].setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // capture "next" button press
        boolean handled = actionId == EditorInfo.IME_ACTION_NEXT;
        if (handled) {
          newMacAddressEt[3].requestFocus();
        }
        return handled;
      }
    });

    oldMacAddressOkCheckImg = (ImageView) findViewById(R.id.old_mac_address_ok_check);
    setShowContentDescriptor(oldMacAddressOkCheckImg);

    oldMacAddressNotOkCheckImg = (ImageView) findViewById(R.id.old_mac_address_not_ok_check);
    setShowContentDescriptor(oldMacAddressNotOkCheckImg);

    newMacAddressEt[0] = (EditText)findViewById(R.id.new_mac_address0);
    newMacAddressEt[1] = (EditText)findViewById(R.id.new_mac_address1);
    newMacAddressEt[2] = (EditText)findViewById(R.id.new_mac_address2);
    newMacAddressEt[3] = (EditText)findViewById(R.id.new_mac_address3);
    newMacAddressEt[4] = (EditText)findViewById(R.id.new_mac_address4);
    newMacAddressEt[5] = (EditText)findViewById(R.id.new_mac_address5);
    for(int i = 0; i < 6; i++) {
      newMacAddressEt[i]
          .addTextChangedListener(new TextWatcherIsUniqueMacAddress(this, newMacAddressEt, i,
              1, true));
    }

    for(int i = 0; i < 5; i++) {
      final int nextIdx = i + 1;
      newMacAddressEt[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          // capture "next" button press
          boolean handled = actionId == EditorInfo.IME_ACTION_NEXT;
          if (handled) {
            newMacAddressEt[nextIdx].requestFocus();
          }
          return handled;
        }
      });
    }
    // last one is done
    newMacAddressEt[5].setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // capture "done" button press
        boolean handled = actionId == EditorInfo.IME_ACTION_DONE;
        if (handled && continueBtn.isEnabled()) {
          // Starts the replace only when Continue is enabled.
          finishReplace();
        }
        return handled;
      }
    });

    newMacAddressOkCheckImg = (ImageView) findViewById(R.id.new_mac_address_ok_check);
    setShowContentDescriptor(newMacAddressOkCheckImg);

    newMacAddressNotOkCheckImg = (ImageView) findViewById(R.id.new_mac_address_not_ok_check);
    setShowContentDescriptor(newMacAddressNotOkCheckImg);

    continueBtn = (Button) findViewById(R.id._continue);
    // Disabled until testToEnableContinue finds both addresses acceptable; the Done key on the
    // last new field checks the same flag.
    continueBtn.setEnabled(false);
    continueBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View view) {
        finishReplace();
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);

    // The count is written first so onRestoreInstanceState knows how many entries to read back
    // with readFromBundle.
    bundle.putInt(KEY_ACCESS_POINTS_SIZE, accessPoints.size());
    for (AccessPoint accessPoint : accessPoints)
    {
      accessPoint.writeToBundle(bundle);
    }
  }

  protected void onRestoreInstanceState(Bundle bundle) {

    // A missing count defaults to 0, leaving the list empty.
    int accessPointsSize = bundle.getInt(KEY_ACCESS_POINTS_SIZE, 0);
    accessPoints.clear();
    for(int i = 0; i < accessPointsSize; i++)
    {
      AccessPoint accessPoint = new AccessPoint();
      accessPoint.readFromBundle(bundle);
      accessPoints.add(accessPoint);
    }

    super.onRestoreInstanceState(bundle);
  }

  private void finishReplace()
  {
    // Both addresses are read from the fields at the moment of the request, not from stored state.
    String oldAddress = constructMacAddress(oldMacAddressEt);
    String newAddress = constructMacAddress(newMacAddressEt);
    AsyncTaskDialogReplaceNode task = new AsyncTaskDialogReplaceNode(this, oldAddress, newAddress);
    task.execute();
  }

  // id 0 is the old address, id 1 the new one
  public void setMacAddressValid(boolean addressValid, boolean addressUnique, String error,
                                 int id)
  {
    // For the old address no flags are stored; the only effect is moving the spinner, and this
    // match is exact, while testToEnableContinue ignores letter case.
    if (0 == id)
    {
      String oldMacAddress = constructMacAddress(oldMacAddressEt);
      boolean found = false;
      if (addressValid)
      {
        for(int i = 0; i < accessPoints.size(); i++)
        {
          if (TextUtils.equals(accessPoints.get(i).macAddress, oldMacAddress))
          {
            found = true;
            // i + 1 skips the blank entry at spinner position 0.
            oldNameSp.setSelection(i + 1);
            break;
          }
        }
      }
      // An invalid or unlisted address resets the spinner to the blank entry.
      if(!found)
      {
        oldNameSp.setSelection(0);
      }
    }
    else if (1 == id)
    {
      // Stored only; the icons and Continue change when testToEnableContinue next runs.
      newAddressValid = addressValid;
      newAddressUnique = addressUnique;
      newError = error;
    }
  }

  protected void testToEnableContinue()
  {
    String oldMacAddress = constructMacAddress(oldMacAddressEt);
    boolean foundOldAddress = false;
    for(AccessPoint ap : accessPoints)
    {
      // Both sides are lowercased, so letter case in the typed octets does not affect the match.
      if (TextUtils.equals(ap.macAddress.toLowerCase(), oldMacAddress.toLowerCase()))
      {
        foundOldAddress = true;
        break;
      }
    }

    oldMacAddressOkCheckImg.setVisibility(foundOldAddress ? View.VISIBLE : View.GONE);
    oldMacAddressNotOkCheckImg.setVisibility(foundOldAddress ? View.GONE : View.VISIBLE);

    // The new address passes only when both flags from the last setMacAddressValid call with id 1
    // are true.
    boolean foundNewAddress = newAddressValid && newAddressUnique;
    newMacAddressOkCheckImg.setVisibility(foundNewAddress ? View.VISIBLE : View.GONE);
    newMacAddressNotOkCheckImg.setVisibility(foundNewAddress ? View.GONE : View.VISIBLE);
    // With the new address valid but not unique the description says not unique; an invalid
    // address gets the not-valid text. It only matters while this icon is visible.
    newMacAddressNotOkCheckImg.setContentDescription(
        getString(newAddressValid ? R.string.mac_address_not_unique : R.string.mac_address_not_valid));

    // enable continue if old address found and new address unique/valid
    continueBtn.setEnabled(foundOldAddress && foundNewAddress);

    // Only the new address's error text is shown here; empty or null hides any shown error.
    if (!TextUtils.isEmpty(newError))
    {
      showError(newError, 0, null);
    }
    else
    {
      hideErrors();

    }
  }

  public void afterPostExecute(AsyncTaskDialog asyncTaskDialog) {
    // Uniqueness checks are handled before the error test, so a finished check always re-evaluates
    // Continue, whatever its error field holds.
    if (asyncTaskDialog instanceof AsyncTaskIsUnique) {
      testToEnableContinue();
    } else if (TextUtils.isEmpty(asyncTaskDialog.error)) {
      if (asyncTaskDialog instanceof AsyncTaskDialogGetNetworkInfo)
      {
        AsyncTaskDialogGetNetworkInfo networkInfo = (AsyncTaskDialogGetNetworkInfo)asyncTaskDialog;
        // The task's list replaces the field, so later lookups and the spinner's index mapping use
        // it.
        accessPoints = networkInfo.accessPoints;
        List<String> oldNames = new ArrayList<String>();
        // first one is empty
        oldNames.add("");
        for(AccessPoint ap : accessPoints)
        {
          oldNames.add(ap.name);
        }
        // The spinner has one more entry than accessPoints: position 0 blank, position p naming
        // accessPoints.get(p - 1).
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, oldNames);
        oldNameSp.setAdapter(adapter);
      }
      else if (asyncTaskDialog instanceof AsyncTaskDialogReplaceNode)
      {
        // we are good ... drop out
        if (TextUtils.isEmpty(asyncTaskDialog.error))
        {
          // The replace screen is finished after starting the success screen, so it is not left
          // beneath it.
          Intent intent = new Intent(this, ReplaceNodeSuccessActivity.class);
          startActivity(intent);

          finish();
        }
      }
    } else {
      // error field is not empty, so there has been a problem
      showError(asyncTaskDialog.error, 0, null);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Cancelled or failed scans change nothing.
    if (RESULT_OK == resultCode) {
      IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
      if (result != null) {
        // Colons are stripped, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and i=1 takes BB from
        // offset 2.
        String scan = result.getContents().replace(":", "");
        if (12 == scan.length()) {
          for (int i = 0; i < 6; i++) {
            final int offset = i * 2;
            final String part = scan.substring(offset, offset + 2);
            // Any request code other than REQUEST_OLD_SCAN fills the new fields.
            if (REQUEST_OLD_SCAN == requestCode) {
              oldMacAddressEt[i].setText(part);
            } else {
              newMacAddressEt[i].setText(part);
            }
          }
          // Called right after filling so icons and Continue reflect the scanned address.
          testToEnableContinue();
        } else {
          // Any other length is only logged; the fields are left unchanged.
          Log.d(TAG, "scanned bad mac address: " + scan);
        }
      }
    }
  }

}
