/*
 * Shows a confirmation screen after sign-up; its button and its single menu entry, log_in, are the
 * ways forward, and the button starts LogInActivity.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that displays a confirmation message and provides a "return to
 * login" button after user creation.
 */
public class UserCreatedActivity extends ParentActivity {
  private static final List<Integer> menuIds = new ArrayList<>();

  static {
    // The list is static, so every instance shares it; it is filled once when the class loads and
    // is never changed here.
    menuIds.add(R.id.log_in);
  }

  @Override
  protected List<Integer> getMenuIds() {
    return menuIds;
  }

  @Override protected void create(Bundle savedInstanceState) {
    setContentView(R.layout.user_created_activity);
    Button logInButton = (Button) findViewById(R.id.user_created_log_in);
    logInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goToLogIn();
      }
    });
  }

  private void goToLogIn() {
    Intent intent = new Intent(this, LogInActivity.class);
    startActivity(intent);
  }
}
