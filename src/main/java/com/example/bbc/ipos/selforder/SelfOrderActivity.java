package com.example.bbc.ipos.selforder;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.standalone.StandaloneModeController;
import com.example.bbc.modules.State;

/**
 * Kiosk self-order flow. The session holds the cart, the order type and an optional fictive table.
 * While an order is in progress, the session's cart and table are pushed into the shared State,
 * and whatever State held before is restored on detach.
 */
public class SelfOrderActivity extends BaseAppCompatActivity {

    /**
     * Extra utilizzato per riportare la UI dello Self Order nello stato iniziale
     * (idle) quando l'activity riceve un nuovo Intent.
     */
    public static final String EXTRA_TIMEOUT_RESET = "extra_self_order_timeout_reset";

    /**
     * Owned by this activity. It is reset by startNewOrder and beginOrder and cleared by
     * cancelOrder.
     */
    private final SelfOrderSession session = new SelfOrderSession();
    private CustomProgressDialog progressDialog;

    private final SelfOrderInactivityController inactivityController =
            new SelfOrderInactivityController(this);

    private CustomProgressDialog ensureTableDialog;
    /**
     * Set only by the first attach call, so that previousGlobalCart and previousGlobalTable keep
     * the State values from before self-order took over, not the session's own values.
     */
    private boolean isAttachedToGlobalState;
    private ShoppingCart previousGlobalCart;
    private DiningTable previousGlobalTable;

    /**
     * Callback used by {@link #ensureFictiveTableForCheckout(EnsureTableCallback)} when
     * the self-order has not yet created a fictive table.
     */
    public interface EnsureTableCallback {
        void onReady();
        void onError(String message);
    }

    /** Pending callback while we are creating a fictive table. */
    @Nullable
    private EnsureTableCallback pendingEnsureTableCallback;

    /** True while a cancel-with-table reset is running. */
    private boolean cancelInProgress;

    public SelfOrderSession getSession() {
        return session;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a loaded store, later steps read State.Instance.store.StoreId, so the activity
        // hands off to MainActivity instead of running.
        if (State.Instance.store == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_self_order);

        if (!StandaloneModeController.isStandaloneEnabled() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.GeneralSelfOrder));
        StandaloneModeController.applyStandaloneUi(this);

        // Inactivity timeout is active on every screen except idle and confirmation;
        // on timeout the current order is cancelled.
        inactivityController.setEnabledChecker(() ->
                !isFinishing()
                        && !isDestroyed()
                        && !(getFragmentManager().findFragmentById(R.id.selfOrderFragmentContainer)
                                instanceof SelfOrderIdleFragment)
                        && !(getFragmentManager().findFragmentById(R.id.selfOrderFragmentContainer)
                                instanceof SelfOrderConfirmationFragment));
        // The timeout may fire off the UI thread, and cancelOrder touches fragments and dialogs,
        // so it is posted to the UI thread.
        inactivityController.setOnTimeout(() -> runOnUiThread(this::cancelOrder));

        startNewOrder();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Aggiorna l'intent esposto al sistema per evitare stati "stale" nei caso in
        // cui SelfOrderActivity venga riportata in foreground e vogliamo forzare il
        // reset della UI sulla schermata idle.
        setIntent(intent);

