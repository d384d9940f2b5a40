package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LogInTest extends AppTest {
    @Test
    public void eachAccountLandsWherePostLoginSendsIt() {
        ViewNetworkActivity view = viewNetwork("owner", "owner123", "Main Lobby");
        assertEquals("Main Lobby", view.getActionBar().getTitle());
        System.out.println("MENU " + menuIds(view) + " " + R.id.add_router);
        assertTrue(menuIds(view).contains(R.id.add_router));
    }
}
