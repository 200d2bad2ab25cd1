/*
 * The check request's identifying fields plus the opening amount.
 */
package com.example.bbc.dataModels;

import java.util.UUID;

public class CreateOpenDayClosureRequest {
    public UUID UserId;
    public Integer StoreId;
    public Integer CashRegister;
    public Double Amount;
}