        // A missing extra counts as false, so a plain relaunch keeps the current screen.
        if (intent != null && intent.getBooleanExtra(EXTRA_TIMEOUT_RESET, false)) {
            // Torna alla schermata idle (come a un nuovo ordine vuoto).
            runOnUiThread(this::cancelOrder);
        }
    }

    @Override
    protected void onDestroy() {
        // Restores the global cart and table before the activity goes away, so State does not keep
        // pointing at this session's objects.
        detachFromGlobalState();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StandaloneModeController.reapplySystemUiIfStandalone(this);
        // The scheduler runs only while this activity is in the foreground; onPause stops it in
        // mirror order.
        State.Instance.startReadySelfOrderAutoDeleteScheduler(this);
        inactivityController.start();
    }

    @Override
    protected void onPause() {
        inactivityController.stop();
        State.Instance.stopReadySelfOrderAutoDeleteScheduler();
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down and up count as interaction. Move events alone neither reset nor extend the
        // inactivity timer.
        if (ev != null
                && (ev.getAction() == MotionEvent.ACTION_DOWN
                        || ev.getAction() == MotionEvent.ACTION_UP)) {

            inactivityController.notifyUserInteraction();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            StandaloneModeController.reapplySystemUiIfStandalone(this);
        }
    }

    /** Disables the classic back-arrow navigation in standalone mode (locked kiosk). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In standalone mode the home arrow is never turned on in onCreate, so the click is not
        // turned into a back press.
        if (StandaloneModeController.isStandaloneEnabled()) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (StandaloneModeController.shouldBlockBack()) {
            return;
        }
        // Back in the view attuali:
        // - confirmation -> exit self order
        // - cart -> back to products
        // - order type -> back to idle
        // - otherwise -> default back behaviour
        Fragment fragment = getFragmentManager().findFragmentById(R.id.selfOrderFragmentContainer);
        if (fragment instanceof SelfOrderConfirmationFragment) {
            finish();
            return;
        }
        if (fragment instanceof SelfOrderCartFragment) {
            showProducts();
            return;
        }
        if (fragment instanceof SelfOrderOrderTypeFragment) {
            showIdle();
            return;
        }
        // The products and idle screens fall through to the default behaviour.
        super.onBackPressed();
    }

    /** Whether there is a current order that can be cancelled. */
    public boolean canCancelCurrentOrder() {
        // While a remote reset is running, the order counts as not cancellable, so the cancel
        // button disables itself.
        if (cancelInProgress) {
            return false;
        }
        if (session.table != null) {
            return true;
        }
        // An order type made only of whitespace counts as no order type.
        if (session.orderType != null && !session.orderType.trim().isEmpty()) {
            return true;
        }
        return session.cart != null && session.cart.getProductsNumber() > 0;
    }

    /** Asks for confirmation, then cancels the whole order. */
    public void requestCancelOrder() {
        confirmCancelOrder();
    }

    private void notifyCancelStateChanged() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.selfOrderFragmentContainer);
        if (fragment instanceof SelfOrderProductsFragment) {
            ((SelfOrderProductsFragment) fragment).refreshBottomButtons();
        }
    }

    private void confirmCancelOrder() {
        if (cancelInProgress) {
            return;
        }
        // The same emptiness rule as canCancelCurrentOrder, but it ignores cancelInProgress. When
        // nothing is in progress, no confirmation popup is shown.
        if (session.table == null && (session.orderType == null || session.orderType.trim().isEmpty())
                && (session.cart == null || session.cart.getProductsNumber() == 0)) {
            return;
        }
        SelfOrderKioskPopup.showConfirm(this,
                getString(R.string.GeneralWarning),
                getString(R.string.SelfOrderCancelConfirmMessage),
                getString(R.string.GeneralYes),
                this::cancelOrder,
                getString(R.string.GeneralNo),
                null);
    }

    /**
     * Resets table/cart/order type and returns to the idle screen. Without a fictive table only
     * local session/global state are cleaned; with a fictive table the remote table is also cleared.
     */
    private void cancelOrder() {
        if (cancelInProgress) {
            return;
        }
        // With no fictive table nothing exists remotely, so only local and global state are reset.
        if (session.table == null) {
            detachFromGlobalState();
            startNewOrder();
            return;
        }

        // Set before the request so that repeated timeouts or taps return early until a callback
        // clears it.
        cancelInProgress = true;
        notifyCancelStateChanged();
        detachFromGlobalState();

        final CustomProgressDialog saving =
                new CustomProgressDialog(
                        this, getString(R.string.StateSaving));
        saving.setCancelable(false);
        saving.delayedShow();

        final DiningTable table = session.table;
        // The table object is reused and blanked in place, with an empty cart bound to the same
        // id, so the server-side table looks free.
        table.IsOccupied = false;
        table.OrderStartTime = null;
        table.TotalPrice = 0.0;
        table.Notes = null;
        table.StoreId = State.Instance.store.StoreId;

        final ShoppingCart emptyCart = new ShoppingCart();
        emptyCart.diningTableId = table.DiningTableId;
        table.ShoppingCart = emptyCart;

        State.Instance.updateDiningTable(this, table, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object object, State.RequestType requestType) {
                cancelInProgress = false;
                saving.delayedDismiss();

                // If the server reply is not a DiningTable, the locally blanked table is kept.
                DiningTable refreshed = object instanceof DiningTable ? (DiningTable) object : table;
                session.table = refreshed;
                session.cart = emptyCart;
                session.orderType = null;
                showIdle();
                notifyCancelStateChanged();
            }

            @Override
            public void onError(String message) {
                // On error the session keeps its table, cart and order type; global state and the
                // table's cart are bound to them again, and the next save rewrites the blanked fields.
                attachToGlobalStateForPayment();
                cancelInProgress = false;
                saving.delayedDismiss();
                notifyCancelStateChanged();
                SelfOrderKioskPopup.showInfo(SelfOrderActivity.this,
                        getString(R.string.GeneralError),
                        message == null ? getString(R.string.ErrorDefaultMessage) : message,
                        getString(R.string.GeneralOk),
                        null);
            }
        });
    }

    public void showProducts() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.selfOrderFragmentContainer, new SelfOrderProductsFragment())
                .commit();

        // Products screen supports inactivation.
        inactivityController.start();
    }

    public void showIdle() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.selfOrderFragmentContainer, new SelfOrderIdleFragment())
                .commit();

        inactivityController.start();
    }

    public void showOrderType() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.selfOrderFragmentContainer, new SelfOrderOrderTypeFragment())
                .commitNow();

        // Order type screen is still interactive; commitNow makes it current before the timer checks.
        inactivityController.start();
    }

    public void showCart() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.selfOrderFragmentContainer, new SelfOrderCartFragment())
                .commit();

        inactivityController.start();
    }

    public void showConfirmation() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.selfOrderFragmentContainer, new SelfOrderConfirmationFragment())
                .commit();

        // No inactivity timeout on the confirmation screen.
        inactivityController.stop();
    }

    /**
     * Detaches before replacing the cart, so the restore refers to the state from before
     * self-order.
     */
    public void startNewOrder() {
        detachFromGlobalState();
        session.cart = new ShoppingCart();
        session.table = null;
        session.orderType = null;
        showIdle();
    }

    /**
     * Starts a new order of the given type and shows the products. Also clears any residual state of the previous order.
     */
    public void beginOrder(String orderType) {
        detachFromGlobalState();
        session.cart = new ShoppingCart();
        session.table = null;
        session.orderType = orderType;
        // Self-order never edits an existing table, so table-edit mode is forced off before
        // browsing starts.
        State.Instance.isInTableEditMode = false;
        attachToGlobalStateForBrowsing();
        showProducts();
    }

    /**
     * Collects the order numbers (0-100) already in use on the store (occupied tables or tables with pending
     * values/products/notes), so that the next progressive does not overwrite them.
     */
    private java.util.Set<Integer> collectUsedSelfOrderNumbers() {
        java.util.Set<Integer> used = new java.util.HashSet<>();
        if (State.Instance.diningTables == null) {
            return used;
        }
        for (DiningTable t : State.Instance.diningTables) {
            if (t == null) continue;
            // Only tables with a negative location id are counted, the kind createFictiveTable
            // makes with -1. Real tables are skipped.
            if (t.DiningTableLocationId >= 0) continue;
            if (t.Name == null) continue;
            // A table counts as in use if it is occupied, has a non-zero total, has products or
            // has notes. Notes equal to CANCELLED in any case do not count.
            boolean busy = t.IsOccupied
                    || t.TotalPrice != 0
                    || (t.ProductsJson != null && !t.ProductsJson.trim().isEmpty())
                    || (t.Notes != null && !t.Notes.trim().isEmpty() && !"CANCELLED".equalsIgnoreCase(t.Notes.trim()));
            if (!busy) continue;
            try {
                // Names that are not integers are skipped by the empty catch. Numbers outside
                // 0-100 are also ignored.
                int n = Integer.parseInt(t.Name.trim());
                if (n >= 0 && n <= 100) {
                    used.add(n);
                }
            } catch (Exception ignored) {
            }
        }
        return used;
    }

    /**
     * Requests the next progressive from the server and then calls
     * {@link #pickAvailableOrderNumber(int, java.util.Set)} to avoid collisions with numbers already in use.
     */
    private void requestNextOrderNumberFromProgressive(@NonNull java.util.Set<Integer> used) {
        State.Instance.getNextProgressive(this, "SelfOrder", new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object object, State.RequestType requestType) {
                try {
                    int calculated = 0;
                    if (object instanceof DefaultResult) {
                        // Maps the progressive into 0-100. For example 205 % 101 = 3, and -5 % 101
                        // = -5, which becomes 96. A result that is not a DefaultResult starts from
                        // 0.
                        calculated = ((DefaultResult) object).ResultCode.intValue() % 101;
                        if (calculated < 0) calculated += 101; // safety for negative value
                    }

                    int current = pickAvailableOrderNumber(calculated, used);

                    createFictiveTable(current);
                } catch (Exception e) {
                    // progressDialog is only read here, never assigned in this class.
                    progressDialog.delayedDismiss();
                    SelfOrderKioskPopup.showInfo(SelfOrderActivity.this, getString(R.string.GeneralError), e.getMessage(), getString(R.string.GeneralOk), null);
                }
            }

            @Override
            public void onError(String message) {
                progressDialog.delayedDismiss();
                SelfOrderKioskPopup.showInfo(SelfOrderActivity.this, getString(R.string.GeneralError), (message == null ? getString(R.string.ErrorDefaultMessage) : message), getString(R.string.GeneralOk), null);
            }
        });
    }

    /**
     * Normalizes the progressive value in the range 0-100 and, if it is already used,
     * moves linearly until it finds the first available order number.
     */
    private int pickAvailableOrderNumber(int candidateFromServer, @NonNull java.util.Set<Integer> used) {
        // Probes linearly with wrap-around. For example, base 99 with 99 and 100 in use gives 0.
        // Each of the 101 slots is tried once.
        int base = candidateFromServer % 101;
        if (base < 0) base += 101;
        for (int step = 0; step < 101; step++) {
            int idx = (base + step) % 101;
            if (!used.contains(idx)) {
                return idx;
            }
        }
        // All 101 order numbers are in use.
        throw new IllegalStateException("No available order numbers (0-100)");
    }

    /**
     * Creates a fictive table on the server starting from the selected order number,
     * and aligns the local session and global state.
     */
    private void createFictiveTable(int orderNumber) {
        final DiningTable table = new DiningTable();
        // ID derivato dal numero d'ordine (+10000)
        table.DiningTableId = orderNumber + 10000;
        table.IsFictional = true;
        table.Name = String.valueOf(orderNumber);
        table.OrderType = session.orderType;
        // A location of -1 is what marks this table as a self-order table in
        // collectUsedSelfOrderNumbers.
        table.DiningTableLocationId = -1;
        table.IsOccupied = false;
        table.OrderStartTime = null;
        table.StoreId = State.Instance.store.StoreId;

        // Associa il carrello corrente al tavolo fittizio
        table.ShoppingCart = session.cart;

        State.Instance.updateDiningTable(this, table, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object object, State.RequestType requestType) {
                // Update the local table with the one returned by the server
                DiningTable created = object instanceof DiningTable ? (DiningTable) object : table;
                session.table = created;
                // The session cart is rebound to the returned table, because the server copy may
                // not carry the same cart instance.
                session.table.ShoppingCart = session.cart;
                session.cart.diningTableId = created.DiningTableId;

                if (ensureTableDialog != null) {
                    ensureTableDialog.delayedDismiss();
                }

                // Expose the table to the global state, then notify a waiting callback
                attachToGlobalStateForPayment();

                if (pendingEnsureTableCallback != null) {
                    pendingEnsureTableCallback.onReady();
                    // The callback is cleared after one use, so it fires at most once per ensure
                    // call.
                    pendingEnsureTableCallback = null;
                }
            }

            @Override
            public void onError(String message) {
                if (ensureTableDialog != null) {
                    ensureTableDialog.delayedDismiss();
                }

                // If there is a waiting callback notify the error there,
                // otherwise fall back to the standard dialog.
                if (pendingEnsureTableCallback != null) {
                    pendingEnsureTableCallback.onError(message == null ? getString(R.string.ErrorDefaultMessage) : message);
                    pendingEnsureTableCallback = null;
                } else {
                    SelfOrderKioskPopup.showInfo(SelfOrderActivity.this, getString(R.string.GeneralError), message == null ? getString(R.string.ErrorDefaultMessage) : message, getString(R.string.GeneralOk), null);
                }
            }
        });
    }

    /**
     * Ensures that a fictive table exists (creating it on demand) to be able to
     * use {@link State} payment flows.
     */
    public void ensureFictiveTableForCheckout(@NonNull EnsureTableCallback callback) {
        // If the table already exists, configure the global state and proceed immediately
        if (session.table != null) {
            // This runs before the null check, so a null callback here throws once the table
            // exists.
            attachToGlobalStateForPayment();
            callback.onReady();
            return;
        }

        if (callback == null) {
            return;
        }

        // The store must be loaded before creating the table.
        // If not yet available, report an immediate error.
        if (State.Instance.store == null) {
            callback.onError(getString(R.string.SelfOrderErrorStoreNotLoaded));
            return;
        }

        // Only one pending callback is kept. A second call before completion replaces the first
        // and waits for the table already being created.
        boolean creating = pendingEnsureTableCallback != null;
        pendingEnsureTableCallback = callback;
        if (creating) return;

        ensureTableDialog = new CustomProgressDialog(this, getString(R.string.SelfOrderCreatingOrder));
        ensureTableDialog.setCancelable(false);
        ensureTableDialog.delayedShow();

        // Load tables to know which order numbers are already in use,
        // then query the progressive to get the next number.
        State.Instance.loadDiningTables(this, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object object, State.RequestType requestType) {
                // The used set is taken after the table reload, so the numbers reflect the server
                // at that moment.
                java.util.Set<Integer> used = collectUsedSelfOrderNumbers();
                State.Instance.getNextProgressive(SelfOrderActivity.this, "SelfOrder", new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object object, State.RequestType requestType) {
                        try {
                            int calculated = 0;
                            if (object instanceof DefaultResult) {
                                calculated = ((DefaultResult) object).ResultCode.intValue() % 101;
                                if (calculated < 0) calculated += 101;
                            }
                            // pickAvailableOrderNumber throws when all 101 numbers are used, and
                            // the catch below turns that into callback.onError.
                            int current = pickAvailableOrderNumber(calculated, used);
                            createFictiveTable(current);
                        } catch (Exception e) {
                            if (ensureTableDialog != null) ensureTableDialog.delayedDismiss();
                            if (pendingEnsureTableCallback != null) {
                                pendingEnsureTableCallback.onError(e.getMessage());
                                pendingEnsureTableCallback = null;
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (ensureTableDialog != null) ensureTableDialog.delayedDismiss();
                        if (pendingEnsureTableCallback != null) {
                            pendingEnsureTableCallback.onError(message == null ? getString(R.string.ErrorDefaultMessage) : message);
                            pendingEnsureTableCallback = null;
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (ensureTableDialog != null) ensureTableDialog.delayedDismiss();
                if (pendingEnsureTableCallback != null) {
                    pendingEnsureTableCallback.onError(message == null ? getString(R.string.ErrorDefaultMessage) : message);
                    pendingEnsureTableCallback = null;
                }
            }
        }, State.Instance.store.StoreId.intValue());
    }

    private void attachToGlobalStateForBrowsing() {
        if (!isAttachedToGlobalState) {
            previousGlobalCart = State.Instance.shoppingCart;
            previousGlobalTable = State.Instance.currentDiningTable;
            isAttachedToGlobalState = true;
        }
        // While browsing no table exists yet, so State gets the cart only.
        State.Instance.shoppingCart = session.cart;
        // No table during browsing: just reset it.
        State.Instance.currentDiningTable = null;
    }

    public void attachToGlobalStateForPayment() {
        if (!isAttachedToGlobalState) {
            previousGlobalCart = State.Instance.shoppingCart;
            previousGlobalTable = State.Instance.currentDiningTable;
            isAttachedToGlobalState = true;
        }
        State.Instance.shoppingCart = session.cart;
        State.Instance.currentDiningTable = session.table;
        if (State.Instance.currentDiningTable != null) {
            // Keeps the State table and the session using one cart object.
            State.Instance.currentDiningTable.ShoppingCart = session.cart;
        }
    }

    public void detachFromGlobalState() {
        if (isAttachedToGlobalState) {
            State.Instance.shoppingCart = previousGlobalCart;
            State.Instance.currentDiningTable = previousGlobalTable;
            previousGlobalCart = null;
            previousGlobalTable = null;
            isAttachedToGlobalState = false;
        }
    }
}
