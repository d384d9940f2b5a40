package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LogInTest extends AppTest {
    @Test
    public void eachAccountLandsWherePostLoginSendsIt() {
        logIn("cafe", "cafe123");
        ViewNetworkActivity view = next(ViewNetworkActivity.class);
        assertEquals("Harbor Cafe", view.getActionBar().getTitle());
        System.out.println("VIEW " + shown(view));
    }
}
