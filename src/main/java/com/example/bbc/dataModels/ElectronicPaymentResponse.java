/*
 * Card payment outcome: a success flag, a message, and the terminal and card transaction details.
 */
package com.example.bbc.dataModels;

public class ElectronicPaymentResponse {
    public boolean IsTransactionOK;
    public String TransactionMessage;
    public String Stan;
    public String Pan;
    public String Ticket;
    public String TerminalId;
    public String CardType;
}
