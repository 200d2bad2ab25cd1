/*
 * Serializable record with public fields for a dining table: its location, lock and occupancy
 * state, current order details and contact. The second constructor sets only the id and
 * IsFictional and leaves every other field at its default.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class DiningTable implements Serializable {

    public int DiningTableId;
    public int StoreId;
    public int DiningTableLocationId;
    public String Name;
    public Date LockTime;
    public String OrderStartTime;
    public String Notes;
    public boolean IsOccupied;

    public String OrderType;
    public double TotalPrice;
    public String ProductsJson;

    public UUID ContactId;
    /**
     * Java serialization skips transient fields, so this and ShoppingCart are null after
     * deserializing; only ContactId survives to look the contact up again.
     */
    public transient Contact contact;

    public boolean IsFictional;

    public transient ShoppingCart ShoppingCart;

    public enum context {
        DINING_TABLES,
        TABLE_MANAGEMENT
    }

    public DiningTable() {

    }

    public DiningTable(int DiningTableId, boolean IsFictional) {
        this.DiningTableId = DiningTableId;
        this.IsFictional = IsFictional;
    }
}
