package com.example.bbc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.BackendServer;
import stubs.CashmaticServer;
import stubs.PaymentTerminalServer;
import stubs.PrinterServer;

/**
 * The stand-ins of a test or a run, on loopback ports chosen at start, with the app's preferences
 * pointed at them: backend (data source), printer (fiscal printer address and the SelfOrder
 * preparation zone), payment terminal and Cashmatic. State and Settings start afresh. Used as a
 * test @Rule, or started by hand with start(context).
 */
public final class StandIns extends ExternalResource {
    /**
     * The Cashmatic server accepts only these credentials, and they are also written to the
     * preferences.
     */
    public static final String CASHMATIC_USER = "cashier", CASHMATIC_PASSWORD = "cash123";

    public final BackendServer backend = new BackendServer();
    public final PrinterServer printer = new PrinterServer();
    public final PaymentTerminalServer terminal = new PaymentTerminalServer();
    public final CashmaticServer cashmatic = new CashmaticServer(CASHMATIC_USER, CASHMATIC_PASSWORD);

    public static StandIns start(Context context) throws Exception {
        StandIns s = new StandIns();
        s.startFor(context);
        return s;
    }

    /** As a test rule: started before each test (and its @Before methods), stopped after it. */
    @Override
    protected void before() throws Exception {
        // Robolectric's application context.
        startFor(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (Exception e) {
            // Wrapped because after() cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    private void startFor(Context context) throws Exception {
        // Port 0 picks a free port. The servers start first because their ports go into the
        // preferences below.
        backend.start(0);
        printer.start(0);
        terminal.start(0);
        cashmatic.start(0);
        backend.setPreparationZonePrinter("SelfOrder", "127.0.0.1:" + printer.getPort());
        // clear drops leftovers from earlier runs. commit writes synchronously, so loadSettings
        // sees the new values.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                .putString(Settings.DATA_SOURCE_KEY, "http://127.0.0.1:" + backend.getPort())
                .putBoolean(Settings.ENABLE_PRINTER_KEY, true)
                .putString(Settings.PRINTER_ADDRESS_KEY, "127.0.0.1:" + printer.getPort())
                .putString(Settings.TERMINAL_IP_KEY, "127.0.0.1")
                .putString(Settings.TERMINAL_ID_KEY, "T1")
                .putBoolean(Settings.ENABLE_PAYMENT_TERMINAL_KEY, true)
                .putString(Settings.CASHMATIC_IP_ADDRESS, "127.0.0.1:" + cashmatic.getPort())
                .putString(Settings.CASHMATIC_USERNAME, CASHMATIC_USER)
                .putString(Settings.CASHMATIC_PASSWORD, CASHMATIC_PASSWORD)
                .commit();
        Settings.Instance = new Settings();
        Settings.Instance.loadSettings(context);
        // Set after loadSettings so the load cannot overwrite it.
        Settings.Instance.terminalPort = String.valueOf(terminal.getPort());
        State.Instance = new State();
    }

    public void stop() throws Exception {
        // Stopped before the servers go away.
        State.Instance.stopReadySelfOrderAutoDeleteScheduler();
        backend.stop();
        printer.stop();
        terminal.stop();
        cashmatic.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At least 1500 × 10 ms, about 15 s, before timing out. idle runs the tasks other threads
        // posted through onMain.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle so tasks posted after the final check still run before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
