/*
 * Confirmation screen reached after ReplaceRouterActivity completes a replace. Its two buttons and
 * the back key each start ReplaceRouterActivity and then close this screen. Replace-another starts
 * a plain new instance, while continue and back set CLEAR_TOP, and only continue adds the suicide
 * extra.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown after a successful router replace; every way out leads to ReplaceRouterActivity.
 */
public class ReplaceRouterSuccessActivity extends ParentActivity {
    private static final List<Integer> menuIds = new ArrayList<Integer>();
    static {
        menuIds.add(R.id.view_network_status);
        menuIds.add(R.id.log_out);
    }

    @Override
    protected List<Integer> getMenuIds() {return menuIds;}

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.replace_switch_success_activity);

        actionBarSetup(getString(R.string.replace_router), "");

        Button replaceAnother = findViewById(R.id.replace_another);
        replaceAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without flags, this always creates a fresh replace screen with empty fields.
                Intent intent = new Intent(ReplaceRouterSuccessActivity.this,
                        ReplaceRouterActivity.class);
                    startActivity(intent);
                    finish();
            }
        });

        Button _continue = findViewById(R.id._continue);
        _continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReplaceRouterSuccessActivity.this,
                        ReplaceRouterActivity.class);
                // With CLEAR_TOP, if ReplaceRouterActivity is already in the task, the screens
                // above it are removed and the intent goes to that instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Only the continue path sets this extra; back uses the same flag without it.
                intent.putExtra("suicide", true);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it goes to ReplaceRouterActivity like
        // continue, minus the extra.
        Intent intent = new Intent(ReplaceRouterSuccessActivity.this,
                ReplaceRouterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
