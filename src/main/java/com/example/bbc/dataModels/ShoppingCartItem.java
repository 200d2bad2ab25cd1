/*
 * Serializable cart row holding the product, quantity, prices, discounts and toppings. It has
 * helpers for the per-unit discount and the gross row price, and for editing toppings by name.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShoppingCartItem implements Serializable {
    public WSBarcodeInfo barcodeInfo;
    public Double quantity;
    public Double grossUnitValue;
    public Double netRowValue;
    /**
     * Defaults to 0.0 rather than null, so a new row reports a unit discount of 0.
     */
    public Double discountValue = 0.0;
    public Double discountPercentage;
    public Double distributedDiscount;
    public int rowNumber;
    public UUID rowIdentifier;
    public Integer fiscalExpenseTypeId;
    public String fiscalExpenseTypeCode;
    public List<Topping> toppingsList;
    public String Notes;
    /**
     * New rows allow promotions unless this is turned off.
     */
    public boolean canApplyPromotions = true;
    public Integer ReturnProductMovementId;
    public Integer ReturnProductReasonId;
    public List<Effect> effects;
    public String Lot;

    /** Row discount spread over the quantity; 0 without a discount or a quantity. */
    public double getUnitDiscount() {
        if (discountValue == null || quantity == null || quantity == 0)
            return 0;
        // Example: a discount of 3.00 over quantity 2 gives 1.50 per unit.
        return discountValue / quantity;
    }

    /** Unit price times quantity, before discounts. */
    public double getGrossRowPrice() {
        if (grossUnitValue == null || quantity == null)
            return 0;
        // Example: a unit value of 2.50 times quantity 3 gives 7.50.
        return grossUnitValue * quantity;
    }

    /** Sets the state of the named topping; state 0 takes it off the list. */
    public void addTopping(String name, int state) {
        if (toppingsList == null)
            toppingsList = new ArrayList<>();
        // Matches by exact name and skips toppings without a name. The first match is updated or
        // removed and the method returns, so later duplicates are left untouched.
        for (int i = 0; i < toppingsList.size(); i++) {
            Topping topping = toppingsList.get(i);
            if (topping.getName() != null && topping.getName().equals(name)) {
                if (state == 0)
                    toppingsList.remove(i);
                else
                    topping.setState(state);
                return;
            }
        }
        // An unknown name with state 0 changes nothing, although the list has already been
        // created.
        if (state != 0)
            toppingsList.add(new Topping(name, state));
    }
}
