/*
 * Shows the session table's name in the order-number field and returns the kiosk to a new order
 * either on any tap or 30 seconds after each resume. The timer is scheduled in onResume and
 * cancelled in onPause and onDestroyView, so it only counts down while the screen is active.
 * startNewOrderTriggered ensures startNewOrder is requested at most once per fragment instance,
 * even if a tap and the timer fire close together.
 */
package com.example.bbc.ipos.selforder;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bbc.ipos.R;

public class SelfOrderConfirmationFragment extends Fragment {
    private Activity activity;

    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable autoStartRunnable;
    /**
     * Set on the first trigger and never reset, so later taps or timer firings do nothing.
     */
    private boolean startNewOrderTriggered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (activity != null) activity.setTitle(getString(R.string.GeneralSelfOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_order_confirmation, container, false);
        TextView tvOrderNumber = view.findViewById(R.id.tvOrderNumber);
        SelfOrderActivity a = (SelfOrderActivity) getActivity();
        // Empty when the activity, session or table is missing. A null Name is also shown as
        // empty.
        String tableName = (a != null && a.getSession() != null && a.getSession().table != null)
                ? a.getSession().table.Name : "";
        tvOrderNumber.setText(tableName != null ? tableName : "");

        // Any tap starts a new order (in addition to the automatic 30s timer).
        view.setOnClickListener(v -> triggerStartNewOrder());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleAutoStart();
    }

    @Override
    public void onPause() {
        cancelAutoStart();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        cancelAutoStart();
        super.onDestroyView();
    }

    /**
     * Cancels any pending runnable first, so repeated resumes do not stack timers; each resume
     * restarts the full 30 seconds.
     */
    private void scheduleAutoStart() {
        cancelAutoStart();
        autoStartRunnable = this::triggerStartNewOrder;
        handler.postDelayed(autoStartRunnable, 30_000L);
    }

    private void cancelAutoStart() {
        if (autoStartRunnable != null) {
            handler.removeCallbacks(autoStartRunnable);
            autoStartRunnable = null;
        }
    }

    private void triggerStartNewOrder() {
        if (startNewOrderTriggered) return;
        startNewOrderTriggered = true;
        cancelAutoStart();
        SelfOrderActivity a = (SelfOrderActivity) getActivity();
        if (a != null) a.startNewOrder();
    }
}
