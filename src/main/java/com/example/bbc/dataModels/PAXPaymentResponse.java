/*
 * Converts a payment app's result into the app's generic card payment response. Field names mostly
 * match one to one. Only Result is interpreted, turning into a flag, and Receipt is renamed to
 * Ticket.
 */
package com.example.bbc.dataModels;

/**
 * Extended result JSON written by the PAX payment app; Result is "APPROVED" for a paid transaction.
 */
public class PAXPaymentResponse {
    public String Result;
    public String Message;
    public String Stan;
    public String Pan;
    public String TerminalId;
    public String CardType;
    public String Receipt;

    public PAXPaymentResponse() {
    }

    public ElectronicPaymentResponse mapPaxResponseToPaymentResponse(PAXPaymentResponse paxResponse) {
        ElectronicPaymentResponse response = new ElectronicPaymentResponse();
        // The comparison ignores case and does not throw on null, so a missing Result gives false.
        // The method reads only its argument, never this.
        response.IsTransactionOK = "APPROVED".equalsIgnoreCase(paxResponse.Result);
        response.TransactionMessage = paxResponse.Message;
        response.Stan = paxResponse.Stan;
        response.Pan = paxResponse.Pan;
        response.TerminalId = paxResponse.TerminalId;
        response.CardType = paxResponse.CardType;
        response.Ticket = paxResponse.Receipt;
        return response;
    }
}
