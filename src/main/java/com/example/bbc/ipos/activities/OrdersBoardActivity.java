/*
 * Shows the orders board by placing an OrdersBoardFragment in the layout, but only when
 * State.Instance already holds a store; otherwise it redirects to MainActivity at once. Standalone
 * mode decides whether the Up button works and whether Back is blocked, and it reapplies system UI
 * on resume and when focus returns. The ready self-order auto-delete scheduler runs only between
 * onResume and onPause.
 */
package com.example.bbc.ipos.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.OrdersBoardFragment;
import com.example.bbc.ipos.standalone.StandaloneModeController;
import com.example.bbc.modules.State;

public class OrdersBoardActivity extends BaseAppCompatActivity {
    private OrdersBoardFragment ordersBoardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No store load is attempted here. The return stops setContentView and the fragment setup
        // from running on an activity that is already finishing.
        if (State.Instance.store == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_orders_board);

        if (!StandaloneModeController.isStandaloneEnabled() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        StandaloneModeController.applyStandaloneUi(this);

        FragmentManager fm = getFragmentManager();
        ordersBoardFragment = new OrdersBoardFragment();
        fm.beginTransaction().replace(R.id.fragmentContainer, ordersBoardFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (StandaloneModeController.isStandaloneEnabled()) {
            return super.onOptionsItemSelected(item);
        }
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Returning true marks Up as handled after it has been routed through onBackPressed.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In standalone mode Back may be blocked entirely. Otherwise there is no fragment-level
        // handling, and the activity closes normally.
        if (StandaloneModeController.shouldBlockBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StandaloneModeController.reapplySystemUiIfStandalone(this);
        // Started here and stopped in onPause, so the scheduler runs only while this screen is in
        // the foreground.
        State.Instance.startReadySelfOrderAutoDeleteScheduler(this);
    }

    @Override
    protected void onPause() {
        State.Instance.stopReadySelfOrderAutoDeleteScheduler();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Standalone system UI is reapplied whenever the window gets focus back, in addition to
        // the call made in onResume.
        if (hasFocus) {
            StandaloneModeController.reapplySystemUiIfStandalone(this);
        }
    }
}
