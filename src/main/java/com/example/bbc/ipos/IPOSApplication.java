package com.example.bbc.ipos;

import android.app.Application;

import com.example.bbc.modules.Settings;

/** Loads the settings before the first screen shows; on first run the defaults are written. */
public class IPOSApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity is created, so screens find the settings
        // already loaded.
        if (Settings.Instance.isNewApp(this)) {
            Settings.Instance.initializeSettings(this);
        } else {
            Settings.Instance.loadSettings(this);
        }
    }
}
