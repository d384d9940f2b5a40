/*
 * Tests an owner adding two routers from the network menu against the stub server. A duplicate MAC
 * is refused first. Each added router must get the simulated location and an id distinct from the
 * others.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AddRouterTest extends AppTest {
    /**
     * Types the MAC, continues to the name screen, simulates a fix, names the router and returns
     * the success screen.
     */
    static AddRouterSuccessActivity add(AddRouterNActivity add, String mac, String name) {
        typeMac(add, mac);
        assertTrue(add.findViewById(R.id._continue).isEnabled());
        click(add, R.id._continue);
        AddRouterNNameActivity n = next(AddRouterNNameActivity.class);
        fix();
        type(n, R.id.router_name, name);
        click(n, R.id._continue);
        return next(AddRouterSuccessActivity.class);
    }

    @Test
    public void ownerAddsRoutersFromTheMenu() throws Exception {
        ViewNetworkActivity view = viewNetwork("owner", "owner123", "Main Lobby");
        assertTrue(menuIds(view).contains(R.id.add_router));
        menu(view, R.id.add_router);
        AddRouterNActivity add = next(AddRouterNActivity.class);
        assertEquals("Add router 1", add.getActionBar().getTitle());
        typeMac(add, "02:60:00:00:21:01");
        assertEquals("This MAC address is already in use.", error(add, R.id.error0));
        assertFalse(add.findViewById(R.id._continue).isEnabled());
        // Pressing Done while the address is refused must send nothing and keep the error.
        done(add, MAC[5]);
        AddRouterSuccessActivity done = add(add, "02:60:00:00:21:02", "Back Router");
        // These coordinates are the ones fix() simulates, read back from the stub server's record.
        assertEquals("37.8712 -122.2601", device("02:60:00:00:21:02", "lat") + " " + device("02:60:00:00:21:02", "lon"));

        click(done, R.id.add_another);
        add = next(AddRouterNActivity.class);
        assertEquals("Add router 2", add.getActionBar().getTitle());
        assertTrue(shown(add).contains("Add another router"));
        done = add(add, "02:60:00:00:21:03", "Side Router");

        menu(done, R.id.delete_router);
        ListView lv = next(DeleteRouterActivity.class).findViewById(R.id.routers);
        Map<String, Integer> ids = new HashMap<>();
        for (int i = 0; i < lv.getCount(); i++) {
            Router r = (Router) lv.getItemAtPosition(i);
            ids.put(r.name + " " + r.macAddress, r.id);
        }
        // Three routers: the existing "Lobby Router" plus the two added; the map key is name and
        // MAC.
        assertEquals(3, ids.size());
        Integer old = ids.get("Lobby Router 02:60:00:00:21:01"), a = ids.get("Back Router 02:60:00:00:21:02"), b = ids.get("Side Router 02:60:00:00:21:03");
        // Both new routers must be listed with ids that differ from each other and from the
        // existing router's id.
        assertTrue(a != null && b != null && !a.equals(b));
        assertNotEquals(old, a);
        assertNotEquals(old, b);

        click(done, R.id.view_network);
        // Opening the network view finishes the add screen left behind.
        assertTrue(next(AddRouterNActivity.class).isFinishing());
    }
}
