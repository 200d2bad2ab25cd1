/*
 * Hosts the main screen: it picks a starting module from the available module keys in
 * Settings.Instance, builds the navigation drawer so that only those modules show, and swaps the
 * chosen fragment into R.id.content_frame. A drawer pick only creates the fragment and sets
 * isItemSelected; the drawer's onDrawerClosed callback then calls openSelectedItem, which shows
 * the first non-null fragment field. Back presses, new intents and permission results go to
 * whichever fragment field is set. Each resume reloads the store and countries when they are
 * missing, reapplies drawer visibility and starts the self-order auto-delete scheduler, which
 * onPause stops again. The first resume also checks whether the business day has been opened, and
 * it can ask the user for an opening cash amount.
 */
package com.example.bbc.ipos.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.bbc.dataModels.CheckOpenDayClosureRequest;
import com.example.bbc.dataModels.CheckOpenDayClosureResponse;
import com.example.bbc.dataModels.CreateOpenDayClosureRequest;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.AppointmentsFragment;
import com.example.bbc.ipos.fragments.BarcodeScannerFragment;
import com.example.bbc.ipos.fragments.ClinicalStatusFragment;
import com.example.bbc.ipos.fragments.ContactsFragment;
import com.example.bbc.ipos.fragments.KitchenFragment;
import com.example.bbc.ipos.fragments.LabelsFragment;
import com.example.bbc.ipos.fragments.ProductContainersFragment;
import com.example.bbc.ipos.fragments.ProductFamiliesFragment;
import com.example.bbc.ipos.fragments.ProductsFragment;
import com.example.bbc.ipos.fragments.ReportsFragment;
import com.example.bbc.ipos.fragments.SettingsFragment;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.ipos.fragments.TablesFragment;
import com.example.bbc.ipos.fragments.WorkOrdersFragment;
import com.example.bbc.ipos.selforder.SelfOrderActivity;
import com.example.bbc.modules.CustomerDisplayManager;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.AlertUtils;
import com.example.bbc.utility.Util;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MainActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static so other classes can reach the drawer; bindControls assigns it, and setListeners,
     * onBackPressed and onNavigationItemSelected all use it.
     */
    public static DrawerLayout drawer;
    /**
     * Created in bindControls and registered in setListeners, so bindControls must run first. It
     * closes the gap between a drawer pick and the fragment swap.
     */
    ActionBarDrawerToggle toggle;
    /**
     * Each fragment field holds a module screen or null. Selection branches set one and clear the
     * others they list, and openSelectedItem and onBackPressed test them in fixed orders, so the
     * first non-null field in that order wins.
     */
    ClinicalStatusFragment clinicalStatusFragment;
    WorkOrdersFragment workOrdersFragment;
    ContactsFragment contactsFragment;
    ProductsFragment productsFragment;
    ProductFamiliesFragment productFamiliesFragment;
    /**
     * Drawer item for the shopping cart, looked up in setDrawerItems. Its title gets the cart's
     * product count while the drawer slides.
     */
    MenuItem mobileModuleShoppingCart;
    ShoppingCartFragment shoppingCartFragment;
    ReportsFragment reportsFragment;
    AppointmentsFragment appointmentsFragment;
    ProductContainersFragment inventoriesFragment;
    BarcodeScannerFragment barcodeScannerFragment;
    LabelsFragment labelsFragment;
    SettingsFragment settingsFragment;
    ProductContainersFragment productContainersFragment;
    TablesFragment tablesFragment;
    KitchenFragment kitchenFragment;
    SharedPreferences sharedPreferences;


    /**
     * Set by a drawer pick and cleared in onDrawerClosed. This makes the fragment swap wait until
     * the drawer has fully closed.
     */
    boolean isItemSelected = false;
    /**
     * Stays true until the end of the first onResume, so checkOpenDayClosure sends its request
     * only on that first resume (and on an explicit retry).
     */
    boolean isInitialLoading = true;

    /**
     * Only read in onDestroy, where it is dismissed if it is still showing.
     */
    CustomerDisplayActivity customerDisplayActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindControls looks up the drawer and navigation views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fragmentManager = getFragmentManager();


        // Starts the module request. Its success callback is empty, and any failure only shows a
        // generic error alert.
        State.Instance.getAvailableModules(MainActivity.this, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
            }

            @Override
            public void onError(String error) {
                Util.showSimpleAlert(MainActivity.this, getString(R.string.GeneralError), getString(R.string.ErrorDefaultMessage));
            }
        }, getApplicationContext());

        // Order matters: bindControls creates the toggle that setListeners attaches, and calling
        // them the other way round would pass a null toggle to the drawer.
        bindControls();
        setListeners();

        // Shows the home button, which the toggle turns into the drawer's open/close control
        // through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Label-app mode always starts on the labels screen and ignores the module list. Otherwise
        // the first match among the module keys below picks the start screen.
        if (Settings.Instance.isLabelApp) {
            labelsFragment = new LabelsFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, labelsFragment).commit();
        } else if (Settings.Instance.availableModules != null) {

            // The checks run in a fixed order, so a store with both "mobileRestaurant" and
            // "mobilePOS" starts on tables. The restaurant and POS branches also start loading the
            // store first.
            if (Settings.Instance.availableModules.contains("mobileRestaurant")) {
                loadStore();

                tablesFragment = new TablesFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, tablesFragment).commit();

            } else if (Settings.Instance.availableModules.contains("mobilePOS")) {
                loadStore();

                shoppingCartFragment = new ShoppingCartFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, shoppingCartFragment).commit();
            } else if (Settings.Instance.availableModules.contains("mobileProductContainer")) {
                // Writes to inventoriesFragment, the field that onBackPressed and openSelectedItem
                // use for this screen.
                inventoriesFragment = new ProductContainersFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, inventoriesFragment).commit();
            } else if (Settings.Instance.availableModules.contains("mobileLogistics")) {
                // Logistics replaces this activity entirely: it finishes and starts
                // LogisticMainActivity, so the rest of onCreate still runs but nothing is shown
                // here.
                Intent myIntent = new Intent(this, LogisticMainActivity.class);
                MainActivity.this.finish();
                MainActivity.this.startActivity(myIntent);
            } else if (Settings.Instance.availableModules.contains("No Modules Available")) {
                // The sentinel value "No Modules Available" in the list only triggers an alert,
                // and no fragment is loaded.
                AlertUtils.showAlert(MainActivity.this, this.getResources().getString(R.string.NoModulesAlert));
            }
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The customer display starts only when the "secondaryScreen_preference" setting is on. It
        // defaults to false when the setting was never saved.
        if (sharedPreferences.getBoolean("secondaryScreen_preference", false)) {
            CustomerDisplayManager.getInstance().init(this);
        }
    }

    private void bindControls() {
        // The drawer is also stored in the static field, for use elsewhere.
        drawer = findViewById(R.id.mainDrawer);
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);

        // Drawer visibility is set here on create and again on every resume, because the module
        // list and store setup can change in between.
        setDrawerItems(navigationView);


        toggle = new ActionBarDrawerToggle(this, drawer, R.string.GeneralOpen, R.string.GeneralClose) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (isItemSelected) {
                    isItemSelected = false;
                    openSelectedItem();
                }
            }

            /** Called while the drawer slides; hides the keyboard and refreshes the cart title. */
            public void onDrawerSlide(View view, float slideOffset) {
                // The keyboard is hidden as soon as the drawer starts moving, so it does not stay
                // over the opening drawer.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                // The superclass call keeps the toggle icon animation in step with the slide.
                super.onDrawerSlide(view, slideOffset);

                // An offset of 0 means the drawer is fully closed, so the title refresh runs only
                // while it is at least partly open. Label apps skip it.
                if (slideOffset != 0) {
                    if(!Settings.Instance.isLabelApp) {
                        // Creates an empty cart if none exists yet, so getProductsNumber has an
                        // object to read.
                        if (State.Instance.shoppingCart == null) {
                            State.Instance.shoppingCart = new ShoppingCart();
                        }

                        int productsNumber = State.Instance.shoppingCart.getProductsNumber();

                        if (mobileModuleShoppingCart != null) {
                            // With no products the plain title is shown. With 3 products the title
                            // becomes the GeneralShoppingCart text followed by "(3)".
                            if (productsNumber == 0) {
                                mobileModuleShoppingCart.setTitle(R.string.GeneralShoppingCart);
                            } else {
                                mobileModuleShoppingCart.setTitle(getString(R.string.GeneralShoppingCart) + "(" + productsNumber + ")");
                            }
                        }

                    }
                }
            }
        };
    }

    /**
     * Works by hiding every known module item and then showing only those whose key is in
     * availableModules. After that it applies restaurant and optical-client overrides on top. It
     * does nothing when Settings.Instance or the view is null.
     */
    private void setDrawerItems(NavigationView navigationView) {
        if (Settings.Instance != null) {
            if (navigationView != null) {

                // Maps each module key from the settings to its drawer menu item. Keys in
                // availableModules that are not in this map, such as "mobileRestaurant", show
                // nothing directly.
                Map<String, MenuItem> modules = new HashMap<String, MenuItem>();
                modules.put("mobileModuleContacts", navigationView.getMenu().findItem(R.id.contacts));
                modules.put("mobileModuleProducts", navigationView.getMenu().findItem(R.id.products));
                modules.put("mobileModuleReports", navigationView.getMenu().findItem(R.id.reports));
                modules.put("mobileModuleProductContainers", navigationView.getMenu().findItem(R.id.productContainers));
                modules.put("mobileModuleBarcode", navigationView.getMenu().findItem(R.id.barcodeScanner));
                modules.put("mobileModuleWorkOrder", navigationView.getMenu().findItem(R.id.workOrders));
                modules.put("mobileModuleClinicalStatus", navigationView.getMenu().findItem(R.id.prescriptions));
                modules.put("mobileModuleAppointments", navigationView.getMenu().findItem(R.id.appointments));
                modules.put("mobileModuleKitchen", navigationView.getMenu().findItem(R.id.kitchen));
                modules.put("mobileModuleLabels", navigationView.getMenu().findItem(R.id.labels));
                modules.put("mobileModuleTables", navigationView.getMenu().findItem(R.id.tables));
                modules.put("mobileModuleOrdersBoard", navigationView.getMenu().findItem(R.id.ordersBoard));
                modules.put("mobileModuleSelfOrder", navigationView.getMenu().findItem(R.id.selfOrder));

                // Fills the username into the first header view when the drawer has a header.
                if (navigationView.getHeaderCount() > 0) {
                    View headerView = navigationView.getHeaderView(0);
                    TextView tvUsername = headerView.findViewById(R.id.tvUsername);
                    if (tvUsername != null) {
                        tvUsername.setText(Settings.Instance.username);
                    }
                }

                // The shopping cart, settings and log-out items are not in the map, so this reset
                // leaves them as the menu defines them.
                for (MenuItem item : modules.values()) {
                    if (item != null) {
                        item.setVisible(false); //first hide all items
                    }
                }


                if (Settings.Instance.availableModules != null) {
                    // Unknown keys give a null item and are skipped.
                    for (String connectedModule : Settings.Instance.availableModules) {
                        MenuItem item = modules.get(connectedModule);
                        if (item != null)
                            item.setVisible(true); //Only show the available ones
                    }
                }

                MenuItem tables = modules.get("mobileModuleTables");
                // Kept in the field so the drawer slide can update this item's title later.
                mobileModuleShoppingCart = navigationView.getMenu().findItem(R.id.shoppingCart);
                MenuItem shoppingCart = mobileModuleShoppingCart;
                MenuItem ordersBoard = modules.get("mobileModuleOrdersBoard");
                MenuItem selfOrder = modules.get("mobileModuleSelfOrder");

                // A restaurant store always shows tables, the orders board and self-order, and it
                // hides the shopping cart, whatever the individual module keys say.
                if (Settings.Instance.availableModules != null && Settings.Instance.availableModules.contains("mobileRestaurant")) {
                    if (tables != null) {
                        tables.setVisible(true);
                    }
                    if (shoppingCart != null) {
                        shoppingCart.setVisible(false);
                    }

                    if (ordersBoard != null) {
                        ordersBoard.setVisible(true);
                    }

                    if (selfOrder != null) {
                        selfOrder.setVisible(true);
                    }

                } else {
                    // Outside restaurant mode the tables item stays hidden even if
                    // "mobileModuleTables" is in the list.
                    if (tables != null) {
                        tables.setVisible(false);
                    }
                }

                // When storeSetup is loaded and this is not a label app, a store that is not an
                // optical client loses work orders, clinical status and appointments, even if
                // those modules are available. With no storeSetup yet, these items keep the
                // visibility set above.
                if(Settings.Instance.storeSetup != null){
                    if (!Settings.Instance.isLabelApp && !Settings.Instance.storeSetup.IsOpticalClient) {
                        if (modules.get("mobileModuleWorkOrder") != null) {
                            modules.get("mobileModuleWorkOrder").setVisible(false);
                        }
                        if (modules.get("mobileModuleClinicalStatus") != null) {
                            modules.get("mobileModuleClinicalStatus").setVisible(false);
                        }
                        if (modules.get("mobileModuleAppointments") != null) {
                            modules.get("mobileModuleAppointments").setVisible(false);
                        }
                    }
                }
            }
        }
    }

    private void setListeners() {
        // Attaches the toggle as a drawer listener, so its onDrawerClosed and onDrawerSlide
        // overrides receive drawer events. syncState matches the icon to the drawer's current
        // state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap and opens or closes the drawer; other items go
        // to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it. It is then passed to the
        // contacts screen, or to work orders when contacts is not set.
        setIntent(intent);
        if (contactsFragment != null) {
            contactsFragment.handleIntent(intent);
        } else if (workOrdersFragment != null) {
            workOrdersFragment.handleIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first and only closes.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Each checked fragment's onBackPressed returns true when it handled the press itself.
            // Only on false does the activity's default back run. The checks go shopping cart,
            // contacts, appointments, inventories, in that order.
            if (shoppingCartFragment != null) {
                if (!shoppingCartFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            } else if (contactsFragment != null) {
                if (!contactsFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            } else if (appointmentsFragment != null) {
                if (!appointmentsFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            } else if (inventoriesFragment != null) {
                if (!inventoriesFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Set before any branch, so every fragment branch triggers a swap once the drawer closes.
        isItemSelected = true;
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();


        //reset the global intent:
        this.setIntent(null);
        // Collapses any open search field on screens that have one, before they are replaced.
        if (contactsFragment != null && contactsFragment.searchView != null) {
            contactsFragment.searchView.onActionViewCollapsed();
        }
        if (workOrdersFragment != null && workOrdersFragment.searchView != null) {
            workOrdersFragment.searchView.onActionViewCollapsed();
        }

        // Each branch below stores a new instance of the chosen screen and clears the other fields
        // it lists, so openSelectedItem picks the new one.
        if (id == R.id.contacts) {
            contactsFragment = new ContactsFragment();
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.prescriptions) {
            clinicalStatusFragment = new ClinicalStatusFragment();
            contactsFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.workOrders) {
            workOrdersFragment = new WorkOrdersFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.tables) {
            tablesFragment = new TablesFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            workOrdersFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.products) {
            // Outside restaurant mode, products opens ProductsActivity instead of a fragment.
            // isItemSelected is reset so closing the drawer does not swap the current screen.
            if (!Settings.Instance.availableModules.contains("mobileRestaurant")) {
                drawer.closeDrawer(GravityCompat.START);
                Intent i = new Intent(MainActivity.this, ProductsActivity.class);
                MainActivity.this.startActivity(i);
                isItemSelected = false;
                return true;
            } else {
                productsFragment = new ProductsFragment();
                contactsFragment = null;
                clinicalStatusFragment = null;
                workOrdersFragment = null;
                shoppingCartFragment = null;
                reportsFragment = null;
                appointmentsFragment = null;
                inventoriesFragment = null;
                barcodeScannerFragment = null;
                labelsFragment = null;
                settingsFragment = null;
                tablesFragment = null;
                kitchenFragment = null;
            }
        } else if (id == R.id.shoppingCart) {
            // The same pattern, but this branch leaves kitchenFragment unchanged. kitchenFragment
            // comes after shoppingCartFragment in openSelectedItem's order.
            shoppingCartFragment = new ShoppingCartFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
        } else if (id == R.id.reports) {
            reportsFragment = new ReportsFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.appointments) {
            appointmentsFragment = new AppointmentsFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.productContainers) {
            inventoriesFragment = new ProductContainersFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            barcodeScannerFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.barcodeScanner) {
            barcodeScannerFragment = new BarcodeScannerFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            labelsFragment = null;
            settingsFragment = null;
            tablesFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.labels) {
            labelsFragment = new LabelsFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            barcodeScannerFragment = null;
            settingsFragment = null;
            tablesFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.settings) {
            settingsFragment = new SettingsFragment();
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            labelsFragment = null;
            barcodeScannerFragment = null;
            tablesFragment = null;
            kitchenFragment = null;
        } else if (id == R.id.kitchen) {
            kitchenFragment = new KitchenFragment();
            settingsFragment = null;
            contactsFragment = null;
            clinicalStatusFragment = null;
            workOrdersFragment = null;
            productsFragment = null;
            shoppingCartFragment = null;
            reportsFragment = null;
            appointmentsFragment = null;
            inventoriesFragment = null;
            labelsFragment = null;
            barcodeScannerFragment = null;
            tablesFragment = null;
        } else if (id == R.id.ordersBoard) {
            // The orders board and self-order are separate activities. Like the products case,
            // they close the drawer, reset isItemSelected and return.
            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(MainActivity.this, OrdersBoardActivity.class);
            MainActivity.this.startActivity(i);
            isItemSelected = false;
            return true;
        } else if (id == R.id.selfOrder) {
            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(MainActivity.this, SelfOrderActivity.class);
            MainActivity.this.startActivity(i);
            isItemSelected = false;
            return true;
        } else if (id == R.id.logOut) {
            // Log-out clears the saved password, reloads Settings from storage and replaces
            // State.Instance with a fresh object, so no cart, store or country data carries over.
            // It then finishes and goes to the login screen.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString("password_preference", null);
            // commit writes synchronously, so the cleared password is stored before the settings
            // are reloaded.
            sharedPreferencesEditor.commit();
            Settings.Instance.loadSettings(getApplicationContext());
            State.Instance = new State();
            goToLoginActivity();

            // Returns without closing the drawer, because this activity is already finishing.
            return true;
        }

        //When a module is selected, remove search intent, if any:
        Intent i = getIntent();
        // Drops a leftover search intent so the newly chosen screen does not treat it as a query.
        // The null check covers the intent cleared above.
        if(i != null && Intent.ACTION_SEARCH.equals(i.getAction()))
        {
            setIntent(null);
        }

        // Closing the drawer fires onDrawerClosed, which performs the actual fragment swap.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void goToLoginActivity() {
        // finish only marks the activity for closing, so startActivity still works after it and
        // the login screen replaces this one.
        Intent myIntent = new Intent(this, LoginActivity.class);
        MainActivity.this.finish();
        MainActivity.this.startActivity(myIntent);
    }

    /**
     * Called only from onDrawerClosed. It replaces the content with the first non-null field in
     * the order below. When all fields are null, nothing changes.
     */
    private void openSelectedItem() {
        FragmentManager fragmentManager = getFragmentManager();

        if (contactsFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, contactsFragment).commit();
        } else if (clinicalStatusFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, clinicalStatusFragment).commit();
        } else if (workOrdersFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, workOrdersFragment).commit();
        } else if (productsFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, productsFragment).commit();
        } else if (shoppingCartFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, shoppingCartFragment).commit();
        } else if (reportsFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, reportsFragment).commit();
        } else if (appointmentsFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, appointmentsFragment).commit();
        } else if (inventoriesFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, inventoriesFragment).commit();
        } else if (barcodeScannerFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, barcodeScannerFragment).commit();
        } else if (labelsFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, labelsFragment).commit();
        } else if (settingsFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, settingsFragment).commit();
        } else if (tablesFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, tablesFragment).commit();
        } else if (kitchenFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, kitchenFragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to the barcode scanner screen when it is the one set, since that
        // screen handles its own camera permission request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (barcodeScannerFragment != null) {
            barcodeScannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadInitialData runs before the flag is cleared, so checkOpenDayClosure still sees
        // isInitialLoading true on the first resume. On every later resume it sees false and
        // returns.
        loadInitialData();
        isInitialLoading = false;

        NavigationView navigationView = findViewById(R.id.navigationView);
        // Reapplied on each resume, so visibility follows any change to the available modules or
        // store setup.
        setDrawerItems(navigationView);


        //When app is in foreground, start the auto delete task
        State.Instance.startReadySelfOrderAutoDeleteScheduler(this);
    }

    /**
     * Pairs with onResume: the self-order auto-delete scheduler runs only while this activity is
     * in the foreground.
     */
    @Override
    protected void onPause() {
        //Stop AutoDelete on background
        State.Instance.stopReadySelfOrderAutoDeleteScheduler();
        super.onPause();
    }

    /**
     * Label apps only load the store. Other apps also load the countries and check the open day.
     */
    private void loadInitialData() {
        loadStore();

        if (!Settings.Instance.isLabelApp) {
            loadCountries();
            checkOpenDayClosure();
        }
    }

    /**
     * Does nothing when a store is already loaded. A false response or an error shows a retry
     * alert that calls this method again, so retries stop once a store is present.
     */
    private void loadStore() {

        if (State.Instance.store == null) {
            State.Instance.loadStore(this, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    // The response is a Boolean success flag from State.loadStore.
                    if (!((Boolean) response)) {
                        showLoadStoreErrorAlert();
                    }
                }

                @Override
                public void onError(String error) {
                    showLoadStoreErrorAlert();
                }
            });
        }
    }

    private void initializeStoreId() {

        if (Settings.Instance.storeId == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Settings.Instance.storeId = sharedPreferences.getInt("storeId_preference", 1);
        }

    }

    /**
     * The retry button calls loadStore again. The null listener passed for the other button gives
     * it no action.
     */
    private void showLoadStoreErrorAlert() {
        Util.showRetryActionAlert(this, getString(R.string.GeneralError), getString(R.string.GeneralLoadStoreError), (dialog, which) -> {
            loadStore();
        }, null);
    }

    /**
     * Requests the countries only while State.Instance.countries is empty. On success nothing
     * happens here. On error, the message from the request is shown, or the default text when it
     * is null or empty.
     */
    private void loadCountries() {

        //load countries if not loaded
        if (State.Instance.countries.size() == 0) {
            State.Instance.loadCountries(this, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {

                }

                @Override
                public void onError(String error) {
                    String errorMessage = (error == null || error.isEmpty()) ? getString(R.string.ErrorDefaultMessage) : error;
                    Util.showSimpleAlert(MainActivity.this, getString(R.string.GeneralError), errorMessage);
                }
            });
        }

    }

    /**
     * Runs the request only while isInitialLoading is true. If the day is not yet open, it either
     * asks for an opening amount or uses the amount the server returned, and then creates the open
     * day closure.
     */
    private void checkOpenDayClosure() {
        if (!isInitialLoading) {
            return;
        }

        CheckOpenDayClosureRequest request = new CheckOpenDayClosureRequest();
        // The user id comes from Settings when it is set, and otherwise from the saved
        // "userId_preference".
        request.UserId = UUID.fromString(Settings.Instance.userId != null ? Settings.Instance.userId.toString() :
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("userId_preference", null));
        request.StoreId = Settings.Instance.storeId;
        request.CashRegister = Settings.Instance.cashRegister;

        State.Instance.checkOpenDayClosure(this, request, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                CheckOpenDayClosureResponse checkOpenDayClosureResponse = (CheckOpenDayClosureResponse) response;
                // A ResultCode of 0 means success. Any other code, or a null response, shows the
                // retry alert.
                if (checkOpenDayClosureResponse != null && checkOpenDayClosureResponse.ResultCode.intValue() == 0) {
                    // An already open day needs no further action.
                    if (!checkOpenDayClosureResponse.IsOpenDayCreated) {
                        // When the store requires an opening cash count, the user is asked for it,
                        // with the server's amount pre-filled at two decimals; for example 150
                        // shows as 150.00. The input allows signed decimals.
                        if (Settings.Instance.storeSetup.RequestOpenDayCash) {
                            Util.requestInputFromUser(MainActivity.this, getString(R.string.GeneralInsertOpenDayAmount), InputType.TYPE_CLASS_NUMBER |
                                            InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
                                    InputMethodManager.HIDE_NOT_ALWAYS, Util.doubleToStringWithTwoDecimalPlaces(checkOpenDayClosureResponse.Amount), (input) -> {
                                        // The entry is parsed with two decimal places, and that
                                        // amount is used to create the open day.
                                        Double amount = Util.tryParseDouble(input, 2);
                                        createOpenDayClosure(amount);
                                    },
                                    null);
                        } else {
                            createOpenDayClosure(checkOpenDayClosureResponse.Amount);
                        }
                    }
                } else {
                    showCheckOpenFiscalDayErrorAlert();
                }
            }

            @Override
            public void onError(String error) {
                showCheckOpenFiscalDayErrorAlert();
            }
        });
    }

    private void showCheckOpenFiscalDayErrorAlert() {
        // The retry sets the flag again around the call because checkOpenDayClosure returns at
        // once when the flag is false. The flag is read synchronously at the start of the call, so
        // clearing it right after does not stop the request that was just sent.
        Util.showRetryActionAlert(this, getString(R.string.GeneralError), getString(R.string.CouldNotCheckOpenDayClosure), (dialog, which) -> {
            // The retry runs like the first resume, which clears the flag after the call.
            isInitialLoading = true;
            checkOpenDayClosure();
            isInitialLoading = false;
        }, null);
    }

    /**
     * Sends the opening amount with the same user, store and cash register as the check. Any
     * failure, or a non-zero ResultCode, offers a retry with the same amount.
     */
    private void createOpenDayClosure(Double amount) {
        CreateOpenDayClosureRequest request = new CreateOpenDayClosureRequest();
        // Like checkOpenDayClosure, the id falls back to the stored "userId_preference".
        request.UserId = UUID.fromString(Settings.Instance.userId != null ? Settings.Instance.userId :
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("userId_preference", null));
        request.StoreId = Settings.Instance.storeId;
        request.CashRegister = Settings.Instance.cashRegister;
        // The amount is either the server's suggested amount or the user's parsed entry from the
        // prompt.
        request.Amount = amount;

        State.Instance.createOpenDayClosure(this, request, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                DefaultResult defaultResult = (DefaultResult) response;
                if (defaultResult == null || defaultResult.ResultCode.intValue() != 0) {
                    showCreateOpenFiscalDayErrorAlert(amount);
                }
            }

            @Override
            public void onError(String error) {
                showCreateOpenFiscalDayErrorAlert(amount);
            }
        });
    }

    private void showCreateOpenFiscalDayErrorAlert(Double amount) {
        // The retry resends the same amount without asking the user again.
        Util.showRetryActionAlert(this, getString(R.string.GeneralError), getString(R.string.CouldNotCreateOpenDayClosure), (dialog, which) -> {
            createOpenDayClosure(amount);
        }, null);
    }

    private void findAndShowCustomerDisplay() {
        try {
            DisplayManager dm =
                    (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

            if (dm == null) {
                return;
            }

            Display[] presentationDisplays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            Display presentationDisplay = null;

            if (presentationDisplays.length > 0) {
                // Use the last presentation display found.
                presentationDisplay = presentationDisplays[presentationDisplays.length - 1];
            } else {
                Display[] allDisplays = dm.getDisplays();

                if (allDisplays.length > 1) {
                    presentationDisplay = allDisplays[allDisplays.length - 1];
                }
            }

            customerDisplayActivity = new CustomerDisplayActivity(MainActivity.this, presentationDisplay);

            if (presentationDisplay != null) {
                customerDisplayActivity.show();
            }
        } catch (Exception ex) {
            // Failures to show the customer display are ignored
        }
    }

    /**
     * Dismisses the customer display if it is still showing, so it does not stay open after this
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customerDisplayActivity != null && customerDisplayActivity.isShowing()) {
            customerDisplayActivity.dismiss();
        }
    }
}
