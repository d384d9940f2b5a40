/*
 * Checks what StartActivity does on launch against the test server. The server's version fields
 * decide between going on, a required-update popup and a recommended-update popup. Saved
 * credentials log in without the login screen. Each button of the connection error dialog does its
 * own job once the server is back. saveLogIn stores the installed versionCode together with the
 * cafe credentials, and both credential tests start from it.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartUpTest extends AppTest {
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void versionCheckDecidesWhatOpens() {
        // With the default server versions StartActivity finishes and opens MainActivity.
        assertTrue(start(StartActivity.class).isFinishing());
        next(MainActivity.class);

        // With minVersion 2.4 the required-update popup shows and nothing opens; Update now sends
        // a VIEW intent but leaves the start screen open.
        server.minVersion = "2.4";
        StartActivity start = start(StartActivity.class);
        assertTrue(popup().isShowing());
        assertNull(nextIntent());
        popup().getContentView().findViewById(R.id.required_menu_update_now).performClick();
        assertEquals(Intent.ACTION_VIEW, nextIntent().getAction());
        assertFalse(start.isFinishing());

        // With minVersion 2.0.0 and currentVersion 2.3.2 the recommended popup shows instead;
        // Update later dismisses it and continues to MainActivity.
        server.minVersion = "2.0.0";
        server.currentVersion = "2.3.2";
        start(StartActivity.class);
        assertTrue(popup().isShowing());
        assertNull(nextIntent());
        popup().getContentView().findViewById(R.id.recommended_menu_update_later).performClick();
        idle();
        assertFalse(popup().isShowing());
        next(MainActivity.class);
    }

    static void saveLogIn() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Reads the installed versionCode so the saved value matches it.
        int code = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // commit writes at once, so the StartActivity started next already sees these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("versionCode", code)
                .putString("userName", "cafe").putString("password", "cafe123").commit();
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        saveLogIn();
        assertTrue(start(StartActivity.class).isFinishing());
        assertEquals("Harbor Cafe", next(ViewNetworkActivity.class).getActionBar().getTitle());
    }

    /** With the server down the error dialog opens; each button, pressed once it is back, does only its own job. */
    @Test
    public void connectionErrorDialogButtons() throws Exception {
        saveLogIn();
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            // The server is down at start so the dialog shows with nothing opened, and back up
            // before the click so each button meets a reachable server.
            server.stop();
            StartActivity start = start(StartActivity.class);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertNull(nextIntent());
            startServer();
            d.getButton(button).performClick();
            idle();
            // Positive opens system settings and nothing else; once settings return with
            // RESULT_CANCELED, the start goes on to the network view.
            if (button == AlertDialog.BUTTON_POSITIVE) {
                Intent settings = nextIntent();
                assertEquals(android.provider.Settings.ACTION_SETTINGS, settings.getAction());
                assertNull(nextIntent());
                shadowOf(start).receiveResult(settings, Activity.RESULT_CANCELED, null);
                idle();
            }
            // Negative closes the start screen, while positive and neutral both end at the network
            // view.
            if (button == AlertDialog.BUTTON_NEGATIVE) {
                assertTrue(start.isFinishing());
            } else {
                next(ViewNetworkActivity.class);
            }
            // No extra screen opens, so each button acts only once.
            assertNull(nextIntent());
        }
    }
}
