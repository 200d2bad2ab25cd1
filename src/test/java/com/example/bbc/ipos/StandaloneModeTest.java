/*
 * Turns on standalone mode with the SELF_ORDER module in the default preferences before each test,
 * then checks where sign-in lands, how the kiosk holds the screen, and what the hidden admin menu
 * does. adminMenu taps the corner hotspot five times, answers the PIN prompt through
 * SettingsScreenTest.answer and returns the menu dialog. choose clicks one menu entry by position
 * and idles the main looper so its action completes. The menu is reached from both
 * SelfOrderActivity and KioskFatalErrorActivity.
 */
package com.example.bbc.ipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.bbc.StandIns;
import com.example.bbc.ipos.activities.LoginActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.OrdersBoardActivity;
import com.example.bbc.ipos.selforder.SelfOrderActivity;
import com.example.bbc.ipos.selforder.SelfOrderDiagnostics;
import com.example.bbc.ipos.standalone.KioskFatalErrorActivity;
import com.example.bbc.ipos.standalone.StandaloneModeController;
import com.example.bbc.modules.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Standalone mode (StandaloneModeController) from sign-in to the hidden admin menu. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    @Rule
    public final StandIns s = new StandIns();

    @Before
    public void setUp() throws Exception {
        // commit stores both keys synchronously, before sign-in or loadSettings reads them.
        prefs.edit().putBoolean(Settings.STANDALONE_MODE_KEY, true).putString(Settings.STANDALONE_MODULE_KEY, "SELF_ORDER").commit();
    }

    @Test
    public void signInLandsInTheLockedKioskWhoseHotspotOpensTheAdminMenu() throws Exception {
        Intent kiosk = SettingsScreenTest.signIn("admin@bistro.example", "admin123");
        assertEquals(SelfOrderActivity.class.getName(), kiosk.getComponent().getClassName());
        // Both flags must be set: the kiosk starts as the root of a new task with the old task
        // cleared.
        int newRoot = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newRoot, kiosk.getFlags() & newRoot);
        SelfOrderActivity a = Robolectric.buildActivity(SelfOrderActivity.class, kiosk).setup().get();
        // The kiosk hides its action bar, sets the fullscreen window flag, and does not finish on
        // Back.
        assertFalse(a.getSupportActionBar().isShowing());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        a.onBackPressed();
        assertFalse(a.isFinishing());

        // Logging a fatal error first gives entry 0 of the menu something to show, and the shown
        // dialog's text must include it.
        SelfOrderDiagnostics.logFatalFromGlobalState(a, "PAYMENT", "Printer offline", "no answer", "EAT_IN");
        choose(adminMenu(a), 0);
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains("Printer offline"));

        // Entry 1 signs out: LoginActivity starts, the in-memory username is cleared, and the
        // stored username and password are removed.
        choose(adminMenu(a), 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(Settings.Instance.username);
        assertFalse(prefs.contains(Settings.USERNAME_KEY) || prefs.contains(Settings.PASSWORD_KEY));

        KioskFatalErrorActivity fatal = Robolectric.buildActivity(KioskFatalErrorActivity.class).setup().get();
        // Entry 2, reached here from the fatal-error screen, leaves standalone mode and opens
        // MainActivity; the preference is read with default true, so a removed key would also
        // fail.
        choose(adminMenu(fatal), 2);
        assertEquals(MainActivity.class.getName(), shadowOf(fatal).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Settings.Instance.standaloneModeEnabled || prefs.getBoolean(Settings.STANDALONE_MODE_KEY, true));
    }

    @Test
    public void slowTapsOpenNothingAndEachModuleHasItsScreen() {
        // Loads the preferences written in setUp into Settings.Instance before the screen is
        // built.
        Settings.Instance.loadSettings(app);
        KioskFatalErrorActivity fatal = Robolectric.buildActivity(KioskFatalErrorActivity.class).setup().get();
        // Idling 600 ms after each tap spaces the taps out, so they must not count as a quick
        // series and no dialog appears.
        for (int i = 0; i < 5; i++) {
            hotspot(fatal).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertNull(ShadowDialog.getLatestDialog());

        // createStandaloneIntent maps ORDERS_BOARD to OrdersBoardActivity and an unrecognised
        // module name to KitchenActivity.
        Settings.Instance.standaloneModule = "ORDERS_BOARD";
        assertEquals(OrdersBoardActivity.class.getName(), StandaloneModeController.createStandaloneIntent(app).getComponent().getClassName());
        Settings.Instance.standaloneModule = "anything";
        assertEquals("com.example.bbc.ipos.activities.KitchenActivity", StandaloneModeController.createStandaloneIntent(app).getComponent().getClassName());
    }

    /** Five quick taps on the corner hotspot, a wrong PIN (refused), then the right one. */
    private static AlertDialog adminMenu(AppCompatActivity a) {
        // No looper time passes between these taps, which is what lets them count as quick.
        for (int i = 0; i < 5; i++)
            hotspot(a).performClick();
        SettingsScreenTest.answer("1234");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        SettingsScreenTest.answer("4444");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View hotspot(AppCompatActivity a) {
        // The hotspot is looked up by its tag under the content view.
        return ((ViewGroup) a.findViewById(android.R.id.content)).findViewWithTag("standalone_secret_hotspot");
    }

    private static void choose(AlertDialog menu, int item) {
        ListView list = menu.getListView();
        // The entry's own view is passed with position and id both equal to item; idling then runs
        // whatever the choice posted.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownText(Dialog dialog) {
        StringBuilder b = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), b);
        return b.toString();
    }

    /**
     * Collects each TextView's text, one per line, in tree order; a TextView's children are not
     * searched.
     */
    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView)
            b.append(((TextView) v).getText()).append('\n');
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), b);
    }
}
