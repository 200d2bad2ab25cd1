/*
 * Holds only the integer id of a return reason.
 */
package com.example.bbc.dataModels;

public class ReturnProductReason {
    public Integer ReturnProductReasonId;
}
