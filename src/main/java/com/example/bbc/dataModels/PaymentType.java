/*
 * Serializable payment type with constants for the codes looked up elsewhere and for the EFT
 * category, plus a lookup of a loaded type by its code.
 */
package com.example.bbc.dataModels;

import com.example.bbc.modules.State;

import java.io.Serializable;

public class PaymentType implements Serializable {
    public Integer PosPaymentTypeId;
    public String Code;
    public String Name;
    public String CategoryCode;

    public static class PaymentTypeString {
        public static final String EP1 = "EP1";
        public static final String DC1 = "DC1";
        public static final String CC1 = "CC1";
    }

    public static class PaymentCategory {
        public static final String EFT = "EFT";
    }

    /** The loaded payment type with this code (State.Instance.payments), or null. */
    public static PaymentType getPaymentType(String code) {
        // Linear search in which the first match wins. code must not be null, and
        // State.Instance.payments must be filled before this is called.
        for (PaymentType paymentType : State.Instance.payments)
            if (code.equals(paymentType.Code))
                return paymentType;
        return null;
    }
}
