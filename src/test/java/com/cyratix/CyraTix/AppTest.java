/*
 * Gives each test its own stub API server and points the app's static URL and credentials at it.
 * AsyncTask work runs inline and the main looper is idled after each user step, so a step's
 * effects are in place when it returns. next and nextIntent both take the next started-activity
 * intent from a queue, so each started screen can be consumed only once. Further helpers read what
 * the user sees and reach into the stub server's private state to check stored devices.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cloudapi.CloudApiServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Base of the tests: a fresh stub API server per test, and the moves a user makes on the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created fresh before each test and stopped after it, so no data carries between tests.
     */
    protected CloudApiServer server;

    @Before
    public void startServer() throws Exception {
        // The port can be set with the stub.port system property and defaults to 8765.
        String port = System.getProperty("stub.port", "8765");
        server = new CloudApiServer(Integer.parseInt(port), ParentActivity.defaultCredentialUserName, ParentActivity.defaultCredentialPassword);
        server.start();
        // Runs AsyncTask work synchronously on the calling thread, so network calls finish inside
        // the step that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The base URL resource must contain "8765" for the replacement to apply the chosen port.
        ParentActivity.queryUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url).replace("8765", port);
        // The credential fields are static, so each test resets them in case an earlier test
        // changed them.
        ParentActivity.credentialUserName = ParentActivity.defaultCredentialUserName;
        ParentActivity.credentialPassword = ParentActivity.defaultCredentialPassword;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen the app last asked for, as the device would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> expected) {
        // Taking the intent removes it from the queue, so a later call sees the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen is built from the app's own intent, so its extras reach it.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /** The texts a user sees on the screen. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, children included.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static String shown(Activity a) {
        return String.join("\n", texts(a.getWindow().getDecorView()));
    }

    static String error(Activity a, int id) {
        TextView t = a.findViewById(id);
        // A hidden error view counts as no error and reads as "".
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /** Logs in through the log-in screen and returns it; the next screen is then waiting. */
    static LogInActivity logIn(String user, String password) {
        LogInActivity login = start(LogInActivity.class);
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        click(login, R.id.log_in);
        return login;
    }

    /** The ids of the menu items the screen offers now. */
    static List<Integer> menuIds(Activity a) {
        RoboMenu m = new RoboMenu(a);
        // Menus are built by calling the screen's own callbacks directly, create then prepare, as
        // the framework would.
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) ids.add(m.getItem(i).getItemId());
        return ids;
    }

    /** Taps the network of that name in the network list. */
    static void pick(SelectNetworkActivity select, String network) {
        ListView lv = select.findViewById(R.id.networks);
        for (int i = 0; i < lv.getCount(); i++) {
            if (((ResponseParser.NetWork) lv.getItemAtPosition(i)).name.equals(network)) {
                // Clicks by position, with the position also passed as the row id and no row view.
                lv.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no network " + network);
    }

    /** Logs in and opens that network's view: master and user accounts through the network list. */
    static ViewNetworkActivity viewNetwork(String user, String password, String network) {
        logIn(user, password);
        // The "cafe" account opens its network view straight after logging in; other accounts pass
        // through the network list.
        if (!"cafe".equals(user)) pick(next(SelectNetworkActivity.class), network);
        return next(ViewNetworkActivity.class);
    }

    static final int[] MAC = {R.id.mac_address0, R.id.mac_address1, R.id.mac_address2, R.id.mac_address3, R.id.mac_address4, R.id.mac_address5};

    static void typeMac(Activity a, String mac) {
        // The address must have six colon-separated parts, or the loop runs past the array.
        String[] p = mac.split(":");
        for (int i = 0; i < 6; i++) type(a, MAC[i], p[i]);
    }

    /** Presses Done on the last address field while Continue is disabled: nothing is sent and no screen opens. */
    static void done(Activity a, int lastField) {
        // Keeps the error shown before pressing Done, to check it is unchanged afterwards.
        String shown = error(a, R.id.error0);
        ((EditText) a.findViewById(lastField)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertNull(nextIntent());
        org.junit.Assert.assertEquals(shown, error(a, R.id.error0));
    }

    static Object get(Object o, String field) throws Exception {
        // Reads only fields declared on the object's own class, not inherited ones.
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A field of the device with that MAC as the stub server holds it. */
    String device(String mac, String field) throws Exception {
        // Walks every network in the server's private map and every device in each network's list;
        // returns null when no device has that MAC.
        for (Object n : ((Map<?, ?>) get(server, "nets")).values())
            for (Object d : (List<?>) get(n, "devs")) if (mac.equals(get(d, "mac"))) return (String) get(d, field);
        return null;
    }

    /**
     * Enables GPS and simulates a fix at 37.8712, -122.2601, the coordinates the add tests expect
     * stored. The current time keeps it newest when last-known fixes are compared by time.
     */
    static void fix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(37.8712);
        l.setLongitude(-122.2601);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    /** The rows of a list as the user sees them: "name MAC". */
    static List<String> rows(Activity a, int id) {
        ListView lv = a.findViewById(id);
        List<String> out = new ArrayList<>();
        // Each row view is built fresh from the adapter, and its visible texts are joined with
        // spaces.
        for (int i = 0; i < lv.getCount(); i++) out.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv))));
        return out;
    }
}
