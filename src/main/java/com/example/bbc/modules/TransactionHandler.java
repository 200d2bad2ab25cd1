package com.example.bbc.modules;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.interfaces.OnRequestListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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
        String ip = terminalIp != null ? terminalIp : Settings.Instance.terminalIp;
        String id = terminalId != null ? terminalId : Settings.Instance.terminalId;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, Integer.parseInt(terminalPort)), 10000);
                socket.setSoTimeout(180000);
                JsonObject request = new JsonObject();
                request.addProperty("terminalId", id);
                request.addProperty("amountCents", Math.round(amount * 100));
                OutputStream out = socket.getOutputStream();
                out.write(("SALE " + request + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (answer == null)
                    throw new IOException("No answer from the payment terminal");
                if (!answer.startsWith("OK "))
                    throw new IOException(answer.startsWith("ERR ") ? answer.substring(4) : answer);

                JsonObject o = JsonParser.parseString(answer.substring(3)).getAsJsonObject();
                ElectronicPaymentResponse response = new ElectronicPaymentResponse();
                response.IsTransactionOK = o.get("approved").getAsBoolean();
                response.Stan = text(o, "stan");
                response.Pan = text(o, "pan");
                response.TerminalId = text(o, "terminalId");
                response.CardType = text(o, "cardType");
                response.TransactionMessage = text(o, "message");
                List<String> lines = new ArrayList<>();
                if (o.has("ticket"))
                    for (JsonElement line : o.getAsJsonArray("ticket"))
                        lines.add(line.getAsString());
                response.Ticket = TextUtils.join("\r\n", lines);
                main.post(() -> listener.onSuccessfulResponse(response, null));
            } catch (Exception e) {
                main.post(() -> listener.onError(e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }).start();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
