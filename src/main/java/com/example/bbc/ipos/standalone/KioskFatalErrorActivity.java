/*
 * Shows a full-screen error screen that Back cannot leave. Callers open it through start, which
 * passes a title and a message as intent extras. onCreate reads them back and uses string
 * resources for any that are missing or blank. It also applies the standalone UI before filling
 * the views.
 */
package com.example.bbc.ipos.standalone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bbc.ipos.R;

public class KioskFatalErrorActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE = "kiosk_fatal_title";
    public static final String EXTRA_MESSAGE = "kiosk_fatal_message";

    /**
     * NEW_TASK lets callers pass a non-Activity context. CLEAR_TOP with SINGLE_TOP removes
     * activities above an existing instance instead of stacking a second one.
     */
    public static void start(Context context, String title, String message) {
        Intent intent = new Intent(context, KioskFatalErrorActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk_fatal_error);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // This call does nothing unless standalone mode is on. When it is on, it also makes the
        // window fullscreen and adds the admin tap hotspot to this screen.
        StandaloneModeController.applyStandaloneUi(this);

        Intent intent = getIntent();
        String title = intent == null ? null : intent.getStringExtra(EXTRA_TITLE);
        String message = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);

        TextView titleView = findViewById(R.id.tvFatalTitle);
        TextView messageView = findViewById(R.id.tvFatalMessage);

        if (titleView != null) {
            // For example, a title of three spaces trims to empty, so the default title resource
            // is shown instead.
            titleView.setText(title == null || title.trim().isEmpty() ? getString(R.string.SelfOrderFatalTitle) : title);
        }

        if (messageView != null) {
            messageView.setText(message == null || message.trim().isEmpty() ? getString(R.string.SelfOrderFatalMessage) : message);
        }

        View rootView = findViewById(R.id.fatalRoot);
        if (rootView != null) {
            rootView.setClickable(true);
            rootView.setFocusable(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is intentionally disabled on this screen.
    }
}
