package com.example.bbc.ipos.activities;

import android.os.Bundle;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.fragments.SettingsFragment;

/** Settings opened from the sign-in screen: no user is logged in. The fragment sets the title. */
public class SettingsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle args = new Bundle();
        // False marks this screen as the signed-out case; the flag is the fragment's only
        // argument.
        args.putBoolean("IsUserLoggedIn", false);
        settingsFragment.setArguments(args);
        // The fragment replaces the whole window content, so this activity inflates no layout of
        // its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }
}
