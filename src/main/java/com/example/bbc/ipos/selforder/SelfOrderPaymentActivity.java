/*
 * Runs the payment step of a kiosk self-order. On create it makes sure the shared State holds
 * preparation zones and payment types, and checks that the chosen ticket printer is configured,
 * before it enables any button. Card payment goes either through TransactionHandler or through an
 * external payment app, whose answer comes back as a callback intent; both routes reach
 * handleElectronicPaymentResponse, which writes one Payment into the shared cart. Card and cash
 * paths then call ensureFictiveTable, which saves a numbered table (0..100) for the order. They
 * print a ticket on the fiscal or non-fiscal printer and return a payment mode, plus the table id
 * and name, as the activity result. A touch-driven inactivity timer sends the kiosk back to
 * SelfOrderActivity.
 */
package com.example.bbc.ipos.selforder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.PAXPaymentResponse;
import com.example.bbc.dataModels.Payment;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.PreparationZone;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.selforder.keyboard.KioskKeyboardController;
import com.example.bbc.ipos.selforder.keyboard.KioskKeyboardView;
import com.example.bbc.ipos.standalone.KioskFatalErrorActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.modules.TransactionHandler;
import com.example.bbc.printers.EpsonFiscalPrinter;
import com.example.bbc.printers.EpsonNonFiscalPrinter;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfOrderPaymentActivity extends BaseAppCompatActivity implements View.OnClickListener
{

    /**
     * Time in milliseconds of the last click onClick accepted. One value is shared by every
     * button, so a quick tap on a second button is dropped as well. It is only updated when a
     * click gets through.
     */
    private long lastClickTime = 0;
    private static final long CLICK_DEBOUNCE_MS = 450L; // avoid double-tap issues on kiosks

    /**
     * Started in onResume, stopped in onPause and fed by dispatchTouchEvent. Its timeout runs
     * resetToIdleFromTimeout on the UI thread.
     */
    private final SelfOrderInactivityController inactivityController = new SelfOrderInactivityController(this);

    /**
     * Values placed under EXTRA_PAYMENT_MODE in the RESULT_OK intent. CASH_PENDING comes from the
     * cash button, CARD is returned after a card payment once a receipt option is chosen, and
     * CANCEL_ORDER comes from the payment-failed screen.
     */
    public static final String PAYMENT_MODE_CASH_PENDING = "CASH_PENDING";
    public static final String PAYMENT_MODE_CARD = "CARD";
    public static final String PAYMENT_MODE_CANCEL_ORDER = "CANCEL_ORDER";

    /**
     * EXTRA_ORDER_TYPE is read from the launching intent. The other three keys are written into
     * the result intent by this class.
     */
    public static final String EXTRA_ORDER_TYPE = "self_order_order_type";
    public static final String EXTRA_PAYMENT_MODE = "payment_mode";
    public static final String EXTRA_TABLE_ID = "self_order_table_id";
    public static final String EXTRA_TABLE_NAME = "self_order_table_name";

    /**
     * handlePaymentIntent compares this with the data URI host using a case-sensitive equals. An
     * intent with any other host is ignored.
     */
    private static final String PAYMENT_HOST = "paymentresult"; // PAX LINK callback host

    /**
     * Used twice: matched against zone names, ignoring case, to find the non-fiscal printer IP,
     * and passed as the key to getNextProgressive when an order number is picked.
     */
    private static final String SELF_ORDER_ZONE_NAME = "SelfOrder";

    /**
     * Stays null when the launching intent lacks the extra. It is copied onto the fictive table
     * and passed to the diagnostics logger.
     */
    private String orderType;
    /**
     * Set only by resolvePrinterIpOrFail. It stays null when no zone matches. It is used as "TCP:"
     * plus this value when printing in non-fiscal mode.
     */
    private String printerIp;

    private CustomProgressDialog progressDialog;

    /**
     * The show* methods switch these containers so that one screen at a time (selection, waiting,
     * receipt delivery or email) is visible.
     */
    private LinearLayout layoutSelection;
    private LinearLayout layoutWaiting;
    private LinearLayout layoutReceiptDelivery;
    private LinearLayout layoutReceiptEmail;

    // Payment failed screen
    private View layoutPaymentFailed;

    private TextView tvOrderNumber;
    private TextView tvTotal;
    private TextView tvStatus;

    private TextView tvErrorTitle;
    private TextView tvErrorMessage;

    // Explicit error popup overlay
    private View errorOverlay;

    private Button btCard;
    private Button btCash;
    private Button btCancel;

    private Button btReceiptPrint;
    private Button btReceiptEmail;

    // Email input fields + keyboard wiring (kiosk)
    private EditText etReceiptEmail;
    private Button btEmailContinue;
    private Button btEmailBack;
    private KioskKeyboardController kioskKeyboardController;

    // Payment failed screen buttons
    private Button btChangePaymentMethod;
    private Button btCancelOrderAfterFail;

    /**
     * Each flag is set by its ensure* method, either at once from cached State or later from a
     * request callback, in either order. maybeEnableButtons does nothing until both are true.
     */
    private boolean zonesLoaded;
    private boolean paymentsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // bindControls must run before setListeners, the keyboard setup and refreshHeader, because
        // all of them read the fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_order_payment);

        // The action bar is hidden on the kiosk, so the Up handling in onOptionsItemSelected is
        // reached only if a bar is shown again.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        bindControls();
        setListeners();

        // =====================================================
        // Kiosk keyboard wiring for receipt email input
        // =====================================================
        setupKioskKeyboardIfPresent();

        orderType = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_ORDER_TYPE);

        refreshHeader();

        // Buttons start disabled. The first caller that can enable them is maybeEnableButtons,
        // once zones and payment types are both loaded.
        setButtonsEnabled(false);

        // When State already holds both lists, this enables the buttons synchronously, before
        // handlePaymentIntent examines the launch intent.
        loadPrerequisites();

        // Handle pending PAX LINK callback (if activity was recreated or a new intent arrives)
        handlePaymentIntent(getIntent());

        // Inactivity controller (reset to idle when user leaves payment)
        inactivityController.setEnabledChecker(() -> !isFinishing() && !isDestroyed());
        // The checker stops timeouts from acting on a finishing or destroyed activity. The timeout
        // action is posted to the UI thread because it starts another activity.
        inactivityController.setOnTimeout(() -> runOnUiThread(this::resetToIdleFromTimeout));
    }
    /**
     * Binds the kiosk keyboard view (if present in the layout) to the receipt-email EditText.
     * This prevents crashes if the layout does not include the keyboard.
     */
    private void setupKioskKeyboardIfPresent()
    {
        // Any exception from looking up, building or binding the keyboard is swallowed.
        // kioskKeyboardController may then be null or unbound, and the rest of the screen still
        // works.
        try
        {
            KioskKeyboardView kioskKeyboardView = findViewById(R.id.kioskKeyboard);
            if(kioskKeyboardView == null)
                return;

            kioskKeyboardController = new KioskKeyboardController(this, kioskKeyboardView);
            // Binding needs the email field from bindControls. Without it the controller is built
            // but attached to nothing.
            if(etReceiptEmail != null)
                kioskKeyboardController.bind(etReceiptEmail, KioskKeyboardView.Mode.EMAIL);
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starting the timer in onResume and stopping it in onPause means it runs only while this
        // screen is in the foreground.
        inactivityController.start();
    }

    @Override
    protected void onPause()
    {
        inactivityController.stop();
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only DOWN and UP count as interaction, so MOVE events during a drag do not restart the
        // timer. The event is always passed to super, so touch handling is unchanged.
        if (ev != null && (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP))
            inactivityController.notifyUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    private void resetToIdleFromTimeout()
    {
        try
        {
            // CLEAR_TOP with SINGLE_TOP brings an existing SelfOrderActivity to the front and
            // removes the activities above it. The extra flag tells it that a timeout caused the
            // reset.
            Intent i = new Intent(this, SelfOrderActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra(SelfOrderActivity.EXTRA_TIMEOUT_RESET, true);
            startActivity(i);
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            // finish runs in finally even when startActivity throws. No result is set here, so the
            // caller receives the default RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle Up button
        if(item.getItemId() == android.R.id.home)
        {
            // Up is treated exactly like the system Back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the payment callback rather than the
        // original launch intent.
        setIntent(intent);

        // Some payment apps can bring the activity to top while it is already running.
        handlePaymentIntent(intent);

        // Dismiss any pending progress dialog once the intent has been handled
        new Handler(Looper.getMainLooper()).post(() -> {
            if(!isFinishing() && !isDestroyed() && progressDialog != null && progressDialog.isShowing())
                progressDialog.delayedDismiss();
        });
    }

    private void bindControls()
    {
        // findViewById returns null for ids missing from the layout. Most fields are null-checked
        // later, but btCard, btCash, tvTotal and tvStatus are used directly, so the layout must
        // contain them.
        layoutSelection = findViewById(R.id.layoutSelection);
        layoutWaiting = findViewById(R.id.layoutWaiting);
        layoutReceiptDelivery = findViewById(R.id.layoutReceiptDelivery);

        layoutReceiptEmail = findViewById(R.id.layoutReceiptEmail);

        // Payment failed screen (bound as a plain View to avoid type casting assumptions)
        layoutPaymentFailed = findViewById(R.id.layoutPaymentFailed);

        tvOrderNumber = findViewById(R.id.tvOrderNumber);
        tvTotal = findViewById(R.id.tvTotal);
        tvStatus = findViewById(R.id.tvStatus);

        errorOverlay = findViewById(R.id.errorOverlay);
        tvErrorTitle = findViewById(R.id.tvErrorTitle);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);

        btCard = findViewById(R.id.btPayByCard);
        btCash = findViewById(R.id.btPayCash);
        btCancel = findViewById(R.id.btCancelPayment);

        btReceiptPrint = findViewById(R.id.btReceiptPrint);
        btReceiptEmail = findViewById(R.id.btReceiptEmail);

        // Bind email input UI
        etReceiptEmail = findViewById(R.id.etReceiptEmail);
        btEmailContinue = findViewById(R.id.btEmailContinue);
        btEmailBack = findViewById(R.id.btEmailBack);

        // Payment failed screen buttons
        btChangePaymentMethod = findViewById(R.id.btChangePaymentMethod);
        btCancelOrderAfterFail = findViewById(R.id.btCancelOrderAfterFail);
    }

    private void setListeners()
    {
        // Every button goes to the single onClick, which tells them apart by identity and applies
        // the shared debounce.
        btCard.setOnClickListener(this);
        btCash.setOnClickListener(this);

        if(btCancel != null)
            btCancel.setOnClickListener(this);

        if(btReceiptPrint != null)
            btReceiptPrint.setOnClickListener(this);

        if(btReceiptEmail != null)
            btReceiptEmail.setOnClickListener(this);

        // Email step buttons
        if(btEmailContinue != null)
            btEmailContinue.setOnClickListener(this);

        if(btEmailBack != null)
            btEmailBack.setOnClickListener(this);

        // Payment failed screen buttons
        if(btChangePaymentMethod != null)
            btChangePaymentMethod.setOnClickListener(this);

        if(btCancelOrderAfterFail != null)
            btCancelOrderAfterFail.setOnClickListener(this);


        // A tap anywhere on the overlay hides it. Buttons disabled by showBlockingError stay
        // disabled, so the kiosk stays blocked until maybeEnableButtons succeeds.
        if(errorOverlay != null)
            errorOverlay.setOnClickListener(v -> hideErrorPopup());
    }

    private void refreshHeader()
    {
        // A missing cart shows a total of 0.0. This runs again after the table is ensured, just
        // before printing.
        double total = (State.Instance.shoppingCart == null ? 0.0 : State.Instance.shoppingCart.netValue);
        tvTotal.setText(Util.getPriceString(total));
    }

    private void loadPrerequisites()
    {
        // Both loads start without waiting for each other. Each success calls maybeEnableButtons,
        // and only the one that completes second actually enables the screen.
        ensurePreparationZonesLoaded();
        ensurePaymentTypesLoaded();
    }

    private void ensurePreparationZonesLoaded()
    {
        // Fast path: a non-empty cached list counts as loaded without any request.
        if(State.Instance.preparationZones != null && !State.Instance.preparationZones.isEmpty())
        {
            zonesLoaded = true;
            resolvePrinterIpOrFail();
            maybeEnableButtons();
            return;
        }

        // The request needs the store id. Without a store this shows a blocking error and
        // zonesLoaded stays false, so the buttons are never enabled on this screen.
        if(State.Instance.store == null)
        {
            showBlockingError(getString(R.string.GeneralError), getString(R.string.SelfOrderErrorStoreNotLoaded));
            return;
        }

        State.Instance.loadPreparationZones(this, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType)
            {
                // The response object is ignored. resolvePrinterIpOrFail reads
                // State.Instance.preparationZones, so the load call is expected to fill that list.
                zonesLoaded = true;
                resolvePrinterIpOrFail();
                maybeEnableButtons();
            }

            @Override
            public void onError(String message)
            {
                showBlockingError(getString(R.string.GeneralError), message == null ? getString(R.string.ErrorDefaultMessage) : message);
            }
        }, State.Instance.store.StoreId);
    }

    private void ensurePaymentTypesLoaded()
    {
        // Fast path: a non-empty cached list counts as loaded without any request.
        if(State.Instance.payments != null && !State.Instance.payments.isEmpty())
        {
            paymentsLoaded = true;
            maybeEnableButtons();
            return;
        }

        State.Instance.loadPaymentTypes(this, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType)
            {
                @SuppressWarnings("unchecked")
                List<PaymentType> list = (List<PaymentType>) response;
                // The loaded types are appended to the shared list rather than replacing it, so
                // that list must already exist. getPaymentTypeFromTicket later scans it.
                State.Instance.payments.addAll(list);
                paymentsLoaded = true;
                maybeEnableButtons();
            }

            @Override
            public void onError(String message)
            {
                showBlockingError(getString(R.string.GeneralError), message == null ? getString(R.string.ErrorDefaultMessage) : message);
            }
        });
    }

    private void resolvePrinterIpOrFail()
    {
        // Reset first, so a repeated call never keeps an IP from an earlier zone list.
        printerIp = null;

        if(State.Instance.preparationZones != null)
        {
            // The first zone whose name equals SelfOrder, ignoring case, wins. For example, with
            // zones "Kitchen" and "selforder", printerIp takes the second zone's
            // NonFiscalPrinterIp, which may itself be null or blank.
            for(PreparationZone zone : State.Instance.preparationZones)
            {
                if(zone == null || zone.Name == null)
                    continue;
                if(zone.Name.equalsIgnoreCase(SELF_ORDER_ZONE_NAME))
                {
                    printerIp = zone.NonFiscalPrinterIp;
                    break;
                }
            }
        }

        // If no printer IP is configured -> show error and disable all payment buttons
        if(shouldPrintTicketOnNonFiscalPrinter() && (printerIp == null || printerIp.trim().isEmpty()))
        {
            showBlockingError(getString(R.string.GeneralError), getString(R.string.SelfOrderErrorPrinterNotConfigured));
        }
    }

    private void maybeEnableButtons()
    {
        // Until both prerequisites are loaded this returns quietly and the buttons stay in their
        // disabled state.
        if(!zonesLoaded || !paymentsLoaded)
            return;

        // For NON-FISCAL ticket printing we require a configured printer IP.
        if(shouldPrintTicketOnNonFiscalPrinter() && (printerIp == null || printerIp.trim().isEmpty()))
        {
            setButtonsEnabled(false);
            return;
        }

        // For FISCAL ticket printing we require an available configured fiscal printer.
        if(!shouldPrintTicketOnNonFiscalPrinter() && (!Settings.Instance.isPrinterEnabled || Settings.Instance.printer == null))
        {
            showBlockingError(getString(R.string.GeneralError), getString(R.string.SelfOrderErrorFiscalPrinterNotConfigured));
            return;
        }

        // Reaching this point means all checks passed. Any earlier status text or popup is
        // cleared.
        setButtonsEnabled(true);
        setStatus(null);
        hideErrorPopup();
    }

    private boolean shouldPrintTicketOnNonFiscalPrinter()
    {
        // A null Settings instance or a blank setting falls back to NON_FISCAL. Only the word
        // FISCAL, in any letter case, selects fiscal printing. For example, null gives true,
        // "NON_FISCAL" gives true and "fiscal" gives false.
        String mode = Settings.Instance == null ? null : Settings.Instance.selfOrderTicketPrinter;
        if(mode == null || mode.trim().isEmpty())
            mode = "NON_FISCAL";

        return !"FISCAL".equalsIgnoreCase(mode);
    }

    private void setButtonsEnabled(boolean enabled)
    {
        // Disabled controls stay visible at alpha 0.6 instead of being hidden, so the layout does
        // not jump. Email-step and receipt buttons follow the same flag as card and cash.
        btCard.setEnabled(enabled);
        btCash.setEnabled(enabled);

        if(btCancel != null)
        {
            btCancel.setEnabled(enabled);
            btCancel.setAlpha(enabled ? 1.0f : 0.6f);
        }

        if(btReceiptPrint != null)
        {
            btReceiptPrint.setEnabled(enabled);
            btReceiptPrint.setAlpha(enabled ? 1.0f : 0.6f);
        }

        if(btReceiptEmail != null)
        {
            btReceiptEmail.setEnabled(enabled);
            btReceiptEmail.setAlpha(enabled ? 1.0f : 0.6f);
        }

        // Disable email-step buttons too
        if(btEmailContinue != null)
        {
            btEmailContinue.setEnabled(enabled);
            btEmailContinue.setAlpha(enabled ? 1.0f : 0.6f);
        }

        if(btEmailBack != null)
        {
            btEmailBack.setEnabled(enabled);
            btEmailBack.setAlpha(enabled ? 1.0f : 0.6f);
        }

        // Keep standard buttons visible but dimmed when disabled
        btCard.setAlpha(enabled ? 1.0f : 0.6f);
        btCash.setAlpha(enabled ? 1.0f : 0.6f);
    }

    private void showWaitingState(boolean waiting)
    {
        // true shows only the waiting container. false shows the selection container. In both
        // cases the receipt, email and failure containers are hidden.
        if(layoutSelection != null)
            layoutSelection.setVisibility(waiting ? View.GONE : View.VISIBLE);

        if(layoutWaiting != null)
            layoutWaiting.setVisibility(waiting ? View.VISIBLE : View.GONE);

        // Never show receipt delivery container while still in loading/waiting
        if(layoutReceiptDelivery != null)
            layoutReceiptDelivery.setVisibility(View.GONE);

        // Email input step is not part of the waiting state
        if(layoutReceiptEmail != null)
            layoutReceiptEmail.setVisibility(View.GONE);

        // Hide failure screen while waiting
        if(layoutPaymentFailed != null)
            layoutPaymentFailed.setVisibility(View.GONE);
    }

    /**
     * Shows the "payment failed" screen, which allows to:
     * - change payment method
     * - cancel order (returns PAYMENT_MODE_CANCEL_ORDER as result)
     */
    private void showPaymentFailedScreen()
    {
        hideErrorPopup();

        // The waiting flow disabled every button, so they are enabled again here. Otherwise the
        // failure screen's two buttons would not respond.
        setStatus(null);
        setButtonsEnabled(true);

        if(layoutSelection != null)
            layoutSelection.setVisibility(View.GONE);

        if(layoutWaiting != null)
            layoutWaiting.setVisibility(View.GONE);

        if(layoutReceiptDelivery != null)
            layoutReceiptDelivery.setVisibility(View.GONE);

        if(layoutReceiptEmail != null)
            layoutReceiptEmail.setVisibility(View.GONE);

        if(layoutPaymentFailed != null)
            layoutPaymentFailed.setVisibility(View.VISIBLE);
    }

    private void backToPaymentSelection()
    {
        hideErrorPopup();

        // showWaitingState(false) already shows the selection container. The explicit lines below
        // only repeat that result.
        setStatus(null);
        showWaitingState(false);

        // Extra safety: even if showWaitingState was changed, ensure failed layout is hidden
        if(layoutPaymentFailed != null)
            layoutPaymentFailed.setVisibility(View.GONE);

        if(layoutSelection != null)
            layoutSelection.setVisibility(View.VISIBLE);

        // Enabling here skips the prerequisite checks in maybeEnableButtons. It is safe only
        // because this screen is reached after a payment attempt, which needed those checks to
        // pass.
        setButtonsEnabled(true);
    }

    private void showReceiptDeliveryUi()
    {
        // Hide standard selection and waiting UI
        if(layoutSelection != null)
            layoutSelection.setVisibility(View.GONE);

        if(layoutWaiting != null)
            layoutWaiting.setVisibility(View.GONE);

        if(layoutReceiptDelivery != null)
            layoutReceiptDelivery.setVisibility(View.VISIBLE);

        // Show "main delivery options" container, hide email-step container
        if(layoutReceiptEmail != null)
            layoutReceiptEmail.setVisibility(View.GONE);

        // Restores the email option's visibility; nothing in this class hides it.
        if(btReceiptEmail != null)
            btReceiptEmail.setVisibility(View.VISIBLE);
    }

    // In-page email input step
    private void showReceiptEmailUi()
    {
        // Hide all other containers
        if(layoutSelection != null)
            layoutSelection.setVisibility(View.GONE);

        if(layoutWaiting != null)
            layoutWaiting.setVisibility(View.GONE);

        if(layoutReceiptDelivery != null)
            layoutReceiptDelivery.setVisibility(View.GONE);

        if(layoutReceiptEmail != null)
            layoutReceiptEmail.setVisibility(View.VISIBLE);
    }

    private boolean isAllowEReceiptSafe()
    {
        // A new fiscal printer object is created on every call. Any exception counts as "no
        // e-receipt", and then the caller finishes with a paper receipt and skips the delivery
        // choice.
        try
        {
            EpsonFiscalPrinter printer = new EpsonFiscalPrinter();
            return printer.isAllowEReceipt();
        }
        catch (Exception ignored)
        {
            // If we cannot verify eReceipt capability, treat it as unavailable
            return false;
        }
    }


    private void showBlockingError(String title, String message)
    {
        // Disabling comes first, so nothing stays tappable behind the popup even when the overlay
        // view is missing.
        setButtonsEnabled(false);
        showErrorPopup(title, message);
    }

    private void setStatus(String message)
    {
        // null clears the status line rather than printing "null".
        tvStatus.setText(message == null ? "" : message);
    }

    private void showErrorPopup(String title, String message)
    {
        if(errorOverlay != null)
            errorOverlay.setVisibility(View.VISIBLE);

        if(tvErrorTitle != null)
            tvErrorTitle.setText(title == null ? "" : title);

        if(tvErrorMessage != null)
            tvErrorMessage.setText(message == null ? "" : message);
    }

    private void hideErrorPopup()
    {
        if(errorOverlay != null)
            errorOverlay.setVisibility(View.GONE);
    }

    private void showPaymentFailedPopup()
    {
        // Used only by the declined-callback path in handlePaymentIntent. The other failure paths
        // show the full failure screen instead.
        showErrorPopup(getString(R.string.SelfOrderPaymentFailedTitle), getString(R.string.SelfOrderPaymentFailedMessage));
    }

    @Override
    public void onClick(View view)
    {
        long now = System.currentTimeMillis();
        // Example with a 450 ms window: a click accepted at 10000 ms causes a click at 10300 ms (a
        // gap of 300) to be ignored, while one at 10450 ms is accepted.
        if(now - lastClickTime < CLICK_DEBOUNCE_MS)
            return;
        lastClickTime = now;

        if(view == btCancel)
        {
            // Plain cancel returns RESULT_CANCELED with no extras. Cancelling after a failed
            // payment returns RESULT_OK with CANCEL_ORDER, so the caller can tell them apart.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // =========================
        // 1) STANDARD PAYMENT FLOW
        // =========================
        if(view == btCash)
        {
            onCashPending();
            return;
        }

        if(view == btCard)
        {
            onPayByCard();
            return;
        }

        // =========================================
        // 2) POST-PAYMENT RECEIPT DELIVERY FLOW
        // =========================================
        if(view == btReceiptPrint)
        {
            // Clearing the email and the digital-only flag tells later steps that a paper receipt
            // was chosen. The mode is still CARD because payment already succeeded.
            State.Instance.contactEmail = null;
            State.Instance.enableEreceiptDigitalOnly = false;
            finishWithMode(PAYMENT_MODE_CARD);
            return;
        }

        if(view == btReceiptEmail)
        {
            // Show in-page email input step
            hideErrorPopup();
            // This only changes the screen. The email is checked and stored when Continue is
            // pressed.
            showReceiptEmailUi();
            return;
        }

        // Email step back/continue handlers
        if(view == btEmailBack)
        {
            // Back returns to the receipt choices, not to payment selection, because the card has
            // already been charged.
            hideErrorPopup();
            showReceiptDeliveryUi();
            return;
        }

        if(view == btEmailContinue)
        {
            onEmailContinue();
            return;
        }

        // =========================================
        // 3) PAYMENT FAILED SCREEN ACTIONS
        // =========================================
        if(view == btChangePaymentMethod)
        {
            backToPaymentSelection();
            return;
        }

        if(view == btCancelOrderAfterFail)
        {
            // RESULT_OK with CANCEL_ORDER and no table extras. From here the caller handles
            // dropping the order.
            Intent i = new Intent();
            i.putExtra(EXTRA_PAYMENT_MODE, PAYMENT_MODE_CANCEL_ORDER);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    // Email validation + flow completion
    private void onEmailContinue()
    {
        // A missing field is treated as an empty string and the input is trimmed. Validation only
        // checks that an @ and a dot are present: "a@b" fails, while "a.b@c" passes.
        String email = etReceiptEmail == null ? null : etReceiptEmail.getText().toString();
        email = email == null ? "" : email.trim();

        // Minimal validation
        if(email.isEmpty() || !email.contains("@") || !email.contains("."))
        {
            showErrorPopup(getString(R.string.GeneralError), getString(R.string.SelfOrderReceiptEmailInvalid));
            return;
        }

        // Stored in shared State for later steps. The digital-only flag marks that the receipt
        // goes by email.
        State.Instance.contactEmail = email;
        State.Instance.enableEreceiptDigitalOnly = true;

        finishWithMode(PAYMENT_MODE_CARD);
    }

    private void onCashPending()
    {
        if(State.Instance.shoppingCart == null)
        {
            showBlockingError(getString(R.string.GeneralError), getString(R.string.SelfOrderErrorCartNotLoaded));
            return;
        }

        // Keeps the selection screen visible with buttons disabled and a printing status, instead
        // of showing the card waiting screen.
        showWaitingState(false);
        setButtonsEnabled(false);
        setStatus(getString(R.string.SelfOrderStatusPrintingTicket));

        // Deferred settlement
        if(State.Instance.shoppingCart.payments != null)
            State.Instance.shoppingCart.payments.clear();

        State.Instance.shoppingCart.totalPaid = null;
        State.Instance.shoppingCart.change = null;

        // The next call finishes the activity on a successful print, or opens the fatal error
        // screen if printing fails.
        printTicketAndFinish(PAYMENT_MODE_CASH_PENDING);
    }

    private void onPayByCard()
    {
        if(State.Instance.shoppingCart == null)
        {
            showBlockingError(getString(R.string.GeneralError), getString(R.string.SelfOrderErrorCartNotLoaded));
            return;
        }

        // The amount charged is the cart's net value. Zero or a negative total, such as 0.0 for an
        // empty cart, is refused with a blocking error that leaves the buttons disabled.
        double amount = State.Instance.shoppingCart.netValue;
        if(amount <= 0)
        {
            showBlockingError(getString(R.string.GeneralError), getString(R.string.SelfOrderErrorInvalidTotalAmount));
            return;
        }

        setButtonsEnabled(false);
        setStatus(null);
        hideErrorPopup();
        showWaitingState(true);

        // On these devices the payment app is started by intent and its answer arrives later
        // through onNewIntent or onCreate as a callback URI. Until then the waiting screen stays
        // up.
        if(State.Instance.isPAXDevice)
        {
            State.Instance.startPaxElectronicPaymentIntent(this, amount);
            return;
        }

        // Callbacks may arrive off the UI thread, so both branches move to it with runOnUiThread
        // before touching views.
        TransactionHandler.Instance.sendElectronicPayment(this, amount, null, Settings.Instance.terminalPort, null, false, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType)
            {
                ElectronicPaymentResponse epr = (ElectronicPaymentResponse) response;
                runOnUiThread(() -> handleElectronicPaymentResponse(epr));
            }

            @Override
            public void onError(String message)
            {
                runOnUiThread(() -> {
                    showWaitingState(false);
                    // On payment failure show the dedicated screen
                    showPaymentFailedScreen();
                });
            }
        });
    }

    private void handlePaymentIntent(Intent intent)
    {
        // A normal launch intent has no data URI, so the call from onCreate returns here.
        if(intent == null || intent.getData() == null || intent.getData().getHost() == null)
            return;

        if(!PAYMENT_HOST.equals(intent.getData().getHost()))
            return;

        Uri uri = intent.getData();
        String result = uri.getQueryParameter("result");
        String message = uri.getQueryParameter("message");

        // A callback with no result parameter is ignored completely and leaves the current screen,
        // including the waiting view, unchanged.
        if(result == null || result.isEmpty())
            return;

        // Uses a substring test: any result containing DECLINED or NOT_DEFINED counts as not
        // processed. Every other non-empty result goes on to parsing.
        if(result.contains("DECLINED") || result.contains("NOT_DEFINED"))
        {
            // Payment not processed -> show failure popup
            runOnUiThread(() -> {
                showWaitingState(false);
                setStatus(getString(R.string.SelfOrderPaymentFailedTitle));
                setButtonsEnabled(true);
                showPaymentFailedPopup();
            });

            return;
        }

        // This empty response is what gets mapped when there are no extras, no file URI, or
        // reading or parsing fails.
        PAXPaymentResponse paxResponse = new PAXPaymentResponse();

        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            Uri file = extras.getParcelable("extendedUri");
            if(file != null)
            {
                // The file is read through the content resolver in 8 KB chunks until read returns
                // 0 or less. I/O or permission errors are swallowed and leave dataArray null.
                byte[] dataArray = null;
                try(
                        ParcelFileDescriptor fdRead = getContentResolver().openFileDescriptor(file, "r");
                        FileInputStream inStream = new FileInputStream(fdRead.getFileDescriptor())
                )
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = inStream.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                    if (out.size() > 0)
                        dataArray = out.toByteArray();
                }
                catch (IOException | SecurityException ignored) { }

                if(dataArray != null)
                {
                    try
                    {
                        // The bytes are decoded with the platform default charset. Building a
                        // JSONObject first rejects malformed JSON before Parser sees the text
                        // again.
                        String jsonString = new String(dataArray);
                        JSONObject extendedResult = new JSONObject(jsonString);

                        Parser<PAXPaymentResponse> parser = new Parser<>();
                        paxResponse = parser.parse(extendedResult.toString(), PAXPaymentResponse.class);
                    }
                    catch (JSONException ignored) { }
                }
            }
        }

        ElectronicPaymentResponse epr = paxResponse.mapPaxResponseToPaymentResponse(paxResponse);
        // From here the callback route joins the same handling as the TransactionHandler route.
        handleElectronicPaymentResponse(epr);
    }

    private void handleElectronicPaymentResponse(ElectronicPaymentResponse response)
    {
        // Leaves the waiting screen first, so every outcome below starts from the selection
        // screen.
        showWaitingState(false);

        // Both a missing response and a transaction not marked OK lead to the failure screen,
        // where the customer can retry or cancel.
        if(response == null)
        {
            // On payment failure show the dedicated screen
            showPaymentFailedScreen();
            return;
        }

        if(!response.IsTransactionOK)
        {
            // On payment failure show the dedicated screen
            showPaymentFailedScreen();
            return;
        }

        Payment payment = new Payment();
        // Starts from the generic electronic type EP1. If that type is not configured, the name
        // falls back to "Card" and the id to null.
        PaymentType cardType = PaymentType.getPaymentType(PaymentType.PaymentTypeString.EP1);
        payment.PaymentType = cardType;
        payment.PaymentTypeId = cardType == null ? null : cardType.PosPaymentTypeId;
        payment.Name = cardType == null ? "Card" : cardType.Name;
        // The amount recorded is the cart's net value, not an amount taken from the terminal
        // response.
        payment.Amount = State.Instance.shoppingCart.netValue;
        payment.OperationType = "ADD";

        payment.STAN = response.Stan;
        payment.PAN = response.Pan;
        payment.Ticket = response.Ticket;
        payment.TerminalId = response.TerminalId;

        // Card type refines the type. For example, "BancomatCard" uses DC1, while "CreditCard"
        // with a ticket text is looked up from that text. Other values keep EP1.
        if(response.CardType != null)
        {
            if(response.CardType.equals("DebitCard") || response.CardType.equals("BancomatCard"))
                cardType = PaymentType.getPaymentType(PaymentType.PaymentTypeString.DC1);
            else if(response.CardType.equals("CreditCard") && response.Ticket != null)
                cardType = getPaymentTypeFromTicket(response.Ticket);
        }

        // A null lookup, such as DC1 not being configured, keeps the EP1-based fields set above.
        if(cardType != null)
        {
            payment.PaymentType = cardType;
            payment.PaymentTypeId = cardType.PosPaymentTypeId;
            payment.Name = cardType.Name;
        }

        // Ensures the payment always carries a type, with category EFT whenever the category is
        // missing.
        if(payment.PaymentType == null)
        {
            payment.PaymentType = new PaymentType();
            payment.PaymentType.Code = PaymentType.PaymentTypeString.EP1;
            payment.PaymentType.Name = "Card";
            payment.PaymentType.CategoryCode = PaymentType.PaymentCategory.EFT;
        }
        else if(payment.PaymentType.CategoryCode == null || payment.PaymentType.CategoryCode.isEmpty())
            payment.PaymentType.CategoryCode = PaymentType.PaymentCategory.EFT;

        // Replaces any earlier payments with this single one. If the cart has no payments list the
        // payment is not stored, but the totals below are still set.
        if(State.Instance.shoppingCart.payments != null)
        {
            State.Instance.shoppingCart.payments.clear();
            State.Instance.shoppingCart.payments.add(payment);
        }

        State.Instance.shoppingCart.totalPaid = payment.Amount;
        // A card pays the exact net value, so change is always zero.
        State.Instance.shoppingCart.change = 0.0;

        if(State.Instance.shoppingCart.paymentMethod == null)
            State.Instance.shoppingCart.paymentMethod = ShoppingCart.PayMethod.UNIQUE_ACCOUNT;

        setStatus(getString(R.string.SelfOrderStatusPrintingTicket));
        printTicketThenShowReceiptDelivery();
    }

    private PaymentType getPaymentTypeFromTicket(String ticket)
    {
        if(ticket != null)
        {
            // Lines are split on CRLF only. Lines are checked in ticket order and, for each line,
            // types in list order. The first type whose Code starts with "CC0" and whose
            // upper-cased Name appears in the line wins. For example, the line "VISA ****" matches
            // a type named "Visa" with code "CC01".
            String[] ticketLines = ticket.split("\r\n");
            for(String ticketLine : ticketLines)
            {
                for(PaymentType payment : State.Instance.payments)
                {
                    if(payment.Code != null && payment.Code.startsWith("CC0"))
                        if(ticketLine.toUpperCase().contains(payment.Name.toUpperCase()))
                            return payment;
                }
            }
        }

        // When no line matches, CC1 is used. If CC1 is not configured either, a local Credit Card
        // type with category EFT is built.
        PaymentType cardType = PaymentType.getPaymentType(PaymentType.PaymentTypeString.CC1);
        if(cardType == null)
        {
            cardType = new PaymentType();
            cardType.Code = PaymentType.PaymentTypeString.CC1;
            cardType.Name = "Credit Card";
            cardType.CategoryCode = PaymentType.PaymentCategory.EFT;
        }

        return cardType;
    }

    private void printTicketAndFinish(final String paymentMode)
    {
        // Printing waits until a table exists, because the ticket shows its name. Both failure
        // paths log diagnostics, open the fatal error screen and finish without setting a result.
        ensureFictiveTable(new EnsureTableListener() {
            @Override
            public void onReady()
            {
                refreshHeader();

                // A null table gives an empty name on the ticket rather than a failure.
                String tableName = (State.Instance.currentDiningTable == null ? "" : State.Instance.currentDiningTable.Name);

                OnPrintListener listener = new OnPrintListener() {
                    @Override
                    public void onSuccess()
                    {
                        // The activity finishes only after a successful print. That result carries
                        // the mode and the table extras.
                        finishWithMode(paymentMode);
                    }

                    @Override
                    public void onError(String message)
                    {
                        runOnUiThread(() -> {
                            setStatus(message == null ? getString(R.string.SelfOrderStatusPrintError) : message);
                            SelfOrderDiagnostics.logFatalFromGlobalState(
                                    SelfOrderPaymentActivity.this,
                                    "payment.printTicketAndFinish",
                                    getString(R.string.SelfOrderErrorCouldNotPrintTicket),
                                    message,
                                    orderType);
                            KioskFatalErrorActivity.start(SelfOrderPaymentActivity.this,
                                    getString(R.string.SelfOrderFatalTitle),
                                    getString(R.string.SelfOrderErrorCouldNotPrintTicket));
                            finish();
                        });
                    }
                };

                // The printer is picked by ticket mode. Non-fiscal printing addresses the zone's
                // printer as "TCP:" plus printerIp. Fiscal printing uses a new fiscal printer
                // object with no address given here.
                if(shouldPrintTicketOnNonFiscalPrinter())
                {
                    EpsonNonFiscalPrinter printer = new EpsonNonFiscalPrinter(getApplicationContext(), "TCP:" + printerIp, null);
                    printer.printSelfOrderTicket(SelfOrderPaymentActivity.this, tableName, State.Instance.shoppingCart.cartItems, listener);
                }
                else
                {
                    EpsonFiscalPrinter printer = new EpsonFiscalPrinter();
                    printer.printSelfOrderNonFiscalTicket(SelfOrderPaymentActivity.this, tableName, State.Instance.shoppingCart.cartItems, listener);
                }
            }

            @Override
            public void onError(String message)
            {
                runOnUiThread(() -> {
                    setStatus(message == null ? getString(R.string.ErrorDefaultMessage) : message);
                    SelfOrderDiagnostics.logFatalFromGlobalState(
                            SelfOrderPaymentActivity.this,
                            "payment.ensureTableBeforeFinish",
                            message == null ? getString(R.string.ErrorDefaultMessage) : message,
                            message,
                            orderType);
                    KioskFatalErrorActivity.start(SelfOrderPaymentActivity.this,
                            getString(R.string.SelfOrderFatalTitle),
                            message == null ? getString(R.string.ErrorDefaultMessage) : message);
                    finish();
                });
            }
        });
    }

    /**
     * Prints the ticket and then shows the receipt delivery options,
     * or finishes directly if e-receipts are not available.
     */
    private void printTicketThenShowReceiptDelivery()
    {
        // Uses the same table and printer steps as printTicketAndFinish. It differs only in what a
        // successful print leads to.
        ensureFictiveTable(new EnsureTableListener() {
            @Override
            public void onReady()
            {
                refreshHeader();

                String tableName = (State.Instance.currentDiningTable == null ? "" : State.Instance.currentDiningTable.Name);

                OnPrintListener listener = new OnPrintListener() {
                    @Override
                    public void onSuccess()
                    {
                        runOnUiThread(() -> {
                            // Re-enable UI and show receipt actions
                            hideErrorPopup();
                            setStatus(null);
                            // The receipt buttons were disabled during printing, so they must be
                            // enabled before the choice is shown.
                            setButtonsEnabled(true);


                            // With e-receipts the customer chooses print or email. Otherwise the
                            // flags are set for a paper receipt and the card result is returned at
                            // once.
                            if(isAllowEReceiptSafe())
                                showReceiptDeliveryUi();
                            else
                            {
                                State.Instance.contactEmail = null;
                                State.Instance.enableEreceiptDigitalOnly = false;
                                finishWithMode(PAYMENT_MODE_CARD);
                            }
                        });
                    }

                    @Override
                    public void onError(String message)
                    {
                        runOnUiThread(() -> {
                            setStatus(message == null ? getString(R.string.SelfOrderStatusPrintError) : message);
                            SelfOrderDiagnostics.logFatalFromGlobalState(
                                    SelfOrderPaymentActivity.this,
                                    "payment.printTicketBeforeReceiptDelivery",
                                    getString(R.string.SelfOrderErrorCouldNotPrintTicket),
                                    message,
                                    orderType);
                            KioskFatalErrorActivity.start(SelfOrderPaymentActivity.this,
                                    getString(R.string.SelfOrderFatalTitle),
                                    getString(R.string.SelfOrderErrorCouldNotPrintTicket));
                            finish();
                        });
                    }
                };

                if(shouldPrintTicketOnNonFiscalPrinter())
                {
                    EpsonNonFiscalPrinter printer = new EpsonNonFiscalPrinter(getApplicationContext(), "TCP:" + printerIp, null);
                    printer.printSelfOrderTicket(SelfOrderPaymentActivity.this, tableName, State.Instance.shoppingCart.cartItems, listener);
                }
                else
                {
                    EpsonFiscalPrinter printer = new EpsonFiscalPrinter();
                    printer.printSelfOrderNonFiscalTicket(SelfOrderPaymentActivity.this, tableName, State.Instance.shoppingCart.cartItems, listener);
                }
            }

            @Override
            public void onError(String message)
            {
                runOnUiThread(() -> {
                    setStatus(message == null ? getString(R.string.ErrorDefaultMessage) : message);
                    SelfOrderDiagnostics.logFatalFromGlobalState(
                            SelfOrderPaymentActivity.this,
                            "payment.ensureTableBeforeReceiptDelivery",
                            message == null ? getString(R.string.ErrorDefaultMessage) : message,
                            message,
                            orderType);
                    KioskFatalErrorActivity.start(SelfOrderPaymentActivity.this,
                            getString(R.string.SelfOrderFatalTitle),
                            message == null ? getString(R.string.ErrorDefaultMessage) : message);
                    finish();
                });
            }
        });
    }

    // Central finish method to ensure consistent result payload
    private void finishWithMode(String paymentMode)
    {
        // Every RESULT_OK path except cancel-after-failure goes through here. Table extras are
        // added only when a current table exists, which ensureFictiveTable arranges before any
        // print.
        Intent result = new Intent();
        result.putExtra(EXTRA_PAYMENT_MODE, paymentMode);

        if(State.Instance.currentDiningTable != null)
        {
            result.putExtra(EXTRA_TABLE_ID, State.Instance.currentDiningTable.DiningTableId);
            result.putExtra(EXTRA_TABLE_NAME, State.Instance.currentDiningTable.Name);
        }

        setResult(RESULT_OK, result);
        finish();
    }

    // =====================================================================
    // Fictive table for self orders (order number 0..100)
    // =====================================================================

    private interface EnsureTableListener
    {
        /**
         * Each ensureFictiveTable call with a non-null listener ends in exactly one of these two
         * callbacks.
         */
        void onReady();
        void onError(String message);
    }

    private void ensureFictiveTable(final EnsureTableListener listener)
    {
        if(listener == null)
            return;

        // An existing current table is reused, so retries do not create a second table for the
        // same order.
        if(State.Instance.currentDiningTable != null)
        {
            listener.onReady();
            return;
        }

        if(State.Instance.store == null)
        {
            listener.onError(getString(R.string.SelfOrderErrorStoreNotLoaded));
            return;
        }

        if(State.Instance.shoppingCart == null)
        {
            listener.onError(getString(R.string.ErrorDefaultMessage));
            return;
        }

        // Buttons stay disabled while the table is created. The caller's print callbacks decide
        // what to enable next.
        setStatus(getString(R.string.SelfOrderCreatingOrder));
        setButtonsEnabled(false);

        State.Instance.loadDiningTables(this, new OnRequestListener() {
            @Override public void onSuccessfulResponse(Object response, State.RequestType requestType)
            {
                // Avoid duplicating names: gather order numbers already in use
                Set<Integer> used = collectUsedSelfOrderNumbers();

                // Incremental starting point (0..100 circular)
                State.Instance.getNextProgressive(SelfOrderPaymentActivity.this, SELF_ORDER_ZONE_NAME, new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object progressiveResponse, State.RequestType progressiveRequestType)
                    {
                        try
                        {
                            // A non-DefaultResult response starts the search at 0. ResultCode is
                            // folded into 0..100, negatives included: 205 gives 3, and -5 gives
                            // (-5 + 101) % 101 = 96.
                            int next = 0;
                            if(progressiveResponse instanceof DefaultResult)
                                next = (((DefaultResult) progressiveResponse).ResultCode % 101 + 101) % 101;

                            int selected = pickAvailableOrderNumber(next, used);
                            // When all 101 numbers are taken, pickAvailableOrderNumber throws. The
                            // catch turns that into listener.onError with the exception message.
                            createFictiveTable(selected, listener);
                        }
                        catch (Exception ex)
                        {
                            listener.onError(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message)
                    {
                        listener.onError(message == null ? getString(R.string.ErrorDefaultMessage) : message);
                    }
                });
            }

            @Override public void onError(String message)
            {
                listener.onError(message == null ? getString(R.string.ErrorDefaultMessage) : message);
            }
        }, State.Instance.store.StoreId);
    }

    private Set<Integer> collectUsedSelfOrderNumbers()
    {
        Set<Integer> used = new HashSet<>();

        if(State.Instance.diningTables == null)
            return used;

        for(DiningTable t : State.Instance.diningTables)
        {
            // Only tables with a negative location id (createFictiveTable uses -1) and a name are
            // considered self-order tables.
            if(t == null || t.DiningTableLocationId >= 0 || t.Name == null)
                continue;

            // A table holds its number only while it shows activity: occupied, a non-zero price,
            // product JSON, or notes other than CANCELLED. For example, an unoccupied table "17"
            // with price 0, no products and notes "CANCELLED" leaves 17 free.
            if(!(t.IsOccupied
                    || t.TotalPrice != 0
                    || (t.ProductsJson != null && !t.ProductsJson.trim().isEmpty())
                    || (t.Notes != null && !t.Notes.trim().isEmpty() && !"CANCELLED".equalsIgnoreCase(t.Notes.trim()))))
                continue;

            try
            {
                // Names that are not integers, or fall outside 0..100, are skipped and block no
                // number.
                int v = Integer.parseInt(t.Name.trim());
                if(v >= 0 && v <= 100)
                    used.add(v);
            }
            catch (Exception ignore) { }
        }

        return used;
    }

    private int pickAvailableOrderNumber(int start, Set<Integer> used)
    {
        // Scans forward from start, wrapping after 100. For example, start 99 with {99, 100, 0}
        // used returns 1. A null set returns the normalized start.
        int base = (start % 101 + 101) % 101;
        for(int i = 0; i < 101; i++)
        {
            int candidate = (base + i) % 101;
            if(used == null || !used.contains(candidate))
                return candidate;
        }

        throw new IllegalStateException("No available order numbers (0-100)");
    }

    private void createFictiveTable(int selfOrderNumber, final EnsureTableListener listener)
    {
        final DiningTable table = new DiningTable();
        // The id is the order number plus 10000, so number 42 gives id 10042 and name "42".
        // Location -1 lets collectUsedSelfOrderNumbers recognise the table later.
        table.DiningTableId = selfOrderNumber + 10000;
        table.IsFictional = true;
        table.Name = String.valueOf(selfOrderNumber);
        table.OrderType = orderType;
        table.DiningTableLocationId = -1;
        table.IsOccupied = false;
        table.OrderStartTime = null;
        table.StoreId = State.Instance.store.StoreId;
        // The table refers to the shared cart object itself, so later changes to the cart show
        // through it.
        table.ShoppingCart = State.Instance.shoppingCart;

        State.Instance.updateDiningTable(this, table, new OnRequestListener() {
            @Override public void onSuccessfulResponse(Object response, State.RequestType requestType)
            {
                // Uses the server's DiningTable when the response is one. Otherwise the locally
                // built table becomes current.
                DiningTable saved = (response instanceof DiningTable) ? (DiningTable) response : table;
                State.Instance.currentDiningTable = saved;

                // Links the cart to the saved table id before onReady, so printing and the result
                // see the same table.
                if(State.Instance.shoppingCart != null)
                    State.Instance.shoppingCart.diningTableId = saved.DiningTableId;

                listener.onReady();
            }

            @Override public void onError(String message)
            {
                listener.onError(message == null ? getString(R.string.ErrorDefaultMessage) : message);
            }
        });
    }
}
