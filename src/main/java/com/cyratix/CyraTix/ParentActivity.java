/*
 * Shared base activity for the app's screens, holding the plumbing they all use. onCreate either
 * finishes at once or hands off to the subclass's create hook. The options menu is filtered
 * against the ids each subclass returns from getMenuIds, and a chosen item is dispatched to
 * another activity. Account, network and error state lives in the default SharedPreferences
 * through typed helpers keyed by the PREFS_ constants. Server calls go through doQuery, which uses
 * one static OkHttp client with a persistent cookie jar; login parses the JSON reply and stores
 * the results, which postLogin then reads to pick the next screen. Also includes status-code
 * messages, form check icons, GPS and geocoding wrappers, and a camera-permission flow for barcode
 * scanning.
 */
package com.cyratix.CyraTix;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.config.ZXingLibConfig;
import zxing.integrator.IntentIntegrator;

/**
 * Subclasses implement create and getMenuIds and override whichever of the empty hooks below they
 * need.
 */
public abstract class ParentActivity extends Activity{

    /**
     * Every id that onPrepareOptionsMenu is allowed to remove; the static block below fills it
     * once per process.
     */
    static List<Integer> allMenuIds = new ArrayList<Integer>();

    private final static String TAG = "ParentActivity";

    /**
     * Keys into the default SharedPreferences; logout clears all of them at once.
     */
    public final static String PREFS_AUTH = "auth";
    public final static String PREFS_SSID1 = "ssid1";
    public final static String PREFS_WPA_KEY1 = "wpaKey1";
    public final static String PREFS_SSID2 = "ssid2";
    public final static String PREFS_WPA_KEY2 = "wpaKey2";
    public final static String PREFS_BANDWIDTH = "bandwidth";
    public final static String PREFS_BRIDGE = "bridge";
    public final static String PREFS_DEBUG_LOG = "debugLog";
    public final static String PREFS_PERMISSIONS = "permissions";
    public final static String PREFS_ADD_ROUTER_MAC_ADDRESS = "addRouterMacAddress";
    public final static String PREFS_ADD_ROUTER_N = "addRouterN";
    public final static String PREFS_ADD_NODE_MAC_ADDRESS = "addNodeMacAddress";
    public final static String PREFS_ADD_NODE_N = "addNodeN";
    public final static String PREFS_ADD_SWITCH_MAC_ADDRESS = "addSwitchMacAddress";
    public final static String PREFS_ADD_SWITCH_N = "addSwitchN";
    public final static String PREFS_ADD_PUBLIC = "addPublic";
    public final static String PREFS_ADD_PRIVATE = "addPrivate";
    public final static String PREFS_EMAIL = "email";
    public final static String PREFS_USERNAME = "userName";
    public final static String PREFS_PASSWORD = "password";
    public final static String PREFS_NETWORKS = "networks";
    public final static String PREFS_ERROR = "error";
    public final static String PREFS_API_URL = "queryUrl";
    public final static String PREFS_VERSION_CODE = "versionCode";
    public final static String PREFS_NEW_SIGNUP = "newSignup";
    public final static String PREFS_CREDS_USER_NAME = "credentialUserName";
    public final static String PREFS_CREDS_PASSWORD = "credentialPassword";
    public final static String PREFS_NETWORK_EMAIL = "networkEmail";
    public final static String PREFS_NETWORK_ADDRESS = "networkAddress";
    public final static String PREFS_NETWORK_NAME = "networkName";
    public final static String PREFS_NETWORK_ID = "networkID";
    public final static String PREFS_NETWORK_PASSWORD = "networkPassword";
    public final static String PREFS_SELECT_VS_VIEW = "selectVsView";
    public final static String PREFS_SELECT_VS_VIEW_TIMESTAMP = "selectVsViewTimeStamp";
    public final static String PREFS_PANES = "panes";
    public final static String PREFS_ADD_FROM_MENU = "addFromMenu";
    public final static String PREFS_UM_NGROUP_ID = "umNgroupID";
    public final static String PREFS_UM_NGROUPS = "umNgroups";
    public final static String PREFS_UM_ACCOUNT_ROLE = "umAccountRole";

    public static final int MAX_SSID_LENGTH = 30;

    /**
     * Nothing in this class assigns it, yet queryStart puts it at the front of every command URL,
     * so it must hold the API endpoint before any query runs.
     */
    protected static String queryUrl = null;
    /**
     * 12 h × 3,600,000 ms = 43,200,000 ms. In postLogin, a "View" choice younger than this reopens
     * the network view directly.
     */
    public static final long SELECT_DURATION = 43200000;  //  1/2 day
    public static final String EXTRA_PAGE_POSITION = "pagePosition";
    public static final String EXTRA_NETWORK_ADDRESS = "networkAddress";

    /**
     * When this boolean extra is true, onCreate finishes the activity and never calls create.
     */
    protected static final String EXTRA_SUICIDE = "suicide";

    /**
     * Sent as EXTRA_PAGE_POSITION when the sign-up menu item restarts MainActivity.
     */
    public static final int CREATE_ACCOUNT_PAGE = 3;

    /**
     * Used when no response arrived at all; getStatusError turns it into the could-not-connect
     * message. A response that arrived but had no readable status gives -1 instead, in
     * getStatusInt.
     */
    public static final int ERR_NO_INTERNET = -2;
    public static final int ERR_DUPLICATE = 7;

