/*
 * Serializable payment line of a cart: type id and type, name, amount, operation type and card
 * transaction details.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class Payment implements Serializable {
    public Integer PaymentTypeId;
    public PaymentType PaymentType;
    public String Name;
    public Double Amount;
    public String OperationType;
    public String STAN;
    public String PAN;
    public String Ticket;
    public String TerminalId;
}
