/*
 * Drives the login screen under Robolectric and checks where each sign-in leads: the main screen
 * for a valid user, a toast for a wrong password, an alert that can resend a mail for a disabled
 * user, the settings screen for the settings password with an empty email, and the register screen
 * from the create-account button. signIn only fills the fields and taps the button, so each test
 * waits with StandIns.waitFor or awaitStart for the asynchronous backend answer before asserting.
 * MainActivityTest reuses both helpers to obtain the intent that opens the main screen.
 */
package com.example.bbc.ipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.bbc.StandIns;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.SettingsFragment;
import com.example.bbc.modules.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in from the launcher screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The rule's backend is read by the tests to see which requests reached it, such as the resent
     * mails.
     */
    @Rule
    public final StandIns s = new StandIns();

    /** Types the credentials into a fresh login screen and taps Sign in; the backend's answer is awaited by the caller. */
    public static LoginActivity signIn(String email, String password) {
        // setup() runs create, start and resume, so etEmail, etPassword and btSignIn are bound
        // before any text is set.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etEmail.setText(email);
        login.etPassword.setText(password);
        login.btSignIn.performClick();
        return login;
    }

    /**
     * Polls until the activity has started another one. getNextStartedActivity takes the intent
     * out of the shadow's queue, so the one-element array keeps it once found, and the leading
     * null check stops any second call that would return null.
     */
    public static Intent awaitStart(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        StandIns.waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** On first run the application writes every default and loads them. */
    @Test
    public void firstStartWritesTheDefaults() {
        // Clearing with commit, which writes synchronously, and then calling onCreate again makes
        // the application start from an empty preference store, as on a first install.
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().clear().commit();
        app.onCreate();
        assertTrue(prefs.contains(Settings.ADS_VIDEO_NAME) && prefs.contains(Settings.ADS_VIDEO_PATH));
        assertEquals("portal.example/dev", Settings.Instance.dataServiceURL);
        assertTrue(Settings.Instance.isPrinterEnabled);
    }

    @Test
    public void validUserOpensMainScreen() throws Exception {
        LoginActivity login = signIn("cashier@bistro.example", "cashier123");
        assertEquals(MainActivity.class.getName(), awaitStart(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // After a successful sign-in the password must not remain in the default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).contains(Settings.PASSWORD_KEY));
    }

    @Test
    public void wrongPasswordDisabledUserAdminPasswordAndCreateAccount() throws Exception {
        LoginActivity login = signIn("admin@bistro.example", "wrong");
        // The rejection arrives asynchronously, so the toast is awaited; the screen then stays
        // open and has started nothing.
        StandIns.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.LoginActivityInvalidUsernameOrPassword), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A second login screen is built here; login still refers to the first one and is used
        // only to read strings.
        signIn("disabled@bistro.example", "disabled123");
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.LoginActivityDisabledUser), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The negative button of the disabled-user alert asks the backend to resend the mail;
        // exactly one resend is expected, for the disabled account.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIns.waitFor(() -> s.backend.getResentMails().size() == 1);
        assertEquals("disabled@bistro.example", s.backend.getResentMails().get(0).get("Email").getAsString());

        login = signIn("", "iposadm");
        Intent settings = awaitStart(login);
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        SettingsFragment fragment = (SettingsFragment) settingsActivity.getFragmentManager().findFragmentById(android.R.id.content);
        // The default true in getBoolean makes a missing IsUserLoggedIn argument fail the check,
        // so the argument must be present and false.
        assertFalse(fragment.getArguments().getBoolean("IsUserLoggedIn", true));

        // A fresh screen is used because the create-account button starts RegisterActivity
        // directly, with no backend answer and so no wait.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.btCreateNewAccount.performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
