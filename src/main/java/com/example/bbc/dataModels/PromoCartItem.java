/*
 * One cart row in the form sent for promotion calculation: product, VAT, prices, quantity,
 * discounts, toppings and return references.
 */
package com.example.bbc.dataModels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PromoCartItem {
    public int RowNumber;
    public UUID RowIdentifier;
    public int RowType;
    public String ProductId;
    public String ProductCode;
    public Integer StyleId;
    public Integer VatId;
    public Double NewVatRate;
    public Double OriginalVatRate;
    public String Barcode;
    public boolean HasLotNumber;
    public String Lot;
    public List<Topping> ToppingsList;
    public String Notes;
    public Double OriginalUnitValueVatIncluded;
    public Double GrossUnitValueVatIncluded;
    /**
     * Starts at 0.0 rather than null, so a row without a discount still carries a value.
     */
    public Double RowDiscountValue = 0.0;
    public Double NetRowValueVatIncluded;
    public Double Quantity;
    public Double DiscountPercentage;
    public Double DistributedDiscount;
    public boolean CanApplyPromotions;
    public Integer FiscalExpenseTypeId;
    public Integer ReturnProductMovementId;
    public Integer ReturnProductReasonId;
    /**
     * A new item starts with an empty list, so effects can be added without a null check.
     */
    public List<Effect> Effects = new ArrayList<>();
}