    // authorization levels
    public enum AuthLevel {
        /**
         * The numbers match the "Auth" integer that login stores under PREFS_AUTH; callers compare
         * that stored int with level().
         */
        AuthLevelNone (0),
        AuthLevelReadOnly (1),
        AuthLevelNetwork (2),
        AuthLevelMaster (3),
        AuthLevelUser (4);

        private int value;
        private AuthLevel(int val) {
            this.value = val;
        }

        public int level() {
            return this.value;
        }
    }

    /**
     * Compared with the "role_id" stored under PREFS_UM_ACCOUNT_ROLE and with each parsed
     * network's roleID.
     */
    public enum UMRole {
        UMACCOUNTADMIN (1),
        UMNETWORKGROUPADMIN (2),
        UMNETWORKADMIN (3),
        UMNETWORKUSER (4),
        UMLOBBYASSISTANT (5),
        UMCLOUDTRAXDASHBOARD (6),
        UMCLOUDTRAXACCOUNTUSER (7),
        UMDATTO (8);

        private int value;
        private UMRole(int val) {
            this.value = val;
        }

        public int role() {
            return this.value;
        }
    }

    /**
     * Static, so one setDoLog call affects every activity, even though the accessors are instance
     * methods. It only gates logging of the query URL in doQuery.
     */
    private static boolean doLog = false;

    public boolean getDoLog() {
        return doLog;
    }

    public void setDoLog(boolean doLogIn) {
        doLog = doLogIn;
    }

    public final static String networkTag = "Nettag";
    public final static String longNetworkTag = "Netlong";

    /**
     * doQuery overwrites this whenever a JSON reply carries a "message" field; otherwise it keeps
     * the previous call's value.
     */
    public String errorMessage = "";
    /**
     * login sets this to true when the server asks for a second factor; nothing in this class sets
     * it back to false.
     */
    public Boolean isTwoFactor = false;

    public HashMap<Integer, Integer> permissions;

    /**
     * The authenticator in doQuery reads these static fields each time it is challenged, so
     * changing them affects later retries without rebuilding the client.
     */
    static public String credentialUserName = "userName";
    static public String credentialPassword = "password";
    static public String defaultCredentialUserName = "userName";
    static public String defaultCredentialPassword = "password";
    /**
     * Built lazily inside doQuery's lock and backed by SharedPreferences, so cookies outlive the
     * process; logout empties it.
     */
    private static ClearableCookieJar cookieJar = null;

    /**
     * Subclass setup that runs in place of onCreate; it is skipped for suicide intents.
     */
    protected abstract void create(Bundle savedInstanceState);

    /**
     * Created on demand by GPSTrackerStart. onPause stops it but keeps the reference, so later
     * calls reuse the same tracker.
     */
    private GPSTracker gpsTracker;

    /**
     * Returning null removes every id in allMenuIds from the menu.
     */
    protected abstract List<Integer> getMenuIds();


    /**
     * Empty default hooks. Of these, only sendFeedback is called from this class, via the
     * send_feedback menu item.
     */
    protected void afterPostExecute(AsyncTaskDialog asyncTaskDialog) {
    }

    public void setMacAddressValid(boolean addressValid, boolean addressUnique, String error, int macAddressIndex) {
    }

    public void initSelectedView(int pagePositionIn) {
    }

    public void viewPageSelected(int pagePositionIn) {
    }

    protected void viewTabSetPosition(int pagePositionIn) {
    }

    protected void testToEnableContinue() {
    }

    protected void sendFeedback() {
    }


