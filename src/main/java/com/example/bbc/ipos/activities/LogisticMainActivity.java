/*
 * Screen that runs only the base activity's setup and then titles itself "Logistics", adding no
 * views of its own.
 */
package com.example.bbc.ipos.activities;

import android.os.Bundle;

import com.example.bbc.interfaces.BaseAppCompatActivity;

public class LogisticMainActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Logistics");
    }
}
