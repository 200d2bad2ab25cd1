/*
 * Decides whether the app runs as a locked-down kiosk and which module screen it shows, using the
 * shared Settings and State instances. launchStandaloneAfterEnsuringStore loads the store if
 * needed, then starts the chosen module activity in a fresh task. Activities call
 * applyStandaloneUi to hide the action bar, go immersive fullscreen and get an invisible corner
 * hotspot. Five quick taps on the hotspot open a PIN dialog, and its admin menu can show the last
 * fatal report, log out or turn standalone mode off. applyStandaloneUi and
 * reapplySystemUiIfStandalone do nothing while standalone mode is off.
 */
package com.example.bbc.ipos.standalone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.KitchenActivity;
import com.example.bbc.ipos.activities.LoginActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.OrdersBoardActivity;
import com.example.bbc.ipos.selforder.SelfOrderActivity;
import com.example.bbc.ipos.selforder.SelfOrderDiagnostics;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

public final class StandaloneModeController {

    /**
     * Only static helpers; the private constructor prevents instances.
     */
    private StandaloneModeController() {
    }

    public static boolean isStandaloneEnabled() {
        // A missing Settings instance counts as disabled, so code that runs before settings exist
        // sees standalone mode off.
        return Settings.Instance != null && Settings.Instance.standaloneModeEnabled;
    }

    public static String getStandaloneModule() {
        // The kitchen default applies only to null. An empty or unknown string is returned as is,
        // and getStandaloneActivityClass then still picks the kitchen screen.
        if (Settings.Instance == null || Settings.Instance.standaloneModule == null) {
            return "KITCHEN";
        }

        return Settings.Instance.standaloneModule;
    }

    public static Intent createStandaloneIntent(Context context) {
        Class<?> targetActivityClass = getStandaloneActivityClass();

        Intent intent = new Intent(context, targetActivityClass);
        // CLEAR_TASK with NEW_TASK discards the current back stack. The module screen becomes the
        // only activity in the task, so Back has nothing underneath it.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        return intent;
    }

