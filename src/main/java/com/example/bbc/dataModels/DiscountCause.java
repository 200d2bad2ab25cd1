/*
 * Holds only the integer id of a discount cause.
 */
package com.example.bbc.dataModels;

public class DiscountCause {
    public Integer DiscountCauseId;
}
