/*
 * Drives the self-order kiosk through whole orders by tapping its views under Robolectric. The
 * StandIns rule supplies the backend, card terminal and printer, whose recorded tables,
 * transactions and print jobs the tests then check. setUp swaps State.Instance for a subclass that
 * counts subfamily answers and product loads and can hold back the tile-category answer, then
 * loads the store and starts the kiosk. Helpers lay views out at 1080x1920 and find them by their
 * visible text, click the nearest ancestor that has a click listener and drain the main looper,
 * and hand the payment activity's result back to the kiosk. Asynchronous answers are awaited with
 * StandIns.waitFor polling a condition.
 */
package com.example.bbc.ipos.selforder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bbc.StandIns;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.standalone.KioskFatalErrorActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** The self-order kiosk from the idle screen to the confirmation, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SelfOrderKioskTest {

    /**
     * The Robolectric application, used to read started activities and the last fatal report.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandIns s = new StandIns();
    private SelfOrderActivity kiosk;
    /**
     * Raised only after the screen's own listener has run, so a value of 2 means both subfamily
     * answers have been handled; tests reset it between phases.
     */
    private int subfamilyAnswers;
    /**
     * Raised on every loadProductsView call, before the request goes out, so it counts loads whose
     * answer has not come yet.
     */
    private int productLoads;
    /**
     * While true, the tile-category answer is kept in heldTiles and not delivered, so a test can
     * release it after the subfamilies.
     */
    private boolean holdTiles;
    /**
     * The latest tile-category answer wrapped as a runnable; null until one has arrived.
     */
    private Runnable heldTiles;

    @Before
    public void setUp() throws Exception {
        // Replaced before the store loads and before the kiosk is built, so the kiosk's loads go
        // through these overrides.
        State.Instance = new State() { // counts the products screen's subfamily answers and product loads; can hold the tile answer
            @Override
            public void loadTileMenuCategories(Activity a, String search, OnRequestListener l) {
                super.loadTileMenuCategories(a, search, new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object response, State.RequestType type) {
                        // The answer is always stored, even when it is delivered at once, so
                        // heldTiles != null shows that an answer has come.
                        heldTiles = () -> l.onSuccessfulResponse(response, type);
                        if (!holdTiles) heldTiles.run();
                    }

                    @Override
                    public void onError(String message) {
                        // Errors pass straight through and are never held.
                        l.onError(message);
                    }
                });
            }

            @Override
            public void loadProductsView(Activity a, Integer take, Integer skip, String search, String barcode, String key,
                                         String order, String direction, String field, ArrayList<Integer> brands, OnRequestListener l) {
                productLoads++;
                super.loadProductsView(a, take, skip, search, barcode, key, order, direction, field, brands, l);
            }

            @Override
            public void loadProductSubfamilies(Activity a, Integer familyId, String search, OnRequestListener l) {
                super.loadProductSubfamilies(a, familyId, search, new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object response, State.RequestType type) {
                        l.onSuccessfulResponse(response, type);
                        // Counted after delivery, so waiting on the count also waits for the
                        // screen to finish handling the answer.
                        subfamilyAnswers++;
                    }

                    @Override
                    public void onError(String message) {
                        l.onError(message);
                    }
                });
            }
        };
        Settings.Instance.userId = "3f2a6c1e-8b7d-4c55-9a21-0d6e4b7f1a01";
        Settings.Instance.initPrinter(app);
        // Called with no activity and no listener; the wait below polls until the store is set,
        // because the kiosk is started after it.
        State.Instance.loadStore(null, null);
        StandIns.waitFor(() -> State.Instance.store != null);
        kiosk = Robolectric.buildActivity(SelfOrderActivity.class).setup().get();
        // Drains whatever the activity posted while it was being set up.
        idle();
    }

    @Test
    public void cardOrderWithEmailReceipt() throws Exception {
        startOrder(R.id.btEatIn);
        click(kiosk, tile("Drinks"));
        addProduct("Cola");
        ((TextView) kiosk.findViewById(R.id.etProductSearch)).requestFocus();
        // Types "che" on the kiosk's own keyboard into the focused search field; the looper is
        // then advanced 300 ms before waiting for the filtered tiles, from which Cola has gone.
        for (String k : new String[]{"c", "h", "e"})
            click(kiosk, find(kiosk.findViewById(R.id.kioskKeyboard), k));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandIns.waitFor(() -> tile("Cola") == null);
        addProduct("Cheeseburger");
        // 8.5 for the Cheeseburger plus 2.5 for the Cola gives 11.0.
        assertEquals(11.0, State.Instance.shoppingCart.netValue, 0);

        click(kiosk, kiosk.findViewById(R.id.btViewCart));
        click(kiosk, cartRow("Cheeseburger").findViewById(R.id.btPlus));
        // A second Cheeseburger adds 8.5: 11.0 + 8.5 = 19.5.
        StandIns.waitFor(() -> State.Instance.shoppingCart.netValue == 19.5);
        click(kiosk, cartRow("Cola").findViewById(R.id.btRemove));
        // Removing a row asks for confirmation first, and the positive button confirms it.
        click(kiosk, ShadowDialog.getLatestDialog().findViewById(R.id.btPositive));
        // Without the Cola row, 19.5 - 2.5 leaves 2 x 8.5 = 17.0.
        StandIns.waitFor(() -> cartRow("Cola") == null && State.Instance.shoppingCart.netValue == 17.0);

        Activity pay = openPayment();
        click(pay, pay.findViewById(R.id.btPayByCard));
        // The card payment is answered asynchronously, so the test waits until the
        // receipt-delivery panel is visible.
        StandIns.waitFor(() -> pay.findViewById(R.id.layoutReceiptDelivery).getVisibility() == View.VISIBLE);
        click(pay, pay.findViewById(R.id.btReceiptEmail));
        ((TextView) pay.findViewById(R.id.etReceiptEmail)).setText("guest@mail.example");
        click(pay, pay.findViewById(R.id.btEmailContinue));
        returnResult(pay);
        StandIns.waitFor(() -> current() instanceof SelfOrderConfirmationFragment);
        // This is the first order, so it gets number 1.
        assertEquals("1", text(kiosk, R.id.tvOrderNumber));

        // Table ids are 10000 plus the order number, as in seedSelfOrderTable, so order 1 is table
        // 10001.
        JsonObject table = table(10001);
        assertEquals("NEW", table.get("Notes").getAsString());
        assertTrue(table.get("IsOccupied").getAsBoolean());
        assertEquals(1, s.backend.getTransactions().size());
        JsonObject t = s.backend.getTransactions().get(0);
        assertEquals(1, t.get("TransactionNumber").getAsInt()); // the number the backend handed out for this sale
        assertEquals(1, t.getAsJsonArray("Items").size());
        JsonObject item = t.getAsJsonArray("Items").get(0).getAsJsonObject();
        assertEquals("1", item.get("ProductId").getAsString());
        assertEquals(2.0, item.get("Quantity").getAsDouble(), 0);
        assertEquals(1, item.get("RowNumber").getAsInt()); // rows renumbered after the removal
        assertEquals(17.0, t.getAsJsonArray("Payments").get(0).getAsJsonObject().get("Amount").getAsDouble(), 0);
        // There are two jobs: the kitchen ticket first, then the fiscal receipt, which carries the
        // email address and 2 x 8.5 = 17.0.
        assertEquals(2, s.printer.getJobs().size());
        assertTrue(s.printer.getJobs().get(0).matches("PRINT_TEXT \"ORDER 1\\\\n.*2 x Cheeseburger.*"));
        String receipt = s.printer.getJobs().get(1);
        assertTrue(receipt, receipt.startsWith("PRINT_FISCAL") && receipt.contains("guest@mail.example")
                && receipt.contains("\"description\":\"Cheeseburger\",\"quantity\":2.0,\"amount\":17.0") && receipt.contains("\"total\":17.0"));
    }

    /** Cash pays at the counter: table NEW|CASH_PENDING, no transaction. The order number skips 1 (in use), not 2 (cancelled). */
    @Test
    public void cashOrderTakesNextFreeOrderNumber() throws Exception {
        // Tables 10001 (occupied) and 10002 (free, notes CANCELLED) exist before the order, so the
        // new order takes number 2 and table 10002.
        seedSelfOrderTable("1", true, null);
        seedSelfOrderTable("2", false, "CANCELLED");
        cartWithCheeseburger(R.id.btTakeout);
        Activity pay = openPayment();
        click(pay, pay.findViewById(R.id.btPayCash));
        // Cash ends the payment screen with no terminal step; returnResult asserts that the screen
        // is finishing, so the test waits for that first.
        StandIns.waitFor(pay::isFinishing);
        returnResult(pay);
        StandIns.waitFor(() -> current() instanceof SelfOrderConfirmationFragment);
        assertEquals("2", text(kiosk, R.id.tvOrderNumber));
        JsonObject table = table(10002);
        assertEquals("NEW|CASH_PENDING", table.get("Notes").getAsString());
        assertEquals("OUT", table.get("OrderType").getAsString());
        // Takeout is stored as order type OUT, and the single Cheeseburger makes the total 8.5.
        assertEquals(8.5, table.get("TotalPrice").getAsDouble(), 0);
        assertTrue(s.backend.getTransactions().isEmpty());
        assertEquals(1, s.printer.getJobs().size()); // the ticket only
    }

    @Test
    public void declinedCardOffersAnotherPaymentMethod() throws Exception {
        // From here on, the terminal declines every card.
        s.terminal.setDeclineAll(true);
        cartWithCheeseburger(R.id.btEatIn);
        Activity pay = openPayment();
        click(pay, pay.findViewById(R.id.btPayByCard));
        StandIns.waitFor(() -> pay.findViewById(R.id.layoutPaymentFailed).getVisibility() == View.VISIBLE);
        click(pay, pay.findViewById(R.id.btChangePaymentMethod));
        // After the decline, the selection panel is back, cash is still enabled, the payment
        // screen stays open and nothing has been printed.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layoutSelection).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.layoutPaymentFailed).getVisibility());
        assertTrue(pay.findViewById(R.id.btPayCash).isEnabled() && !pay.isFinishing());
        assertTrue(s.printer.getJobs().isEmpty());
    }

    @Test
    public void cancelOrderReturnsToIdle() throws Exception {
        startOrder(R.id.btEatIn);
        addProduct("Cheeseburger");
        click(kiosk, kiosk.findViewById(R.id.btCancelOrder));
        click(kiosk, ShadowDialog.getLatestDialog().findViewById(R.id.btPositive));
        assertTrue(current() instanceof SelfOrderIdleFragment);
        // Cancelling also empties the session cart, so the Cheeseburger added above is gone.
        assertTrue(kiosk.getSession().cart.cartItems.isEmpty());
        assertFalse(kiosk.canCancelCurrentOrder());
    }

    /** Tile categories answering after the subfamilies keep the subfamilies; a category tapped during a search loads that category alone. */
    @Test
    public void categoriesAnsweringLastAndTappedDuringSearch() throws Exception {
        // The tile categories are held so both subfamily answers arrive first; releasing them
        // afterwards checks that the late categories keep the Sandwiches and Soft drinks tiles.
        holdTiles = true;
        click(kiosk, kiosk.findViewById(R.id.ivKioskIdleBg));
        click(kiosk, kiosk.findViewById(R.id.btEatIn));
        StandIns.waitFor(() -> subfamilyAnswers == 2 && heldTiles != null);
        heldTiles.run();
        StandIns.waitFor(() -> tile("Cheeseburger") != null);
        assertTrue(tile("Sandwiches") != null && tile("Soft drinks") != null);

        ((TextView) kiosk.findViewById(R.id.etProductSearch)).setText("col");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandIns.waitFor(() -> tile("Cheeseburger") == null);
        // Reset so that the count covers only the Drinks tap, which must send exactly one products
        // load.
        productLoads = 0;
        click(kiosk, tile("Drinks"));
        assertEquals(1, productLoads);
        StandIns.waitFor(() -> tile("Still Water") != null);
    }

    /** Cancelled before the products screen's categories and subfamilies answer: the late answers find it gone. */
    @Test
    public void cancelBeforeProductsLoad() throws Exception {
        click(kiosk, kiosk.findViewById(R.id.ivKioskIdleBg));
        // performClick without idling, unlike click(), so no queued answer is delivered before the
        // cancel.
        kiosk.findViewById(R.id.btEatIn).performClick();
        kiosk.getFragmentManager().executePendingTransactions(); // the products screen sends its loads
        kiosk.findViewById(R.id.btCancelOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btPositive).performClick();
        kiosk.getFragmentManager().executePendingTransactions(); // and is gone before any answer
        // Only now are the late answers let through; once both subfamily answers ran and the
        // categories are loaded, the kiosk must still show the idle screen.
        StandIns.waitFor(() -> subfamilyAnswers == 2 && !State.Instance.tileMenuCategories.isEmpty());
        assertTrue(current() instanceof SelfOrderIdleFragment);
    }

    /** Checkout asked twice before its table exists: one table, the second caller is answered, no spinner left up. */
    @Test
    public void checkoutTwiceCreatesOneTable() throws Exception {
        cartWithCheeseburger(R.id.btEatIn);
        // Table count before checkout, compared with the count after both calls.
        int tables = s.backend.getDiningTables().size();
        int[] ready = new int[2];
        for (int i = 0; i < 2; i++) {
            int caller = i;
            // Both requests go out before the looper runs, so the second arrives while the first
            // table is still being created.
            kiosk.ensureFictiveTableForCheckout(new SelfOrderActivity.EnsureTableCallback() {
                public void onReady() {
                    ready[caller]++;
                }

                public void onError(String message) {
                    throw new AssertionError(message);
                }
            });
        }
        // Waiting on the second caller shows that it is answered and not left pending.
        StandIns.waitFor(() -> ready[1] == 1);
        // One more second of looper time lets pending work run before the test checks that no
        // dialog is left showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one table was added for the two requests.
        assertEquals(tables + 1, s.backend.getDiningTables().size());
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
    }

    /** On the order-type screen the still-there prompt comes after 20 s: a tap keeps the order, no answer returns to idle. */
    @Test
    public void stillHereTimeoutReturnsToIdle() throws Exception {
        click(kiosk, kiosk.findViewById(R.id.ivKioskIdleBg));
        // Twenty seconds on the order-type screen bring up the prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Dialog stillHere = ShadowDialog.getLatestDialog();
        assertTrue(stillHere.isShowing());
        assertEquals("Still there?", ((TextView) stillHere.findViewById(R.id.tvTitle)).getText().toString());
        click(kiosk, stillHere.findViewById(R.id.popupOverlay)); // a tap keeps the order
        // Another 20 s after the tap leaves the order-type screen in place with a prompt showing
        // again; this time it is left unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(current() instanceof SelfOrderOrderTypeFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(current() instanceof SelfOrderIdleFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ticketPrintFailureOpensFatalScreenWithReport() throws Exception {
        cartWithCheeseburger(R.id.btEatIn);
        Activity pay = openPayment();
        // Stopping the printer after the payment screen is ready makes the ticket print fail on
        // the cash path.
        s.printer.stop();
        click(pay, pay.findViewById(R.id.btPayCash));
        StandIns.waitFor(pay::isFinishing);
        Intent fatal;
        // Other activities may have been started before it, so started intents are taken in turn
        // until the fatal-error screen's intent comes up.
        do fatal = shadowOf(app).getNextStartedActivity();
        while (!fatal.getComponent().getClassName().equals(KioskFatalErrorActivity.class.getName()));
        // Built from the captured intent, so the screen shows what the kiosk passed to it.
        Activity screen = Robolectric.buildActivity(KioskFatalErrorActivity.class, fatal).setup().get();
        assertEquals("Please call a staff member", text(screen, R.id.tvFatalTitle));
        assertEquals("Could not print the ticket", text(screen, R.id.tvFatalMessage));
        // The stored report names the failing step and holds the cart's content.
        String report = SelfOrderDiagnostics.getLastFatalReport(app);
        assertTrue(report, report.contains("payment.printTicketAndFinish") && report.contains("Cheeseburger"));
    }

    @Test
    public void kitchenNotes() {
        assertEquals("NEW", SelfOrderKitchenStatus.buildNewNotes(null));
        // The payload is trimmed before it is joined, so " CASH_PENDING " becomes
        // NEW|CASH_PENDING.
        assertEquals("NEW|CASH_PENDING", SelfOrderKitchenStatus.buildNewNotes(" CASH_PENDING "));
        assertEquals("PREPARING|CASH_PENDING", SelfOrderKitchenStatus.buildPreparingNotes("CASH_PENDING"));
        // Round trip: READY notes built with time 42 parse back to the status, the time and the
        // payload.
        SelfOrderKitchenStatus.ParsedStatus ready = SelfOrderKitchenStatus.parse(SelfOrderKitchenStatus.buildReadyNotes("CASH_PENDING", 42L));
        assertEquals(SelfOrderKitchenStatus.Status.READY, ready.status);
        assertEquals(42L, ready.readyAtMillis);
        assertEquals("CASH_PENDING", ready.payload);
        assertEquals("CASH_PENDING", SelfOrderKitchenStatus.parse("NEW|CASH_PENDING").payload);
        // A payload that itself contains the separator survives the round trip whole.
        assertEquals("a|b", SelfOrderKitchenStatus.parse(SelfOrderKitchenStatus.buildNewNotes("a|b")).payload);
        assertEquals("a|b", SelfOrderKitchenStatus.parse(SelfOrderKitchenStatus.buildPreparingNotes("a|b")).payload);
        // Notes that are not in the status form parse as NEW with the whole text as the payload;
        // blank notes also parse as NEW.
        SelfOrderKitchenStatus.ParsedStatus other = SelfOrderKitchenStatus.parse("table 4");
        assertEquals(SelfOrderKitchenStatus.Status.NEW, other.status);
        assertEquals("table 4", other.payload);
        assertEquals(SelfOrderKitchenStatus.Status.NEW, SelfOrderKitchenStatus.parse(" ").status);
    }

    /**
     * Starts an order of the given type, adds one Cheeseburger and opens the cart, ready for
     * openPayment.
     */
    private void cartWithCheeseburger(int orderTypeButton) throws Exception {
        startOrder(orderTypeButton);
        addProduct("Cheeseburger");
        click(kiosk, kiosk.findViewById(R.id.btViewCart));
    }

    private void addProduct(String name) throws Exception {
        StandIns.waitFor(() -> tile(name) != null);
        // The expected badge is worked out before the tap: one more than the products already in
        // the session cart, for example "2" when one is there.
        String count = String.valueOf(kiosk.getSession().cart.getProductsNumber() + 1);
        click(kiosk, tile(name));
        StandIns.waitFor(() -> count.equals(text(kiosk, R.id.tvCartBadge))); // set once the promo engine answered
    }

    private void seedSelfOrderTable(String name, boolean occupied, String notes) throws Exception {
        // The id is 10000 plus the name's number, so name "1" becomes table 10001.
        DiningTable t = new DiningTable(10000 + Integer.parseInt(name), true);
        t.Name = name;
        t.StoreId = 1;
        t.DiningTableLocationId = -1;
        t.IsOccupied = occupied;
        t.Notes = notes;
        int count = s.backend.getDiningTables().size();
        // The save has no listener, so the backend's table count is polled until it rises by one.
        State.Instance.updateDiningTable(null, t, null);
        StandIns.waitFor(() -> s.backend.getDiningTables().size() == count + 1);
    }

    private void startOrder(int orderTypeButton) throws Exception {
        click(kiosk, kiosk.findViewById(R.id.ivKioskIdleBg));
        click(kiosk, kiosk.findViewById(orderTypeButton));
        // the first category's products and both families' subfamilies have answered (a late
        // answer would overwrite a later pick)
        StandIns.waitFor(() -> tile("Cheeseburger") != null && subfamilyAnswers == 2);
        // Reset so that later waits count only new subfamily answers.
        subfamilyAnswers = 0;
    }

    /** Starts the payment screen the cart asked for. */
    private Activity openPayment() throws Exception {
        click(kiosk, kiosk.findViewById(R.id.btPay));
        // peek leaves the intent queued; returnResult later takes it with
        // getNextStartedActivityForResult to send the result back.
        Intent i = shadowOf(kiosk).peekNextStartedActivityForResult().intent;
        Activity pay = Robolectric.buildActivity(SelfOrderPaymentActivity.class, i).setup().get();
        // The test taps only after the card button is enabled, which marks the screen as ready.
        StandIns.waitFor(() -> pay.findViewById(R.id.btPayByCard).isEnabled());
        return pay;
    }

    private void returnResult(Activity pay) {
        assertTrue(pay.isFinishing());
        Intent request = shadowOf(kiosk).getNextStartedActivityForResult().intent;
        // Passes the payment activity's result code and data to the kiosk, as a finished
        // activity's result would arrive, then drains the looper.
        shadowOf(kiosk).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        idle();
    }

    /**
     * The fragment currently placed in the kiosk's container, or null before one is added.
     */
    private Fragment current() {
        return kiosk.getFragmentManager().findFragmentById(R.id.selfOrderFragmentContainer);
    }

    /**
     * Lays the current fragment's view out first so that list rows exist, then searches it by
     * text; returns null when there is no fragment or view.
     */
    private View tile(String text) {
        View root = current() == null ? null : current().getView();
        layout(root);
        return root == null ? null : find(root, text);
    }

    private View cartRow(String name) {
        View rv = kiosk.findViewById(R.id.rvCart);
        layout(rv);
        View t = find(rv, name);
        // Walks up from the matched text to the child directly under the list, which is the whole
        // row with its buttons.
        while (t != null && t.getParent() != rv)
            t = (View) t.getParent();
        return t;
    }

    /**
     * Uses a fixed 1080x1920 layout so lists create their visible rows; rows past that height are
     * not created and cannot be found.
     */
    private static void layout(View v) {
        if (v == null) return;
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The first visible view under root showing exactly this text. */
    private static View find(View root, String text) {
        // A view that is not visible hides its whole subtree, so the search does not go below it.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against any CharSequence, styled text included, and needs an
        // exact match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first in child order, so the first match in layout order wins.
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject table(int id) {
        for (JsonObject t : s.backend.getDiningTables())
            if (t.get("DiningTableId").getAsInt() == id) return t;
        // A missing id fails the test with the id in the message.
        throw new AssertionError("no table " + id);
    }

    /** Clicks the view, or the ancestor that takes its clicks; payment clicks are spaced past its 450 ms debounce. */
    private static void click(Activity a, View v) throws InterruptedException {
        // Text views inside a tile or row often have no listener of their own, so the click goes
        // to the nearest ancestor that has one.
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        // Fails on a missing or disabled view rather than tapping nothing.
        assertTrue(v != null && v.isEnabled());
        if (a instanceof SelfOrderPaymentActivity)
            Thread.sleep(460);
        v.performClick();
        idle();
    }

    private static void idle() {
        // Runs every task that is due now on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