    static {
        // An item absent from this list, such as help_center, is never removed by
        // onPrepareOptionsMenu.
        allMenuIds.add(R.id.view_network_status);
        allMenuIds.add(R.id.add_node);
        allMenuIds.add(R.id.add_switch);
        allMenuIds.add(R.id.add_router);
        allMenuIds.add(R.id.delete_node);
        allMenuIds.add(R.id.delete_switch);
        allMenuIds.add(R.id.delete_router);
        allMenuIds.add(R.id.replace_node);
        allMenuIds.add(R.id.replace_switch);
        allMenuIds.add(R.id.replace_router);
        allMenuIds.add(R.id.create_new_network);
        allMenuIds.add(R.id.sign_up);
        allMenuIds.add(R.id.send_feedback);
        allMenuIds.add(R.id.log_out);
        allMenuIds.add(R.id.log_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets a caller close this activity as soon as it is launched.
        if (getIntent().getBooleanExtra(EXTRA_SUICIDE, false)) {
            finish();
        } else {
            create(savedInstanceState);
        }
    }

    @Override
    public void onPause() {
        // Stops location updates while the screen is not in the foreground.
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This session start is paired with the session end in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    protected void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void actionBarSetup(String headerText, String subtitleIn) {
        // The action bar API needs Honeycomb or later; on older devices nothing changes. An empty
        // title or subtitle leaves the current text in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                if (! TextUtils.isEmpty(headerText)) {
                    actionBar.setTitle(headerText);
                }
                if (! TextUtils.isEmpty(subtitleIn)) {
                    actionBar.setSubtitle(subtitleIn);
                }
                actionBar.setIcon(R.drawable.ic_up);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    /**
     * The error is kept in preferences rather than a field, so it survives activity changes and
     * restarts until clearError runs. getError returns "" when none is set.
     */
    protected void setError(String errIn) {
        setPrefsString(PREFS_ERROR, errIn);
    }

    protected String getError() {
        return getPrefsString(PREFS_ERROR);
    }

    protected void clearError() {
        setPrefsString(PREFS_ERROR, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // removeItem on an id that is already absent does nothing, so repeated prepares are
        // harmless.
        List<Integer> menuIds = getMenuIds();
        for (Integer menuId: allMenuIds) {
            if ((menuIds == null) || ! menuIds.contains(menuId)) {
                menu.removeItem(menuId);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent = new Intent();
        boolean itemHandled = true;
        switch (item.getItemId()) {
            // Restarts MainActivity as the root of a fresh task on the account-creation page, then
            // closes this screen so it cannot be returned to.
            case R.id.sign_up:
                startNewMainActivity(this, MainActivity.class, CREATE_ACCOUNT_PAGE);
                finish();
                break;
            case R.id.log_in:
                startNewMainActivity(this, LogInActivity.class, null);
                finish();
                break;
            case R.id.help_center:
                helpCenter();
                break;

            case R.id.send_feedback:
                sendFeedback();
                break;

            // Each add flow gets its step counter and menu-origin flag through preferences, not
            // intent extras, so they are written before the activity starts.
            case R.id.add_router:
                intent.setClass(this, AddRouterNActivity.class);
                setPrefsInt(PREFS_ADD_ROUTER_N, 1);  // important -- makes sure first
                setPrefsBoolean(PREFS_ADD_FROM_MENU, true);
                startActivity(intent);
                break;
            case R.id.add_node:
                intent.setClass(this, AddNodeNActivity.class);
                setPrefsInt(PREFS_ADD_NODE_N, 1);  // important -- makes sure first
                setPrefsBoolean(PREFS_ADD_FROM_MENU, true);
                startActivity(intent);
                break;
            case R.id.add_switch:
                intent.setClass(this, AddSwitchNActivity.class);
                setPrefsInt(PREFS_ADD_SWITCH_N, 1);  // important -- makes sure first
                setPrefsBoolean(PREFS_ADD_FROM_MENU, true);
                startActivity(intent);
                break;
            case R.id.delete_router:
                intent.setClass(this, DeleteRouterActivity.class);
                startActivity(intent);
                break;
            case R.id.delete_node:
                intent.setClass(this, DeleteNodeActivity.class);
                startActivity(intent);
                break;
            case R.id.delete_switch:
                intent.setClass(this, DeleteSwitchActivity.class);
                startActivity(intent);
                break;

            case R.id.replace_router:
                intent.setClass(this, ReplaceRouterActivity.class);
                startActivity(intent);
                break;
            case R.id.replace_node:
                intent.setClass(this, ReplaceNodeActivity.class);
                startActivity(intent);
                break;
            case R.id.replace_switch:
                intent.setClass(this, ReplaceSwitchActivity.class);
                startActivity(intent);
                break;

            case R.id.view_network_status:
                intent.setClass(this, ViewNetworkActivity.class);
                startActivity(intent);
                break;

            case R.id.create_new_network:
                intent.setClass(this, NetworkNameActivity.class);
                startActivity(intent);
                break;

            case R.id.log_out:
                logout();
                break;

            // The action-bar up arrow acts like Back unless a subclass overrides doUpButton.
            case android.R.id.home:
                doUpButton();
                break;
            default:
                itemHandled = super.onOptionsItemSelected(item);
                break;
        }
        // Any handled item clears the stored error, including items the superclass reports as
        // handled.
        if (itemHandled) {
            clearError();
        }
        return itemHandled;
    }

    /**
     * Formats R.string.version with the version name and code; returns "" if the package lookup
     * fails.
     */
    protected String getVersion() {
        String versionName = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = getString(R.string.version, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't get version info");
            e.printStackTrace();
        }
        return versionName;
    }

    protected void helpCenter() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.vendor.example/hc")));
    }

    /**
     * Empties the cookies and every default preference, including stored credentials, auth level
     * and network list, then restarts MainActivity as a fresh task.
     */
    protected void logout() {
        if (cookieJar != null) {
            cookieJar.clear();
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.clear();
        editor.apply();
        startNewMainActivity(this, MainActivity.class, null);
        finish();
    }

    /**
     * CLEAR_TOP with NEW_TASK, plus CLEAR_TASK where available, empties the back stack so toClass
     * becomes the only activity. The page extra is added only when currentMainPage is non-null.
     */
    public static void startNewMainActivity(Activity activity, Class<? extends ParentActivity> toClass, Integer currentMainPage) {
        Intent intent = new Intent(activity, toClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (currentMainPage != null) {
            intent.putExtra(EXTRA_PAGE_POSITION, currentMainPage);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    protected void doUpButton() {
        onBackPressed();
    }

    /**
     * apply() makes the value visible to readers at once and writes it to disk in the background.
     */
    public void setPrefsString(String name, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(name, value);
        editor.apply();
    }

    public String getPrefsString(String name) {
        // A missing key reads as "", the same as a stored empty string; the int, long and boolean
        // getters below likewise return 0, 0 and false.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(name, "");
    }

    public void setPrefsInt(String name, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public int getPrefsInt(String name) {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(name, 0);
    }

    public void setPrefsLong(String name, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public long getPrefsLong(String name) {
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(name, 0);
    }

    public void setPrefsBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public boolean getPrefsBoolean(String name) {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false);
    }



    /**
     * One generator shared by all instances.
     */
    static final private Random random = new Random();

    /**
     * Result lies in [floor, ceiling). Example: floor 2, ceiling 5, nextFloat 0.5 gives 2 + 0.5 ×
     * 3 = 3.5.
     */
    protected float randomFloat(float floorIn, float ceilingIn) {
        float range = ceilingIn - floorIn;
        return floorIn + (random.nextFloat() * range);
    }

    /**
     * Makes blocking HTTP calls through doQuery, so it must run off the main thread. Returns "" on
     * success, otherwise a message for the user.
     */
    public String login(ParentActivity mainActivity, String username, String password) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Device details are sent as query parameters; the MAC is added only when non-null and the
        // carrier only when non-empty.
        String macAddress = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        String carrier = telephonyManager.getNetworkOperatorName();
        // Currently, two factor may be required
        String query = ParentActivity.queryStart("login");
        query += ParentActivity.queryParameter("user", username);
        query += ParentActivity.queryParameter("OS", "android OS");
        query += ParentActivity.queryParameter("OSVersion", Build.VERSION.RELEASE);
        query += ParentActivity.queryParameter("model", Build.MODEL);
        query += ParentActivity.queryParameter("width", "" + width);
        query += ParentActivity.queryParameter("height", "" + height);
        query += ParentActivity.queryParameter("first_factor", "true");
        if (macAddress != null) {
            query += ParentActivity.queryParameter("MAC", macAddress);
        }
        if (!TextUtils.isEmpty(carrier)) {
            query += ParentActivity.queryParameter("carrier", carrier);
        }
        // The password goes in the POST body, so it stays out of URLs and their logs.
        String returnString = doQuery(query, new FormBody.Builder().add("password", password).build());
        JsonReader reader = null;
        String email = "";
        int authLevel = 0;
        // Starting at ERR_NO_INTERNET means an empty reply, which makes beginObject throw, leaves
        // the status meaning could-not-connect.
        int status = ERR_NO_INTERNET;
        boolean twoFactor = false;
        int umAccountRole = 0;
        try {
            reader = new JsonReader(new StringReader(returnString));
            reader.beginObject();
            while (reader.hasNext()) {
                String one_name = reader.nextName();
                if ("status".equals(one_name)) {
                    status = reader.nextInt();
                } else if ("Auth".equals(one_name)) {
                    authLevel = reader.nextInt();
                } else if ("email".equals(one_name)) {
                    email = reader.nextString();
                } else if ("role_id".equals(one_name)) {
                    umAccountRole = reader.nextInt();
                } else if ("two_factor".equals(one_name)) {
                    twoFactor = reader.nextBoolean();
                } else {
                        reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            Log.e(TAG, "" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "" + e.getMessage());
                    e.printStackTrace();
                }
        }
        String errorString = "";
        // Status 0 maps to "" (success). Status 1 becomes the bad-login text instead of the
        // generic failure message. Any other code, for example 2, gets its message from
        // getStatusError.
        if (status != 1) {
            errorString = getStatusError(status);
        } else {
            errorString = getString(R.string.bad_login);
        }

        // Saves the credentials for the second step and opens TwoFactorActivity. Accounts are not
        // stored and networks are not fetched, and errorString is returned as computed above.
        if (twoFactor) {
            setPrefsString(PREFS_USERNAME, username);
            setPrefsString(PREFS_PASSWORD, password);
            Intent intent = new Intent();
            intent.setClass(this, TwoFactorActivity.class);
            startActivity(intent);
            isTwoFactor = true;
        } else {
            // On success, account data is stored before the network list is fetched. An empty
            // network response then turns the result into could-not-connect, even though those
            // preferences are already written.
            if (TextUtils.isEmpty(errorString)) {
                setPrefsString(ParentActivity.PREFS_EMAIL, email);
                setPrefsString(ParentActivity.PREFS_USERNAME, username);
                setPrefsString(ParentActivity.PREFS_PASSWORD, password);
                setPrefsInt(ParentActivity.PREFS_AUTH, authLevel);
                setPrefsInt(ParentActivity.PREFS_UM_ACCOUNT_ROLE, umAccountRole);

                String responseNetworks = doQuery(ParentActivity.queryStart("get_networks"));
                if (!TextUtils.isEmpty(responseNetworks)) {
                    ParentActivity.this.setPrefsString(ParentActivity.PREFS_NETWORKS, responseNetworks);
                } else {
                    errorString = mainActivity.getString(R.string.status_could_not_connect);
                }
            }
        }
        return errorString;
    }

    /**
     * True for every auth level except User. A User qualifies only as account admin or
     * network-group admin; for example auth 4 with role 3 gives false.
     */
    boolean userCanCreateNetworks() {
        return ((getPrefsInt(PREFS_AUTH) != AuthLevel.AuthLevelUser.level()) ||
                (getPrefsInt(PREFS_UM_ACCOUNT_ROLE) == UMRole.UMACCOUNTADMIN.role()) ||
                (getPrefsInt(PREFS_UM_ACCOUNT_ROLE) == UMRole.UMNETWORKGROUPADMIN.role()));
    }

    /**
     * Runs after the login task. With no error it parses the network list that login stored,
     * chooses the next activity and starts it; any error ends up in error slot 0.
     */
    protected void postLogin(AsyncTaskDialogLogin asyncTaskDialogLogin) {
        String errorString = asyncTaskDialogLogin.error;
        if (TextUtils.isEmpty(errorString)) {
            ArrayList<ResponseParser.NetWork> networks = new ArrayList<ResponseParser.NetWork>();
            ResponseParser parser = new ResponseParser();
            String networksString = getPrefsString(ParentActivity.PREFS_NETWORKS);
            if (parser.ParseNetworks(networksString, networks)) {
                String selectOrView = getPrefsString(PREFS_SELECT_VS_VIEW);
                long timeStamp = getPrefsLong(PREFS_SELECT_VS_VIEW_TIMESTAMP);
                    // Milliseconds since the user last chose between selecting and viewing a
                    // network. A missing timestamp reads as 0, so delta is huge and the shortcut
                    // is skipped.
                    long delta = System.currentTimeMillis() - timeStamp;
                ArrayList<ResponseParser.NetWork> netWorksRegular = new ArrayList<ResponseParser.NetWork>();
                for (ResponseParser.NetWork network : networks) {
                    // Lobby-assistant networks do not count toward the networks the user can
                    // manage.
                    if (network.roleID != UMRole.UMLOBBYASSISTANT.role()) {
                        netWorksRegular.add(network);
                    }
                }
                Intent intent = new Intent();
                String currentNetwork = getPrefsString(PREFS_NETWORK_NAME);
                // Goes straight to the network view only when all of these hold: a recent "View"
                // choice, a stored current network, and an auth level other than User.
                if ((delta < SELECT_DURATION) && TextUtils.equals(selectOrView, "View")
                        && !TextUtils.isEmpty(currentNetwork)
                        && (getPrefsInt(PREFS_AUTH) != AuthLevel.AuthLevelUser.level())
                        ) {
                    intent.setClass(this, ViewNetworkActivity.class);
                } else {
                    if (netWorksRegular.size() == 0) {
                        if (userCanCreateNetworks()) {
                            intent.setClass(this, NetworkNameActivity.class);
                        } else {
                            intent.setClass(this, NoNetworkPermissionsActivity.class);
                        }
                    } else if ((1 == networks.size()) && (getPrefsInt(PREFS_AUTH) != AuthLevel.AuthLevelUser.level())) {
                        ResponseParser.NetWork network = networks.get(0);
                        setPrefsString(ParentActivity.PREFS_NETWORK_NAME, network.name);
                        setPrefsInt(ParentActivity.PREFS_NETWORK_ID, network.networkId);
                        intent.setClass(this, ViewNetworkActivity.class);
                    } else {
                        intent.setClass(this, SelectNetworkActivity.class);
                    }
                }
                startActivity(intent);
            } else {
                // The parse failure replaces the empty error, so the message is shown below.
                Log.e(getClass().getName(), "Parsing error");
                errorString = getString(R.string.error_parsing_networks);
            }
        }
        if (!TextUtils.isEmpty(errorString)) {
            showError(errorString, 0, null);
        }
    }

    /**
     * For example, queryStart("login") yields queryUrl followed by "?cmd=login". Parameters from
     * queryParameter are then appended.
     */
    public static String queryStart(String queryItem) {
        return ParentActivity.queryUrl + "?cmd=" + queryItem;
    }

    /**
     * Only the value is URL-encoded, so item must already be URL-safe. For example ("OS", "android
     * OS") gives "&OS=android+OS".
     */
    public static String queryParameter(String item, String value) {
        String query = "";
        try {
            query = "&" + item + "=" + URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
        return query;
    }

    /**
     * The next doQuery builds a new client that reuses the existing cookie jar.
     */
    public void resetHttpClient() {
        okHttpClient = null;
    }

    /**
     * One client for all activities, created lazily in doQuery.
     */
    private static OkHttpClient okHttpClient = null;

    public String doQuery(String queryString) {
        return doQuery(queryString, null);
    }

    /** A non-null formBody is sent with POST; otherwise the query is a GET. */
    public String doQuery(String queryString, RequestBody formBody) {
        String response = "";
        synchronized (getApplication()) {
            if (cookieJar == null) cookieJar =
                    new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(getApplicationContext()));
            if (okHttpClient == null) {
                Authenticator authenticator = new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        // A request that already carried Authorization has failed with these
                        // credentials; returning null stops OkHttp from retrying forever on
                        // repeated 401s.
                        if (response.request().header("Authorization") != null)
                            return null; // Give up. We've already attempted to authenticate.

                        String credential = Credentials.basic(credentialUserName, credentialPassword);
                        return response.request().newBuilder()
                                .header("Authorization", credential)
                                .build();
                    }
                };
                // Requests fail with IOException after 8 seconds without a connection or without
                // data, and doQuery then returns "".
                okHttpClient = new OkHttpClient().newBuilder()
                        .authenticator(authenticator)
                        .cookieJar(cookieJar)
                        .connectTimeout(8, TimeUnit.SECONDS)
                        .readTimeout(8, TimeUnit.SECONDS)
                        .build();
            }
        }

        if (getDoLog()) {
            Log.d(networkTag, "Query: " + queryString);
        }

        OkHttpClient client = okHttpClient;
        Request request = new Request.Builder().url(queryString)
                .method(formBody == null ? "GET" : "POST", formBody).build();
        Response responses = null;
        try {
            responses = client.newCall(request).execute();
            int statusCode = responses.code();
            // Only a 200 body is returned; a reply that is not JSON is still returned as is.
            if (statusCode == 200) {
                response = responses.body().string();
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(response);
                    Log.d(networkTag, "json response: " + response);
                    try {
                        errorMessage = jObject.getString("message");
                    } catch (JSONException e) {
                        Log.d(networkTag, "json string did not contain a message");
                    }
                } catch (JSONException e) {
                    Log.d(networkTag, "string does not appear to be JSON: " + response);
                }
            } else {
                Log.e(networkTag, "bad statusCode " + statusCode);
            }
        } catch (IOException e) {
            Log.e(networkTag, "exception in doQuery " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closing the response releases its connection back to the client's pool.
            if (responses != null) responses.close();
        }

        // Log short responses in chunks of at most 1024 characters
        int shortDebugMaxLength = 1024;
        // Example: a 1500-character response logs characters 0–1024, then 1024–1500. An empty
        // response logs one empty line. Responses of 2048 characters or more are not logged here.
        if (response.length() < 2048) {
            int lengthToStart = 0;
            while (true) {
                int maxIndex = lengthToStart + shortDebugMaxLength;
                Log.d(longNetworkTag, response.substring(lengthToStart, Math.min(maxIndex, response.length())));
                if (maxIndex >= response.length()) {
                    break;
                }
                lengthToStart = maxIndex;
            }
        }
        return response;
    }

    public enum PasswordStatus {BAD, WEAK, GOOD}

    /**
     * Length of 8 or more lifts a password from BAD to WEAK. A digit, any non-alphanumeric
     * character, or both letter cases makes it GOOD. Examples: "Ab1" is BAD, "abcdefgh" is WEAK,
     * "abcdefg1" is GOOD.
     */
    private PasswordStatus getPasswordStatus(String password) {
        PasswordStatus passwordStatus = PasswordStatus.BAD;
        boolean hasNumeral = password.matches(".*[0-9].*");
        boolean hasPunctuation = password.matches(".*[^\\da-zA-Z].*");
        boolean hasLowerCase = password.matches(".*[a-z].*");
        boolean hasUpperCase = password.matches(".*[A-Z].*");
        if (7 < password.length()) {
            passwordStatus = PasswordStatus.WEAK;
            if (hasNumeral || hasPunctuation || (hasLowerCase && hasUpperCase)) {
                passwordStatus = PasswordStatus.GOOD;
            }
        }
        return passwordStatus;
    }

    /**
     * An empty password hides all three icons; goodCheck becomes INVISIBLE rather than GONE, so
     * its space is kept. Returns true only for a non-empty WEAK or GOOD password.
     */
    protected boolean setPasswordChecks(String password,
                                        ImageView goodCheck,
                                        ImageView passwordWeak,
                                        ImageView badCheck) {
        PasswordStatus passwordStatus = getPasswordStatus(password);
        boolean isEmpty = TextUtils.isEmpty(password);
        if (isEmpty) {
            goodCheck.setVisibility(View.INVISIBLE);
            passwordWeak.setVisibility(View.GONE);
            badCheck.setVisibility(View.GONE);
        } else {
            goodCheck.setVisibility((PasswordStatus.GOOD == passwordStatus) ? View.VISIBLE : View.GONE);
            passwordWeak.setVisibility((PasswordStatus.WEAK == passwordStatus) ? View.VISIBLE : View.GONE);
            badCheck.setVisibility((PasswordStatus.BAD == passwordStatus) ? View.VISIBLE : View.GONE);
        }
        return (PasswordStatus.BAD != passwordStatus) && ! isEmpty;
    }

    /**
     * Same icon pattern as setPasswordChecks, but the caller decides validity. Returns true only
     * when the field is non-empty and goodCondition holds.
     */
    protected boolean setChecks(EditText editText, ImageView goodCheck, ImageView badCheck, boolean goodCondition) {
        boolean empty = TextUtils.isEmpty(editText.getText());
        if (empty) {
            goodCheck.setVisibility(View.INVISIBLE);
            badCheck.setVisibility(View.GONE);
        } else {
            goodCheck.setVisibility(goodCondition ? View.VISIBLE : View.GONE);
            badCheck.setVisibility(goodCondition ? View.GONE : View.VISIBLE);
        }
        return !empty && goodCondition;
    }

    /**
     * Appends "\n" after every line, including the last, decodes with the platform default
     * charset, and always closes the stream.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    public String queryParseStatus(String response) {
        /**
         * This pattern occurs very often, so centralize it here,
         * including possibility of no Internet connection
        **/
        return getStatusError(getStatusInt(response));
    }

    /**
     * Returns ERR_NO_INTERNET for an empty response and -1 for a non-empty one with no readable
     * "status". Otherwise it returns the server's number, so "{\"status\":0}" gives 0.
     */
    public int getStatusInt(String response) {
        JsonReader reader = null;
        int status = ERR_NO_INTERNET;
        if (!TextUtils.isEmpty(response)) {
            // -1 is not a case in getStatusError, so it falls to the default and reads as unknown
            // error -1.
            status = -1;
            try {
                reader = new JsonReader(new StringReader(response));
                reader.beginObject();
                while (reader.hasNext()) {
                    String one_name = reader.nextName();
                    if ("status".equals(one_name)) {
                        status = reader.nextInt();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException | IllegalStateException | NumberFormatException e) {
                Log.e(TAG, "" + e.getMessage());
                e.printStackTrace();
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "" + e.getMessage());
                        e.printStackTrace();
                    }
            }
        }
        return status;
    }

    /**
     * Only 0 means success and yields "". Codes without a case, such as 19, are formatted into the
     * unknown-error string with their number.
     */
    public String getStatusError(int statusError) {
        String errorString;
        switch (statusError) {
            case ERR_NO_INTERNET:
                errorString = getString(R.string.status_could_not_connect);
                break;
            case 0:
                errorString = "";
                break;
            case 1:
                errorString = getString(R.string.status_err_fail);
                break;
            case 2:
                errorString = getString(R.string.status_err_login_required);
                break;
            case 3:
                errorString = getString(R.string.status_err_master_login_required);
                break;
            case 4:
                errorString = getString(R.string.status_err_mac_not_found);
                break;
            case 5:
                errorString = getString(R.string.status_err_network_not_found);
                break;
            case 6:
                errorString = getString(R.string.status_err_network_mismatch);
                break;
            case ERR_DUPLICATE:
                errorString = getString(R.string.status_err_duplicate);
                break;
            case 8:
                errorString = getString(R.string.status_err_location_required);
                break;
            case 9:
                errorString = getString(R.string.status_err_email_required);
                break;
            case 10:
                errorString = getString(R.string.status_err_password_required);
                break;
            case 11:
                errorString = getString(R.string.status_err_name_required);
                break;
            case 12:
                errorString = getString(R.string.status_err_not_found);
                break;
            case 13:
                errorString = getString(R.string.status_err_ssid1_required);
                break;
            case 14:
                errorString = getString(R.string.status_err_key1_invalid);
                break;
            case 15:
                errorString = getString(R.string.status_err_key2_invalid);
                break;
            case 16:
                errorString = getString(R.string.status_err_upgrade_ok);
                break;
            case 17:
                errorString = getString(R.string.status_err_upgrade_blocked);
                break;
            case 18:
                errorString = getString(R.string.status_err_api_error);
                break;
            case 20000:
                errorString = getString(R.string.status_err_duplicate_email);
                break;
            default:
                errorString = getString(R.string.status_err_unknown, statusError);
                break;
        }
        return errorString;
    }

    /**
     * Only the first call creates the tracker; later calls keep the existing one.
     */
    public void GPSTrackerStart() {
        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(this);
        }
    }

    public boolean GPSTrackerCanGetLocation() {
        return (gpsTracker != null) && gpsTracker.canGetLocation();
    }

    public void GPSTrackerShowAlert() {
        if (gpsTracker != null) {
            gpsTracker.showSettingsAlert();
        }
    }

    /**
     * Creates the tracker if needed and returns null whenever it reports that no location can be
     * obtained.
     */
    public Location GPSTrackerGetDeviceLocation() {
        if (gpsTracker == null) {
            Log.w(ParentActivity.TAG, "WARNING: instantiating GPSTracker from getDeviceLocation");
            GPSTrackerStart();
        }
        return gpsTracker.canGetLocation() ? gpsTracker.getLocation() : null;
    }

    /**
     * Asks the Geocoder for up to 5 matches and keeps the first. Returns null when there is no
     * match or the lookup throws IOException.
     */
    public PointD getLocationFromAddress(String locationName) {
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        PointD pointD = null;

        try {
            address = coder.getFromLocationName(locationName, 5);
            if ((address != null) && !address.isEmpty()) {
                Address location = address.get(0);
                pointD = new PointD(location.getLatitude(), location.getLongitude());
            } else {
                Log.e(TAG, "getLocationFromAddress: addresses null or empty");
            }
        } catch (IOException e) {
            Log.e(TAG, "getLocationFromAddress " + e.getMessage());
        }
        return pointD;
    }

    /**
     * Both a camera and autofocus must be present for this to return true.
     */
    public boolean deviceHasCamera() {
        boolean hasCamera = false;
        boolean hasAutofocus = false;
        PackageManager packageManager = this.getPackageManager();

        hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        hasAutofocus = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);

        return (hasCamera && hasAutofocus);
    }

    /**
     * Posting to a Handler defers the scroll until after the current layout pass, so getBottom
     * reflects the laid-out position.
     */
    private void scrollToView(final ScrollView scrollViewParent, final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if ((scrollViewParent != null) && (view != null)){
                    // Scroll to child.
                    scrollViewParent.smoothScrollTo(0, view.getBottom());
                }
            }
        });
    }

    /**
     * The position in this array is the errorIndex that showError takes.
     */
    static int[] errorIds = {
            R.id.error0,
            R.id.error1,
            R.id.error2,
            R.id.error3,
            R.id.error4,
    };

    protected void hideErrors() {
        for (int i : ParentActivity.errorIds) {
            TextView textView = (TextView) findViewById(i);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows only the slot at errorIndex and hides the rest; an index outside 0–4 hides all of
     * them. When a ScrollView exists, it scrolls to editTextIn if given, otherwise to the error
     * text.
     */
    protected void showError(String errorString, int errorIndex, EditText editTextIn) {
        for (int i = 0; i< ParentActivity.errorIds.length; ++i) {
            TextView textView = (TextView) findViewById(ParentActivity.errorIds[i]);
            if (textView != null) {
                textView.setVisibility((i == errorIndex) ? View.VISIBLE : View.GONE);
                if (i == errorIndex) {
                    textView.setText(errorString);
                }
            }
            final ScrollView scrollView  = (ScrollView)  findViewById(R.id.scroll);
            if (scrollView != null && i == errorIndex) {
                final View viewToShow = (editTextIn != null) ? editTextIn :  textView;
                scrollToView(scrollView, viewToShow);
            }
        }
    }

    public boolean isValidMacAddress(String macAddress) {
        // The whole string must be six hex pairs. Each separator may be ':' or '-' on its own, so
        // "00:1A-2b:3C:4d:5E" also matches.
        Pattern p = Pattern.compile("([a-fA-F0-9]{2}[:-]){5}[a-fA-F0-9]{2}");
        return p.matcher(macAddress).matches();
    }

    /**
     * Joins the fields with ':' and drops the trailing one; for example fields "00","1A" give
     * "00:1A". The array needs at least one field, since substring(0, -1) throws on an empty
     * result.
     */
    public String constructMacAddress(EditText[] editTextArrayIn) {
        String result = "";
        for (EditText editText: editTextArrayIn) {
            result += editText.getText().toString();
            result += ":";
        }
        return result.substring(0, result.length() - 1);  // Remove final colon
    }

    /**
     * A tap shows the image's content description as a short toast.
     */
    public void setShowContentDescriptor(final ImageView iv) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ParentActivity.this, iv.getContentDescription(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * These hold the arguments of a scan while the permission dialog is open, so
     * onRequestPermissionsResult can replay it.
     */
    private String scanHeaderText;
    private int scanRequestCode;
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    protected void checkCameraPermissionsAndStartScan(String headerText, int requestCodeIn) {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan(headerText, requestCodeIn);
        } else {
            scanHeaderText = headerText;
            scanRequestCode = requestCodeIn;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    /**
     * The scan area is three quarters of the longer screen side, with height two fifths of that
     * width. Example: 1920×1080 gives 1440×576. Accepts Code 128, Code 39 and QR codes.
     */
    private void startScan(String headerTextIn, int requestCodeIn) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ZXingLibConfig zxingLibConfig = new ZXingLibConfig();
            zxingLibConfig.useFrontLight = true;
            zxingLibConfig.header = headerTextIn;

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int scanImageWidth = (Math.max(display.getWidth(), display.getHeight()) * 3 / 4);
            int scanImageHeight = scanImageWidth * 2 / 5;
            IntentIntegrator.initiateScan(this, "CODE_128,CODE_39,QR_CODE", null, zxingLibConfig, scanImageWidth, scanImageHeight, requestCodeIn);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST:
                // An empty grantResults array, which happens when the request is interrupted,
                // counts as a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startScan(scanHeaderText, scanRequestCode);
                } else {
                    showError("Camera Permissions Denied", 0, null);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Network creation runs in an AsyncTaskDialogCreateNetwork started from this activity.
     */
    protected void createNetwork() {
        new AsyncTaskDialogCreateNetwork(this).execute();
    }

    /**
     * Rounds up. Example: density 1.5 and 3 dp give 4.5, returned as 5 pixels.
     */
    public int convertDpToPixel(int dp){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) Math.ceil(dp * metrics.density);
    }

    /**
     * Creates a new Typeface from the bundled regular font asset on each call.
     */
    public static Typeface getTypeface(Context context, int style) {
      return Typeface.createFromAsset(context.getAssets(), "fonts/opensans_regular.ttf");
    }

    /**
     * Master always sees the option. User sees it only with at least one network and an admin or
     * group-admin role, and every other level never does. Unlike userCanCreateNetworks, auth level
     * 2 gives false here.
     */
    boolean shouldDisplayCreateNetwork(int nNetworks) {
        boolean shouldDisplay;
        if (getPrefsInt(PREFS_AUTH) == AuthLevel.AuthLevelMaster.level()) {
            shouldDisplay = true;
        } else if (getPrefsInt(PREFS_AUTH) == AuthLevel.AuthLevelUser.level()) {
            shouldDisplay = (0 < nNetworks) &&
                    ((getPrefsInt(PREFS_UM_ACCOUNT_ROLE) == UMRole.UMACCOUNTADMIN.role()) ||
                            (getPrefsInt(PREFS_UM_ACCOUNT_ROLE) == UMRole.UMNETWORKGROUPADMIN.role()));
        } else {
            shouldDisplay = false;
        }
        return shouldDisplay;
    }
}
