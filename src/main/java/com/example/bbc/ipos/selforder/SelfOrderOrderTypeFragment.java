/*
 * Shows the eat-in or takeout choice and passes the chosen order-type code to the hosting
 * SelfOrderActivity, which starts the order. The activity title is set when the fragment is
 * created.
 */
package com.example.bbc.ipos.selforder;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.bbc.ipos.R;

public class SelfOrderOrderTypeFragment extends Fragment {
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
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_self_order_order_type, container, false);

        Button btEatIn = v.findViewById(R.id.btEatIn);
        Button btTakeout = v.findViewById(R.id.btTakeout);

        // The codes EIN and OUT are passed unchanged to beginOrder; both buttons are used without
        // null checks, so the layout must contain them.
        btEatIn.setOnClickListener(view -> begin("EIN"));
        btTakeout.setOnClickListener(view -> begin("OUT"));

        return v;
    }

    private void begin(String orderType) {
        // Requires a SelfOrderActivity host or the cast throws; when the fragment is detached and
        // the activity is null, the tap is ignored.
        SelfOrderActivity parent = (SelfOrderActivity) getActivity();
        if (parent != null) {
            parent.beginOrder(orderType);
        }
    }
}
