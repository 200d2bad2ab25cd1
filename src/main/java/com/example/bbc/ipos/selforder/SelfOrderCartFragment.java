/*
 * Shows the self-order kiosk cart as a list, lets the customer change quantities or remove lines,
 * and drives checkout. The fragment is the data source for SelfOrderCartAdapter and reads items
 * from the hosting SelfOrderActivity's session cart on every call. Each edit goes through
 * recalcAndRefresh, which keeps the total and the Pay button in step with the cart. Pay opens
 * SelfOrderPaymentActivity. Its result binds a fictive table when needed and asks the activity to
 * prepare it, then either saves a cash-pending order or runs the card chain: table update,
 * transaction number, optional fiscal receipt, transaction save. A failed table update, print or
 * save ends on the fatal error screen, while a failed transaction-number fetch lets the chain
 * continue.
 */
package com.example.bbc.ipos.selforder;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.PromoShoppingCart;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.standalone.KioskFatalErrorActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;

/**
 * Carrello di autoservizio (layout fragment_self_order_cart). Conferma rimozione riga tramite popup
 * full-screen ({@link SelfOrderKioskPopup}).
 * <p>
 * Errori di salvataggio tavolo, stampa ricevuta e salvataggio transazione portano alla schermata di
 * errore fatale.
 */
public class SelfOrderCartFragment extends Fragment implements SelfOrderCartAdapter.Listener {

    /**
     * Request code shared by startActivityForResult in startPayment and the check in
     * onActivityResult; results carrying any other code are ignored.
     */
    private static final int REQ_PAY = 9101;

    /**
     * Debounce anti-double-tap su “Paga”.
     */
    private static final long CLICK_DEBOUNCE_MS = 450L;

    private Activity activity;
    private RecyclerView rvCart;
    private TextView tvTotal;
    private Button btPay;
    private Button btBack;
    private SelfOrderCartAdapter adapter;

