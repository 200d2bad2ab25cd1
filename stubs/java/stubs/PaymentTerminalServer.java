// Stand-in for the network payment terminal (Settings.terminalIp:terminalPort) that TransactionHandler
// talks to. Request line: SALE {"terminalId":..,"amountCents":..}; answer: OK {"approved":..,"stan":..,
// "pan":..(masked),"cardType":..,"terminalId":..,"message":..,"ticket":[lines]}, or ERR message.
// Approves every sale of a positive amount unless told to decline (setDeclineAll).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PaymentTerminalServer extends SocketServer {

    public String cardType = "CreditCard";
    public String cardName = "VISA";
    public String pan = "************1234";
    /** Received sale requests (their JSON). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private volatile boolean declineAll;
    private int stan;

    public void setDeclineAll(boolean declineAll) {
        this.declineAll = declineAll;
    }

    @Override
    synchronized String answer(String line) {
        if (!line.startsWith("SALE "))
            return "ERR Unknown command";
        JsonObject request;
        try {
            request = JsonParser.parseString(line.substring(5)).getAsJsonObject();
        } catch (RuntimeException e) {
            return "ERR Bad request";
        }
        requests.add(request.toString());
        long cents = request.get("amountCents").getAsLong();
        String terminalId = request.has("terminalId") && !request.get("terminalId").isJsonNull() ? request.get("terminalId").getAsString() : "";
        boolean approved = cents > 0 && !declineAll;
        String stanText = String.format(Locale.US, "%06d", ++stan);
        String message = approved ? "APPROVED" : "DECLINED";

        JsonArray ticket = new JsonArray();
        ticket.add("SALE");
        ticket.add("TERMINAL " + terminalId);
        ticket.add(cardName);
        ticket.add("PAN " + pan);
        ticket.add("STAN " + stanText);
        ticket.add(String.format(Locale.US, "AMOUNT %d.%02d", cents / 100, cents % 100));
        ticket.add(message);

        JsonObject result = new JsonObject();
        result.addProperty("approved", approved);
        result.addProperty("stan", stanText);
        result.addProperty("pan", pan);
        result.addProperty("cardType", cardType);
        result.addProperty("terminalId", terminalId);
        result.addProperty("message", message);
        result.add("ticket", ticket);
        return "OK " + result;
    }
}
