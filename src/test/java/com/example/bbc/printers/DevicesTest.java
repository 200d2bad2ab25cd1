package com.example.bbc.printers;

import static com.example.bbc.modules.StateBackendTest.call;
import static com.example.bbc.modules.StateBackendTest.product;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.example.bbc.StandIns;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.modules.TransactionHandler;
import com.example.bbc.utility.CashmaticTerminal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.function.Consumer;

/** Printers, payment terminal and Cashmatic against their stand-ins (issue "Devices"). */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    @Rule
    public final StandIns s = new StandIns();
    private Activity activity;
    private Object result;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs a print job; returns "ok" or the error, delivered on the main thread. */
    private Object print(Consumer<OnPrintListener> job) throws Exception {
        result = null;
        job.accept(new OnPrintListener() {
            @Override
            public void onSuccess() {
                done("ok");
            }

            @Override
            public void onError(String message) {
                done("error: " + message);
            }
        });
        StandIns.waitFor(() -> result != null);
        return result;
    }

    private void done(Object value) {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        result = value;
    }

    /** Two cheeseburgers and a cola, totalled by the backend's promo engine (19.50). */
    private ShoppingCart cart() throws Exception {
        Settings.Instance.userId = UUID.randomUUID().toString();
        ShoppingCart cart = State.Instance.shoppingCart;
        cart.addItem(product("1", 101, "Cheeseburger", 8.5), 2);
        cart.addItem(product("4", 104, "Cola", 2.5), 1);
        call(l -> cart.recalculate(activity, l));
        assertEquals(19.5, cart.netValue, 0.001);
        return cart;
    }

    @Test
    public void selfOrderTicketAndFiscalReceiptReachThePrinter() throws Exception {
        ShoppingCart cart = cart();
        EpsonNonFiscalPrinter ticketPrinter = new EpsonNonFiscalPrinter(activity, "TCP:127.0.0.1:" + s.printer.getPort(), null);
        assertEquals("ok", print(l -> ticketPrinter.printSelfOrderTicket(activity, "42", cart.cartItems, l)));
        String ticket = s.printer.getJobs().get(0);
        assertTrue(ticket, ticket.startsWith("PRINT_TEXT") && ticket.contains("ORDER 42")
                && ticket.contains("2 x Cheeseburger") && ticket.contains("1 x Cola"));

        Settings.Instance.initPrinter(activity);
        StandIns.waitFor(() -> "99IEC001234".equals(State.Instance.fiscalPrinterSN));
        s.printer.nextReceiptNumber = 17;
        s.printer.zReportNumber = 5;
        s.printer.serialNumber = "99IEC009999";
        State.Instance.contactEmail = "guest@mail.example";
        State.Instance.enableEreceiptDigitalOnly = true;
        assertEquals("ok", print(l -> Settings.Instance.printer.printShoppingCartReceipt(activity, cart, l)));
        String receipt = s.printer.getJobs().get(1);
        assertTrue(receipt, receipt.startsWith("PRINT_FISCAL") && receipt.contains("\"description\":\"Cheeseburger\",\"quantity\":2.0,\"amount\":17.0")
                && receipt.contains("\"description\":\"Cola\",\"quantity\":1.0,\"amount\":2.5") && receipt.contains("\"total\":19.5")
                && receipt.contains("\"email\":\"guest@mail.example\",\"paper\":false"));
        assertEquals(17, State.Instance.receiptFiscalNumber);
        assertEquals(5, State.Instance.zReportNumber);
        assertEquals("99IEC009999", State.Instance.fiscalPrinterSN);

        // The kiosk offers e-receipts only when the fiscal printer says it can send them.
        assertTrue(new EpsonFiscalPrinter().isAllowEReceipt());
        s.printer.eReceipt = false;
        assertFalse(new EpsonFiscalPrinter().isAllowEReceipt());

        s.printer.stop();
        assertTrue(print(l -> ticketPrinter.printSelfOrderTicket(activity, "43", cart.cartItems, l)).toString().startsWith("error: "));
    }

    @Test
    public void cardPaymentApprovedAndDeclined() throws Exception {
        // The kiosk's form: ip and terminal id from Settings.
        ElectronicPaymentResponse ok = (ElectronicPaymentResponse) call(l -> TransactionHandler.Instance.sendElectronicPayment(
                activity, 12.5, null, Settings.Instance.terminalPort, null, false, l));
        assertTrue(ok.IsTransactionOK);
        assertEquals("T1", ok.TerminalId);
        assertEquals("CreditCard", ok.CardType);
        assertNotNull(ok.Stan);
        assertTrue(ok.Pan.endsWith("1234"));
        assertTrue(ok.Ticket.contains("\r\nAMOUNT 12.50\r\n"));

        s.terminal.setDeclineAll(true);
        ElectronicPaymentResponse declined = (ElectronicPaymentResponse) call(l -> TransactionHandler.Instance.sendElectronicPayment(
                activity, 0.01, "127.0.0.1", Settings.Instance.terminalPort, "T2", l));
        assertFalse(declined.IsTransactionOK);
        assertEquals("T2", declined.TerminalId);

        s.terminal.stop();
        assertTrue(call(l -> TransactionHandler.Instance.sendElectronicPayment(activity, 1, null, Settings.Instance.terminalPort, null, l))
                .toString().startsWith("error: "));
    }

    @Test
    public void cashmaticLoginChecksCredentials() throws Exception {
        String url = "http://" + Settings.cashmaticIpAddress;
        CashmaticTerminal right = new CashmaticTerminal(Settings.cashmaticUsername, Settings.cashmaticPassword, url);
        right.Login(activity);
        assertTrue(right.isLoggedIn());

        CashmaticTerminal wrong = new CashmaticTerminal(Settings.cashmaticUsername, "wrong", url);
        try {
            wrong.Login(activity);
            fail("login with a wrong password");
        } catch (Exception expected) {
        }
        assertFalse(wrong.isLoggedIn());
    }
}
