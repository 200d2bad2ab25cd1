/*
 * The whole cart sent for promotion recalculation: store, register, cashier, fiscal numbers,
 * payment options, customer, items and payments.
 */
package com.example.bbc.dataModels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PromoShoppingCart {
    public Integer StoreId;
    public Integer CashRegister;
    public int TransactionSign;
    public UUID CashierUserId;
    public Integer TransactionNumber;
    public Integer ReceiptFiscalNumber;
    public Integer ZReportNumber;
    public String FiscalPrinterSN;
    public String BoardingPass;
    public String TransactionTime;
    public Boolean AllowSendToHealthInsurance;
    public Double RestValue;
    public int SplitPayments;
    public Boolean SplitPaymentsPrintSeparateFiscalReceipt;
    public ShoppingCart.PayMethod paymentMethod;
    public List<Effect> Effects;
    public UUID contactId;
    public Integer diningTableId;
    public Contact contact;
    public String ClientFiscalCode;
    /**
     * Items and Payments start as empty lists, while Effects starts as null.
     */
    public List<PromoCartItem> Items = new ArrayList<>();
    public List<Payment> Payments = new ArrayList<>();
}
