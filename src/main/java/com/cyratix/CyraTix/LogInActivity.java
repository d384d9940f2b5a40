/*
 * Log-in screen. The button is enabled once a user name is typed, and pressing it, or Done on the
 * password field, starts AsyncTaskDialogLogin with both fields. afterPostExecute then either
 * passes a successful result to postLogin or shows an error. Typing ":debugmode" as the user name
 * and pressing the button opens DebugModeActivity instead of logging in.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Log in activity.</p>
 * <p>
 * <p>Advances to several other ones.</p>
 */
public class LogInActivity extends ParentActivity {
    private static final List<Integer> menuIds = new ArrayList<Integer>();

    static {
        menuIds.add( R.id.sign_up );
    }

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    private EditText userNameEt;
    private EditText passwordEt;
    /**
     * Compared exactly, case included, with the typed user name in the button handler.
     */
    private static final String debugMode = ":debugmode";
    private Button logInBtn;

    //  Protected Operations

    @Override
    protected void create( Bundle savedInstanceState ) {
        setContentView( R.layout.log_in_activity );

        actionBarSetup( getString( R.string.log_in ), "" );

        userNameEt = (EditText) findViewById( R.id.username );
        userNameEt.addTextChangedListener( new TextWatcherIsUniqueKeystroke( this ) );
        passwordEt = (EditText) findViewById( R.id.password );
        passwordEt.addTextChangedListener( new TextWatcherIsUniqueKeystroke( this ) );
        passwordEt.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            public boolean onEditorAction( TextView textView, int actionId, KeyEvent keyEvent ) {
                // Done is consumed whether or not login starts; any other action returns false and
                // passes through.
                boolean actionDid = ( EditorInfo.IME_ACTION_DONE == actionId );
                // Uses the button's enabled state, so Done cannot log in with an empty user name.
                if ( actionDid && logInBtn.isEnabled() ) {
                    login();
                }
                return actionDid;
            }
        } );

        logInBtn = (Button) findViewById( R.id.log_in );
        logInBtn.setEnabled( false );
        logInBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The debug check comes before the enabled check. ":debugmode" is non-empty, so
                // the button is already enabled when it matches.
                if ( TextUtils.equals( debugMode, userNameEt.getText().toString() ) ) {
                    Intent intent = new Intent();
                    intent.setClass( LogInActivity.this, DebugModeActivity.class );
                    startActivity( intent );
                } else {
                    if ( logInBtn.isEnabled() ) {
                        login();
                    }
                }
            }
        } );
    }

    @Override
    protected void testToEnableContinue() {
        // Only the user name is required; an empty password still enables the button.
        boolean valid = userNameEt.getText().length() > 0;

        logInBtn.setEnabled( valid );
    }

    @Override
    protected void doUpButton() {
        Intent intent = new Intent( this, MainActivity.class );
        // Opens MainActivity on its first pager page.
        intent.putExtra( "pagePosition", 0 );
        startActivity( intent );
    }

    //  Private Operations

    private void login() {
        String username = userNameEt.getText().toString();
        String password = passwordEt.getText().toString();

        new AsyncTaskDialogLogin( this, username, password ).execute();
    }

    @Override
    public void afterPostExecute( AsyncTaskDialog asyncTask ) {
        // The cast assumes every task finished on this screen is a login task.
        AsyncTaskDialogLogin asyncTaskDialogLogin = (AsyncTaskDialogLogin) asyncTask;
        if ( TextUtils.isEmpty( asyncTaskDialogLogin.error ) ) {
            // When isTwoFactor is set, a successful result stops here without calling postLogin.
            if ( isTwoFactor ) return;
            postLogin( asyncTaskDialogLogin );
        } else if ( errorMessage.length() > 0 ) {
            showError( errorMessage, 0, null );
        } else {
            showError( asyncTask.error, 0, null );
        }
    }
}
