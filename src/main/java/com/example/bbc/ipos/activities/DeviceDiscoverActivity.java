/*
 * Probes the ports one after another on a single background thread. Each device that answers is
 * appended to an in-memory list shown in a plain ListView. The devices list and the adapter's
 * labels grow together on the UI thread, so a tapped position indexes the matching device. The
 * chosen device goes back as a Serializable extra and the activity finishes.
 */
package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bbc.dataModels.PrinterInfo;
import com.example.bbc.printers.EpsonFiscalPrinter;
import com.example.bbc.printers.ZebraLabelPrinter;
import com.google.gson.JsonObject;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the printers ("DeviceType" PRINTER, answering STATUS) or label printers (LABEL_PRINTER,
 * answering the ZPL host status) found on this machine (127.0.0.1) at the ports of the
 * "DiscoveryPorts" extra (comma separated), by default 9100. A tap returns the device as
 * "PrinterInfo" or "LabelPrinter".
 */
public class DeviceDiscoverActivity extends AppCompatActivity {

    /**
     * Holds PrinterInfo or DiscoveredPrinter objects, in the same order as the adapter's labels.
     */
    private final List<Serializable> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean labelPrinter = "LABEL_PRINTER".equals(getIntent().getStringExtra("DeviceType"));

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The extra key depends on the mode fixed at creation.
            setResult(RESULT_OK, new Intent().putExtra(labelPrinter ? "LabelPrinter" : "PrinterInfo", devices.get(position)));
            finish();
        });

        String ports = getIntent().getStringExtra("DiscoveryPorts");
        new Thread(() -> {
            String h = "127.0.0.1";
            // Example: "9100, 9101" probes 9100 and then 9101; a missing extra probes only the
            // default port.
            for (String port : (ports == null ? String.valueOf(ZebraLabelPrinter.DEFAULT_PORT) : ports).split(",")) {
                int p = Integer.parseInt(port.trim());
                try {
                    Serializable device;
                    String label;
                    if (labelPrinter) {
                        // Throws when nothing answers, so a device is added only after a
                        // successful check.
                        ZebraLabelPrinter.testConnection(this, h, p);
                        DiscoveredPrinter printer = new DiscoveredPrinter(p == ZebraLabelPrinter.DEFAULT_PORT ? h : h + ":" + p);
                        device = printer;
                        label = printer.address;
                    } else {
                        PrinterInfo printer = new PrinterInfo();
                        printer.target = "TCP:" + h + ":" + p;
                        JsonObject status = EpsonFiscalPrinter.status(printer.target);
                        // Without a model in the status, the target text serves as the name.
                        printer.name = status.has("model") ? status.get("model").getAsString() : printer.target;
                        device = printer;
                        label = printer.name + "  " + printer.target;
                    }
                    // Adapter changes must happen on the UI thread, and adding to both lists in
                    // one step keeps devices and labels aligned.
                    runOnUiThread(() -> {
                        devices.add(device);
                        adapter.add(label);
                    });
                } catch (Exception ignored) {
                    // nothing answering there
                }
            }
        }).start();
    }
}
