/*
 * Opens NewProductDetailsActivity with intent extras and checks what it shows and what it writes
 * into State.Instance.shoppingCart. Products come from the StandIns backend through
 * State.Instance.loadProductsView and are copied into WSBarcodeInfo with a Gson round trip; open
 * waits until product images have loaded before handing back the activity. EXTRA_HIDE_TOP_BAR
 * selects the self-order layout, which has quantity buttons, a promo price and
 * SelfOrderUiFeedback; without it the standard layout is used. The tests cover adding a product
 * with and without a current dining table, editing an existing cart row, and a hand-built product
 * with no images.
 */
package com.example.bbc.ipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.bbc.StandIns;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.Topping;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.selforder.SelfOrderUiFeedback;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Product details opened by intent, in the standard and the self-order layout, adds to the cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @Rule
    public final StandIns s = new StandIns();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Settings.Instance.userId = "3f2a6c1e-8b7d-4c55-9a21-0d6e4b7f1a01"; // the signed-in cashier, sent to the promo engine
        // Drains any feedback left by an earlier test, so a later consumeAddedToCart returns only
        // this test's add.
        SelfOrderUiFeedback.consumeAddedToCart();
    }

    /** A catalogue product from the backend, turned into a WSBarcodeInfo the way the product grid does. */
    private static WSBarcodeInfo product(String name) throws Exception {
        // The catalogue is filtered by name and the wait polls until State.Instance.products has
        // filled; the first result is taken.
        State.Instance.loadProductsView(null, 10, 0, name, null, null, null, null, null, null, listener());
        StandIns.waitFor(() -> !State.Instance.products.isEmpty());
        Gson gson = new Gson();
        // Serialising the loaded product and parsing the JSON as WSBarcodeInfo copies the fields
        // whose names match.
        return gson.fromJson(gson.toJson(State.Instance.products.get(0)), WSBarcodeInfo.class);
    }

    private static OnRequestListener listener() {
        return new OnRequestListener() {
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
            }

            public void onError(String message) {
                // Any backend error fails the test at once rather than letting a later wait run
                // out.
                throw new AssertionError(message);
            }
        };
    }

    private static NewProductDetailsActivity open(Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProductDetailsActivity.class).putExtras(extras);
        NewProductDetailsActivity a = Robolectric.buildActivity(NewProductDetailsActivity.class, intent).setup().get();
        // Image loading is asynchronous; waiting for productImages keeps the image pager counts
        // from being read too early.
        StandIns.waitFor(() -> !State.Instance.productImages.isEmpty());
        return a;
    }

    private static Intent toAdd(WSBarcodeInfo info, boolean kiosk) {
        // CanAddNewItemToCart puts the screen in add mode, which is why the confirm button reads
        // the add-to-cart text.
        return new Intent().putExtra("BarcodeInfo", info).putExtra("CanAddNewItemToCart", true)
                .putExtra(NewProductDetailsActivity.EXTRA_HIDE_TOP_BAR, kiosk);
    }

    private static String text(NewProductDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(NewProductDetailsActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Finds the table's JSON on the backend by DiningTableId; null when it is not there.
     */
    private JsonObject table(int id) {
        for (JsonObject t : s.backend.getDiningTables())
            if (t.get("DiningTableId").getAsInt() == id)
                return t;
        return null;
    }

    @Test
    public void standardLayoutAddsToTheCartAndUpdatesTheCurrentTable() throws Exception {
        WSBarcodeInfo burger = product("Cheeseburger");
        // Two names separated by ';' give the two topping rows counted below.
        burger.CompositionExtended = "Cheddar;Pickles";
        State.Instance.loadDiningTables(null, listener(), 1);
        StandIns.waitFor(() -> !State.Instance.diningTables.isEmpty());
        DiningTable table = State.Instance.diningTables.get(0);
        // Making the table's cart the same object as State.Instance.shoppingCart and making it the
        // current table means the add must also save the table, checked through ProductsJson at
        // the end.
        table.ShoppingCart = State.Instance.shoppingCart;
        State.Instance.currentDiningTable = table;

        NewProductDetailsActivity a = open(toAdd(burger, false));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vpProductImages)).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rvToppingsList)).getAdapter().getItemCount());
        assertEquals("Cheeseburger", text(a, R.id.tvProductName));
        assertEquals("8.50", text(a, R.id.tvProductPrice));
        assertEquals(a.getString(R.string.GeneralAddToCart), text(a, R.id.btnConfirm));

        ((EditText) a.findViewById(R.id.etExtraNote)).setText("no onions");
        click(a, R.id.btnConfirm);
        // Confirm closes the screen at once; the toast comes afterwards, so it is awaited.
        assertTrue(a.isFinishing());
        StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.GeneralProductAddedToCart), ShadowToast.getTextOfLatestToast());

        ShoppingCartItem row = State.Instance.shoppingCart.cartItems.get(0);
        assertEquals(1, State.Instance.shoppingCart.cartItems.size());
        assertEquals(1.0, row.quantity, 0);
        assertEquals("no onions", row.Notes);
        // With a current table the add leaves the cart recalculated and the table's saved
        // ProductsJson holds both the product name and the note.
        assertTrue(State.Instance.shoppingCart.isRecalculated);
        String saved = table(table.DiningTableId).get("ProductsJson").getAsString();
        assertTrue(saved, saved.contains("Cheeseburger") && saved.contains("no onions"));
    }

    @Test
    public void selfOrderLayoutAddsTheChosenQuantityAndPublishesFeedback() throws Exception {
        NewProductDetailsActivity a = open(toAdd(product("Cola"), true));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vpProductImages)).getAdapter().getCount());
        // Minus at quantity 1 leaves 1, so the quantity does not drop below one; two taps on plus
        // give 3 and a price of 3 × 2.50 = 7.50, and one more minus brings it to 2.
        click(a, R.id.btnQtyMinus);
        assertEquals("1", text(a, R.id.tvQtyValue));
        click(a, R.id.btnQtyPlus);
        click(a, R.id.btnQtyPlus);
        assertEquals("3", text(a, R.id.tvQtyValue));
        assertEquals("7.50", text(a, R.id.tvProductPrice));
        click(a, R.id.btnQtyMinus);

        ((EditText) a.findViewById(R.id.etExtraNote)).setText("cold");
        click(a, R.id.btnConfirm);
        assertTrue(a.isFinishing());
        // The feedback carries the product name and the chosen quantity 2, not the single unit of
        // the first display.
        SelfOrderUiFeedback.AddedToCartFeedback feedback = SelfOrderUiFeedback.consumeAddedToCart();
        assertEquals("Cola", feedback.productName);
        assertEquals(2, feedback.quantity);

        ShoppingCartItem row = State.Instance.shoppingCart.cartItems.get(0);
        assertEquals(2.0, row.quantity, 0);
        assertEquals("cold", row.Notes);
        // the promo engine's answer: 10% off the Cola row from two cans
        StandIns.waitFor(() -> State.Instance.shoppingCart.isRecalculated);
        // Two cans at 2.50 make 5.00; the 10% promo takes 0.50 off, leaving a net row value of
        // 4.50.
        assertEquals(4.5, State.Instance.shoppingCart.cartItems.get(0).netRowValue, 0.001);
        // No table was set in this test, so none becomes current through the add.
        assertNull(State.Instance.currentDiningTable);
    }

    @Test
    public void editingACartRowShowsItsPromoPriceAndWritesToppingsAndNoteBack() throws Exception {
        WSBarcodeInfo cola = product("Cola");
        cola.CompositionExtended = "Ice;Lemon";
        State.Instance.shoppingCart.addItem(cola, 2);
        ShoppingCartItem row = State.Instance.shoppingCart.cartItems.get(0);
        // With two cans the promo unit price is 4.0 / 2 = 2.00, shown next to the struck-through
        // unit price 2.50.
        row.netRowValue = 4.0; // two cans after a discount
        // The extras name the row by position 0 and pass its toppings and an old note, so confirm
        // updates that row instead of adding a new one.
        NewProductDetailsActivity a = open(new Intent().putExtra("ShoppingCartItem", row).putExtra("shoppingCartItemPosition", 0)
                .putExtra("toppingsList", new ArrayList<>(row.toppingsList)).putExtra("notes", "old")
                .putExtra(NewProductDetailsActivity.EXTRA_HIDE_TOP_BAR, true)); // only the kiosk layout has the promo price
        TextView price = a.findViewById(R.id.tvProductPrice);
        assertEquals("2.50", price.getText().toString());
        assertNotEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("2.00", text(a, R.id.tvProductPromoPrice));
        assertEquals("old", text(a, R.id.etExtraNote));

        RecyclerView toppings = a.findViewById(R.id.rvToppingsList);
        assertEquals(View.VISIBLE, toppings.getVisibility());
        // Checkbox order follows CompositionExtended: Ice first, then Lemon.
        CheckBox ice = (CheckBox) toppings.getChildAt(0), lemon = (CheckBox) toppings.getChildAt(1);
        assertEquals("Lemon", lemon.getText().toString());
        // Lemon tapped once ends selected and Ice tapped twice ends unselected; the row's toppings
        // list changes with each tap, so it already holds only Lemon before confirm.
        lemon.performClick();
        ice.performClick();
        ice.performClick();
        List<Topping> chosen = State.Instance.shoppingCart.cartItems.get(0).toppingsList;
        assertEquals(1, chosen.size());
        assertEquals("Lemon", chosen.get(0).getName());

        ((EditText) a.findViewById(R.id.etExtraNote)).setText("no ice");
        click(a, R.id.btnConfirm);
        // Still one row after confirm, now carrying the new note.
        assertEquals(1, State.Instance.shoppingCart.cartItems.size());
        assertEquals("no ice", State.Instance.shoppingCart.cartItems.get(0).Notes);
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutImagesOrTableTheDefaultPictureShowsAndTheCartIsNotRecalculated() throws Exception {
        // A product built by hand has no images on the backend, so the pager shows a single
        // default picture and the image tabs are hidden.
        WSBarcodeInfo info = new WSBarcodeInfo();
        info.ProductId = "99";
        info.Name = "Off-menu";
        info.SalePrice = 4.0;
        NewProductDetailsActivity a = open(toAdd(info, false));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vpProductImages)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.tlProductImages).getVisibility());

        // With neither a current table nor the self-order layout, confirm adds the row but leads
        // to no recalculation and no toast.
        click(a, R.id.btnConfirm);
        assertEquals(1, State.Instance.shoppingCart.cartItems.size());
        // The sleep and looper idle give any late background answer time to reach the main thread,
        // so the two negative checks are not passing merely because nothing had arrived yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(State.Instance.shoppingCart.isRecalculated);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
