/*
 * Calls State and ShoppingCart methods directly against the StandIns backend and checks both the
 * callback each request ends in and the state it leaves behind. The call helper turns one
 * listener-based request into a blocking call: it records the success payload or an "error: "
 * string, asserts the callback ran on the main looper, and polls until it has come. The tests
 * cover promo-engine totals, paged and searched product loads, and the error text from a failed
 * request and from a stopped backend.
 */
package com.example.bbc.modules;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.example.bbc.StandIns;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.DiscountCause;
import com.example.bbc.dataModels.Movement;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.interfaces.OnRequestListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/** State and ShoppingCart against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StateBackendTest {

    @Rule
    public final StandIns s = new StandIns();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A plain activity, passed as the context the requests take.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs one request; returns the success payload, or "error: message". Every callback must come on the main thread. */
    private static Object call(Consumer<OnRequestListener> request) throws Exception {
        // One-element arrays let the anonymous listener store values that the enclosing method
        // reads afterwards.
        Object[] result = new Object[1];
        boolean[] done = new boolean[1];
        request.accept(new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                finish(response);
            }

            @Override
            public void onError(String message) {
                finish("error: " + message);
            }

            private void finish(Object value) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result[0] = value;
                done[0] = true;
            }
        });
        StandIns.waitFor(() -> done[0]);
        return result[0];
    }

    /**
     * A row is priced by its quantity as soon as it is added (also a merged row and a movement's
     * row); the cart's totals are then the promo engine's: prices x quantities, the seeded 10% on
     * two colas, then a manual discount.
     */
    @Test
    public void recalculateTakesTotalsFromPromoEngine() throws Exception {
        Settings.Instance.userId = UUID.randomUUID().toString();
        ShoppingCart cart = State.Instance.shoppingCart;
        WSBarcodeInfo burger = product("1", 101, "Cheeseburger", 8.5);
        cart.addItem(burger);
        // The second add of the same product merges into one row of 2, priced at once at 2 x 8.5 =
        // 17.0.
        cart.addItem(burger);
        cart.addItem(product("4", 104, "Cola", 2.5), 2);
        assertEquals(17.0, cart.cartItems.get(0).netRowValue, 0.001);
        Movement sold = new Movement();
        sold.BarcodeInfo = burger;
        ShoppingCart fromMovement = new ShoppingCart();
        fromMovement.addItem(sold, 2, null);
        assertEquals(17.0, fromMovement.cartItems.get(0).netRowValue, 0.001);

        // recalculate answers with the cart itself.
        assertSame(cart, call(l -> cart.recalculate(activity, l)));
        assertEquals(17.0, cart.cartItems.get(0).netRowValue, 0.001);
        // Cola is 2 x 2.5 = 5.0 less the seeded 10%, giving 4.5; the gross is 17 + 5 = 22.0, the
        // net is 17 + 4.5 = 21.5 and the quantity is 2 + 2 = 4.
        assertEquals(4.5, cart.cartItems.get(1).netRowValue, 0.001);
        assertEquals(22.0, cart.grossValue, 0.001);
        assertEquals(21.5, cart.netValue, 0.001);
        assertEquals(4.0, cart.quantity, 0.001);

        DiscountCause cause = new DiscountCause();
        cause.DiscountCauseId = 1;
        // The manual 2.0 lands on the Cheeseburger row, taking it from 17.0 to 15.0 and the net
        // from 21.5 to 19.5.
        cart.addEffect(cause, 1, 2.0, null, "MANUAL");
        call(l -> cart.recalculate(activity, l));
        assertEquals(15.0, cart.cartItems.get(0).netRowValue, 0.001);
        assertEquals(19.5, cart.netValue, 0.001);
    }

    @Test
    public void productsPagedByGroupingKeyAndSearched() throws Exception {
        ArrayList<Integer> brands = new ArrayList<>();
        // Take 2, skip 0 for key T1 fetches the first page; the next call skips by the number
        // already loaded.
        call(l -> State.Instance.loadProductsView(activity, 2, 0, null, null, "T1", "Name", null, "Name", brands, l));
        assertEquals(2, State.Instance.products.size());
        call(l -> State.Instance.loadProductsView(activity, 2, State.Instance.products.size(), null, null, "T1", "Name", null, "Name", brands, l));
        // Three names after the second page show that it was appended to the first.
        assertEquals(List.of("Cheeseburger", "French Fries", "Veggie Burger"), names(State.Instance.products));

        // Searching "burg" matches "Veggie Burger", so matching ignores case, and the earlier list
        // is replaced, which drops French Fries.
        call(l -> State.Instance.loadProductsViewSelfOrderAllGroups(activity, 200, 0, "Name", "burg", "Name", brands, l));
        assertEquals(List.of("Cheeseburger", "Veggie Burger"), names(State.Instance.products));
    }

    @Test
    public void failuresReachOnErrorWithTheServerMessage() throws Exception {
        DiningTable missing = new DiningTable(999, false);
        missing.StoreId = 1;
        assertEquals("error: Dining table 999 not found", call(l -> State.Instance.deleteDiningTable(activity, missing, l, false)));

        // With the backend stopped, loadStore ends in onError and the store stays null.
        s.backend.stop();
        assertTrue(String.valueOf(call(l -> State.Instance.loadStore(activity, l))).startsWith("error: "));
        assertNull(State.Instance.store);
    }

    private static WSBarcodeInfo product(String id, int styleId, String name, double price) {
        WSBarcodeInfo info = new WSBarcodeInfo();
        info.ProductId = id;
        info.StyleId = styleId;
        info.Name = name;
        info.SalePrice = price;
        return info;
    }

    private static List<String> names(List<WSProductView> products) {
        List<String> names = new ArrayList<>();
        for (WSProductView p : products)
            names.add(p.Name);
        return names;
    }
}
