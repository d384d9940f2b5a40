/*
 * Drives the hidden debug screen end to end. Typing ":debugmode" as the user name on the login
 * screen opens DebugModeActivity, and its Continue button must write the URL, credentials and
 * logging flag to the default shared preferences under the keys read here. A second CloudApiServer
 * then listens on the typed port with the typed credentials, and a normal login that reaches
 * ViewNetworkActivity shows the saved settings are used.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cloudapi.CloudApiServer;

import org.junit.Test;

public class DebugModeTest extends AppTest {
    @Test
    public void debugSettingsAreSavedAndUsed() throws Exception {
        LogInActivity login = start(LogInActivity.class);
        type(login, R.id.username, ":debugmode");
        click(login, R.id.log_in);
        DebugModeActivity debug = next(DebugModeActivity.class);
        // The URL field starts out filled with the app's current query URL.
        assertEquals(ParentActivity.queryUrl, ((android.widget.EditText) debug.findViewById(R.id.url)).getText().toString());

        String url = "http://localhost:8775/api";
        type(debug, R.id.url, url);
        type(debug, R.id.credential_username, "dbg");
        type(debug, R.id.credential_password, "dbgpw");
        click(debug, R.id.debug_logging);
        click(debug, R.id._continue);
        assertTrue(debug.isFinishing());
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(debug);
        assertEquals(url, p.getString("queryUrl", ""));
        assertEquals("dbg", p.getString("credentialUserName", ""));
        assertEquals("dbgpw", p.getString("credentialPassword", ""));
        assertTrue(p.getBoolean("debugLog", false));

        // Port and credentials match what was typed into the debug screen, so the login below only
        // succeeds against the saved settings.
        CloudApiServer other = new CloudApiServer(8775, "dbg", "dbgpw");
        other.start();
        try {
            logIn("cafe", "cafe123");
            next(ViewNetworkActivity.class);
        } finally {
            // Stopped and logging switched off in finally, so a failed login does not leave the
            // port bound or logging on for later tests.
            other.stop();
            debug.setDoLog(false);
        }
    }
}
