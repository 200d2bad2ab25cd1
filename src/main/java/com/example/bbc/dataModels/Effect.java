/*
 * Serializable discount on a cart row, given as a value or a percent, with its category and a
 * manual flag.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class Effect implements Serializable {
    public Integer DiscountCauseId;
    public int RowNumber;
    public Double RowDiscountValue;
    public Double RowDiscountPercent;
    public String EffectCategory;
    public boolean IsManualDiscount;
}
