/*
 * Confirmation screen shown after a successful node replacement, with the same menu entries as the
 * replace screen. Replace Another starts ReplaceNodeActivity with a plain intent, while Continue
 * and Back start it with FLAG_ACTIVITY_CLEAR_TOP, Continue also adding a "suicide" extra. Every
 * path finishes this screen.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class ReplaceNodeSuccessActivity extends ParentActivity {

  @Override
  protected List<Integer> getMenuIds() {
    return menuIds;
  }

  private static final List<Integer> menuIds = new ArrayList<Integer>();

  static {
    menuIds.add(R.id.view_network_status);
    menuIds.add(R.id.log_out);
  }

  @Override
  protected void create(Bundle savedInstanceState) {
    setContentView(R.layout.replace_node_success_activity);

    actionBarSetup(getString(R.string.replace_node), "");

    Button replaceBtn = (Button)findViewById(R.id.replace_another);
    replaceBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // No flags or extras are set here, unlike Continue and Back.
        Intent intent = new Intent(ReplaceNodeSuccessActivity.this, ReplaceNodeActivity.class);
        startActivity(intent);

        finish();
      }
    });

    Button _continueBtn = (Button)findViewById(R.id._continue);
    _continueBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ReplaceNodeSuccessActivity.this, ReplaceNodeActivity.class);
        // With CLEAR_TOP, if a ReplaceNodeActivity is already in the task, the activities above it
        // are removed and it receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("suicide", true);
        startActivity(intent);

        finish();
      }
    });
  }

  /**
   * super is not called, so the default Back handling does not happen; this screen finishes so
   * that it does not stay under the replace screen.
   */
  public void onBackPressed() {
    Intent intent = new Intent(ReplaceNodeSuccessActivity.this, ReplaceNodeActivity.class);
    // Same target and flag as Continue but without the extra.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

}
