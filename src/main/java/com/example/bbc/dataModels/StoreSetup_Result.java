/*
 * Serializable store setup: receipt header and footer text plus two behaviour flags.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class StoreSetup_Result implements Serializable {
    public String ReceiptHeader;
    public String ReceiptFooter;
    public boolean RequestOpenDayCash;
    public boolean IsOpticalClient;
}
