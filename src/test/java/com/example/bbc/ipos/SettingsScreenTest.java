/*
 * Drives the settings screen, opened as SettingsActivity or through MainActivity's drawer, while
 * the StandIns rule keeps the printer, terminal and backend servers running. Each test checks both
 * what the screen shows and what reaches Settings and the default preferences. Every view helper
 * (v, click, set, text, checked, touch) looks ids up on the activity field, so open or an
 * assignment to activity must come before them. Steps that wait for a dialog either idle the main
 * looper or poll with StandIns.waitFor. answer and signIn are static and reused by the other
 * tests.
 */
package com.example.bbc.ipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.bbc.StandIns;
import com.example.bbc.ipos.activities.DeviceDiscoverActivity;
import com.example.bbc.ipos.activities.LoginActivity;
import com.example.bbc.ipos.activities.LoginActivityTest;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.SettingsActivity;
import com.example.bbc.ipos.fragments.SettingsFragment;
import com.example.bbc.modules.Settings;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The settings screen (SettingsFragment) against the running stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read directly by assertions to check what a save did or did not write.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    @Rule
    public final StandIns s = new StandIns();
    /**
     * Set by open or by a test before any view helper runs; all helpers resolve ids against it.
     */
    private Activity activity;

    @Test
    public void savedSettingsAreLoadedAndShownOnReopening() {
        // s.printer's port is used both for the receipt printer address and for the label printer
        // port.
        String port = String.valueOf(s.printer.getPort());
        open();
        click(R.id.rbNonFiscal);
        set(R.id.etPrinterAddress, "127.0.0.1:" + port);
        // Spinner position 8 is stored as printerSeries 8, as asserted below.
        this.<Spinner>v(R.id.spPrinterSeries).setSelection(8);
        click(R.id.swEnableLabelPrinter);
        set(R.id.etLabelPrinterAddress, "127.0.0.1");
        set(R.id.etLabelPrinterPort, port);
        click(R.id.swEnableSecondaryDisplay);
        set(R.id.etCashmaticUsername, "bob");
        // On success a toast appears and, because SettingsActivity was opened on its own, the
        // activity finishes.
        save(activity);

        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing()); // opened from sign-in: back to it
        Settings st = Settings.Instance;
        assertEquals("TCP:127.0.0.1:" + port, st.printerAddress);
        // Choosing rbNonFiscal is stored as printerType 1.
        assertEquals(1, (int) st.printerType);
        assertEquals(8, (int) st.printerSeries);
        assertTrue(st.isLabelPrinterEnabled && st.isSecondaryScreenEnabled);
        assertEquals(port, st.labelPrinterPort);
        assertEquals("bob", Settings.cashmaticUsername);

        // A new SettingsActivity must read every value back from storage rather than from the
        // finished screen's views.
        open();
        assertTrue(checked(R.id.rbNonFiscal) && checked(R.id.swEnableLabelPrinter) && checked(R.id.swEnableSecondaryDisplay));
        assertEquals("TCP:127.0.0.1:" + port, text(R.id.etPrinterAddress));
        assertEquals(8, this.<Spinner>v(R.id.spPrinterSeries).getSelectedItemPosition());
        assertEquals(port, text(R.id.etLabelPrinterPort));
        assertEquals("bob", text(R.id.etCashmaticUsername));
    }

    @Test
    public void drawerSettingsSaveForTheSignedInUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("admin@bistro.example", "admin123")).setup().get();
        activity = main;
        NavigationView nav = main.findViewById(R.id.navigationView);
        assertTrue(nav.getMenu().findItem(R.id.settings).isVisible());
        DrawerLayout drawer = v(R.id.mainDrawer);
        // Runs pending main-looper tasks before the drawer is driven.
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer is opened without animation and the settings item selected through the menu,
        // as a tap in the drawer would.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.settings, 0);
        drawer.closeDrawer(GravityCompat.START, false); // the closing slide ends (nothing draws here)
        shadowOf(Looper.getMainLooper()).idle();
        // The platform FragmentManager is used, and content_frame must now hold a
        // SettingsFragment.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);

        unlockDataSource();
        assertFalse(v(R.id.etDataSource).isEnabled()); // signed in: only store, register, tenant
        assertTrue(v(R.id.etStoreId).isEnabled());
        set(R.id.etTerminalId, "T9");
        // Saving from MainActivity does not finish it, unlike the standalone SettingsActivity in
        // the first test.
        save(main);
        assertEquals("T9", Settings.Instance.terminalId);
        assertFalse(main.isFinishing());
    }

    @Test
    public void dataSourceUnlocksWithItsPasswordAndEmptyFieldsAreRefused() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = settings.get();
        // Without a signed-in user the data source fields start locked.
        assertFalse(v(R.id.etStoreId).isEnabled());
        click(R.id.btEditDataSource);
        // answer fills the password dialog that btEditDataSource opened; 1111 is rejected and the
        // fields stay disabled.
        answer("1111");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(v(R.id.etStoreId).isEnabled());
        answer(SettingsFragment.DATA_SOURCE_EDIT_PASSWORD);
        assertTrue(v(R.id.etStoreId).isEnabled() && v(R.id.etDataSource).isEnabled());
        settings.pause().resume(); // a pause locks the fields, and Edit asks for the password again
        assertFalse(v(R.id.etStoreId).isEnabled());
        unlockDataSource();
        assertTrue(v(R.id.etStoreId).isEnabled());

        set(R.id.etStoreId, "");
        // An empty Store ID is refused, and the toast names the field.
        save(activity);
        assertEquals("Invalid value: Store ID", ShadowToast.getTextOfLatestToast());
        set(R.id.etStoreId, "2");
        set(R.id.etDataSource, " ");
        // A data source of a single space is refused as well.
        save(activity);
        assertEquals("Invalid value: Data source", ShadowToast.getTextOfLatestToast());
        // Neither refused save wrote the store id or finished the screen.
        assertFalse(prefs.contains(Settings.STORE_ID_KEY));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachTestButtonShowsTheStandInsAnswer() throws Exception {
        int dead;
        // Binding port 0 gets a free port from the system; once the socket is closed nothing
        // listens there, which gives the refused-connection cases below.
        try (ServerSocket free = new ServerSocket(0)) {
            dead = free.getLocalPort();
        }
        String printer = "127.0.0.1:" + s.printer.getPort(), deadPrinter = "127.0.0.1:" + dead;
        open();
        unlockDataSource();
        // The default store connects; store 99 is answered with a not-found message.
        assertTrue(alert(R.id.btTestDataSource).startsWith("Connection established. Store: "));
        set(R.id.etStoreId, "99");
        assertEquals("Store 99 not found", alert(R.id.btTestDataSource));

        assertTrue(alert(R.id.btTestPrinter).contains(s.printer.serialNumber)); // fiscal, from the stand-ins' prefs
        set(R.id.etPrinterAddress, deadPrinter);
        // In fiscal mode a port with no listener gives a message containing "refused".
        assertTrue(alert(R.id.btTestPrinter).contains("refused"));
        click(R.id.rbNonFiscal);
        set(R.id.etPrinterAddress, printer);
        // In non-fiscal mode the alert says only established or failed, and the field is rewritten
        // with the TCP: prefix.
        assertEquals("Connection established", alert(R.id.btTestPrinter));
        assertEquals("TCP:" + printer, text(R.id.etPrinterAddress));
        set(R.id.etPrinterAddress, deadPrinter);
        assertEquals("Connection failed", alert(R.id.btTestPrinter));

        assertEquals("Test OK!", alert(R.id.btTestTerminal));
        // The terminal test sends amountCents 1, seen as the first request s.terminal recorded;
        // after setDeclineAll the alert shows DECLINED.
        assertTrue(s.terminal.requests.get(0).contains("\"amountCents\":1"));
        s.terminal.setDeclineAll(true);
        assertEquals("DECLINED", alert(R.id.btTestTerminal));

        click(R.id.swEnableLabelPrinter);
        set(R.id.etLabelPrinterAddress, "127.0.0.1");
        set(R.id.etLabelPrinterPort, String.valueOf(s.printer.getPort()));
        assertEquals("Connection established", alert(R.id.btTestLabelPrinter));
        set(R.id.etLabelPrinterPort, String.valueOf(dead));
        assertTrue(alert(R.id.btTestLabelPrinter).contains("refused"));

        click(R.id.swEnableCashmatic);
        // Cashmatic connects with the stored defaults and fails once the password field is
        // changed.
        assertEquals("Connection established", alert(R.id.btTestCashmatic));
        set(R.id.etCashmaticPassword, "wrong");
        assertEquals("Connection failed", alert(R.id.btTestCashmatic));

        set(R.id.etTenantId, "dmeo");
        // An unknown tenant id is echoed in the message.
        assertEquals("Unknown tenant dmeo", alert(R.id.btTestDataSource));
        set(R.id.etTenantId, "demo");
        save(activity); // the saved tenant, not the tried one, goes with the sign-in
        assertEquals(MainActivity.class.getName(), signIn("cashier@bistro.example", "cashier123").getComponent().getClassName());
    }

    @Test
    public void searchFillsThePrinterAndLabelPrinterAddress() throws Exception {
        open();
        click(R.id.rbNonFiscal);
        // discover limits the scan to s.printer's port, so its single result fills the field; the
        // printer address gets the TCP: prefix, while the label printer address below is host:port
        // only.
        assertEquals("TCP:127.0.0.1:" + s.printer.getPort(), discover(R.id.btSearchPrinter, R.id.etPrinterAddress));
        assertEquals("TM-T20 series", this.<Spinner>v(R.id.spPrinterSeries).getSelectedItem()); // from the model it reports
        click(R.id.swEnableLabelPrinter);
        assertEquals("127.0.0.1:" + s.printer.getPort(), discover(R.id.btSearchLabelPrinter, R.id.etLabelPrinterAddress));
    }

    @Test
    public void adsVideoIsChosenAndRemoved() {
        // Registers Videos under the authority test.videos so the URI picked below resolves to its
        // one row.
        Robolectric.setupContentProvider(Videos.class, "test.videos");
        Uri video = Uri.parse("content://test.videos/7");
        open();
        click(R.id.swEnableSecondaryDisplay);
        click(R.id.btChooseFile);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        // The shown name comes from the provider's DISPLAY_NAME column.
        assertEquals("promo.mp4", text(R.id.tvFileName));
        save(activity);
        assertEquals(video.toString(), Settings.adsVideoPath);
        assertEquals("promo.mp4", Settings.adsVideoName);

        open();
        assertEquals(video.toString(), text(R.id.tvFilePath));
        click(R.id.btRemove);
        // Joining the two texts checks that both are empty in one assertion; the same holds for
        // the saved path and name below.
        assertEquals("", text(R.id.tvFileName) + text(R.id.tvFilePath));
        save(activity);
        assertEquals("", Settings.adsVideoPath + Settings.adsVideoName);
    }

    @Test
    public void standaloneSettingsNeedThePinWhichCanChange() {
        open();
        // touch dispatches a bare ACTION_UP event rather than calling performClick.
        touch(R.id.swStandaloneMode);
        assertFalse(checked(R.id.swStandaloneMode)); // locked: the touch asks for the PIN instead
        answer("1234");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        answer("4444");
        assertEquals("Standalone settings unlocked", ShadowToast.getTextOfLatestToast());
        click(R.id.swStandaloneMode);
        // Spinner position 1 of each is stored as SELF_ORDER and FISCAL, as asserted below.
        this.<Spinner>v(R.id.spStandaloneModule).setSelection(1);
        this.<Spinner>v(R.id.spSelfOrderTicketPrinter).setSelection(1);
        click(R.id.btStandaloneChangePin);
        // answer fills the two PIN fields in order; differing entries are refused and the PIN
        // stays unchanged.
        answer("1357", "2468");
        assertEquals("PINs do not match", ShadowToast.getTextOfLatestToast());
        answer("1357", "1357");
        assertEquals("PIN updated", ShadowToast.getTextOfLatestToast());
        save(activity);
        assertTrue(Settings.Instance.standaloneModeEnabled);
        assertEquals("SELF_ORDER", Settings.Instance.standaloneModule);
        assertEquals("FISCAL", Settings.Instance.selfOrderTicketPrinter);
        assertEquals("1357", Settings.Instance.standaloneAdminPin);

        open(); // locked again, and the old PIN no longer opens it
        touch(R.id.spStandaloneModule);
        // The old PIN 4444 is now refused; only 1357 unlocks.
        answer("4444");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        answer("1357");
        assertEquals("Standalone settings unlocked", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in on the launcher screen; returns the intent of the screen it opens. */
    static Intent signIn(String email, String password) throws InterruptedException {
        // LoginActivityTest.signIn fills and submits the launcher screen; awaitStart waits for the
        // intent that screen starts next.
        LoginActivity login = LoginActivityTest.signIn(email, password);
        Intent next = LoginActivityTest.awaitStart(login);
        assertTrue(login.isFinishing());
        return next;
    }

    /** Fills the latest dialog's text fields in order and presses its OK button. */
    static void answer(String... values) {
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's OnShowListener arms its OK button
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        // values may be fewer than the fields found, leaving the rest untouched, but not more, or
        // fields.get throws.
        for (int i = 0; i < values.length; i++)
            fields.get(i).setText(values[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void collect(View v, List<EditText> found) {
        // An EditText's own children are not searched; fields are gathered in view-tree order,
        // which sets the order answer fills them in.
        if (v instanceof EditText)
            found.add((EditText) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), found);
    }

    /** Presses Save in the options menu that the fragment adds to its activity. */
    static void save(Activity a) {
        // onCreatePanelMenu lets the activity and its fragment add their items to the RoboMenu,
        // including btSave.
        Menu menu = new RoboMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(R.id.btSave);
        // A disabled Save item fails the test here before anything is selected.
        assertTrue(item.isEnabled());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void unlockDataSource() {
        click(R.id.btEditDataSource);
        answer(SettingsFragment.DATA_SOURCE_EDIT_PASSWORD);
    }

    /** Clicks a test button; returns the message of the alert that answers it. */
    private String alert(int button) throws InterruptedException {
        // The dialog that was latest before the click is kept so the wait can tell a new alert
        // from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(button);
        // The answer may come later, so this polls until a different AlertDialog has become the
        // latest.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs DeviceDiscoverActivity as the button starts it (probing the stand-in's port) and hands its pick back. */
    private String discover(int button, int field) throws InterruptedException {
        click(button);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A copy of the started intent gets DiscoveryPorts set to s.printer's port, so the scan
        // probes only that port.
        Intent intent = new Intent(started.intent).putExtra("DiscoveryPorts", String.valueOf(s.printer.getPort()));
        DeviceDiscoverActivity discovery = Robolectric.buildActivity(DeviceDiscoverActivity.class, intent).setup().get();
        // The discovery screen's content view has the ListView as its first child.
        ListView list = (ListView) ((ViewGroup) discovery.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the scan has listed exactly one device.
        StandIns.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(discovery.isFinishing());
        // The result code and intent that discovery set are handed to the settings activity as the
        // answer to its original request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(discovery).getResultCode(), shadowOf(discovery).getResultIntent());
        return text(field);
    }

    /**
     * Unchecked cast to whatever view type the caller expects; a mismatch shows up as
     * ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) activity.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
    }

    private void touch(int id) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at coordinates 0,0 with no meta state.
        v(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void set(int id, String value) {
        this.<EditText>v(id).setText(value);
    }

    private String text(int id) {
        return this.<TextView>v(id).getText().toString();
    }

    private boolean checked(int id) {
        return this.<CompoundButton>v(id).isChecked();
    }

    /** A document provider holding one video. */
    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same single row, whatever the URI or projection.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"promo.mp4"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports video/mp4.
            return "video/mp4";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
