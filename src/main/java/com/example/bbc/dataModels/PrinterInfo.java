package com.example.bbc.dataModels;

import java.io.Serializable;

/** A printer found by discovery: target is "TCP:host[:port]" or "BT:mac", name its model name. */
public class PrinterInfo implements Serializable {
    /**
     * Serializable so DeviceDiscoverActivity can return it as an Intent extra.
     */
    public String target;
    public String name;
}