    /**
     * Time in ms of the last accepted Pay tap. It starts at 0, so the first tap is always far
     * outside the 450 ms window.
     */
    private long lastPayClickTime = 0L;
    /**
     * Padding taken from the layout once in onCreateView. Centering adds to these base values
     * instead of the current padding, so repeated layout passes never pile up extra space.
     */
    private int basePaddingTop;
    private int basePaddingBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached activity used as the Context for popups, recalculation and State calls. If it is
        // null, confirmRemoveItem shows nothing.
        activity = getActivity();
        if (activity != null) activity.setTitle(getString(R.string.GeneralShoppingCart));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_order_cart, container, false);

        rvCart = view.findViewById(R.id.rvCart);
        tvTotal = view.findViewById(R.id.tvTotal);
        btPay = view.findViewById(R.id.btPay);
        btBack = view.findViewById(R.id.btBackToProducts);

        rvCart.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SelfOrderCartAdapter(this);
        rvCart.setAdapter(adapter);

        basePaddingTop = rvCart.getPaddingTop();
        basePaddingBottom = rvCart.getPaddingBottom();

        // Re-runs centering whenever the list's bounds change, for example on the first layout
        // when its height becomes non-zero.
        rvCart.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateCartListVerticalCentering());
        // Row inserts and removals change the content height. Centering is posted so it runs after
        // the RecyclerView has laid out the new rows and computeVerticalScrollRange counts them.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rvCart.post(() -> updateCartListVerticalCentering());
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rvCart.post(() -> updateCartListVerticalCentering());
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rvCart.post(() -> updateCartListVerticalCentering());
            }
        });

        btBack.setOnClickListener(v -> {
            // The cast assumes the host is a SelfOrderActivity; any other host throws
            // ClassCastException.
            SelfOrderActivity a = (SelfOrderActivity) getActivity();
            if (a != null) a.showProducts();
        });

        btPay.setOnClickListener(v -> startPayment());

        refresh();
        return view;
    }

    /**
     * Returns the session owned by the host activity, or null when detached. Callers fetch it each
     * time instead of keeping a reference.
     */
    private SelfOrderSession session() {
        SelfOrderActivity a = (SelfOrderActivity) getActivity();
        return a == null ? null : a.getSession();
    }

    /**
     * Sets the total from netValue, enables Pay only when getProductsNumber() is above 0, then
     * redraws every row. With no session or cart it shows a zero total and disables Pay.
     */
    private void refresh() {
        SelfOrderSession s = session();
        if (s == null || s.cart == null) {
            tvTotal.setText(Util.getPriceString(0.0));
            btPay.setEnabled(false);
            adapter.notifyDataSetChanged();
            rvCart.post(() -> updateCartListVerticalCentering());
            return;
        }
        tvTotal.setText(Util.getPriceString(s.cart.netValue));
        btPay.setEnabled(s.cart.getProductsNumber() > 0);
        adapter.notifyDataSetChanged();
        rvCart.post(() -> updateCartListVerticalCentering());
    }

    /**
     * Centers a short list by adding half the free space as top padding. Example: a 1000 px
     * viewport holding 400 px of rows gets 300 px extra on top. Content taller than the viewport,
     * or a range of 0 (an empty list), gets no extra padding. A height of 0 before the first
     * layout returns early, and the layout listener calls again later.
     */
    private void updateCartListVerticalCentering() {
        if (rvCart == null) return;
        int viewportHeight = rvCart.getHeight();
        if (viewportHeight <= 0) return;

        int contentHeight = rvCart.computeVerticalScrollRange();
        boolean isShortContent = contentHeight > 0 && contentHeight <= viewportHeight;
        int extraTopPadding = isShortContent ? Math.max(0, (viewportHeight - contentHeight) / 2) : 0;

        int paddingLeft = rvCart.getPaddingLeft();
        int paddingRight = rvCart.getPaddingRight();
        int newTopPadding = basePaddingTop + extraTopPadding;
        int newBottomPadding = basePaddingBottom;

        // Skips setPadding when nothing changed, avoiding needless relayouts on every layout
        // callback.
        if (rvCart.getPaddingTop() != newTopPadding || rvCart.getPaddingBottom() != newBottomPadding) {
            rvCart.setPadding(paddingLeft, newTopPadding, paddingRight, newBottomPadding);
        }
    }

    /**
     * Returns 0 when the session, cart or item list is missing, so the adapter shows an empty list
     * instead of failing.
     */
    @Override
    public int getItemCount() {
        SelfOrderSession s = session();
        if (s == null || s.cart == null || s.cart.cartItems == null) return 0;
        return s.cart.cartItems.size();
    }

    /**
     * Precondition: the session, cart and list exist and position is below getItemCount(), because
     * nothing here checks them.
     */
    @Override
    public ShoppingCartItem getItem(int position) {
        return session().cart.cartItems.get(position);
    }

    /**
     * Removal from the row's remove control always goes through the confirmation popup.
     */
    @Override
    public void onRemove(int position) {
        SelfOrderSession s = session();
        if (s == null || s.cart == null) return;
        confirmRemoveItem(s, position);
    }

    @Override
    public void onIncrement(int position) {
        SelfOrderSession s = session();
        if (s == null || s.cart == null || s.cart.cartItems == null) return;
        if (position < 0 || position >= s.cart.cartItems.size()) return;
        ShoppingCartItem item = s.cart.cartItems.get(position);
        if (item == null) return;

        // A null quantity counts as 0, so incrementing it yields 1.
        double qty = item.quantity == null ? 0.0 : item.quantity;
        item.quantity = qty + 1.0;
        recalcAndRefresh(s);
    }

    @Override
    public void onDecrement(int position) {
        SelfOrderSession s = session();
        if (s == null || s.cart == null || s.cart.cartItems == null) return;
        if (position < 0 || position >= s.cart.cartItems.size()) return;
        ShoppingCartItem item = s.cart.cartItems.get(position);
        if (item == null) return;

        double qty = item.quantity == null ? 0.0 : item.quantity;
        // Going below 1 would empty the line, so a quantity of 1, less, or null asks for removal
        // instead. The quantity itself is not changed here. Example: 3 becomes 2 directly; at 1
        // the popup appears, and the line stays at 1 unless the customer confirms.
        if (qty <= 1.0) {
            confirmRemoveItem(s, position);
            return;
        }
        item.quantity = qty - 1.0;
        recalcAndRefresh(s);
    }

    /**
     * Recalculation reports back through a listener. refresh runs on success and on error, so the
     * list always shows the edited quantities, though netValue may not be updated after an error.
     */
    private void recalcAndRefresh(SelfOrderSession s) {
        s.cart.recalculate(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                refresh();
            }

            @Override
            public void onError(String errorMessage) {
                // best-effort: refresh UI anyway
                refresh();
            }
        });
    }

    /**
     * Rimozione riga con conferma tramite {@link SelfOrderKioskPopup#showConfirm}.
     */
    private void confirmRemoveItem(SelfOrderSession s, int position) {
        if (activity == null) {
            return;
        }
        if (s == null || s.cart == null || s.cart.cartItems == null) return;
        if (position < 0 || position >= s.cart.cartItems.size()) return;

        // Only the Yes action removes the line. No is passed a null action.
        SelfOrderKioskPopup.showConfirm(
                activity,
                getString(R.string.GeneralWarning),
                getString(R.string.SelfOrderConfirmRemoveItem),
                getString(R.string.GeneralYes),
                () -> {
                    // Re-checks at confirm time because the cart can change while the popup is
                    // open. A stale position that now falls outside the list is dropped, not
                    // removed.
                    if (s.cart.cartItems == null) return;
                    if (position < 0 || position >= s.cart.cartItems.size()) return;
                    s.cart.removeItem(position);
                    recalcAndRefresh(s);
                },
                getString(R.string.GeneralNo),
                null
        );
    }

    /**
     * Debounces Pay, then opens the payment screen for a non-empty cart. Example: last accepted
     * tap at 10000 ms and a new tap at 10300 ms gives 300 < 450, so the tap is ignored.
     */
    private void startPayment() {
        SelfOrderActivity a = (SelfOrderActivity) getActivity();
        SelfOrderSession s = session();
        if (a == null || s == null || s.cart == null) return;

        long now = System.currentTimeMillis();
        if (now - lastPayClickTime < CLICK_DEBOUNCE_MS) {
            return;
        }
        // The timestamp is stored before the empty-cart check, so a tap on an empty cart also
        // restarts the debounce window.
        lastPayClickTime = now;

        if (s.cart.getProductsNumber() <= 0) return;
        Intent i = new Intent(activity, SelfOrderPaymentActivity.class);
        // Passes the session's order type to the payment screen.
        i.putExtra(SelfOrderPaymentActivity.EXTRA_ORDER_TYPE, s.orderType);
        startActivityForResult(i, REQ_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from this request continues; any other result leaves the cart as it
        // is.
        if (requestCode != REQ_PAY) return;
        if (resultCode != Activity.RESULT_OK) return;

        String mode = data == null ? null : data.getStringExtra(SelfOrderPaymentActivity.EXTRA_PAYMENT_MODE);
        SelfOrderActivity a = (SelfOrderActivity) getActivity();
        SelfOrderSession s = session();
        if (a == null || s == null) return;

        // Cancel-order arrives as an OK result. The activity is asked to cancel instead of
        // continuing to checkout.
        if (SelfOrderPaymentActivity.PAYMENT_MODE_CANCEL_ORDER.equals(mode)) {
            a.requestCancelOrder();
            return;
        }

        // Ensure fictive table is prepared before checkout:
        int fictiveTableId = data == null ? 0 : data.getIntExtra(SelfOrderPaymentActivity.EXTRA_TABLE_ID, 0);
        String fictiveTableName = data == null ? null : data.getStringExtra(SelfOrderPaymentActivity.EXTRA_TABLE_NAME);

        // A table already on the session is kept, and the returned id is then ignored. Otherwise a
        // minimal DiningTable is built, marked fictional with location -1, and the cart is linked
        // to its id.
        if (s.table == null && fictiveTableId != 0) {
            // bind a minimal table object for the fictive table
            DiningTable t = new DiningTable();
            t.DiningTableId = fictiveTableId;
            t.Name = fictiveTableName;
            t.DiningTableLocationId = -1;
            t.IsFictional = true;
            t.OrderType = s.orderType;
            s.table = t;
            if (s.cart != null) s.cart.diningTableId = fictiveTableId;
        }

        // When the table is ready, CASH_PENDING saves the order without payment. Any other mode,
        // including null, runs the card-paid chain. On error an info popup is shown and the
        // customer stays on the cart.
        a.ensureFictiveTableForCheckout(new SelfOrderActivity.EnsureTableCallback() {
            @Override
            public void onReady() {
                if (SelfOrderPaymentActivity.PAYMENT_MODE_CASH_PENDING.equals(mode)) {
                    persistCashPendingOrderAndConfirm();
                } else {
                    finalizeAndSendOrderPaidCard();
                }
            }

            @Override
            public void onError(String errorMessage) {
                SelfOrderKioskPopup.showInfo(
                        activity,
                        getString(R.string.GeneralError),
                        errorMessage == null ? getString(R.string.ErrorDefaultMessage) : errorMessage,
                        getString(R.string.GeneralOk),
                        null
                );
            }
        });
    }

    /**
     * Builds the transaction record from the global State shopping cart and creates the cart and
     * its lists when they are null. Fiscal counters are copied from State at this moment; the card
     * chain later overwrites the transaction number and, after printing, the fiscal fields.
     */
    private PromoShoppingCart createPromoCart() {
        // Populate global shopping cart for receipt printer
        if (State.Instance.shoppingCart == null) State.Instance.shoppingCart = new ShoppingCart();
        if (State.Instance.shoppingCart.cartItems == null) State.Instance.shoppingCart.cartItems = new ArrayList<>();
        if (State.Instance.shoppingCart.payments == null) State.Instance.shoppingCart.payments = new ArrayList<>();

        PromoShoppingCart promoCartForSave = State.Instance.shoppingCart.createPromoShoppingCart();
        promoCartForSave.TransactionNumber = State.Instance.newTransactionNumber;
        promoCartForSave.ReceiptFiscalNumber = State.Instance.receiptFiscalNumber;
        promoCartForSave.ZReportNumber = State.Instance.zReportNumber;
        promoCartForSave.FiscalPrinterSN = State.Instance.fiscalPrinterSN;
        // TransactionTime is set only when a country code is present and is not "ITA". With null
        // settings or a null code it stays as createPromoShoppingCart built it.
        if (Settings.Instance.userSettings != null
                && Settings.Instance.userSettings.CountryCode != null
                && !Settings.Instance.userSettings.CountryCode.equals("ITA")) {
            promoCartForSave.TransactionTime = Util.dateToLongDateString(new Date());
        }
        promoCartForSave.BoardingPass = State.Instance.boardingPass;

        return promoCartForSave;
    }

    /**
     * Card-paid chain. Requires a session with a cart and a table, otherwise it returns before
     * showing anything. The one loading popup created here is passed down and is dismissed only at
     * the final save or on a fatal error.
     */
    private void finalizeAndSendOrderPaidCard() {
        SelfOrderActivity a = (SelfOrderActivity) getActivity();
        SelfOrderSession s = session();
        if (a == null || s == null || s.cart == null || s.table == null) return;

        Dialog popup = SelfOrderKioskPopup.showLoading(activity, getString(R.string.SelfOrderStatusSavingOrder));

        persistOrderToTableForKitchen(popup, s, null, new Runnable() {
            @Override
            public void run() {
                // save transaction after successful table update
                PromoShoppingCart promoCartForSave = createPromoCart();

                // Runs after the table update succeeds. A failed fetch still continues, using the
                // transaction number copied earlier in createPromoCart.
                State.Instance.getNextTransactionNumber(activity, new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                        promoCartForSave.TransactionNumber = State.Instance.newTransactionNumber;
                        printFiscalReceiptThenSaveTransaction(popup, promoCartForSave, s, a);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // best-effort: continue flow
                        printFiscalReceiptThenSaveTransaction(popup, promoCartForSave, s, a);
                    }
                });
            }
        });
    }

    /**
     * Prints a fiscal receipt only when fiscalDocumentType is 0, printing is enabled, a printer is
     * set, and the cart is not flagged for separate receipts per split payment. Otherwise it saves
     * straight away.
     */
    private void printFiscalReceiptThenSaveTransaction(Dialog popup,
                                                      PromoShoppingCart promoCartForSave,
                                                      SelfOrderSession s,
                                                      SelfOrderActivity a) {
        // Ensure required collections are initialized (after updateDiningTable)
        if (State.Instance.shoppingCart != null) {
            if (State.Instance.shoppingCart.cartItems == null) State.Instance.shoppingCart.cartItems = new ArrayList<>();
            if (State.Instance.shoppingCart.payments == null) State.Instance.shoppingCart.payments = new ArrayList<>();
        }

        boolean shouldPrintFiscalReceipt =
                Settings.Instance.fiscalDocumentType == 0
                        && Settings.Instance.isPrinterEnabled
                        && Settings.Instance.printer != null
                        && !State.Instance.shoppingCart.splitPaymentsPrintSeparateFiscalReceipts;

        if (shouldPrintFiscalReceipt) {
            // The second loading popup reads "sending e-mail" when only a digital e-receipt is
            // enabled, and "printing" otherwise.
            String loadingMsg = State.Instance.enableEreceiptDigitalOnly
                    ? getString(R.string.SelfOrderStatusSendingReceiptEmail)
                    : getString(R.string.SelfOrderStatusPrintingReceipt);

            Dialog fiscalPopup = SelfOrderKioskPopup.showLoading(activity, loadingMsg);
            Settings.Instance.printer.printShoppingCartReceipt(activity, State.Instance.shoppingCart, new OnPrintListener() {
                @Override
                public void onSuccess() {
                    if (fiscalPopup != null) fiscalPopup.dismiss();
                    // Update fiscal data in promoCartForSave
                    promoCartForSave.ReceiptFiscalNumber = State.Instance.receiptFiscalNumber;
                    promoCartForSave.ZReportNumber = State.Instance.zReportNumber;
                    promoCartForSave.FiscalPrinterSN = State.Instance.fiscalPrinterSN;
                    promoCartForSave.BoardingPass = State.Instance.boardingPass;
                    // Fiscal print succeeded - now save transaction
                    saveTransactionAndUpdateTable(popup, promoCartForSave, s, a);
                }

                @Override
                public void onError(String errorMessage) {
                    // On a print failure both popups are closed, the e-receipt flags are cleared,
                    // the failure is logged, and the fatal screen opens. The transaction is not
                    // saved.
                    if (fiscalPopup != null) fiscalPopup.dismiss();
                    // reset eReceipt state even if print failed
                    resetEReceiptState();
                    if (popup != null) popup.dismiss();
                    String msg = errorMessage != null ? errorMessage : getString(R.string.GeneralReceiptNotPrinted);
                    SelfOrderDiagnostics.logFatal(activity, "cart.printFiscalReceipt", msg, errorMessage, s);
                    KioskFatalErrorActivity.start(activity, getString(R.string.SelfOrderFatalTitle), msg);
                }
            });
            return;
        }

        // No fiscal print needed: proceed directly
        saveTransactionAndUpdateTable(popup, promoCartForSave, s, a);
    }

    /**
     * Clears the contact e-mail and the digital-only flag so the next order does not inherit them.
     * Both save outcomes and a print failure call it.
     */
    private void resetEReceiptState() {
        State.Instance.contactEmail = null;
        State.Instance.enableEreceiptDigitalOnly = false;
    }

    /**
     * Final step of the card chain. On success, the activity detaches from global state before the
     * confirmation screen is shown. On error, the fatal screen opens after logging.
     */
    private void saveTransactionAndUpdateTable(Dialog popup,
                                             PromoShoppingCart promoCartForSave,
                                            SelfOrderSession s,
                                            SelfOrderActivity a) {
        State.Instance.saveTransaction(activity, promoCartForSave, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                // cleanup after successful save
                resetEReceiptState();
                if (popup != null) popup.dismiss();
                a.detachFromGlobalState();
                a.showConfirmation();
            }

            @Override
            public void onError(String errorMessage) {
                // reset eReceipt state even on error
                resetEReceiptState();
                if (popup != null) popup.dismiss();
                String msg = errorMessage != null ? errorMessage : getString(R.string.GeneralTransactionNotSaved);
                SelfOrderDiagnostics.logFatal(activity, "cart.saveTransaction", msg, errorMessage, s);
                KioskFatalErrorActivity.start(activity, getString(R.string.SelfOrderFatalTitle), msg);
            }
        });
    }

    /**
     * Cash-pending path: it runs the same table update with the "CASH_PENDING" status note, then
     * goes straight to confirmation. It skips the transaction number, the receipt and the
     * transaction save.
     */
    private void persistCashPendingOrderAndConfirm() {
        SelfOrderActivity a = (SelfOrderActivity) getActivity();
        SelfOrderSession s = session();
        if (a == null || s == null || s.cart == null || s.table == null) return;

        Dialog popup = SelfOrderKioskPopup.showLoading(activity, getString(R.string.SelfOrderStatusSavingOrder));

        persistOrderToTableForKitchen(popup, s, "CASH_PENDING", new Runnable() {
            @Override
            public void run() {
                if (popup != null) popup.dismiss();
                a.detachFromGlobalState();
                a.showConfirmation();
            }
        });
    }

    /**
     * Writes the order onto the session table (occupied, start time, total from netValue, store,
     * cart, notes built from statusNote, which is null on the card path) and sends it with
     * updateDiningTable. onSuccess runs with the popup still showing, so the caller must dismiss
     * it. If the session, table or cart is missing, it dismisses the popup and returns without
     * calling onSuccess.
     */
    private void persistOrderToTableForKitchen(Dialog popup, SelfOrderSession s, String statusNote, Runnable onSuccess) {
        if (s == null || s.table == null || s.cart == null) {
            if (popup != null) popup.dismiss();
            return;
        }

        DiningTable t = s.table;
        t.IsOccupied = true;
        // LocalDateTime.toString gives an ISO-8601 local timestamp with no zone.
        t.OrderStartTime = LocalDateTime.now().toString();
        t.TotalPrice = s.cart.netValue;
        t.StoreId = State.Instance.store.StoreId;
        t.ShoppingCart = s.cart;
        t.Notes = SelfOrderKitchenStatus.buildNewNotes(statusNote);

        State.Instance.updateDiningTable(activity, t, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                if (onSuccess != null) onSuccess.run();
            }

            @Override
            public void onError(String errorMessage) {
                if (popup != null) popup.dismiss();
                String msg = errorMessage != null ? errorMessage : getString(R.string.ErrorDefaultMessage);
                SelfOrderDiagnostics.logFatal(activity, "cart.updateDiningTable", msg, errorMessage, s);
                KioskFatalErrorActivity.start(activity, getString(R.string.SelfOrderFatalTitle), msg);
            }
        });
    }
}
