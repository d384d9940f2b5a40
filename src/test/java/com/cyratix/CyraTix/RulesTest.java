/*
 * Checks the rules the screens rest on: ResponseParser's JSON parsing of networks, tab panes,
 * permissions and network groups, the mapping of server statuses to messages, password and field
 * grading through check images, and MAC address checking and assembly. Most helpers are called on
 * a started LogInActivity. The last test calls AddNodeNNameActivity's private upgradeBlocked
 * through reflection with every bit mask from 0 to 7.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the screens rest on. */
public class RulesTest extends AppTest {
    private final ResponseParser parser = new ResponseParser();

    @Test
    public void parsesNetworks() {
        ArrayList<ResponseParser.NetWork> nets = new ArrayList<>();
        // The first entry has every field plus an unknown extra key; the second has no id or
        // group, an unparsable colour and a non-numeric count.
        assertTrue(parser.ParseNetworks("{\"auth_level\":3,\"networks\":[{\"name\":\"A\",\"networkId_int\":7,\"color\":\"#FF0000\",\"count\":\"12\","
                + "\"networkgroup_name\":\"East\",\"role_id\":5,\"extra\":[1]},{\"name\":\"B\",\"color\":\"nocolor\",\"count\":\"x\"}]}", nets));
        assertEquals(2, nets.size());
        ResponseParser.NetWork a = nets.get(0);
        assertEquals("A", a.name);
        assertEquals(7, a.networkId);
        // A #RRGGBB colour gains full alpha, so #FF0000 becomes 0xFFFF0000.
        assertEquals(0xFFFF0000, a.color);
        assertEquals(12, a.count);
        assertEquals("East", a.ngroupName);
        assertEquals(5, a.roleID);
        // Unparsable colour and count fall back to 0, and a missing group name to an empty string.
        assertEquals(0, nets.get(1).color);
        assertEquals(0, nets.get(1).count);
        assertEquals("", nets.get(1).ngroupName);
        // A missing networks key or text that is not JSON returns false, and after these failures
        // the list is empty.
        assertFalse(parser.ParseNetworks("{}", nets));
        assertFalse(parser.ParseNetworks("not json", nets));
        assertTrue(nets.isEmpty());
        // Truncated input returns false, yet the list then holds an entry named C.
        assertFalse(parser.ParseNetworks("{\"networks\":[{\"name\":\"C\"", nets));
        assertEquals("C", nets.get(0).name);
        assertFalse(parser.ParseNetworks("{\"networks\":[{\"name\":null}]}", nets));
    }

    @Test
    public void parsesTabsPermissionsAndGroups() {
        ArrayList<ResponseParser.TabPane> tabs = new ArrayList<>();
        // The second pane has only a title, so its URL reads as an empty string.
        assertTrue(parser.ParseTabs("{\"panes\":[{\"title\":\"Status\",\"url\":\"http://h/status\",\"tabIconURL\":\"i\"},{\"title\":\"Map\"}]}", tabs));
        assertEquals(2, tabs.size());
        assertEquals("http://h/status", tabs.get(0).baseURL);
        assertEquals("i", tabs.get(0).iconURL);
        assertEquals("Map", tabs.get(1).title);
        assertEquals("", tabs.get(1).baseURL);
        // An empty pane array or empty text counts as failure.
        assertFalse(parser.ParseTabs("{\"panes\":[]}", tabs));
        assertFalse(parser.ParseTabs("", tabs));
        // A pane without a title is still accepted.
        assertTrue(parser.ParseTabs("{\"panes\":[{\"url\":\"http://h/status.php\",\"tabIconURL\":\"i\"}]}", tabs));
        assertEquals("i", tabs.get(0).iconURL);

        // The later entry for id 1 overrides the earlier one, so it maps to 4; id 2 has no role_id
        // and maps to 3, the role of the entry before it.
        HashMap<Integer, Integer> perms = parser.ParsePermissions("{\"permissions\":[{\"id\":1,\"role_id\":3},{\"id\":2},{\"id\":1,\"role_id\":4}]}");
        assertEquals(Integer.valueOf(4), perms.get(1));
        assertEquals(Integer.valueOf(3), perms.get(2));
        // Malformed JSON or a non-numeric id yields an empty map.
        assertTrue(parser.ParsePermissions("{]").isEmpty());
        assertTrue(parser.ParsePermissions("{\"permissions\":[{\"id\":\"x\"}]}").isEmpty());

        ResponseParser.NetworkGroupLister groups = parser.parseNetworkGroups("{\"networkgroups\":[{\"networkgroup_id\":4,\"name\":\"East\"},{\"networkgroup_id\":9}]}");
        assertEquals(java.util.Arrays.asList(4, 9), groups.ngroupIDs);
        // The second group has no name and is listed as East, the same as the first.
        assertEquals(java.util.Arrays.asList("East", "East"), groups.ngroupNames);
        assertTrue(parser.parseNetworkGroups("").ngroupIDs.isEmpty());
    }

