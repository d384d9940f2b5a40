package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ViewNetworkTest extends AppTest {
    @Test
    public void tabsFollowPanesAndUserMenuFollowsRole() throws Exception {
        ViewNetworkActivity view = viewNetwork("owner", "owner123", "Main Lobby");
        Field titles = ViewTabPane.class.getDeclaredField("titles");
        titles.setAccessible(true);
        assertEquals(List.of("Status", "Map"), titles.get(view.findViewById(R.id.pager_tab_pane)));
        ViewPager pager = view.findViewById(R.id.pager);
        assertEquals(2, pager.getChildCount());
        assertTrue(pager.getChildAt(0) instanceof SwipeRefreshLayout);
        assertTrue(pager.getChildAt(1) instanceof WebView);
        WebView map = (WebView) pager.getChildAt(1);
        String[] answer = new String[1];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { answer[0] = user + ":" + password; }
            @Override public void cancel() { answer[0] = "cancel"; }
        };
        shadowOf(map).getWebViewClient().onReceivedHttpAuthRequest(map, handler, "other.example", "api");
        assertEquals("cancel", answer[0]);
        shadowOf(map).getWebViewClient().onReceivedHttpAuthRequest(map, handler, Uri.parse(ParentActivity.queryUrl).getHost(), "api");
        assertEquals(ParentActivity.credentialUserName + ":" + ParentActivity.credentialPassword, answer[0]);
        assertEquals(List.of(R.id.add_node, R.id.add_switch, R.id.add_router, R.id.delete_node, R.id.delete_switch,
                R.id.delete_router, R.id.replace_node, R.id.replace_switch, R.id.replace_router, R.id.create_new_network,
                R.id.help_center, R.id.send_feedback, R.id.log_out), menuIds(view));

        menu(view, android.R.id.home);
        pick(next(SelectNetworkActivity.class), "guest Wing");
        view = next(ViewNetworkActivity.class);
        assertEquals(List.of(R.id.create_new_network, R.id.help_center, R.id.send_feedback, R.id.log_out), menuIds(view));
    }

    @Test
    public void masterMenuFeedbackHelpAndLogOut() {
        ViewNetworkActivity view = viewNetwork("master", "master123", "Alpha Office");
        assertEquals(List.of(R.id.add_node, R.id.add_switch, R.id.delete_node, R.id.delete_switch, R.id.replace_node,
                R.id.replace_switch, R.id.create_new_network, R.id.help_center, R.id.send_feedback, R.id.log_out),
                menuIds(view));

        ((ViewPager) view.findViewById(R.id.pager)).setCurrentItem(1);
        menu(view, R.id.send_feedback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Version: Version 2.3.1 (231)\nNetwork: Alpha Office\nPane: Map\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        menu(view, R.id.help_center);
        Intent help = nextIntent();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://help.vendor.example/hc", help.getDataString());

        menu(view, R.id.log_out);
        assertEquals(Map.of("error", ""), PreferenceManager.getDefaultSharedPreferences(view).getAll());
        next(MainActivity.class);
    }

    @Test
    public void feedbackWithoutPanesNamesNoPane() {
        logIn("master", "master123");
        SelectNetworkActivity select = next(SelectNetworkActivity.class);
        pick(select, "Alpha Office");
        server.stop();
        ViewNetworkActivity view = next(ViewNetworkActivity.class);
        menu(view, R.id.send_feedback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Version: Version 2.3.1 (231)\nNetwork: Alpha Office\nPane: \n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
