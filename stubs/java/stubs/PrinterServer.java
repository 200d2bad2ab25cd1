// Stand-in for the network printers: the fiscal printer (Settings.printerAddress), the non-fiscal
// receipt printer ("TCP:host:port") and the Zebra label printer. Speaks the app's line protocol
// (STATUS, PRINT_FISCAL {json}, PRINT_TEXT "json string"; answers "OK [json]" / "ERR message") and
// answers the ZPL host status query ~HS. Records every print job and numbers fiscal receipts.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterServer extends SocketServer {

    public String serialNumber = "99IEC001234";
    public String firmware = "6.02";
    public String model = "TM-T20";
    public boolean eReceipt = true;
    public int nextReceiptNumber = 1;
    public int zReportNumber = 1;
    /** Received jobs, each the request line as sent (e.g. "PRINT_FISCAL {...}"). */
    private final List<String> jobs = Collections.synchronizedList(new ArrayList<>());

    public List<String> getJobs() {
        synchronized (jobs) {
            return new ArrayList<>(jobs);
        }
    }

    @Override
    synchronized String answer(String line) {
        if (line.startsWith("~HS")) // three host status strings framed by STX/ETX
            return "\u0002030,0,0,1245,000,0,0,0,000,0,0,0\u0003\r\n\u0002000,0,0,0,0,2,4,0,00000000,1,000\u0003\r\n\u00021234,0\u0003";
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String payload = space < 0 ? "" : line.substring(space + 1);
        try {
            switch (command) {
                case "STATUS":
                    JsonObject status = new JsonObject();
                    status.addProperty("serialNumber", serialNumber);
                    status.addProperty("firmware", firmware);
                    status.addProperty("model", model);
                    status.addProperty("eReceipt", eReceipt);
                    status.addProperty("nextReceiptNumber", nextReceiptNumber);
                    status.addProperty("zReportNumber", zReportNumber);
                    return "OK " + status;
                case "PRINT_FISCAL":
                    JsonObject receipt = JsonParser.parseString(payload).getAsJsonObject();
                    if (receipt.getAsJsonArray("rows").size() == 0)
                        return "ERR Empty receipt";
                    jobs.add(line);
                    JsonObject result = new JsonObject();
                    result.addProperty("receiptNumber", nextReceiptNumber++);
                    result.addProperty("zReportNumber", zReportNumber);
                    result.addProperty("serialNumber", serialNumber);
                    return "OK " + result;
                case "PRINT_TEXT":
                    new Gson().fromJson(payload, String.class);
                    jobs.add(line);
                    return "OK";
                default:
                    return "ERR Unknown command " + command;
            }
        } catch (RuntimeException e) {
            return "ERR Bad request: " + e.getMessage();
        }
    }
}
