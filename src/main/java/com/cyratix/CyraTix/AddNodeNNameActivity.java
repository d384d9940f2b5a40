/*
 * Names the node whose MAC address the previous screen saved, then registers it. The GPS tracker
 * starts when the screen is created, so a location fix may be ready by the time the node is
 * created. Continue or Done runs CheckUpdateTask against "check_upgrade", and afterPostExecute
 * routes on its status. Status 0 goes straight to creation, status 16 asks the user to confirm an
 * upgrade, status 17 explains why the upgrade is blocked, and any other status stores an error and
 * finishes. CreateNodeTask then sends "add_AP" with the name and coordinates; on success it opens
 * AddNodeSuccessActivity, and on failure it stores the error and finishes.
 */
package com.cyratix.CyraTix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class AddNodeNNameActivity extends ParentActivity {

    private static final String TAG = "AddNodeNNameActivity";

    /**
     * Largest random offset, in degrees, added to latitude and longitude when the location comes
     * from the network address. 0.00005 degrees of latitude is about 5.5 metres, so nodes placed
     * from the same address do not all share one point.
     */
    private static final float range = 0.00005f;

    /**
     * Values 1, 2 and 4 are bits that can combine in the reply's "reasons" field. 16 and 17 are
     * whole status values, compared as such.
     */
    private static final int CT_UPGRADE_STATUS_OLD_HW = 1;
    private static final int CT_UPGRADE_STATUS_CAPTIVE_PORTAL_ERROR = 2;
    private static final int CT_UPGRADE_STATUS_OLD_NODES_DOWN = 4;
    private static final int CT_STATUS_UPGRADE_OK = 16;
    private static final int CT_STATUS_UPGRADE_BLOCKED = 17;


    private static final List<Integer> menuIds = new ArrayList<Integer>();

    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.log_out);
    }

    private EditText nameEt;
    private ImageView nameOkCheckImg;
    private ImageView nameNotOkCheckImg;
    private Button continueBtn;

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.add_node_n_name_activity);

        int addNodeN = getPrefsInt("addNodeN");
        String title = getString(R.string.name_node_n, addNodeN);
        actionBarSetup(title, "");

        // Started early so that CreateNodeTask can later ask the tracker for a device location.
        GPSTrackerStart();

        nameEt = (EditText) findViewById(R.id.node_name);
        nameEt.addTextChangedListener(new TextWatcherIsUniqueKeystroke(this));
        nameOkCheckImg = (ImageView) findViewById(R.id.name_ok_check);
        setShowContentDescriptor(nameOkCheckImg);
        nameNotOkCheckImg = (ImageView) findViewById(R.id.name_not_ok_check);
        setShowContentDescriptor(nameNotOkCheckImg);
        nameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done is not tied to the button state, but finishNode still requires a valid
                // address and a non-empty name before it sends anything.
                boolean handled = (EditorInfo.IME_ACTION_DONE == actionId);
                if (handled) {
                    finishNode();
                }
                return handled;
            }
        });

        continueBtn = (Button) findViewById(R.id._continue);
        // Disabled until testToEnableContinue reports that the name passed its checks.
        continueBtn.setEnabled(false);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishNode();
            }
        });
    }

    @Override
    protected void testToEnableContinue() {
        // setChecks updates both check images and returns whether the name is acceptable; the
        // button follows that result.
        boolean enabled = setChecks(nameEt, nameOkCheckImg, nameNotOkCheckImg, true);
        continueBtn.setEnabled(enabled);
    }

    @Override
    public void afterPostExecute(AsyncTaskDialog task) {
        if (task instanceof CheckUpdateTask) {
            CheckUpdateTask myTask = (CheckUpdateTask) task;
            // For example, status 17 with reasons 5 (bits 1 and 4) opens the blocked dialog with
            // the old-hardware paragraph and the old-nodes-down paragraph.
            switch (myTask.status) {
                case 0:
                    startCreateNode(false);
                    break;
                case CT_STATUS_UPGRADE_OK:
                    okToUpgrade(myTask.device);
                    break;
                case CT_STATUS_UPGRADE_BLOCKED:
                    upgradeBlocked(myTask.device, myTask.reasons);
                    break;
                // This covers -1 and ERR_NO_INTERNET from an unreadable reply. The message is
                // stored and the screen finishes, so the previous screen shows it in onResume.
                default:
                    setError(getStatusError(myTask.status));
                    finish();
            }
        } else if (task instanceof CreateNodeTask) {
            // An empty error on the task means the node was created.
            if (TextUtils.isEmpty(task.error)) {
                startActivity(new Intent(this, AddNodeSuccessActivity.class));
                finish();
            } else {
                setError(task.error);
                finish();
            }
        } else {
            Log.e(TAG, "bad task");
        }
    }

    /**
     * Proceed runs creation again with updateOk set, so the add_AP query carries upgradeOK=1.
     * Cancel stores upgrade_cancelled and finishes.
     */
    private void okToUpgrade(String device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.upgrade_ok, device));
        builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startCreateNode(true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setError(getString(R.string.upgrade_cancelled));
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // A touch outside the dialog does not dismiss it, so the user has to choose a button
        // rather than be left on this screen with no task running.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Offers only Cancel, so a blocked upgrade always ends with the upgrade_blocked error and a
     * return to the previous screen.
     */
    private void upgradeBlocked(String device, int reasons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        StringBuilder message = new StringBuilder();
        // Set once a paragraph has been added, so the blank-line separator goes only between
        // entries. For example, reasons 6 gives the captive-portal text, then "\n\n", then the
        // old-nodes-down text.
        boolean needNL = false;
        if (CT_UPGRADE_STATUS_OLD_HW == (reasons & CT_UPGRADE_STATUS_OLD_HW)) {
            message.append(getString(R.string.upgrade_blocked_old_hw, device));
            needNL = true;
        }
        if (CT_UPGRADE_STATUS_CAPTIVE_PORTAL_ERROR == (reasons & CT_UPGRADE_STATUS_CAPTIVE_PORTAL_ERROR)) {
            if (needNL) {
                message.append("\n\n");
            }
            message.append(getString(R.string.upgrade_blocked_captive_portal_error, device));
            needNL = true;
        }
        if (CT_UPGRADE_STATUS_OLD_NODES_DOWN == (reasons & CT_UPGRADE_STATUS_OLD_NODES_DOWN)) {
            if (needNL) {
                message.append("\n\n");
            }
            message.append(getString(R.string.upgrade_blocked_old_nodes_down, device));
        }
        builder.setMessage(message.toString());
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setError(getString(R.string.upgrade_blocked));
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void startCreateNode(boolean updateOk) {
        // The MAC address comes from the preference AddNodeNActivity saved, and the name is read
        // from the field on the UI thread before the task starts.
        String mac_address = getPrefsString("addNodeMacAddress");
        String name = nameEt.getText().toString();
        new CreateNodeTask(this, mac_address, name, updateOk).execute();
    }

    private void finishNode() {
        String mac_address = getPrefsString("addNodeMacAddress");
        String name = nameEt.getText().toString();
        // On failure the method only logs the problem; no task runs and the screen stays as it is.
        if (isValidMacAddress(mac_address) && !TextUtils.isEmpty(name)) {
            new CheckUpdateTask(this, mac_address).execute();
        } else {
            Log.e(TAG, "Bad mac address");
        }
    }

    /**
     * Fields keep their defaults (status 0, empty device, no reasons) when the response lacks
     * them. A reply that cannot be read sets status to ERR_NO_INTERNET when empty, else -1.
     */
    private class CheckUpdateTask extends AsyncTaskDialog {

        public int status;
        public String device = "";
        public int reasons;
        /**
         * Holds the MAC address that finishNode passes in, sent as the "mac" parameter.
         */
        private final String nodeId;

        public CheckUpdateTask(ParentActivity activity, String nodeId) {
            super(activity, activity.getString(R.string.checking_update));
            this.nodeId = nodeId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request goes out on the background thread. Its reply fields are copied into this
            // task's public fields, which afterPostExecute reads once the task is done.
            String query = queryStart("check_upgrade") + queryParameter("mac", nodeId);
            String response = activity.doQuery(query);
            JsonReader reader = null;
            try {
                reader = new JsonReader(new StringReader(response));
                reader.beginObject();
                // Reads the keys of the top-level object in any order and skips unknown keys, so
                // extra fields in the reply do no harm.
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("status".equals(name)) {
                        status = reader.nextInt();
                    } else if ("device".equals(name)) {
                        device = reader.nextString();
                    } else if ("reasons".equals(name)) {
                        reasons = reader.nextInt();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

            } catch (IOException | IllegalStateException | NumberFormatException ex) {
                // A reply that cannot be read is a failure, never the status 0 that creates the
                // node.
                status = TextUtils.isEmpty(response) ? ERR_NO_INTERNET : -1;
                // Appending "" turns a null exception message into the text "null" before it is
                // logged.
                Log.e(TAG, ex.getMessage() + "");
                ex.printStackTrace();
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
            return null;
        }
    }

    /**
     * Finds coordinates for the node and sends the add_AP request. Any failure is reported through
     * the inherited error field, which afterPostExecute checks.
     */
    private class CreateNodeTask extends AsyncTaskDialog {

        private final String nodeId;
        private final String nodeName;
        private final boolean needUpdateOk;

        public CreateNodeTask(ParentActivity activity, String nodeId, String nodeName, boolean needUpdateOk) {
            super(activity, activity.getString(R.string.creating_node));
            this.nodeId = nodeId;
            this.nodeName = nodeName;
            this.needUpdateOk = needUpdateOk;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!TextUtils.isEmpty(nodeName)) {
                PointD point = null;
                // The device's own fix is tried first, and only when the tracker reports that it
                // can supply one.
                if (GPSTrackerCanGetLocation()) {
                    Location loc = GPSTrackerGetDeviceLocation();
                    if (loc != null) {
                        point = new PointD(loc.getLatitude(), loc.getLongitude());
                    }
                }
                // The fallback geocodes the stored "networkAddress" and jitters the result by up
                // to range in each axis. For example, (40.0, -75.0) might become (40.00003,
                // -74.99998).
                if (point == null) {
                    String address = getPrefsString("networkAddress");
                    point = getLocationFromAddress(address);
                    if (point != null) {
                        point.x = point.x + activity.randomFloat(-range, range);
                        point.y = point.y + activity.randomFloat(-range, range);
                        Log.d(TAG, "could not get location from device am using network address: " + address + " to generate point " + point.toString());
                    }
                }
                // x carries latitude and y carries longitude, matching how the PointD is built
                // above and the "lat" and "long" parameters.
                if (point != null) {
                    String query = queryStart("add_AP") + queryParameter("mac", nodeId) + queryParameter("name", nodeName) + queryParameter("lat", point.x + "") + queryParameter("long", point.y + "");
                    // upgradeOK=1 is added only after the user accepted the upgrade dialog.
                    if (needUpdateOk) {
                        query += queryParameter("upgradeOK", "1");
                    }
                    String response = activity.doQuery(query);
                    // Status 0 leaves error untouched, and that is how afterPostExecute recognises
                    // success.
                    int status = getStatusInt(response);
                    switch (status) {
                        case 0:
                            break;
                        // A duplicate is reported as a duplicate node. Other non-zero statuses map
                        // through getStatusError.
                        case ERR_DUPLICATE:
                            error = getString(R.string.add_node_err_duplicate);
                            break;
                        default:
                            error = getStatusError(status);
                    }
                } else {
                    // When neither the device nor the address gives a location, no request is sent
                    // and this error is reported instead.
                    error = getString(R.string.error_could_not_use_address);
                }
            }
            return null;
        }
    }
}
