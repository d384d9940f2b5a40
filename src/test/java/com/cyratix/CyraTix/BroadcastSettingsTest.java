package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

/** No screen starts BroadcastSettingsActivity, so it is launched directly after log-in. */
public class BroadcastSettingsTest extends AppTest {
    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void publicAndPrivateSettingsThenNetworkIsCreated() {
        LogInActivity login = logIn("master", "master123");
        String name = "Riverside Conference Center East";
        PreferenceManager.getDefaultSharedPreferences(login).edit().putString("networkName", name)
                .putString("networkPassword", "abcdefg1").putString("networkEmail", "river@example.com")
                .putString("networkAddress", "3 River Road, Sacramento, CA").commit();

        BroadcastSettingsActivity broadcast = start(BroadcastSettingsActivity.class);
        View go = broadcast.findViewById(R.id._continue);
        click(broadcast, R.id.public_network);
        click(broadcast, R.id.private_network);
        assertFalse(go.isEnabled());
        click(broadcast, R.id.private_network);
        click(broadcast, R.id._continue);
        assertEquals(PrivateSettingsActivity.class.getName(), nextIntent().getComponent().getClassName());
        click(broadcast, R.id.public_network);
        click(broadcast, R.id._continue);

        PublicSettingsActivity pub = next(PublicSettingsActivity.class);
        assertEquals("Riverside Conference Cen Guest", text(pub, R.id.broadcast_name));
        assertFalse(pub.findViewById(R.id._continue).isEnabled());
        type(pub, R.id.password, "abc");
        assertEquals(View.VISIBLE, pub.findViewById(R.id.red_check).getVisibility());
        assertFalse(pub.findViewById(R.id._continue).isEnabled());
        type(pub, R.id.password, "guestpass");
        assertEquals(View.VISIBLE, pub.findViewById(R.id.yellow_check).getVisibility());
        type(pub, R.id.broadcast_name, "");
        assertFalse(pub.findViewById(R.id._continue).isEnabled());
        type(pub, R.id.broadcast_name, "River Guest");
        ((Spinner) pub.findViewById(R.id.allowed_bandwidth)).setSelection(1);
        click(pub, R.id._continue);

        PrivateSettingsActivity priv = next(PrivateSettingsActivity.class);
        assertEquals("Riverside Conference Ce Secure", text(priv, R.id.broadcast_name));
        click(priv, R.id.enable_password);
        assertEquals(View.GONE, priv.findViewById(R.id.password_layout).getVisibility());
        assertTrue(priv.findViewById(R.id._continue).isEnabled());
        ((CheckBox) priv.findViewById(R.id.enable_lan_access)).setChecked(true);
        click(priv, R.id._continue);

        AddNodeNActivity add = next(AddNodeNActivity.class);
        assertEquals("River Guest", add.getPrefsString("ssid1"));
        assertEquals("guestpass", add.getPrefsString("wpaKey1"));
        assertEquals(2, add.getPrefsInt("bandwidth"));
        assertEquals("Riverside Conference Ce Secure", add.getPrefsString("ssid2"));
        assertEquals("", add.getPrefsString("wpaKey2"));
        assertTrue(add.getPrefsBoolean("bridge"));
        add.onBackPressed();
        assertTrue(shown(next(SelectNetworkActivity.class)).contains(name));
    }
}
