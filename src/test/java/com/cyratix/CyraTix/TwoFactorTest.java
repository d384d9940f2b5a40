package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Test;

public class TwoFactorTest extends AppTest {
    @Test
    public void printedCodeLetsTheAccountIn() {
        LogInActivity login = logIn("secure", "secure123");
        TwoFactorActivity two = next(TwoFactorActivity.class);
        assertNull(nextIntent());
        assertEquals("", error(login, R.id.error0));

        String code = server.lastCode;
        type(two, R.id.two_factor_code, code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1));
        click(two, R.id.submit);
        assertEquals("Wrong code", error(two, R.id.error0));
        assertNull(nextIntent());

        type(two, R.id.two_factor_code, code);
        click(two, R.id.submit);
        assertEquals(2, ((ListView) next(SelectNetworkActivity.class).findViewById(R.id.networks)).getCount());
    }
}
