/*
 * Result code, plus whether the open day exists and its amount.
 */
package com.example.bbc.dataModels;

public class CheckOpenDayClosureResponse extends DefaultResult {
    public boolean IsOpenDayCreated;
    public Double Amount;
}
