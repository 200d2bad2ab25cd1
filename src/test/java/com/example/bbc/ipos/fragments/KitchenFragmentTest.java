/*
 * Tests the kitchen screen of KitchenActivity and State's automatic removal of ready self-orders,
 * using tables stored on the StandIns backend. seed writes occupied tables through
 * State.Instance.updateDiningTable with the order status in Notes, as "STATUS" or "STATUS|extra",
 * and READY carries a millisecond time built by ready; notesOf reads a table's Notes back from the
 * backend. The kitchen shows one card per occupied table, refreshes on timers run on the main
 * looper, which idleFor advances, and a tap moves a card from new to preparing to ready and saves
 * the new Notes. The scheduler test checks that only self-orders more than 30 seconds past READY
 * are removed, and only while the scheduler runs.
 */
package com.example.bbc.ipos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bbc.StandIns;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.KitchenActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KitchenFragmentTest {
    @Rule
    public final StandIns s = new StandIns();

    /** Writes an occupied table through State as the kiosk does (cart in ProductsJson); location -1 is a self-order. */
    static void seed(String name, int location, String notes, String orderType, long startedSecondsAgo) throws Exception {
        // Self-orders get id 10000 plus the numeric name, so their names must be digits; other
        // tables get 50 plus the name length, so "POS" becomes 53. The second argument marks a
        // self-order.
        DiningTable t = new DiningTable(location < 0 ? 10000 + Integer.parseInt(name) : 50 + name.length(), location < 0);
        t.Name = name;
        t.StoreId = 1;
        t.DiningTableLocationId = location;
        t.IsOccupied = true;
        t.Notes = notes;
        t.OrderType = orderType;
        // The start time is written as ISO local date-time text, startedSecondsAgo seconds before
        // now.
        t.OrderStartTime = LocalDateTime.now().minusSeconds(startedSecondsAgo).toString();
        t.ShoppingCart = new ShoppingCart();
        WSBarcodeInfo fries = new WSBarcodeInfo();
        fries.ProductId = "3";
        fries.Name = "Fries " + name;
        fries.SalePrice = 3.0;
        fries.Notes = "no salt";
        // Every seeded table holds two of one product with a note, named after the table so the
        // cards can be told apart, e.g. "2 x Fries 1" followed by "    + no salt".
        t.ShoppingCart.addItem(fries, 2);
        boolean[] done = {false};
        State.Instance.updateDiningTable(null, t, new OnRequestListener() {
            public void onSuccessfulResponse(Object response, State.RequestType requestType) { done[0] = true; }
            public void onError(String message) { throw new AssertionError(message); }
        });
        // Waits for the save to be acknowledged, so the table exists on the backend before the
        // test goes on.
        StandIns.waitFor(() -> done[0]);
    }

    static String ready(long secondsAgo) {
        // Gives READY plus an epoch time in milliseconds secondsAgo in the past; a negative
        // argument gives a future time, so ready(-60) lies a minute ahead.
        return "READY|" + (System.currentTimeMillis() - secondsAgo * 1000);
    }

    /** The table's Notes on the backend; null when the backend no longer holds it. */
    static String notesOf(StandIns s, String name) {
        for (JsonObject t : s.backend.getDiningTables())
            if (name.equals(t.get("Name").getAsString()))
                return t.has("Notes") && !t.get("Notes").isJsonNull() ? t.get("Notes").getAsString() : "";
        return null;
    }

    static void idleFor(int seconds) {
        // Runs the main-looper tasks that fall due within the span of fake clock, firing the
        // kitchen's timed refreshes without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Map<String, View> cards(Activity a) {
        Map<String, View> cards = new HashMap<>();
        ViewGroup container = a.findViewById(R.id.containerTables);
        if (container == null) // the kitchen's UI starts once the store has loaded
            return cards;
        for (int i = 0; i < container.getChildCount(); i++) {
            View card = container.getChildAt(i);
            // Cards are keyed by the shown table name; a repeated name would overwrite an earlier
            // card.
            cards.put(text(card, R.id.tvTableName), card);
        }
        return cards;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String items(View card) {
        StringBuilder sb = new StringBuilder();
        ViewGroup products = card.findViewById(R.id.productsContainer);
        for (int i = 0; i < products.getChildCount(); i++)
            if (products.getChildAt(i) instanceof TextView)
                sb.append(((TextView) products.getChildAt(i)).getText()).append('|');
        return sb.toString();
    }

    @Test
    public void kitchenShowsOneCardPerTableTicksAdvancesStatusAndDropsExpiredReady() throws Exception {
        seed("1", -1, "NEW|CARD", "OUT", 600);
        seed("2", -1, "PREPARING", "IN", 30);
        seed("3", -1, ready(-60), "EIN", 300); // READY, not 30 s old while the test runs
        for (JsonObject t : s.backend.getDiningTables()) // a table saved with an empty products text
            if ("2".equals(t.get("Name").getAsString())) t.addProperty("ProductsJson", "");
        ActivityController<KitchenActivity> kitchen = Robolectric.buildActivity(KitchenActivity.class).setup();
        Activity a = kitchen.get();
        // Four cards: the three seeded self-orders plus the table H2, which the backend already
        // holds with a cheeseburger and a cola.
        StandIns.waitFor(() -> cards(a).size() == 4);

        Map<String, View> cards = cards(a);
        View pos = cards.get("H2"), one = cards.get("1");
        assertEquals("2 x Cheeseburger||1 x Cola||", items(pos));
        assertEquals("Eat in", text(pos, R.id.tvOrderType));
        assertEquals("New", text(pos, R.id.tvOrderStatus));
        assertEquals("2 x Fries 1|    + no salt|", items(one));
        assertEquals("Takeout", text(one, R.id.tvOrderType));
        assertEquals("Preparing", text(cards.get("2"), R.id.tvOrderStatus));
        // The table whose ProductsJson was emptied still gets a card, with no item lines.
        assertEquals("", items(cards.get("2")));
        assertEquals("Ready", text(cards.get("3"), R.id.tvOrderStatus));
        // performClick returns false here, so a READY card has no click listener.
        assertFalse(cards.get("3").performClick());
        String time = text(one, R.id.tvOrderTime);
        // An order started 600 seconds ago shows minutes and seconds from 10:00 upward; after more
        // than a real second and a looper tick the shown time must change, so the ticker reads the
        // real clock.
        assertTrue(time, time.matches("1[01]:\\d\\d"));
        Thread.sleep(1100);
        idleFor(1);
        assertNotEquals(time, text(one, R.id.tvOrderTime));

        // The first tap sets PREPARING in State's list before the backend answers, keeping the
        // "|CARD" part; the quick second tap is ignored, so the status moves only one step.
        one.performClick();
        one.findViewById(R.id.productsContainer).performClick(); // a quick second tap is ignored
        for (DiningTable t : State.Instance.occupiedDiningTables)
            if ("1".equals(t.Name)) assertEquals("PREPARING|CARD", t.Notes);
        StandIns.waitFor(() -> "PREPARING|CARD".equals(notesOf(s, "1")) && "Preparing".equals(text(cards(a).get("1"), R.id.tvOrderStatus)));
        // The READY time written by the next tap must be no earlier than this moment, and "CARD"
        // stays as the third part.
        long before = System.currentTimeMillis();
        cards(a).get("1").performClick();
        StandIns.waitFor(() -> notesOf(s, "1").startsWith("READY|"));
        String[] ready = notesOf(s, "1").split("\\|");
        assertTrue(Long.parseLong(ready[1]) >= before && ready[2].equals("CARD"));
        StandIns.waitFor(() -> "Ready".equals(text(cards(a).get("1"), R.id.tvOrderStatus)));

        // Only the kitchen's own check runs now: an expired READY self-order goes at the next 5 s refresh.
        State.Instance.stopReadySelfOrderAutoDeleteScheduler();
        // ready(31) is just past the 30-second limit; idleFor(5) fires the next refresh, after
        // which table 4 is gone, the card count is back to four and the PREPARING table is
        // untouched.
        seed("4", -1, ready(31), "IN", 600);
        idleFor(5);
        StandIns.waitFor(() -> notesOf(s, "4") == null && cards(a).size() == 4);
        assertEquals("PREPARING", notesOf(s, "2"));

        // After a pause the refresh starts again on resume.
        kitchen.pause();
        // Seeded while paused, so its card can only appear through the refresh that starts again
        // on resume.
        seed("5", -1, "NEW", "IN", 60);
        kitchen.resume();
        StandIns.waitFor(() -> { // a load sent before the pause may answer last: later refreshes follow
            idleFor(1);
            return cards(a).containsKey("5");
        });

        // With the backend stopped the tap's save fails: an error dialog shows and the card stays
        // enabled so it can be tapped again.
        s.backend.stop();
        View two = cards(a).get("2");
        two.performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(two.isEnabled());
    }

    @Test
    public void aLoadAnsweredAfterTheKitchenClosesIsDropped() throws Exception {
        ActivityController<KitchenActivity> kitchen = Robolectric.buildActivity(KitchenActivity.class).setup();
        // The only card is the table the backend already holds.
        StandIns.waitFor(() -> cards(kitchen.get()).size() == 1);
        // State replaces occupiedDiningTables when a load answers, so a new list object shows that
        // the refresh sent before the close was answered after destroy without the test failing.
        List<DiningTable> shown = State.Instance.occupiedDiningTables;
        idleFor(5); // the next refresh is sent
        kitchen.pause().stop().destroy();
        StandIns.waitFor(() -> State.Instance.occupiedDiningTables != shown);
    }

    @Test
    public void schedulerDeletesOnlyExpiredReadySelfOrdersUntilStopped() throws Exception {
        // The store is loaded and awaited before the scheduler starts.
        State.Instance.loadStore(null, null);
        StandIns.waitFor(() -> State.Instance.store != null);
        seed("5", -1, ready(31), "IN", 600);
        seed("6", -1, ready(-60), "IN", 600);
        // "READY|soon" has no readable time and the POS table has a non-negative location, so both
        // are kept; table 6 is kept because its READY time lies in the future.
        seed("7", -1, "READY|soon", "IN", 600);
        seed("POS", 2, ready(60), "IN", 600);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();

        State.Instance.startReadySelfOrderAutoDeleteScheduler(a);
        StandIns.waitFor(() -> notesOf(s, "5") == null);
        assertTrue(notesOf(s, "6") + notesOf(s, "7") + notesOf(s, "POS"), notesOf(s, "6") != null && notesOf(s, "7") != null && notesOf(s, "POS") != null);
        seed("8", -1, ready(40), "IN", 600);
        // Ten seconds of fake clock let the scheduler run again and remove table 8, seeded after
        // the first pass.
        idleFor(10);
        StandIns.waitFor(() -> notesOf(s, "8") == null);

        // After stopping, a table 40 seconds past READY must survive 30 seconds of fake clock; the
        // sleep and idle give any late background answer time to arrive before the check.
        State.Instance.stopReadySelfOrderAutoDeleteScheduler();
        seed("9", -1, ready(40), "IN", 600);
        idleFor(30);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notesOf(s, "9") != null);
    }
}
