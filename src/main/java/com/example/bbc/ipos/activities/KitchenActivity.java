/*
 * Hosts the kitchen screen by placing a KitchenFragment in the layout, but only after
 * State.Instance has a store. If no store is held yet, it loads one first and opens MainActivity
 * if that load fails. Standalone mode, checked through StandaloneModeController, decides whether
 * the Up button works, whether Back is blocked and how system UI is reapplied. While the activity
 * is resumed it keeps the ready self-order auto-delete scheduler running, and it passes new
 * intents on to the fragment.
 */
package com.example.bbc.ipos.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.KitchenFragment;
import com.example.bbc.ipos.standalone.StandaloneModeController;
import com.example.bbc.modules.State;

public class KitchenActivity extends BaseAppCompatActivity {
    KitchenFragment kitchenFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no store yet, the UI is built only after an async load. Both callbacks go through
        // runOnUiThread, because setContentView, fragment transactions and starting activities
        // belong on the main thread.
        if (State.Instance.store == null) {
            State.Instance.loadStore(this, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                    runOnUiThread(() -> startUi());
                }

                @Override
                public void onError(String message) {
                    runOnUiThread(() -> {
                        startActivity(new Intent(KitchenActivity.this, MainActivity.class));
                        finish();
                    });
                }
            });
        } else {
            startUi();
        }
    }

    /**
     * Builds the screen after a store exists. It replaces whatever sits in the fragment container
     * with a new KitchenFragment and keeps that reference for the back and intent handling below.
     */
    private void startUi() {
        setContentView(R.layout.activity_kitchen);

        if (!StandaloneModeController.isStandaloneEnabled() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        StandaloneModeController.applyStandaloneUi(this);

        FragmentManager fm = getFragmentManager();
        kitchenFragment = new KitchenFragment();
        fm.beginTransaction().replace(R.id.fragmentContainer, kitchenFragment).commit();
        // Rebuilds the options menu now that the fragment is attached.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (StandaloneModeController.isStandaloneEnabled()) {
            return super.onOptionsItemSelected(item);
        }
        // Up acts like Back outside standalone mode, but the result of super is still returned
        // rather than true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent. While the store is still
        // loading, kitchenFragment is null and the intent is not forwarded.
        setIntent(intent);
        if (kitchenFragment != null) {
            kitchenFragment.handleIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (StandaloneModeController.shouldBlockBack()) {
            return;
        }
        // The fragment gets the first chance to handle Back, and the activity closes only when it
        // returns false. While the fragment is still null, the press is ignored.
        if (kitchenFragment != null && !kitchenFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StandaloneModeController.reapplySystemUiIfStandalone(this);
        // The scheduler is started here and stopped in onPause, so it runs only while this screen
        // is in the foreground.
        State.Instance.startReadySelfOrderAutoDeleteScheduler(this);
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        State.Instance.stopReadySelfOrderAutoDeleteScheduler();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            StandaloneModeController.reapplySystemUiIfStandalone(this);
        }
    }
}
