/*
 * Tests a master account adding two switches with a chosen model to "zeta Warehouse". A duplicate
 * MAC is refused first. Each model pick is checked in the stub server's record, the simulated
 * location is checked for the first switch, and the order of names is checked in the delete list.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class AddSwitchTest extends AppTest {
    /**
     * Same path as adding a router, with the model picked by its position in the spinner before
     * Continue.
     */
    static AddSwitchSuccessActivity add(AddSwitchNActivity add, String mac, String name, int model) {
        typeMac(add, mac);
        assertTrue(add.findViewById(R.id._continue).isEnabled());
        click(add, R.id._continue);
        AddSwitchNNameActivity n = next(AddSwitchNNameActivity.class);
        fix();
        type(n, R.id.switch_name, name);
        ((Spinner) n.findViewById(R.id.switch_model)).setSelection(model);
        click(n, R.id._continue);
        return next(AddSwitchSuccessActivity.class);
    }

    @Test
    public void masterAddsSwitchesWithAModel() throws Exception {
        ViewNetworkActivity view = viewNetwork("master", "master123", "zeta Warehouse");
        assertTrue(menuIds(view).contains(R.id.add_switch));
        menu(view, R.id.add_switch);
        AddSwitchNActivity add = next(AddSwitchNActivity.class);
        assertEquals("Add switch 1", add.getActionBar().getTitle());
        typeMac(add, "02:50:00:00:01:01");
        assertEquals("This MAC address is already in use.", error(add, R.id.error0));
        assertFalse(add.findViewById(R.id._continue).isEnabled());
        done(add, MAC[5]);
        // Spinner position 2 must be stored as model "SW-24".
        AddSwitchSuccessActivity done = add(add, "02:50:00:00:01:02", "Dock Switch", 2);
        assertEquals("SW-24", device("02:50:00:00:01:02", "model"));
        assertEquals("37.8712 -122.2601", device("02:50:00:00:01:02", "lat") + " " + device("02:50:00:00:01:02", "lon"));

        click(done, R.id.add_another);
        add = next(AddSwitchNActivity.class);
        assertEquals("Add switch 2", add.getActionBar().getTitle());
        assertTrue(shown(add).contains("Add another switch"));
        // Spinner position 1 must be stored as model "SW-8P".
        done = add(add, "02:50:00:00:01:03", "Yard Switch", 1);
        assertEquals("SW-8P", device("02:50:00:00:01:03", "model"));

        menu(done, R.id.delete_switch);
        ListView lv = next(DeleteSwitchActivity.class).findViewById(R.id.switches);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) list.append(((Switch) lv.getItemAtPosition(i)).name).append('\n');
        // The existing switch comes first, then the added ones in the order they were added.
        assertEquals("Warehouse Switch\nDock Switch\nYard Switch\n", list.toString());

        click(done, R.id.view_network);
        assertTrue(next(AddSwitchNActivity.class).isFinishing());
    }
}
