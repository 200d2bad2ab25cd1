/*
 * Name of a preparation zone and the IP of its non-fiscal printer.
 */
package com.example.bbc.dataModels;

public class PreparationZone {
    public String Name;
    public String NonFiscalPrinterIp;
}
