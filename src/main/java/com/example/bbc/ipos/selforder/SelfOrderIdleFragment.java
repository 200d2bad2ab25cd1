/*
 * Shows the kiosk idle screen. On a tap, it hands control to the hosting SelfOrderActivity to show
 * the order-type choice; the activity title is set when the fragment is created.
 */
package com.example.bbc.ipos.selforder;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.bbc.ipos.R;

public class SelfOrderIdleFragment extends Fragment {
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.GeneralSelfOrder));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_self_order_idle, container, false);

        View overlay = v.findViewById(R.id.ivKioskIdleBg);
        (overlay == null ? v : overlay).setOnClickListener(view -> {
            // The host must be a SelfOrderActivity or this cast throws; a null activity after
            // detach is ignored.
            SelfOrderActivity parent = (SelfOrderActivity) getActivity();
            if (parent != null) {
                parent.showOrderType();
            }
        });

        return v;
    }
}
