/*
 * Sends a card sale to the payment terminal and turns the answer into an
 * ElectronicPaymentResponse. A JSON SALE request goes out as one line through
 * EpsonFiscalPrinter.send, and the JSON after "OK" is mapped field by field. Building, sending and
 * mapping all happen inside the lambda handed to State.run together with the listener.
 */
package com.example.bbc.modules;

import android.app.Activity;
import android.text.TextUtils;

import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.printers.EpsonFiscalPrinter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Card payments on the network payment terminal (terminalIp:terminalPort). One request line
 * "SALE {"terminalId":..,"amountCents":..}" is answered, once the card has been read, by one line
 * "OK {json}" (approved or declined) or "ERR message".
 */
public class TransactionHandler {

    public static TransactionHandler Instance = new TransactionHandler();

    public void sendElectronicPayment(Activity activity, double amount, String terminalIp, String terminalPort, String terminalId, OnRequestListener listener) {
        sendElectronicPayment(activity, amount, terminalIp, terminalPort, terminalId, false, listener);
    }

    /** A null terminalIp or terminalId means the one in Settings. The flag is not used here. */
    public void sendElectronicPayment(Activity activity, double amount, String terminalIp, String terminalPort, String terminalId, boolean flag, OnRequestListener listener) {
        // The fallbacks are read here, before State.run, so a later change to Settings does not
        // affect this sale.
        String ip = terminalIp != null ? terminalIp : Settings.Instance.terminalIp;
        String id = terminalId != null ? terminalId : Settings.Instance.terminalId;
        State.run(null, () -> {
            JsonObject request = new JsonObject();
            request.addProperty("terminalId", id);
            // Rounding rather than truncating keeps the cents right when floating point leaves the
            // product just under a whole number, such as 1998.999… giving 1999.
            request.addProperty("amountCents", Math.round(amount * 100));
            // The long read timeout covers the wait while the card is read. terminalPort must
            // parse as an int. A missing, non-OK or ERR answer throws IOException carrying the
            // terminal's message.
            String answer = EpsonFiscalPrinter.send(ip, Integer.parseInt(terminalPort), 180000, "SALE " + request);
            JsonObject o = JsonParser.parseString(answer).getAsJsonObject();
            ElectronicPaymentResponse response = new ElectronicPaymentResponse();
            // "approved" is required: without it get returns null and this line throws, whereas
            // the text fields below just become null.
            response.IsTransactionOK = o.get("approved").getAsBoolean();
            response.Stan = EpsonFiscalPrinter.text(o, "stan");
            response.Pan = EpsonFiscalPrinter.text(o, "pan");
            response.TerminalId = EpsonFiscalPrinter.text(o, "terminalId");
            response.CardType = EpsonFiscalPrinter.text(o, "cardType");
            response.TransactionMessage = EpsonFiscalPrinter.text(o, "message");
            List<String> lines = new ArrayList<>();
            // Without a "ticket" array the list stays empty, so Ticket becomes an empty string
            // rather than null.
            if (o.has("ticket"))
                for (JsonElement line : o.getAsJsonArray("ticket"))
                    lines.add(line.getAsString());
            response.Ticket = TextUtils.join("\r\n", lines);
            return response;
        }, null, listener);
    }
}
