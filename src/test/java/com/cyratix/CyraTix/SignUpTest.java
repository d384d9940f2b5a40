/*
 * Walks the create-account page of MainActivity. Each field's check image must change as text is
 * typed, Sign up stays disabled until every field is valid, and a successful sign-up opens
 * UserCreatedActivity, sets the newSignup preference and allows logging in as the new user. The
 * main field holds the started activity that the check and canSignUp helpers work on.
 */
package com.cyratix.CyraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

public class SignUpTest extends AppTest {
    MainActivity main;

    /** Types into a field and checks which of the given check images is the one shown. */
    void check(int field, String text, int shownImg, int... hiddenImgs) {
        type(main, field, text);
        assertEquals(text, View.VISIBLE, main.findViewById(shownImg).getVisibility());
        // A hidden image may be INVISIBLE or GONE, so only "not VISIBLE" is required.
        for (int id : hiddenImgs) assertTrue(text, main.findViewById(id).getVisibility() != View.VISIBLE);
    }

    boolean canSignUp() {
        return main.findViewById(R.id.sign_up).isEnabled();
    }

    @Test
    public void signUpChecksFieldsAndCreatesTheAccount() {
        main = start(MainActivity.class);
        click(main, R.id.main_create_account);
        // Create account moves the pager to page 3 and hides the button bar.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.button_layout).getVisibility());

        // A name that is too short and one already taken are both refused; newbie is accepted.
        check(R.id.username, "ab", R.id.username_not_ok_check, R.id.username_ok_check);
        check(R.id.username, "owner", R.id.username_not_ok_check, R.id.username_ok_check);
        check(R.id.username, "newbie", R.id.username_ok_check, R.id.username_not_ok_check);
        // Six characters show red, a long letters-only password yellow, and a long one with a
        // digit green.
        check(R.id.password, "short1", R.id.password_red_check, R.id.password_yellow_check, R.id.password_green_check);
        check(R.id.password, "longpassword", R.id.password_yellow_check, R.id.password_red_check, R.id.password_green_check);
        check(R.id.password, "longpass1", R.id.password_green_check, R.id.password_red_check, R.id.password_yellow_check);
        check(R.id.confirm_password, "longpass2", R.id.confirm_not_ok_check, R.id.confirm_ok_check);
        check(R.id.confirm_password, "longpass1", R.id.confirm_ok_check, R.id.confirm_not_ok_check);
        // An incomplete address and one already registered are both refused and keep Sign up
        // disabled.
        check(R.id.email, "newbie@", R.id.email_not_ok_check, R.id.email_ok_check);
        assertFalse(canSignUp());
        check(R.id.email, "owner@example.com", R.id.email_not_ok_check, R.id.email_ok_check);
        assertFalse(canSignUp());
        check(R.id.email, "newbie@example.com", R.id.email_ok_check, R.id.email_not_ok_check);
        // Making the confirmation differ again disables Sign up even with a valid email.
        check(R.id.confirm_password, "longpass2", R.id.confirm_not_ok_check, R.id.confirm_ok_check);
        assertFalse(canSignUp());

        ((EditText) main.findViewById(R.id.email)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertNull(nextIntent());

        check(R.id.confirm_password, "longpass1", R.id.confirm_ok_check, R.id.confirm_not_ok_check);
        assertTrue(canSignUp());
        click(main, R.id.sign_up);
        next(UserCreatedActivity.class);
        // A successful sign-up sets the newSignup flag in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("newSignup", false));

        logIn("newbie", "longpass1");
        next(NetworkNameActivity.class);
    }
}