    @Test
    public void mapsStatuses() {
        LogInActivity a = start(LogInActivity.class);
        // An empty response maps to ERR_NO_INTERNET, JSON without a status or text that is not
        // JSON to -1, and anything else to its status field.
        assertEquals(ParentActivity.ERR_NO_INTERNET, a.getStatusInt(""));
        assertEquals(-1, a.getStatusInt("{\"other\":1}"));
        assertEquals(-1, a.getStatusInt("<html>"));
        assertEquals(7, a.getStatusInt("{\"message\":\"m\",\"status\":7}"));
        // Status 0 gives no message, and an empty response gives the could-not-connect text.
        assertEquals("", a.queryParseStatus("{\"status\":0}"));
        assertEquals(a.getString(R.string.status_could_not_connect), a.queryParseStatus(""));
        // Known codes, 20000 among them, map to their strings; an unknown code such as 99 shows up
        // in the message by number.
        assertEquals(a.getString(R.string.status_err_duplicate), a.getStatusError(7));
        assertEquals(a.getString(R.string.status_err_upgrade_blocked), a.getStatusError(17));
        assertEquals(a.getString(R.string.status_err_duplicate_email), a.getStatusError(20000));
        assertTrue(a.getStatusError(99).contains("99"));
    }

    @Test
    public void gradesPasswordsAndChecksFields() {
        LogInActivity a = start(LogInActivity.class);
        ImageView good = new ImageView(a), weak = new ImageView(a), bad = new ImageView(a);
        // Empty fails and hides the good image, four characters show bad, and eight lowercase
        // letters pass but only as weak.
        assertFalse(a.setPasswordChecks("", good, weak, bad));
        assertEquals(View.INVISIBLE, good.getVisibility());
        assertFalse(a.setPasswordChecks("abc1", good, weak, bad));
        assertEquals(View.VISIBLE, bad.getVisibility());
        assertTrue(a.setPasswordChecks("abcdefgh", good, weak, bad));
        assertEquals(View.VISIBLE, weak.getVisibility());
        assertEquals(View.GONE, good.getVisibility());
        // Adding a digit, a symbol or a capital to eight characters makes the password strong.
        for (String strong : new String[] {"abcdefg1", "abcdefg!", "abcdEfgh"}) {
            assertTrue(a.setPasswordChecks(strong, good, weak, bad));
            assertEquals(strong, View.VISIBLE, good.getVisibility());
        }
        EditText et = new EditText(a);
        // setChecks fails on an empty field, and with text "x" it still fails when its last
        // argument is false, showing the bad image.
        assertFalse(a.setChecks(et, good, bad, true));
        et.setText("x");
        assertFalse(a.setChecks(et, good, bad, false));
        assertEquals(View.VISIBLE, bad.getVisibility());
    }

    @Test
    public void validatesAndAssemblesMacs() {
        LogInActivity a = start(LogInActivity.class);
        // Colons or hyphens and either letter case are accepted; five octets or a non-hex digit
        // are not.
        assertTrue(a.isValidMacAddress("ac:86:74:01:02:03"));
        assertTrue(a.isValidMacAddress("AC-86-74-01-02-03"));
        assertFalse(a.isValidMacAddress("AC:86:74:01:02"));
        assertFalse(a.isValidMacAddress("AC:86:74:01:02:G3"));
        EditText[] parts = new EditText[6];
        for (int i = 0; i < 6; i++) {
            parts[i] = new EditText(a);
            parts[i].setText("0" + i);
        }
        // The six fields are joined with colons in order.
        assertEquals("00:01:02:03:04:05", a.constructMacAddress(parts));
    }

    @Test
    public void explainsEachUpgradeBlockedReason() throws Exception {
        AddNodeNNameActivity a = Robolectric.buildActivity(AddNodeNNameActivity.class).setup().get();
        Method blocked = AddNodeNNameActivity.class.getDeclaredMethod("upgradeBlocked", String.class, int.class);
        blocked.setAccessible(true);
        String hw = a.getString(R.string.upgrade_blocked_old_hw, "N1");
        String portal = a.getString(R.string.upgrade_blocked_captive_portal_error, "N1");
        String down = a.getString(R.string.upgrade_blocked_old_nodes_down, "N1");
        // Bit 1 adds the old hardware text, bit 2 the captive portal text and bit 4 the nodes down
        // text, joined by blank lines in that order; mask 5, for example, gives old hardware then
        // nodes down, and 0 gives an empty message.
        String[] expected = {"", hw, portal, hw + "\n\n" + portal, down, hw + "\n\n" + down, portal + "\n\n" + down, hw + "\n\n" + portal + "\n\n" + down};
        for (int bits = 0; bits < 8; bits++) {
            blocked.invoke(a, "N1", bits);
            assertEquals(expected[bits], ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
        }
    }
}
