/*
 * Landing screen with a four-page pager, a create-account form, and buttons that lead to log-in
 * and to the form. Edits to the form fields go to text watchers. testToEnableContinue, which also
 * reruns whenever a uniqueness-check task finishes, refreshes the check icons. It enables sign-up
 * only when the user name and email watchers report valid, the password passes setPasswordChecks
 * and the confirmation matches. signUp sends name, email and password in SignUpTask; a successful
 * reply records a new signup in preferences and opens UserCreatedActivity. viewPageSelected hides
 * the button bar and tab pane from the create-account page onward.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class MainActivity extends ParentActivity
{
    private static final List<Integer> menuIds = new ArrayList<Integer>();

    static
    {
        menuIds.add( R.id.sign_up );
        menuIds.add( R.id.log_in );
    }

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    private EditText		userNameEt;
    private ImageView       userNameOkCheckImg;
    private ImageView       userNameNotOkCheckImg;
    private EditText		passwordEt;
    private ImageView       passwordGreenCheckImg;
    private ImageView       passwordYellowCheckImg;
    private ImageView       passwordRedCheckImg;
    private EditText		confirmPasswordEt;
    private ImageView       confirmOkCheckImg;
    private ImageView       confirmNotOkCheckImg;
    private EditText		emailEt;
    private ImageView       emailOkCheckImg;
    private ImageView       emailNotOkCheckImg;
    private Button			signUpBtn;
    /**
     * Package-visible, unlike the other fields; create builds it from the pager adapter, tab pane
     * and ViewPager, and page changes go through it.
     */
    ViewSwipeManager		viewSwipeManager;
    /**
     * Kept as fields so testToEnableContinue can read each watcher's getValid result.
     */
    private TextWatcherIsUniqueEmail emailTextWatcher;
    private TextWatcherIsUniqueAccount userNameTextWatcher;

    @Override
    protected void create( Bundle savedInstanceState )
    {
        setContentView( R.layout.main_activity );

        {
            MainPagerAdapter viewPagerAdapter = new MainPagerAdapter( this );
            ViewTabPane pagerTabPane = (ViewTabPane) findViewById( R.id.pager_tab_pane );
            ViewPager viewPager = (ViewPager) findViewById( R.id.pager );

            viewSwipeManager = new ViewSwipeManager( this, viewPagerAdapter, pagerTabPane, viewPager );
            // 4 matches the four page ids that MainPagerAdapter.instantiateItem maps for positions
            // 0 to 3.
            viewSwipeManager.init( 4 );

            // Callers such as LogInActivity.doUpButton pass "pagePosition"; without that extra the
            // pager opens on page 0.
            int pagePosition = getIntent().getIntExtra( "pagePosition", 0 );
            viewSwipeManager.setPosition( pagePosition );
        }

        hideActionBar();

        initCreateAccount();

        findViewById(R.id.logo).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the logo shows the app version in a short toast.
                String version = getVersion();
                Toast.makeText( MainActivity.this, version, Toast.LENGTH_SHORT ).show();
            }
        });

        findViewById(R.id.main_create_account).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The create-account page is the one where viewPageSelected hides the button bar and
                // tab pane.
                viewSwipeManager.setPosition(CREATE_ACCOUNT_PAGE);
            }
        });

        findViewById(R.id.log_in).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent( MainActivity.this, LogInActivity.class);
				startActivity( intent );
			}
		});
    }

    private void initCreateAccount()
    {
        userNameEt = (EditText) findViewById( R.id.username );
        userNameTextWatcher = new TextWatcherIsUniqueAccount( this );
        userNameEt.addTextChangedListener( userNameTextWatcher );
        userNameOkCheckImg = (ImageView) findViewById( R.id.username_ok_check );
        setShowContentDescriptor( userNameOkCheckImg );
        userNameNotOkCheckImg = (ImageView) findViewById( R.id.username_not_ok_check );
        setShowContentDescriptor( userNameNotOkCheckImg );
        passwordEt = (EditText) findViewById( R.id.password );
        // The password and confirm fields use the plain keystroke watcher; only the user name and
        // email fields get watchers with a getValid result.
        passwordEt.addTextChangedListener( new TextWatcherIsUniqueKeystroke( this ) );
        passwordGreenCheckImg = (ImageView) findViewById( R.id.password_green_check );
        setShowContentDescriptor( passwordGreenCheckImg );
        passwordYellowCheckImg = (ImageView) findViewById( R.id.password_yellow_check );
        setShowContentDescriptor( passwordYellowCheckImg );
        passwordRedCheckImg = (ImageView) findViewById( R.id.password_red_check );
        setShowContentDescriptor( passwordRedCheckImg );
        confirmPasswordEt = (EditText) findViewById( R.id.confirm_password );
        confirmPasswordEt.addTextChangedListener( new TextWatcherIsUniqueKeystroke( this ) );
        confirmOkCheckImg = (ImageView) findViewById( R.id.confirm_ok_check );
        setShowContentDescriptor( confirmOkCheckImg );
        confirmNotOkCheckImg = (ImageView) findViewById( R.id.confirm_not_ok_check );
        setShowContentDescriptor( confirmNotOkCheckImg );
        emailEt = (EditText) findViewById( R.id.email );
        emailTextWatcher = new TextWatcherIsUniqueEmail( this );
        emailEt.addTextChangedListener( emailTextWatcher );
        emailOkCheckImg = (ImageView) findViewById( R.id.email_ok_check );
        setShowContentDescriptor( emailOkCheckImg );
        emailNotOkCheckImg = (ImageView) findViewById( R.id.email_not_ok_check );
        setShowContentDescriptor( emailNotOkCheckImg );
        emailEt.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction( TextView textView, int actionId, KeyEvent keyEvent )
            {
                boolean actionDid = ( EditorInfo.IME_ACTION_DONE == actionId );
                // Done on the email field signs up only when signUpBtn is enabled.
                if(actionDid && signUpBtn.isEnabled())
                    signUp();
                return actionDid;
            }
        } );
        signUpBtn = (Button)findViewById(R.id.sign_up);
        // Starts disabled; testToEnableContinue turns it on once every field passes.
        signUpBtn.setEnabled(false);
        signUpBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No enabled check here: a disabled button does not deliver clicks, so this only
                // runs once the form has passed.
                signUp();
            }
        });
    }

    @Override
    public void viewPageSelected(int position)
    {
        // The bar and tab pane show only while position is below CREATE_ACCOUNT_PAGE; that page
        // and any later one hide them.
        findViewById( R.id.button_layout ).setVisibility( CREATE_ACCOUNT_PAGE > position ? View.VISIBLE : View.GONE );
        findViewById( R.id.pager_tab_pane ).setVisibility( CREATE_ACCOUNT_PAGE > position ? View.VISIBLE : View.GONE );
    }

    private void signUp()
    {
        String userName = userNameEt.getText().toString();
        String password = passwordEt.getText().toString();
        String email    = emailEt.getText().toString();

        new SignUpTask( this, userName, password, email ).execute();
    }

    @Override
    protected void testToEnableContinue()
    {
        String password = passwordEt.getText().toString();
        // Each check runs in its own statement, not in a short-circuited chain, so every field's
        // icons are refreshed even when an earlier field fails.
        boolean userNameOk = setChecks( userNameEt, userNameOkCheckImg, userNameNotOkCheckImg, userNameTextWatcher.getValid() );
        boolean passwordOk = setPasswordChecks( password, passwordGreenCheckImg, passwordYellowCheckImg, passwordRedCheckImg );
        // The confirmation passes only when both fields hold the same text, compared with
        // TextUtils.equals.
        boolean confirmOk = setChecks( confirmPasswordEt, confirmOkCheckImg, confirmNotOkCheckImg, TextUtils.equals( passwordEt.getText(), confirmPasswordEt.getText() ) );
        boolean emailOk = setChecks( emailEt, emailOkCheckImg, emailNotOkCheckImg, emailTextWatcher.getValid() );

        boolean ok = userNameOk && passwordOk && confirmOk && emailOk;

        signUpBtn.setEnabled( ok );
    }

    @Override
    public void afterPostExecute(AsyncTaskDialog asyncTask)
    {
        if( asyncTask instanceof SignUpTask )
        {
            SignUpTask signUpTask = (SignUpTask)asyncTask;
            if ( TextUtils.isEmpty( signUpTask.error ) )
            {
                // Marks a fresh signup in preferences, then opens UserCreatedActivity.
                setPrefsBoolean( PREFS_NEW_SIGNUP, true );
                Intent intent = new Intent( this, UserCreatedActivity.class );
                startActivity( intent );
            }
            else
            {
                // Read through the SignUpTask type, so this is the error field that SignUpTask
                // declares and doInBackground sets, not the inherited one other tasks use.
                showError( signUpTask.error, 0, null );
            }
        }
        else if( asyncTask instanceof AsyncTaskIsUnique )
        {
            // A uniqueness lookup finished, so the user name or email result may have changed and
            // the whole form is re-evaluated.
            testToEnableContinue();
        }
    }

    class SignUpTask extends AsyncTaskDialog
    {
        private String error;
		private final String userName;
        private final String password;
        private final String email;
		
		public SignUpTask(ParentActivity parentActivity, String userName, String password, String email) 
		{
			super(parentActivity);
			this.userName = userName;
			this.password = password;
			this.email    = email;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
            // Name and email go in the query string; the password is sent separately in a form
            // body.
            String query = ParentActivity.queryStart("create_um_user") + ParentActivity.queryParameter("name", userName);

            query += ParentActivity.queryParameter("email", email);

            // The two-argument doQuery receives a form body whose single field is "password".
            String jsonStr = MainActivity.this.doQuery(query, new FormBody.Builder().add("password", password).build());

            // An empty status is what afterPostExecute treats as success.
            error = MainActivity.this.queryParseStatus( jsonStr );
			
			return null;
		}
    }
}
