/*
 * Checks the network picker for two accounts. It checks the rows the list adapter builds, with
 * each row's alert percentage and colour, and it checks that picking a row opens that network's
 * view with its title, stored network id and map pane URL. The rows helper asks the adapter for
 * each row view directly, so every row is read, not only those on screen.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SelectNetworkTest extends AppTest {
    /** Each row as seen: its name, then the alert percentage and its colour if one shows. */
    private static List<String> rows(SelectNetworkActivity s) {
        ListView lv = s.findViewById(R.id.networks);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Passing null as the reusable view makes the adapter build a fresh row for each
            // position.
            View v = lv.getAdapter().getView(i, null, lv);
            String row = ((TextView) v.findViewById(R.id.name)).getText().toString();
            TextView red = v.findViewById(R.id.alert_red), yellow = v.findViewById(R.id.alert_yellow);
            // Only visible alert labels are added, so a row with no alert is just its name.
            if (red.getVisibility() == View.VISIBLE) row += " red " + red.getText();
            if (yellow.getVisibility() == View.VISIBLE) row += " yellow " + yellow.getText();
            out.add(row);
        }
        return out;
    }

    private static String mapUrl(ViewNetworkActivity v) {
        // The map pane is taken as the pager's second child, and the URL last loaded into its
        // WebView is returned.
        return shadowOf((WebView) ((ViewPager) v.findViewById(R.id.pager)).getChildAt(1)).getLastLoadedUrl();
    }

    @Test
    public void userListHidesLobbyAssistantNetworksAndPickSelectsById() {
        logIn("owner", "owner123");
        SelectNetworkActivity select = next(SelectNetworkActivity.class);
        // For the owner account the group name follows each network name in parentheses.
        assertEquals(List.of("guest Wing (West)", "Main Lobby (East) red 25%"), rows(select));
        pick(select, "guest Wing");
        ViewNetworkActivity view = next(ViewNetworkActivity.class);
        assertEquals("guest Wing", view.getActionBar().getTitle());
        assertEquals(202, view.getPrefsInt("networkID"));
        // The map URL is the query URL with its /api part replaced by the map pane path for
        // network 202.
        assertEquals(ParentActivity.queryUrl.replace("/api", "/pane/map?network=202"), mapUrl(view));
    }

    @Test
    public void masterListShowsAlertColoursAndPickSelectsByName() {
        logIn("master", "master123");
        SelectNetworkActivity select = next(SelectNetworkActivity.class);
        assertEquals(List.of("Alpha Office red 17%", "beta Lab yellow 10%", "zeta Warehouse"), rows(select));
        pick(select, "beta Lab");
        ViewNetworkActivity view = next(ViewNetworkActivity.class);
        assertEquals("beta Lab", view.getActionBar().getTitle());
        assertEquals(ParentActivity.queryUrl.replace("/api", "/pane/map?network=103"), mapUrl(view));
    }
}
