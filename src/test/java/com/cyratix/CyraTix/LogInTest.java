/*
 * Logs in with each sample account, checks which screen it is sent to after login and that no log
 * line holds the password, and checks that a wrong password keeps the login screen and shows its
 * error.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LogInTest extends AppTest {
    @Test
    public void eachAccountLandsWherePostLoginSendsIt() {
        start(LogInActivity.class).setDoLog(true);
        logIn("cafe", "cafe123").setDoLog(false);
        assertEquals("Harbor Cafe", next(ViewNetworkActivity.class).getActionBar().getTitle());
        // Logging is on only for the cafe login, and no log message from it may contain the
        // password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("cafe123"));

        logIn("viewer", "viewer123");
        next(NoNetworkPermissionsActivity.class);
        logIn("newadmin", "newadmin123");
        next(NetworkNameActivity.class);

        // The first master login needs a network picked; the second goes straight to Alpha Office,
        // so the choice is remembered.
        logIn("master", "master123");
        pick(next(SelectNetworkActivity.class), "Alpha Office");
        next(ViewNetworkActivity.class);
        logIn("master", "master123");
        assertEquals("Alpha Office", next(ViewNetworkActivity.class).getActionBar().getTitle());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        LogInActivity login = logIn("master", "wrong");
        // A failed login opens no screen.
        assertNull(nextIntent());
        assertEquals("Wrong user name or password", error(login, R.id.error0));
    }
}
