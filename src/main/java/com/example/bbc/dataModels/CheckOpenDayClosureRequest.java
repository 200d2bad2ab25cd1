/*
 * Identifies the user, store and cash register for an open-day check.
 */
package com.example.bbc.dataModels;

import java.util.UUID;

public class CheckOpenDayClosureRequest {
    public UUID UserId;
    public Integer StoreId;
    public Integer CashRegister;
}
