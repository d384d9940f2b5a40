/*
 * Checks deleting nodes, routers and switches through the delete screens that the network view's
 * options menu opens. The delete helper taps a list row, takes the confirmation dialog Robolectric
 * recorded last, checks its title and MAC, and presses the given button. Each test then compares
 * the list rows, the error line and the network view's menu ids to see how the data and the menu
 * changed.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeleteDevicesTest extends AppTest {
    /** Taps row pos, checks the confirmation names the device and its MAC, and answers it. */
    static void delete(Activity a, int list, int pos, String title, String mac, int button) {
        ((ListView) a.findViewById(list)).performItemClick(null, pos, pos);
        // Run after the click so the confirmation dialog it opens exists before it is fetched.
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().contains(mac));
        // The button pressed decides whether the row is deleted; idle then lets the resulting list
        // update happen before the caller reads the rows.
        d.getButton(button).performClick();
        idle();
    }

    @Test
    public void deleteNode() {
        ViewNetworkActivity view = viewNetwork("cafe", "cafe123", "Harbor Cafe");
        menu(view, R.id.delete_node);
        DeleteNodeActivity del = next(DeleteNodeActivity.class);
        assertEquals(List.of("Counter 02:10:00:00:04:01", "Patio 02:10:00:00:04:02"), rows(del, R.id.nodes));
        // Declining leaves Counter in place; only the accepted Patio deletion removes a row, as
        // the next assertion shows.
        delete(del, R.id.nodes, 0, "Delete node Counter?", "02:10:00:00:04:01", AlertDialog.BUTTON_NEGATIVE);
        delete(del, R.id.nodes, 1, "Delete node Patio?", "02:10:00:00:04:02", AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Counter 02:10:00:00:04:01"), rows(del, R.id.nodes));
        // An empty error line means the deletion reported no error.
        assertEquals("", error(del, R.id.error0));
        // Reopening the delete screen from a fresh network view shows the deletion held beyond
        // this screen's own list.
        menu(del, R.id.view_network_status);
        menu(next(ViewNetworkActivity.class), R.id.delete_node);
        assertEquals(List.of("Counter 02:10:00:00:04:01"), rows(next(DeleteNodeActivity.class), R.id.nodes));
    }

    @Test
    public void deleteRouter() {
        ViewNetworkActivity view = viewNetwork("owner", "owner123", "Main Lobby");
        // After the only router is deleted, the menu must offer Add router and drop both Delete
        // router and Replace router.
        assertTrue(menuIds(view).contains(R.id.delete_router));
        menu(view, R.id.delete_router);
        DeleteRouterActivity del = next(DeleteRouterActivity.class);
        assertEquals(List.of("Lobby Router 02:60:00:00:21:01"), rows(del, R.id.routers));
        delete(del, R.id.routers, 0, "Delete router Lobby Router?", "02:60:00:00:21:01", AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), rows(del, R.id.routers));
        menu(del, R.id.view_network_status);
        List<Integer> ids = menuIds(next(ViewNetworkActivity.class));
        assertTrue(ids.contains(R.id.add_router));
        assertFalse(ids.contains(R.id.delete_router) || ids.contains(R.id.replace_router));
    }

    @Test
    public void deleteLastSwitchLeavesNetworkEmpty() {
        ViewNetworkActivity view = viewNetwork("master", "master123", "zeta Warehouse");
        menu(view, R.id.delete_switch);
        // Two delete screens are opened before any deletion, so the second, stale one still lists
        // the switch after the first removes it.
        menu(view, R.id.delete_switch);
        DeleteSwitchActivity del = next(DeleteSwitchActivity.class), stale = next(DeleteSwitchActivity.class);
        assertEquals(List.of("Warehouse Switch 02:50:00:00:01:01"), rows(del, R.id.switches));
        delete(del, R.id.switches, 0, "Delete switch Warehouse Switch?", "02:50:00:00:01:01", AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), rows(del, R.id.switches));
        // Removing the last switch shows the empty-network message but keeps the screen open.
        assertEquals(del.getString(R.string.network_is_empty), error(del, R.id.error0));
        assertFalse(del.isFinishing());
        // Deleting the already removed switch from the stale screen gets the not-found status, and
        // that screen keeps its row.
        delete(stale, R.id.switches, 0, "Delete switch Warehouse Switch?", "02:50:00:00:01:01", AlertDialog.BUTTON_POSITIVE);
        assertEquals(del.getString(R.string.status_err_not_found), error(stale, R.id.error0));
        assertEquals(1, rows(stale, R.id.switches).size());
        menu(del, R.id.view_network_status);
        List<Integer> ids = menuIds(next(ViewNetworkActivity.class));
        // With no switch left, Delete node stays in the menu while both switch entries are gone.
        assertTrue(ids.contains(R.id.delete_node));
        assertFalse(ids.contains(R.id.delete_switch) || ids.contains(R.id.replace_switch));
    }
}
