/*
 * Drives adding nodes end to end against the stub server. It covers a duplicate MAC being refused,
 * a scan filling the address fields, naming with a simulated location fix, and upgrade dialogs
 * being declined and accepted. It also covers a server reply that is cut short. It then checks,
 * through the delete list, that added nodes carry the simulated latitude and that the declined
 * node is absent.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AddNodeTest extends AppTest {
    static String mac(Activity a) {
        StringBuilder b = new StringBuilder();
        // A separator goes before every part but the first, so the six fields "AC", "86", … "03"
        // give "AC:86:74:01:02:03".
        for (int id : MAC) b.append(b.length() == 0 ? "" : ":").append(((android.widget.EditText) a.findViewById(id)).getText());
        return b.toString();
    }

    /** Names the node on the name screen; returns the upgrade dialog if one opened. */
    static AlertDialog name(Activity add, String name) {
        // The location fix is simulated after the name screen opens, so that screen has a location
        // before Continue is pressed.
        click(add, R.id._continue);
        Activity n = next(AddNodeNNameActivity.class);
        fix();
        type(n, R.id.node_name, name);
        click(n, R.id._continue);
        // The latest dialog may be an older, dismissed one, so only a dialog still showing counts.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void addsNodesByScanOrTypingWithUpgradeChecks() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Camera features and permission let the scan button send the scanner intent instead of
        // refusing.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ViewNetworkActivity view = viewNetwork("owner", "owner123", "Main Lobby");
        assertTrue(menuIds(view).contains(R.id.add_node));
        menu(view, R.id.add_node);
        AddNodeNActivity add = next(AddNodeNActivity.class);
        assertEquals("Add node 1", add.getActionBar().getTitle());

        // This address already belongs to the owner's network, so the error shows and Continue
        // stays disabled.
        typeMac(add, "AC:86:74:00:21:01");
        assertEquals("This MAC address is already in use.", error(add, R.id.error0));
        assertFalse(add.findViewById(R.id._continue).isEnabled());
        done(add, MAC[5]);

        click(add, R.id.scan);
        Intent scan = nextIntent();
        assertEquals("zxing.SCAN", scan.getAction());
        // Hands the screen the scanner's result as if the scanner app had returned it.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AC:86:74:01:02:03"));
        idle();
        assertEquals("AC:86:74:01:02:03", mac(add));
        assertEquals("", error(add, R.id.error0));
        assertTrue(add.findViewById(R.id._continue).isEnabled());
        assertNull(name(add, "Lobby East"));
        AddNodeSuccessActivity done = next(AddNodeSuccessActivity.class);

        click(done, R.id.add_another);
        // A controller is kept so the screen can be paused and resumed below, and the
        // blocked-upgrade error checked after that.
        ActivityController<AddNodeNActivity> c = Robolectric.buildActivity(AddNodeNActivity.class, nextIntent()).setup();
        add = c.get();
        assertEquals("Add node 2", add.getActionBar().getTitle());
        assertTrue(shown(add).contains("Add another node"));
        typeMac(add, "02:10:00:00:00:01");
        // The expected message names both old and offline nodes but no captive portal.
        AlertDialog d = name(add, "Old One");
        String msg = shadowOf(d).getMessage().toString();
        assertTrue(msg.contains("some nodes are too old") && msg.contains("some older nodes are offline"));
        assertFalse(msg.contains("captive portal"));
        // Declining the upgrade must open no screen.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(nextIntent());
        c.pause().resume();
        assertEquals("The upgrade is blocked.", error(add, R.id.error0));

        typeMac(add, "02:30:00:00:00:01");
        // Port 0 lets the system pick a free port. The reply's JSON body is truncated mid-string,
        // and pointing queryUrl at this server makes the app read it.
        HttpServer cutShort = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cutShort.createContext("/", ex -> {
            byte[] b = "{\"status\":0,\"device\":\"N3".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        cutShort.start();
        String api = ParentActivity.queryUrl;
        ParentActivity.queryUrl = "http://" + cutShort.getAddress().getHostString() + ":" + cutShort.getAddress().getPort() + "/api";
        // With the broken reply, no dialog shows and, per the check two lines below, no screen
        // opens.
        assertNull(name(add, "New One"));
        // Restores the stub server URL before retrying the same name.
        ParentActivity.queryUrl = api;
        cutShort.stop(0);
        assertNull(nextIntent());
        d = name(add, "New One");
        assertEquals("Adding this N300 will upgrade your network.", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        done = next(AddNodeSuccessActivity.class);

        menu(done, R.id.delete_node);
        DeleteNodeActivity del = next(DeleteNodeActivity.class);
        ListView lv = del.findViewById(R.id.nodes);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            AccessPoint ap = (AccessPoint) lv.getItemAtPosition(i);
            list.append(ap.name).append(' ').append(ap.macAddress).append(' ').append(ap.lat).append('\n');
        }
        // The built list doubles as the failure message; 37.8712 is the latitude set by fix().
        assertTrue(list.toString(), list.toString().contains("Lobby East AC:86:74:01:02:03 37.8712"));
        assertTrue(list.toString().contains("New One 02:30:00:00:00:01 37.8712"));
        assertFalse(list.toString().contains("Old One"));

        click(done, R.id.view_network);
        // Going to the network view finishes the add screen left behind.
        assertTrue(next(AddNodeNActivity.class).isFinishing());
    }
}
