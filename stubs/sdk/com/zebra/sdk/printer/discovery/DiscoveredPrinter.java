// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.printer.discovery.DiscoveredPrinter (the SDK
// jar is not served): a discovered label printer, identified by its address.
package com.zebra.sdk.printer.discovery;

import java.io.Serializable;

/**
 * This stub keeps only the address. Unlike the Zebra SDK class, it has no getDiscoveryDataMap()
 * with the printer's discovery data.
 */
public class DiscoveredPrinter implements Serializable {

    public String address;

    public DiscoveredPrinter(String address) {
        this.address = address;
    }
}
