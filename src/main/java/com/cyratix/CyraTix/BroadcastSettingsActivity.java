/*
 * Lets the user choose public and/or private broadcast during setup. Both boxes start checked, and
 * every change re-runs testToEnableContinue, so Continue is enabled only while at least one box is
 * checked. Continue saves both choices under "addPublic" and "addPrivate". It then opens the
 * public settings screen if public is checked, and the private one otherwise.
 */
package com.cyratix.CyraTix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

public class BroadcastSettingsActivity extends ParentActivity {

    /**
     * A single static list shared by every instance, filled once in the static block. getMenuIds
     * returns this same object.
     */
    private static final List<Integer> menuIds = new ArrayList<Integer>();
    static {
        menuIds.add(R.id.log_out);
    }

    private Button continueBtn;
    private CheckBox publicCb;
    private CheckBox privateCb;

    @Override
    protected List<Integer> getMenuIds() {
        return menuIds;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.broadcast_settings_activity);

        actionBarSetup(getString(R.string.broadcast_settings), "");

        publicCb = (CheckBox) findViewById(R.id.public_network);
        // The box is checked before its listener is attached, so this does not call
        // testToEnableContinue. That method reads continueBtn, which is still null at this point.
        publicCb.setChecked(true);
        publicCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                testToEnableContinue();
            }
        });

        privateCb = (CheckBox) findViewById(R.id.private_network);
        privateCb.setChecked(true);
        privateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                testToEnableContinue();
            }
        });

        continueBtn = (Button) findViewById(R.id._continue);
        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPrefsBoolean("addPublic", publicCb.isChecked());
                setPrefsBoolean("addPrivate", privateCb.isChecked());
                // Public takes priority: with both boxes checked, only the public settings screen
                // opens from here.
                if (publicCb.isChecked()) {
                    Intent next = new Intent(BroadcastSettingsActivity.this, PublicSettingsActivity.class);
                    startActivity(next);
                } else {
                    Intent next = new Intent(BroadcastSettingsActivity.this, PrivateSettingsActivity.class);
                    startActivity(next);
                }
            }

        });
    }

    @Override
    protected void testToEnableContinue() {
        // If neither box is checked, the button is disabled, so onClick always sees at least one
        // of them checked.
        boolean enabled = publicCb.isChecked() || privateCb.isChecked();
        continueBtn.setEnabled(enabled);
    }

}