    public static void launchStandaloneAfterEnsuringStore(final Activity activity) {
        if (!isStandaloneEnabled()) {
            return;
        }

        // If the store is already in memory, the module starts at once. Otherwise the store is
        // loaded first, and the calling activity is finished only after a successful load; on
        // failure it stays open to show the alert.
        if (State.Instance.store != null) {
            activity.startActivity(createStandaloneIntent(activity));
            activity.finish();
            return;
        }

        State.Instance.loadStore(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object data, State.RequestType requestType) {
                // Success needs the callback data to be Boolean true and the store to be set
                // afterwards. Null, false or non-Boolean data shows the generic error.
                boolean loaded = data instanceof Boolean && (Boolean) data;

                if (loaded && State.Instance.store != null) {
                    activity.startActivity(createStandaloneIntent(activity));
                    activity.finish();
                } else {
                    Util.showSimpleAlert(
                            activity,
                            activity.getString(R.string.GeneralError),
                            activity.getString(R.string.ErrorDefaultMessage)
                    );
                }
            }

            @Override
            public void onError(String message) {
                Util.showSimpleAlert(
                        activity,
                        activity.getString(R.string.GeneralError),
                        message == null
                                ? activity.getString(R.string.ErrorDefaultMessage)
                                : message
                );
            }
        });
    }

    private static Class<?> getStandaloneActivityClass() {
        String module = getStandaloneModule();

        // Matching ignores case, so "self_order" also selects the self-order screen. Any value
        // that matches neither name, such as an empty string, falls through to the kitchen screen.
        if ("SELF_ORDER".equalsIgnoreCase(module)) {
            return SelfOrderActivity.class;
        }

        if ("ORDERS_BOARD".equalsIgnoreCase(module)) {
            return OrdersBoardActivity.class;
        }

        return KitchenActivity.class;
    }

    public static void applyStandaloneUi(AppCompatActivity activity) {
        if (!isStandaloneEnabled()) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        applyImmersiveFullscreen(activity);
        installSecretHotspot(activity);
    }

    /**
     * Re-hides the status/nav bars while standalone mode is active.
     */
    public static void reapplySystemUiIfStandalone(AppCompatActivity activity) {
        if (!isStandaloneEnabled()) {
            return;
        }
        applyImmersiveFullscreen(activity);
    }

    @SuppressWarnings("deprecation")
    private static void applyImmersiveFullscreen(AppCompatActivity activity) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        // FLAG_FULLSCREEN hides the status bar at window level on every API level.
        // FORCE_NOT_FULLSCREEN is cleared because it would keep the bar visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+: hide the bars through WindowInsetsController.
            window.setDecorFitsSystemWindows(false);
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                // With this behavior a swipe shows the bars only briefly, and the system hides
                // them again without an app callback.
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
            return;
        }

        // Older APIs: sticky immersive flags, re-applied whenever the
        // listener reports the bars re-appeared.
        View decor = window.getDecorView();
        if (decor == null) {
            return;
        }

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decor.setSystemUiVisibility(flags);
        // setOnSystemUiVisibilityChangeListener replaces any earlier listener, so repeated calls
        // do not stack listeners. The lambda captures the same flags, so once the fullscreen bit
        // drops it restores exactly the original set.
        decor.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decor.setSystemUiVisibility(flags);
            }
        });
    }

    /**
     * Back is blocked only when standalone mode is enabled.
     */
    public static boolean shouldBlockBack() {
        // Returns false whenever Settings is not loaded, because isStandaloneEnabled does.
        return isStandaloneEnabled();
    }

    private static void installSecretHotspot(final AppCompatActivity activity) {
        // The content frame is a FrameLayout, so FrameLayout params with gravity are used. The
        // hotspot is added as the last child, so it sits above the layout in the bottom-start
        // corner.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }

        // The hotspot is 64dp square; for example, at density 2.0 that is 128 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                dp(activity, 64),
                dp(activity, 64));

        params.gravity = Gravity.START | Gravity.BOTTOM;

        // The view has no background, so it is invisible, but it still takes taps in its area
        // because it is clickable.
        View hotspot = new View(activity);
        hotspot.setLayoutParams(params);
        hotspot.setClickable(true);
        hotspot.setFocusable(true);

        // Five taps within two seconds open the admin PIN dialog.
        final long[] clickTimes = new long[5];

        hotspot.setOnClickListener(view -> {
            // clickTimes is a sliding window of the last five tap times, with the oldest at index
            // 0. Each tap shifts the others left and writes the newest at index 4, and a zero at
            // index 0 means fewer than five taps since the last reset. Example: taps at 1000,
            // 1400, 1800, 2300 and 2900 ms give an elapsed time of 1900, which opens the dialog.
            // Taps ending at 3200 ms give 2200, so nothing opens, and the next tap drops the 1000
            // entry.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.elapsedRealtime();

            if (clickTimes[0] > 0) {
                long elapsed = clickTimes[clickTimes.length - 1] - clickTimes[0];

                if (elapsed <= 2_000) {
                    showAdminPinDialog(activity);
                    // Zeroing every slot means five fresh taps are needed again. Without it, a
                    // sixth quick tap would reopen the dialog at once.
                    for (int i = 0; i < clickTimes.length; i++) {
                        clickTimes[i] = 0;
                    }
                }
            }
        });

        hotspot.setTag("standalone_secret_hotspot");

        // Avoid adding a second hotspot.
        boolean exists = false;
        // Only direct children of the content frame are checked. On a repeated call the first
        // hotspot stays, with its own tap history, and the newly built view is simply not added.
        for (int i = 0; i < content.getChildCount(); i++) {
            Object tag = content.getChildAt(i).getTag();
            if ("standalone_secret_hotspot".equals(tag)) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            content.addView(hotspot);
        }
    }

    private static void showAdminPinDialog(final AppCompatActivity activity) {
        final EditText input = new EditText(activity);
        // The number class with the password variation gives a numeric keypad and masks the
        // digits.
        input.setInputType(
                InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint("PIN");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Admin");
        builder.setMessage("Enter PIN");
        builder.setView(input);

        // The positive button gets a null listener here, and its real handler is set in the show
        // listener below. AlertDialog dismisses itself after a builder button listener runs, and
        // this arrangement keeps the dialog open after a wrong PIN.
        builder.setPositiveButton(activity.getString(R.string.GeneralOk), null);
        builder.setNegativeButton(activity.getString(R.string.GeneralCancel), (dialog, which) -> dialog.dismiss());

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // The input must equal the expected PIN exactly, with no trimming. The PIN is read
                // from preferences on each attempt, so a changed value applies without a restart.
                if (input.getText().toString().equals(getExpectedPin(activity))) {
                    dialog.dismiss();
                    showAdminActions(activity);
                } else {
                    Util.showToastMessage(
                            activity.getApplicationContext(),
                            activity.getString(R.string.GeneralWrongPassword),
                            Toast.LENGTH_SHORT);
                }
            });
        });

        // Outside taps do not close the dialog; only Cancel or Back do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static String getExpectedPin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored preference is used when it is non-empty. A missing or empty value falls back
        // to the built-in default, so the expected PIN is never empty.
        String pin = prefs.getString("standaloneAdminPin_preference", "4444");

        if (pin == null || pin.isEmpty()) {
            return "4444";
        }

        return pin;
    }

    private static void showAdminActions(AppCompatActivity activity) {
        CharSequence[] items = new CharSequence[] {
                "Show Last Fatal Error",
                "Logout",
                "Exit Standalone Mode",
                "Cancel"
        };

        new AlertDialog.Builder(activity)
                .setTitle("Admin")
                .setItems(items, (dialog, which) -> {
                    // which is the index into items, so these branches follow the array order.
                    // Reordering items means changing these indices too.
                    if (which == 0) {
                        showLastFatalError(activity);
                    } else if (which == 1) {
                        performLogout(activity);
                    } else if (which == 2) {
                        disableStandaloneAndExit(activity);
                    } else {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private static void showLastFatalError(AppCompatActivity activity) {
        String report = SelfOrderDiagnostics.getLastFatalReport(activity);
        // A null or whitespace-only report shows a fixed notice instead.
        String message = report == null || report.trim().isEmpty()
                ? "No fatal error report saved on this device."
                : report;

        // Selectable text lets an operator copy the report, and the ScrollView below keeps long
        // reports readable inside the dialog.
        TextView reportView = new TextView(activity);
        int padding = dp(activity, 20);
        reportView.setPadding(padding, padding, padding, padding);
        reportView.setText(message);
        reportView.setTextIsSelectable(true);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(reportView);

        new AlertDialog.Builder(activity)
                .setTitle("Last Fatal Error")
                .setView(scrollView)
                .setPositiveButton(activity.getString(R.string.GeneralOk), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private static void performLogout(AppCompatActivity activity) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext())
                .edit();

        // commit writes synchronously, so the credentials are removed before the login screen
        // starts. The in-memory copies and cached userSettings are then cleared as well.
        // Standalone mode itself stays enabled.
        editor.remove("username_preference");
        editor.remove("password_preference");
        editor.remove("userId_preference");
        editor.commit();

        Settings.Instance.username = null;
        Settings.Instance.password = null;
        Settings.Instance.userId = null;
        Settings.Instance.userSettings = null;

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(intent);
        activity.finish();
    }

    private static void disableStandaloneAndExit(AppCompatActivity activity) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext())
                .edit();

        // Both the stored preference and the in-memory flag are changed. Setting the field makes
        // isStandaloneEnabled report false at once, before MainActivity opens in a cleared task.
        editor.putBoolean("standaloneMode_preference", false);
        editor.commit();

        Settings.Instance.standaloneModeEnabled = false;

        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(intent);
        activity.finish();
    }

    private static int dp(Context context, int value) {
        // The cast truncates toward zero. For example, 64dp at density 1.5 is 96 px, and 20dp at
        // density 1.33 gives 26.6, which becomes 26.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
