/*
 * Second step of adding a router: asks for a name for the MAC address stored under
 * "addRouterMacAddress" and registers the router with a background CreateRouterTask. The task
 * sends an add_router query with the MAC address, the name, a fixed model and a latitude and
 * longitude. The position comes from the device location or, failing that, from the network
 * address with a small random offset. afterPostExecute opens AddRouterSuccessActivity on success.
 * On failure it records the error and finishes, which returns the user to AddRouterNActivity,
 * where onResume shows the error.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddRouterNNameActivity extends ParentActivity
{
    private static final String TAG = "AddRouterNNameActivity";

    private final static List<Integer> menuIds = new ArrayList<>();
    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.log_out);
    }

    private EditText nameEt;

    private ImageView nameOkCheckImg;
    private ImageView nameNotOkCheckImg;
    private Button continueBtn;

    /**
     * Largest offset, in degrees, added to each coordinate when the position comes from the
     * network address. For example, a latitude of 10.0 ends up between 9.99995 and 10.00005.
     */
    private static float range = 0.00005f;

    protected List<Integer> getMenuIds()
    {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState)
    {
        setContentView(R.layout.add_router_n_name_activity);

        final int n = getPrefsInt("addRouterN");

        actionBarSetup(getString(R.string.name_router_n, n), "");

        // Started at creation so that a device location may already be available when
        // CreateRouterTask runs.
        GPSTrackerStart();

        nameEt = (EditText)findViewById(R.id.router_name);
        nameEt.addTextChangedListener(new TextWatcherIsUniqueKeystroke(this));

        nameOkCheckImg = (ImageView) findViewById(R.id.name_ok_check);
        setShowContentDescriptor(nameOkCheckImg);
        nameNotOkCheckImg = (ImageView) findViewById(R.id.name_not_ok_check);
        setShowContentDescriptor(nameNotOkCheckImg);

        nameEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = actionId == EditorInfo.IME_ACTION_DONE;
                // Done skips the button state check. finishRouter does its own checks on the
                // stored MAC address and the name.
                if ( handled ) {
                    finishRouter();
                }
                return handled;
            }
        });

        continueBtn = (Button) findViewById(R.id._continue);
        continueBtn.setEnabled(false);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRouter();
            }
        });
    }

    protected void testToEnableContinue()
    {
        // The button follows whatever setChecks returns for the name field and its two icons.
        final boolean isEnabled = setChecks(nameEt, nameOkCheckImg, nameNotOkCheckImg, true);
        continueBtn.setEnabled( isEnabled);
    }

    @Override
    public void afterPostExecute(AsyncTaskDialog task)
    {
        if ( task instanceof CreateRouterTask ) {
            // An empty error means the router was added.
            if ( TextUtils.isEmpty(task.error) ) {
                startActivity(new Intent(this, AddRouterSuccessActivity.class));
                finish();
            } else {
                // The error is kept for AddRouterNActivity, which this finish returns to and whose
                // onResume displays it.
                setError(task.error);
                finish();
            }
        } else {
            Log.e(TAG, "bad task");
        }
    }

    private void startCreateRouter()
    {
        final String macAddress = getPrefsString("addRouterMacAddress");
        final String routerName = nameEt.getText().toString();
        new CreateRouterTask(this, macAddress, routerName).execute();
    }

    private void finishRouter()
    {
        String macAddress = getPrefsString("addRouterMacAddress");
        String name = nameEt.getText().toString();

        // Both checks must pass. Otherwise no request is sent and only a log entry is written.
        if ( isValidMacAddress(macAddress) && !TextUtils.isEmpty(name) ) {
            startCreateRouter();
        } else {
            Log.e(TAG, "Bad mac address");
        }
    }

    /**
     * routerId carries the MAC address. On failure the task sets the inherited error field, which
     * afterPostExecute reads.
     */
    private class CreateRouterTask extends AsyncTaskDialog
    {
        private final String routerId;
        private final String routerName;

        public CreateRouterTask(ParentActivity activity, String routerId, String routerName)
        {
            super(activity, activity.getString(R.string.creating_router));
            this.routerId = routerId;
            this.routerName = routerName;
        }

        protected Void doInBackground(final Void... unused)
        {
            // With an empty name no query is sent at all.
            if ( !TextUtils.isEmpty(routerName) ) {
                PointD pt = null;
                // The device location is tried first.
                if ( GPSTrackerCanGetLocation() ) {
                    Location loc = GPSTrackerGetDeviceLocation();
                    if ( null != loc ) {
                        pt = new PointD(loc.getLatitude(), loc.getLongitude());
                    }
                }
                // Fallback: the network address saved in preferences is geocoded, then each
                // coordinate is offset by up to range.
                if ( null == pt ) {
                    String networkAddress = getPrefsString("networkAddress");
                    pt = getLocationFromAddress(networkAddress);
                    if ( null != pt ) {
                        pt.x += randomFloat(-range, range);
                        pt.y += randomFloat(-range, range);
                        Log.d(TAG, "could not get location from device am using network address: "
                            + networkAddress + " to generate point " + pt.toString());
                    }
                }

                String query;

                if ( null != pt ) {
                    query = queryStart("add_router");
                    query += queryParameter("mac", routerId);
                    query += queryParameter("name", routerName);
                    query += queryParameter("model", "G200");
                    // pt.x is sent as the latitude and pt.y as the longitude.
                    query += queryParameter("lat", pt.x + "");
                    query += queryParameter("long", pt.y + "");
                    String response = doQuery(query);
                    int status = getStatusInt(response);
                    // Status 0 is success. ERR_DUPLICATE gets its own message, and any other
                    // status is mapped by getStatusError.
                    if ( 0 != status ) {
                        // the router is already registered
                        if ( ERR_DUPLICATE == status ) {
                            error = getString(R.string.add_router_err_duplicate);
                        } else {
                            error = getStatusError(status);
                        }
                    }
                } else {
                    // With no position from either source, no request is made and this error is
                    // returned instead.
                    error = getString(R.string.error_could_not_use_address);
                }
            }
            return null;
        }
    }

}
