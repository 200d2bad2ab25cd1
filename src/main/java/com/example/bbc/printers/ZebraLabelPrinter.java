package com.example.bbc.printers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Zebra label printer on its raw TCP port; the connection test is the ZPL host status query (~HS). */
public class ZebraLabelPrinter {

    public static final int DEFAULT_PORT = 9100;

    /**
     * Blocking. Without a port, an address "host:port" (a single colon) gives the port, otherwise
     * DEFAULT_PORT is used. Throws when the printer cannot be reached or gives no host status.
     */
    public static void testConnection(Context context, String address, Integer port) throws Exception {
        String host = address;
        int colon = address.indexOf(':');
        if (port == null && colon > 0 && colon == address.lastIndexOf(':')) {
            host = address.substring(0, colon);
            port = Integer.parseInt(address.substring(colon + 1));
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port == null ? DEFAULT_PORT : port), 3000);
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write("~HS\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            if (status == null || status.indexOf('\u0002') < 0)
                throw new IOException("No host status from label printer " + address);
        }
    }
}
