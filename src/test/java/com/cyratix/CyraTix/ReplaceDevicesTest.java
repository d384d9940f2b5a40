/*
 * Replaces a node, a router and a switch by MAC address, entering each address either by typing
 * its six octet fields or through a faked barcode scan result. The Before method gives the app
 * camera features and the camera permission and sets the spinner property, which After clears
 * again. Each test replaces once, returns through Replace another, enters a second new address
 * that is then overwritten by a scan, replaces again, and checks Back and Continue on the success
 * screen. It ends by reading the new MAC from the delete list.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReplaceDevicesTest extends AppTest {
    @Before
    public void camera() {
        // Set for this class's tests only; spinner() clears it after each test.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void spinner() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Looks up a view id by its resource name, so numbered fields such as old_mac_address0 to
     * old_mac_address5 can be reached in a loop; getIdentifier returns 0 when no such id exists.
     */
    static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** Fills the "old" or "new" MAC address, typed or through the scanner. */
    static void put(Activity a, String side, String mac, boolean scan) {
        // Splits on colons, so AC:86:74:01:02:03 gives AC, 86, 74, 01, 02 and 03; the loop below
        // reads exactly six parts.
        String[] p = mac.split(":");
        if (scan) {
            // The scan button must launch an intent with the zxing.SCAN action, and the test hands
            // the address back as its SCAN_RESULT extra, in place of a scanner app.
            click(a, id(a, side + "_scan"));
            Intent i = nextIntent();
            assertEquals("zxing.SCAN", i.getAction());
            shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", mac));
            idle();
        }
        for (int i = 0; i < 6; i++) {
            EditText e = a.findViewById(id(a, side + "_mac_address" + i));
            // After a scan the activity must have split the result into the six fields by itself;
            // otherwise each octet is typed in.
            if (scan) assertEquals(p[i], e.getText().toString());
            else type(a, e.getId(), p[i]);
        }
    }

    /** Taps Continue, once both addresses are checked, and opens the success screen. */
    static <S extends Activity> S replace(Activity r, Class<S> success) {
        // Continue must already be enabled, meaning both addresses passed checking.
        assertTrue(r.findViewById(R.id._continue).isEnabled());
        click(r, R.id._continue);
        assertTrue(r.isFinishing());
        S s = next(success);
        // The success screen keeps the replace screen's title.
        assertEquals(r.getActionBar().getTitle(), s.getActionBar().getTitle());
        return s;
    }

    /** Back and Continue on the success screen close it and lead to the replace screen; Continue's one closes at once. */
    static <T extends Activity> void backAndContinue(Activity s, Class<T> replace) {
        // Back must return to the replace screen with CLEAR_TOP set, so the existing replace
        // screen is reused rather than stacked.
        s.onBackPressed();
        assertTrue(s.isFinishing());
        Intent back = nextIntent();
        assertEquals(replace.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A fresh success screen is started so Continue is tested apart from Back.
        s = start(s.getClass());
        click(s, R.id._continue);
        assertTrue(s.isFinishing());
        // The replace screen Continue leads to must be finishing at once.
        assertTrue(next(replace).isFinishing());
    }

    @Test
    public void replaceNode() {
        ViewNetworkActivity view = viewNetwork("owner", "owner123", "Main Lobby");
        menu(view, R.id.replace_node);
        ReplaceNodeActivity r = next(ReplaceNodeActivity.class);
        // Old typed and new scanned here; the router and switch tests vary which side is scanned.
        put(r, "old", "AC:86:74:00:21:02", false);
        put(r, "new", "AC:86:74:01:02:03", true);
        ReplaceNodeSuccessActivity s = replace(r, ReplaceNodeSuccessActivity.class);
        click(s, R.id.replace_another);
        assertTrue(s.isFinishing());
        r = next(ReplaceNodeActivity.class);
        put(r, "old", "AC:86:74:01:02:03", false);
        // Entering the old MAC selects the matching node name in the spinner.
        assertEquals("Lobby South", ((Spinner) r.findViewById(R.id.old_node_name)).getSelectedItem());
        put(r, "new", "02:30:00:00:01:01", false);
        // A new MAC already used by another device is refused and Continue stays disabled until a
        // different address is scanned in.
        assertEquals(r.getString(R.string.mac_address_not_unique), error(r, R.id.error0));
        assertFalse(r.findViewById(R.id._continue).isEnabled());
        done(r, R.id.new_mac_address5);
        put(r, "new", "AC:86:74:01:02:04", true);
        backAndContinue(replace(r, ReplaceNodeSuccessActivity.class), ReplaceNodeActivity.class);
        menu(view, R.id.delete_node);
        // Lobby South now carries the second new MAC, so both replacements took effect.
        assertEquals(List.of("Lobby North AC:86:74:00:21:01", "Lobby South AC:86:74:01:02:04"),
                rows(next(DeleteNodeActivity.class), R.id.nodes));
    }

    @Test
    public void replaceRouter() {
        ViewNetworkActivity view = viewNetwork("owner", "owner123", "Main Lobby");
        menu(view, R.id.replace_router);
        ReplaceRouterActivity r = next(ReplaceRouterActivity.class);
        put(r, "old", "02:60:00:00:21:01", true);
        put(r, "new", "02:60:00:00:21:02", false);
        ReplaceRouterSuccessActivity s = replace(r, ReplaceRouterSuccessActivity.class);
        // The router success screen's title is the Replace router string.
        assertEquals(r.getString(R.string.replace_router), s.getActionBar().getTitle());
        click(s, R.id.replace_another);
        r = next(ReplaceRouterActivity.class);
        put(r, "old", "02:60:00:00:21:02", false);
        // The new address is first set equal to the old one, then overwritten by a distinct
        // scanned one.
        put(r, "new", "02:60:00:00:21:02", false);
        done(r, R.id.new_mac_address5);
        put(r, "new", "02:60:00:00:21:03", true);
        backAndContinue(replace(r, ReplaceRouterSuccessActivity.class), ReplaceRouterActivity.class);
        menu(view, R.id.delete_router);
        assertEquals(List.of("Lobby Router 02:60:00:00:21:03"),
                rows(next(DeleteRouterActivity.class), R.id.routers));
    }

    @Test
    public void replaceSwitch() {
        ViewNetworkActivity view = viewNetwork("master", "master123", "zeta Warehouse");
        menu(view, R.id.replace_switch);
        ReplaceSwitchActivity r = next(ReplaceSwitchActivity.class);
        put(r, "old", "02:50:00:00:01:01", true);
        assertEquals("Warehouse Switch", ((Spinner) r.findViewById(R.id.old_switch_name)).getSelectedItem());
        put(r, "new", "02:50:00:00:01:02", false);
        click(replace(r, ReplaceSwitchSuccessActivity.class), R.id.replace_another);
        r = next(ReplaceSwitchActivity.class);
        put(r, "old", "02:50:00:00:01:02", true);
        put(r, "new", "02:50:00:00:01:02", false);
        done(r, R.id.new_mac_address5);
        put(r, "new", "02:50:00:00:01:03", true);
        backAndContinue(replace(r, ReplaceSwitchSuccessActivity.class), ReplaceSwitchActivity.class);
        menu(view, R.id.delete_switch);
        assertEquals(List.of("Warehouse Switch 02:50:00:00:01:03"),
                rows(next(DeleteSwitchActivity.class), R.id.switches));
    }
}
