/*
 * Tests the main screen that a real sign-in opens: which drawer items each seeded user sees, which
 * fragment or activity each item opens, the cart count in the drawer title, and the open-day
 * dialogs answered by the StandIns backend. Each test signs in through LoginActivityTest's
 * helpers, builds MainActivity from the returned intent with main, then drives the drawer with
 * pick and reads the shown fragment with content. Tests that change Settings.Instance or
 * State.Instance between signIn and main rely on the activity reading those shared singletons when
 * it is created.
 */
package com.example.bbc.ipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.example.bbc.StandIns;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.Store;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.*;
import com.example.bbc.ipos.selforder.SelfOrderActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The main screen after sign-in, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final StandIns s = new StandIns();

    /** Signs the seeded user in (password: name + "123") and returns the intent that opens the main screen. */
    static Intent signIn(String name) throws InterruptedException {
        // awaitStart waits until the login screen has started its next activity and returns that
        // intent.
        return LoginActivityTest.awaitStart(LoginActivityTest.signIn(name + "@bistro.example", name + "123"));
    }

    static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
    }

    static Object content(MainActivity main) {
        // Fragment transactions are posted to the main looper; running it first makes
        // findFragmentById return the current screen rather than the one before the last pick.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Picks a drawer item as a tap does: the drawer is open, the item is selected, the drawer closes. */
    static void pick(MainActivity main, int id) {
        // Passing false skips the animation, so the drawer is already open when the menu action
        // runs.
        MainActivity.drawer.openDrawer(GravityCompat.START, false);
        menu(main).performIdentifierAction(id, 0);
        MainActivity.drawer.closeDrawer(GravityCompat.START, false); // the closing slide ends at once
    }

    static List<Integer> visibleItems(MainActivity main) {
        List<Integer> ids = new ArrayList<>();
        // Ids are collected in menu order, so comparing with a list checks the order of the
        // visible items as well as which ones they are.
        for (int i = 0; i < menu(main).size(); i++)
            if (menu(main).getItem(i).isVisible()) ids.add(menu(main).getItem(i).getItemId());
        return ids;
    }

    @Test
    public void restaurantUserGetsItsModulesTablesAndOpenDayThenLogsOut() throws Exception {
        MainActivity main = main(signIn("admin")); // restaurant: its cart item is hidden
        // The open-day prompt, the store and the countries all arrive asynchronously after
        // sign-in; waiting on all three keeps the checks off a half-loaded screen.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && State.Instance.store != null && !State.Instance.countries.isEmpty());
        assertTrue(content(main) instanceof TablesFragment);
        assertEquals(List.of(R.id.contacts, R.id.products, R.id.reports, R.id.kitchen, R.id.tables, R.id.ordersBoard,
                R.id.selfOrder, R.id.settings, R.id.logOut), visibleItems(main));

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The focused view of the prompt is the amount field; its preset 50.00 is replaced with
        // 75.5, which the backend then records as the Amount of the open day.
        EditText amount = (EditText) prompt.getCurrentFocus();
        assertEquals("50.00", amount.getText().toString());
        amount.setText("75.5");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> s.backend.getOpenDays().size() == 1);
        assertEquals(75.5, s.backend.getOpenDays().get(0).get("Amount").getAsDouble(), 0);

        // Logging out starts LoginActivity; building it from that intent shows the email carried
        // over and the password left empty.
        pick(main, R.id.logOut);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("admin@bistro.example", login.etEmail.getText().toString());
        assertEquals("", login.etPassword.getText().toString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        MainActivity main = main(signIn("admin"));
        // LinkedHashMap keeps insertion order, so items are picked in a fixed sequence and each
        // pick is checked against the fragment that replaced the previous one. The map includes
        // items that are hidden for this user, such as prescriptions, which are picked through the
        // menu all the same.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.contacts, ContactsFragment.class);
        screens.put(R.id.prescriptions, ClinicalStatusFragment.class);
        screens.put(R.id.workOrders, WorkOrdersFragment.class);
        screens.put(R.id.tables, TablesFragment.class);
        screens.put(R.id.products, ProductsFragment.class);
        screens.put(R.id.shoppingCart, ShoppingCartFragment.class);
        screens.put(R.id.reports, ReportsFragment.class);
        screens.put(R.id.appointments, AppointmentsFragment.class);
        screens.put(R.id.productContainers, ProductContainersFragment.class);
        screens.put(R.id.barcodeScanner, BarcodeScannerFragment.class);
        screens.put(R.id.labels, LabelsFragment.class);
        screens.put(R.id.settings, SettingsFragment.class);
        screens.put(R.id.kitchen, KitchenFragment.class);
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            pick(main, e.getKey());
            assertEquals(e.getValue(), content(main).getClass());
        }
        // These two items start activities instead of swapping a fragment, so the started intent
        // is checked.
        pick(main, R.id.ordersBoard);
        assertEquals(OrdersBoardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        pick(main, R.id.selfOrder);
        assertEquals(SelfOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // outside restaurant mode products open their own screen
        Settings.Instance.availableModules = Collections.singleton("mobilePOS");
        pick(main, R.id.products);
        assertEquals(ProductsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void posCartItemShowsItsCountWhenTheDrawerSlides() throws Exception {
        // The cashier starts on the cart screen, and its cart item is visible in the drawer.
        MainActivity main = main(signIn("cashier"));
        assertTrue(content(main) instanceof ShoppingCartFragment);
        assertTrue(menu(main).findItem(R.id.shoppingCart).isVisible());
        ShoppingCartItem item = new ShoppingCartItem();
        item.quantity = 3.0;
        // One row of quantity 3 is added straight to the shared cart; the title only shows "(3)"
        // after the drawer opens, so the count is refreshed by the drawer rather than by the add.
        State.Instance.shoppingCart.cartItems.add(item);
        MainActivity.drawer.openDrawer(GravityCompat.START, false);
        assertEquals(main.getString(R.string.GeneralShoppingCart) + "(3)", menu(main).findItem(R.id.shoppingCart).getTitle().toString());
    }

    /** The start screen of a product-containers user is the fragment that Back and the drawer read. */
    @Test
    public void productContainersStartScreenIsTheOneBackAsks() throws Exception {
        Intent intent = signIn("cashier");
        // Set after sign-in but before the activity is built, so onCreate picks its start screen
        // from this module set; assertSame then requires the shown fragment to be the very
        // instance held in inventoriesFragment.
        Settings.Instance.availableModules = Collections.singleton("mobileProductContainer");
        MainActivity main = main(intent);
        assertSame(content(main), main.inventoriesFragment);
    }

    @Test
    public void retryAfterAFailedOpenDayCheckAsksTheBackendAgainAndOpensTheDayForTheStoredUser() throws Exception {
        Intent intent = signIn("cashier");
        Settings.Instance.userId = null; // only the stored preference holds it
        State.Instance.store = new Store(); // loaded: only the check meets the unknown store
        // A store id the backend does not know makes the open-day check fail and show the retry
        // alert.
        Settings.Instance.storeId = 99;
        String checkFailed = main(intent).getString(R.string.CouldNotCheckOpenDayClosure);
        // The modules request fails too (no user id): its alert and the retry alert come in either order.
        StandIns.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // The retry alert is found by its message text because the two alerts have no fixed order.
        Dialog retry = ShadowDialog.getShownDialogs().stream()
                .filter(d -> checkFailed.contentEquals(((TextView) d.findViewById(android.R.id.message)).getText()))
                .findFirst().get();
        // Restoring a known store id before tapping retry lets the second check pass, so a third
        // dialog, the amount prompt with 50.00, appears.
        Settings.Instance.storeId = 1;
        ((AlertDialog) retry).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("50.00", ((EditText) prompt.getCurrentFocus()).getText().toString());
        // Accepting the prompt records one open day even though Settings.Instance.userId was
        // cleared above.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> s.backend.getOpenDays().size() == 1);
    }
}
