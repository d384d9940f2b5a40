/*
 * Walks the network-creation screens end to end for a master, an owner and an account
 * administrator with no groups. A shadowed geocoder gives one known address so the device-location
 * path can be checked. The two Status and Map pages the new network view loads are fetched over
 * HTTP to check what the server stored for the guest and secure broadcasts and the address. Each
 * step checks marks and Continue states as fields are typed.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class CreateNetworkTest extends AppTest {
    /** The app makes a new Geocoder per lookup, so ShadowGeocoder.setFromLocation can't reach it. */
    @Implements(Geocoder.class)
    public static class AustinGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "1 Elm Street");
            a.setAddressLine(1, "Austin, TX 78701");
            a.setLocality("Austin");
            a.setCountryName("United States");
            // Only the exact coordinates 30.27, -97.74 resolve to an address; any other point gets
            // an empty list.
            return lat == 30.27 && lon == -97.74 ? List.of(a) : List.of();
        }
    }

    private static boolean shows(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(android.app.Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** The page the view's pane loads: 0 Status, 1 Map. */
    private static String pane(ViewNetworkActivity v, int i) throws Exception {
        // Takes the pager child at that index, descends to a WebView and fetches the URL it last
        // loaded, using the app's current credentials for basic auth.
        ViewGroup p = (ViewGroup) ((ViewPager) v.findViewById(R.id.pager)).getChildAt(i);
        for (int c = 0; !(p instanceof WebView); c++) if (p.getChildAt(c) instanceof WebView) p = (ViewGroup) p.getChildAt(c);
        String url = shadowOf((WebView) p).getLastLoadedUrl();
        Request r = new Request.Builder().url(url).header("Authorization",
                Credentials.basic(ParentActivity.credentialUserName, ParentActivity.credentialPassword)).build();
        return new OkHttpClient().newCall(r).execute().body().string();
    }

    @Test
    @Config(shadows = AustinGeocoder.class)
    public void masterCreatesNetworkAtDeviceLocation() throws Exception {
        menu(viewNetwork("master", "master123", "Alpha Office"), R.id.create_new_network);
        NetworkNameActivity name = next(NetworkNameActivity.class);
        // The test expects this name to be refused.
        type(name, R.id.name, "BETA LAB");
        assertTrue(shows(name, R.id.name_not_ok_check));
        type(name, R.id.name, "Riverside Conference Center East");
        assertTrue(shows(name, R.id.name_ok_check));
        type(name, R.id.password, "abc");
        assertTrue(shows(name, R.id.password_red_check));
        // Eight letters give the yellow mark; "abcdefg1", with a digit, gives green, while the
        // three-letter "abc" gives red.
        type(name, R.id.password, "abcdefgh");
        assertTrue(shows(name, R.id.password_yellow_check));
        type(name, R.id.password, "abcdefg1");
        assertTrue(shows(name, R.id.password_green_check));
        type(name, R.id.confirm_password, "abcdefg");
        assertTrue(shows(name, R.id.confirm_not_ok_check));
        type(name, R.id.confirm_password, "abcdefg1");
        assertTrue(shows(name, R.id.confirm_ok_check));
        assertTrue(name.findViewById(R.id._continue).isEnabled());
        // The address is well formed, so the refusal and disabled Continue come from the server's
        // duplicate check; "shed@" below fails the pattern instead.
        type(name, R.id.email, "cafe@example.com");
        assertTrue(shows(name, R.id.email_not_ok_check));
        assertFalse(name.findViewById(R.id._continue).isEnabled());
        type(name, R.id.email, "shed@");
        assertTrue(shows(name, R.id.email_not_ok_check));
        type(name, R.id.email, "shed@example.com");
        click(name, R.id._continue);

        // Location permission is granted before the location screen is built, so that screen can
        // listen for fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NetworkLocationFromDeviceActivity loc = next(NetworkLocationFromDeviceActivity.class);
        assertTrue(shown(loc).contains("Address unavailable"));
        // "Use my location" stays disabled until a fix resolves to an address.
        assertFalse(loc.findViewById(R.id.use_my_location).isEnabled());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(-97.74);
        shadowOf((LocationManager) loc.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Lets work posted with a delay of up to two seconds run, so the lookup finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The shown address joins the first address line, locality and country name.
        assertTrue(shown(loc).contains("1 Elm Street, Austin, United States"));
        click(loc, R.id.use_my_location);

        BroadcastSettingsActivity broadcast = next(BroadcastSettingsActivity.class);
        // One click on each turns both broadcasts off, which disables Continue; clicking both
        // again turns them back on.
        click(broadcast, R.id.public_network);
        click(broadcast, R.id.private_network);
        assertFalse(broadcast.findViewById(R.id._continue).isEnabled());
        click(broadcast, R.id.public_network);
        click(broadcast, R.id.private_network);
        click(broadcast, R.id._continue);

        PublicSettingsActivity pub = next(PublicSettingsActivity.class);
        // The default name trims the network name so the whole is 30 characters: 24 plus " Guest"
        // here and 23 plus " Secure" for the private one.
        assertEquals("Riverside Conference Cen Guest", text(pub, R.id.broadcast_name));
        assertFalse(pub.findViewById(R.id._continue).isEnabled());
        type(pub, R.id.password, "abc");
        assertTrue(shows(pub, R.id.red_check));
        assertFalse(pub.findViewById(R.id._continue).isEnabled());
        type(pub, R.id.password, "guestpass");
        assertTrue(shows(pub, R.id.yellow_check));
        type(pub, R.id.broadcast_name, "");
        assertFalse(pub.findViewById(R.id._continue).isEnabled());
        type(pub, R.id.broadcast_name, "River Guest");
        ((Spinner) pub.findViewById(R.id.allowed_bandwidth)).setSelection(1);
        click(pub, R.id._continue);

        PrivateSettingsActivity priv = next(PrivateSettingsActivity.class);
        assertEquals("Riverside Conference Ce Secure", text(priv, R.id.broadcast_name));
        // Turning the password off hides its field and leaves the secure broadcast open, which the
        // status page reports as "open".
        click(priv, R.id.enable_password);
        assertFalse(shows(priv, R.id.password_layout));
        assertTrue(priv.findViewById(R.id._continue).isEnabled());
        ((CheckBox) priv.findViewById(R.id.enable_lan_access)).setChecked(true);
        click(priv, R.id._continue);

        AddNodeNActivity add = next(AddNodeNActivity.class);
        assertTrue(shown(add).contains("Your network was created."));
        menu(add, R.id.view_network_status);
        ViewNetworkActivity view = next(ViewNetworkActivity.class);
        // The full name is kept for the network; only the broadcast defaults are trimmed.
        assertEquals("Riverside Conference Center East", view.getActionBar().getTitle());
        assertTrue(pane(view, 0).contains("<p>Guest network: River Guest (key guestpass, bandwidth high)</p>"
                + "<p>Secure network: Riverside Conference Ce Secure (open, bridged to the LAN)</p>"));
        assertTrue(pane(view, 1).contains("<p>1 Elm Street, Austin, United States</p>"));
    }

    @Test
    public void userPicksGroupAndTypesAddress() throws Exception {
        menu(viewNetwork("owner", "owner123", "Main Lobby"), R.id.create_new_network);
        NetworkNameActivity name = next(NetworkNameActivity.class);
        // An owner gets no network password field but a group spinner, whose position 1 is "West".
        assertFalse(shows(name, R.id.passwordField));
        Spinner groups = name.findViewById(R.id.ngroup_spinner);
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals("West", groups.getItemAtPosition(1));
        groups.setSelection(1);
        type(name, R.id.name, "Roof Deck");
        click(name, R.id._continue);

        click(next(NetworkLocationFromDeviceActivity.class), R.id.enter_an_address);
        NetworkLocationEnterAddressActivity address = next(NetworkLocationEnterAddressActivity.class);
        type(address, R.id.street_address, "7 Elm Street, Berkeley, CA");
        click(address, R.id._continue);

        BroadcastSettingsActivity broadcast = next(BroadcastSettingsActivity.class);
        click(broadcast, R.id._continue);
        PublicSettingsActivity pub = next(PublicSettingsActivity.class);
        type(pub, R.id.password, "guestpass");
        click(pub, R.id._continue);
        // Takes the private-settings intent without opening it; the broadcast screen object is
        // still live, so the test returns to it.
        assertEquals(PrivateSettingsActivity.class.getName(), nextIntent().getComponent().getClassName());
        // Back to the broadcast screen: the guest network is dropped after all.
        click(broadcast, R.id.public_network);
        click(broadcast, R.id._continue);
        PrivateSettingsActivity priv = next(PrivateSettingsActivity.class);
        type(priv, R.id.broadcast_name, "Roof Secure");
        type(priv, R.id.password, "roofdeck12");
        click(priv, R.id._continue);

        // Leaving the add-node screen sends the owner to the network list, where the group shows
        // in brackets.
        next(AddNodeNActivity.class).onBackPressed();
        SelectNetworkActivity select = next(SelectNetworkActivity.class);
        assertTrue(shown(select).contains("Roof Deck (West)"));
        pick(select, "Roof Deck");
        ViewNetworkActivity view = next(ViewNetworkActivity.class);
        String status = pane(view, 0);
        assertTrue(status.contains("<p>Secure network: Roof Secure (key roofdeck12, not bridged to the LAN)</p>"));
        // The dropped guest network must be missing from the status page.
        assertFalse(status.contains("Guest network"));
        assertTrue(pane(view, 1).contains("<p>7 Elm Street, Berkeley, CA</p>"));
    }

    @Test
    public void accountAdminWithoutGroupsLandsOnNoNetworkGroups() {
        // After login this account is sent to the name screen, which passes straight on to the
        // no-groups screen.
        logIn("newadmin", "newadmin123");
        next(NetworkNameActivity.class);
        next(NoNetworkGroupsActivity.class);
    }
}
