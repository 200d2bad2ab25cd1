/*
 * Holds a point-of-sale cart: an ordered list of item rows, cart totals, payments and cart-level
 * discount effects. The addItem overloads and removeItem edit rows locally; they keep rowNumber
 * 1-based and contiguous and give each new row a random rowIdentifier. recalculate first sums the
 * rows locally, then converts the cart into a PromoShoppingCart and hands it to the shared State's
 * promotion engine. onRecalculateListener takes the engine's result, copies prices back onto rows
 * matched by rowIdentifier, recomputes the totals and notifies the caller. A user id must be
 * present in Settings before a PromoShoppingCart is built, and recalculate loads settings to
 * ensure it.
 */
package com.example.bbc.dataModels;

import android.app.Activity;

import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.ShoppingCartListener;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShoppingCart implements Serializable, ShoppingCartListener {

    /**
     * Row order matters: each row's rowNumber equals its list index plus one, and addItem and
     * removeItem keep that true.
     */
    public List<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
    public Double grossValue = 0.0; //total (valoare bruta cu TVA din randul de marfa )
    public double vatValue; //total valoare TVA pt produsele cumparate
    public Double discountValue = 0.0;  //discount total
    public Double netValue = 0.0;
    public Double subTotal = 0.0;
    public Double quantity = 0.0;
    /**
     * Cart-level discount that recalculate and importPromoShoppingCart subtract from netValue
     * after rounding; recalculate resets it to zero whenever the subtotal is zero.
     */
    public Double totalDiscount = 0.0;
    public List<Payment> payments = new ArrayList<Payment>();
    public List<Effect> effects;
    /**
     * Sent to the promotion engine as RestValue.
     */
    public Double change;
    public Double totalPaid;

    public Boolean isRecalculated = false;
    /**
     * Passed through unchanged to the promotion request.
     */
    public Integer diningTableId;
    public Contact contact;
    public UUID contactId;

    public List<PrintedItem> printedItemsList = new ArrayList<PrintedItem>();

    public Boolean allowSendToHealthInsurance;

    /**
     * Both start as empty items, so readers never see null before the first add or remove.
     */
    public ShoppingCartItem lastItemAdded = new ShoppingCartItem();
    public ShoppingCartItem lastItemRemoved = new ShoppingCartItem();

    /**
     * Set true by every addItem overload and false by removeItem, telling which of lastItemAdded
     * or lastItemRemoved holds the latest change.
     */
    public Boolean isItemAdded = false;

    public String invoiceNumber;

    //split payments on multiple accounts/customers
    public int splitPayments; // nr of payments
    public PayMethod paymentMethod;    // 0 Una singura factura
    // 1: factura pt fiecare persoana
    // 2: repartizare pe persoane - impartire egala factura

    public enum PayMethod {
        UNIQUE_ACCOUNT(0), MULTIPLE_ACCOUNTS(1), EQUAL_PARTS(2);

        private final int value;

        PayMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans the constants in order; a value with no constant, such as 3, throws
         * IllegalArgumentException instead of returning null.
         */
        public static PayMethod fromInt(int i) {
            for (PayMethod payMethod : PayMethod.values()) {
                if (payMethod.getValue() == i) {
                    return payMethod;
                }
            }
            throw new IllegalArgumentException("Invalid index: " + i);
        }
    }

    /**
     * Forwarded to the promotion request as SplitPaymentsPrintSeparateFiscalReceipt.
     */
    public Boolean splitPaymentsPrintSeparateFiscalReceipts = false;

    public ShoppingCart() {

    }

    /**
     * Shares the cart's lock with recalculate, so merging into a row cannot interleave with the
     * summing of totals.
     */
    public synchronized void addItem(WSBarcodeInfo info) {

        boolean found = false;

        for (ShoppingCartItem item : cartItems) {
            // Merges into the first row with the same StyleId and a positive quantity, so return
            // rows with zero or negative quantity never absorb a new scan.
            if (item.barcodeInfo.StyleId.equals(info.StyleId) && item.quantity > 0) {
                found = true;
                // if the product already exists in the shopping cart, check if it has a distributed discount
                // and if yes, update the new quantity of the product being added to the shopping cart
                if (item.discountValue > 0) {
                    // The discount is rescaled before the increment, using getUnitDiscount times
                    // the old quantity plus one, and rounded to two decimals.
                    item.discountValue = Util.formatDoubleToTwoDecimalPlaces(item.getUnitDiscount() * (item.quantity + 1)
                            );
                }
                item.quantity++;
                // Net value is recomputed after the increment, so it reflects the new gross row
                // price minus the rescaled discount.
                item.netRowValue = item.getGrossRowPrice() - item.discountValue;
                lastItemAdded = item;
                isItemAdded = true;
                break;
            }
        }
        if (!found) {
            ShoppingCartItem cartItem = new ShoppingCartItem();
            cartItem.barcodeInfo = info;
            cartItem.grossUnitValue = info.SalePrice;
            cartItem.netRowValue = info.SalePrice;
            cartItem.quantity = 1.0;
            // Appending at size plus one keeps row numbers contiguous; the random rowIdentifier is
            // the key the promotion result is matched on later.
            cartItem.rowNumber = this.cartItems.size() + 1;
            cartItem.fiscalExpenseTypeId = info.FiscalExpenseTypeId;
            cartItem.fiscalExpenseTypeCode = info.FiscalExpenseTypeCode;
            cartItem.toppingsList = info.toppingsList;
            cartItem.rowIdentifier = UUID.randomUUID();
            lastItemAdded = cartItem;
            isItemAdded = true;
            cartItems.add(cartItem);
        }
    }

    /**
     * Always appends a new row, even for a product already in the cart; the net value is price
     * times quantity, so 2.50 with quantity -2 gives -5.00.
     */
    public void addItem(WSBarcodeInfo info, double quantity) {
        ShoppingCartItem cartItem = new ShoppingCartItem();
        cartItem.barcodeInfo = info;
        cartItem.grossUnitValue = info.SalePrice;
        cartItem.quantity = quantity;
        cartItem.netRowValue = info.SalePrice * quantity;
        cartItem.rowNumber = this.cartItems.size() + 1;
        cartItem.fiscalExpenseTypeId = info.FiscalExpenseTypeId;
        cartItem.fiscalExpenseTypeCode = info.FiscalExpenseTypeCode;
        cartItem.rowIdentifier = UUID.randomUUID();
        cartItem.toppingsList = info.toppingsList;
        cartItem.Notes = info.Notes;

        // if the quantity for the Shopping Cart Item is negative -> do not recalculate the prices using the new rules
        // - take the original prices for the item
        if (quantity < 0) {
            cartItem.canApplyPromotions = false;
        }

        lastItemAdded = cartItem;
        isItemAdded = true;
        cartItems.add(cartItem);
    }

    /**
     * Builds a row from a recorded movement: a negative quantity is a return priced from the
     * original movement, a positive one is priced at the barcode's current sale price.
     */
    public void addItem(Movement movement, double quantity, ReturnProductReason returnReason) {
        ShoppingCartItem cartItem = new ShoppingCartItem();
        cartItem.barcodeInfo = movement.BarcodeInfo;

        if (quantity < 0) {

            cartItem.canApplyPromotions = false;
            cartItem.grossUnitValue = movement.GrossUnitValueVatIncluded;
            cartItem.netRowValue = movement.NetRowValueVatIncluded;
            // Links the return row to the movement being returned; the reason id is set only when
            // a reason is given.
            cartItem.ReturnProductMovementId = movement.MovementId;

            if (returnReason != null)
                cartItem.ReturnProductReasonId = returnReason.ReturnProductReasonId;

        } else {
            cartItem.grossUnitValue = movement.BarcodeInfo.SalePrice;
            cartItem.netRowValue = movement.BarcodeInfo.SalePrice * quantity;
        }

        cartItem.quantity = quantity;
        cartItem.fiscalExpenseTypeId = movement.BarcodeInfo.FiscalExpenseTypeId;
        cartItem.fiscalExpenseTypeCode = movement.BarcodeInfo.FiscalExpenseTypeCode;
        cartItem.toppingsList = movement.BarcodeInfo.toppingsList;
        cartItem.rowNumber = this.cartItems.size() + 1;
        cartItem.rowIdentifier = UUID.randomUUID();
        lastItemAdded = cartItem;
        isItemAdded = true;
        cartItems.add(cartItem);
    }

    /**
     * Keeps the removed row in lastItemRemoved and renumbers the remaining rows from 1. A position
     * outside the list makes List.get throw IndexOutOfBoundsException before the list changes.
     */
    public void removeItem(int position) {
        isItemAdded = false;
        lastItemRemoved = cartItems.get(position);
        cartItems.remove(position);
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem item = cartItems.get(i);
            item.rowNumber = i + 1;
        }
    }

    private List<WSBarcodeInfo> getDistinctBarcodeInfoList() {
        List<WSBarcodeInfo> barcodeInfoList = new ArrayList<>();
        for (ShoppingCartItem shoppingCartItem : this.cartItems) {
            boolean product_exists = false;
            for (WSBarcodeInfo barcodeInfo : barcodeInfoList) {
                if (shoppingCartItem.barcodeInfo.StyleId.equals(barcodeInfo.StyleId)) {
                    product_exists = true;
                    break;
                }
            }
            if (!product_exists) {
                barcodeInfoList.add(shoppingCartItem.barcodeInfo);
            }
        }
        return barcodeInfoList;
    }

    private WSBarcodeInfo findBarcodeInfo(List<WSBarcodeInfo> barcodeInfos, int styleId) {
        for (WSBarcodeInfo barcodeInfo : barcodeInfos)
            if (barcodeInfo.StyleId == styleId)
                return barcodeInfo;
        return null;
    }

    private void recalculateDiscountValue(Effect effect, double oldQuantity, double newQuantity) {
        effect.RowDiscountValue = Util.formatDoubleToTwoDecimalPlaces(effect.RowDiscountValue / oldQuantity * newQuantity);
    }

    class TempItemEffect implements Serializable {
        UUID RowIdentifier;
        List<Effect> effects;
        double oldQuantity;
    }

    private List<TempItemEffect> getTempItemEffects() {
        List<TempItemEffect> tempItemEffectList = new ArrayList<>();
        for (ShoppingCartItem cartItem : cartItems) {
            if (cartItem.effects != null && cartItem.effects.size() > 0) {
                TempItemEffect tempItemEffect = new TempItemEffect();
                tempItemEffect.RowIdentifier = cartItem.rowIdentifier;
                tempItemEffect.effects = cartItem.effects;
                tempItemEffect.oldQuantity = cartItem.quantity;
                tempItemEffectList.add(tempItemEffect);
            }
        }
        return tempItemEffectList;
    }

    private TempItemEffect getTempEffectsForItem(UUID rowIdentifier, List<TempItemEffect> tempItemEffects) {
        for (TempItemEffect tempEffect : tempItemEffects)
            if (tempEffect.RowIdentifier.equals(rowIdentifier))
                return tempEffect;
        return null;
    }

    /**
     * Writes the engine's output back onto the local rows. When the promo cart or its Items list
     * is null nothing is updated, and both rows and totals stay as they were.
     */
    private void importPromoShoppingCart(PromoShoppingCart promoShoppingCart) {
        this.getDistinctBarcodeInfoList();
        this.getTempItemEffects();

        if (promoShoppingCart != null && promoShoppingCart.Items != null) {

            // Rows are matched by rowIdentifier only; a row with no matching promo item keeps its
            // current prices and discount.
            for (ShoppingCartItem shoppingCartItem : cartItems) {
                if (shoppingCartItem != null && shoppingCartItem.rowIdentifier != null)
                    for (PromoCartItem promoCartItem : promoShoppingCart.Items)
                        if (promoCartItem != null && promoCartItem.RowIdentifier != null)
                            if (shoppingCartItem.rowIdentifier.equals(promoCartItem.RowIdentifier)) {
                                shoppingCartItem.quantity = promoCartItem.Quantity;
                                shoppingCartItem.grossUnitValue = promoCartItem.GrossUnitValueVatIncluded;
                                shoppingCartItem.discountValue = promoCartItem.RowDiscountValue;
                                shoppingCartItem.netRowValue = promoCartItem.NetRowValueVatIncluded;
                                shoppingCartItem.discountPercentage = promoCartItem.DiscountPercentage;
                                shoppingCartItem.distributedDiscount = promoCartItem.DistributedDiscount;
                                break;
                            }
            }

            // Totals are rebuilt from the updated rows, treating null net values and quantities as
            // zero.
            grossValue = 0.0;
            netValue = 0.0;
            subTotal = 0.0;
            quantity = 0.0;
            for (ShoppingCartItem shoppingCartItem : cartItems) {
                if (shoppingCartItem == null)
                    continue;
                grossValue += shoppingCartItem.getGrossRowPrice();
                netValue += shoppingCartItem.netRowValue == null ? 0 : shoppingCartItem.netRowValue;
                subTotal += shoppingCartItem.netRowValue == null ? 0 : shoppingCartItem.netRowValue;
                quantity += shoppingCartItem.quantity == null ? 0 : shoppingCartItem.quantity;
            }

            grossValue = Util.roundToDecimals(grossValue, 2);
            netValue = Util.roundToDecimals(netValue, 2);
            subTotal = Util.roundToDecimals(subTotal, 2);

            // The cart-level discount is applied after rounding, so subTotal stays undiscounted:
            // rows of 10.00 and 5.50 with totalDiscount 1.50 give subTotal 15.50 and netValue
            // 14.00.
            netValue -= totalDiscount;
        }

    }

    /**
     * Copies this cart into the promotion engine's request format. Store, register and cashier
     * come from Settings, followed by the payment split options and cart-level effects, then one
     * PromoCartItem per row in row order.
     */
    public PromoShoppingCart createPromoShoppingCart()
    {
        PromoShoppingCart promoShoppingCart = new PromoShoppingCart();

        promoShoppingCart.StoreId = Settings.Instance.storeId;
        promoShoppingCart.CashRegister = Settings.Instance.cashRegister;
        promoShoppingCart.TransactionSign = 1;
        // UUID.fromString fails on a null or malformed userId, which is why recalculate loads
        // settings first when userId is null.
        promoShoppingCart.CashierUserId = UUID.fromString(Settings.Instance.userId);

        promoShoppingCart.AllowSendToHealthInsurance = this.allowSendToHealthInsurance;
        promoShoppingCart.RestValue = change;

        promoShoppingCart.SplitPayments = splitPayments;
        promoShoppingCart.SplitPaymentsPrintSeparateFiscalReceipt = splitPaymentsPrintSeparateFiscalReceipts;
        promoShoppingCart.paymentMethod = paymentMethod;

        promoShoppingCart.Effects = effects;
        promoShoppingCart.contactId = contactId;
        promoShoppingCart.diningTableId = diningTableId;

        // The contact and fiscal code come from the cart held by State.Instance, not from this
        // object's contact field; ClientFiscalCode is left unset when there is no contact.
        if(State.Instance.shoppingCart.contact != null)
        {
            promoShoppingCart.contact = State.Instance.shoppingCart.contact;
            promoShoppingCart.ClientFiscalCode = State.Instance.shoppingCart.contact.FiscalCode;
        }
        else
            promoShoppingCart.contact = null;

        for (ShoppingCartItem cartItem : cartItems) {
            PromoCartItem promoCartItem = new PromoCartItem();
            promoCartItem.RowNumber = cartItem.rowNumber;
            promoCartItem.ProductId = cartItem.barcodeInfo.ProductId;
            promoCartItem.ProductCode = cartItem.barcodeInfo.Code;
            promoCartItem.StyleId = cartItem.barcodeInfo.StyleId;
            promoCartItem.VatId = cartItem.barcodeInfo.VatId;
            promoCartItem.NewVatRate = cartItem.barcodeInfo.VatRate;
            promoCartItem.OriginalVatRate = cartItem.barcodeInfo.VatRate;
            promoCartItem.Barcode = cartItem.barcodeInfo.Barcode;
            promoCartItem.HasLotNumber = cartItem.barcodeInfo.HasLotNumber;
            promoCartItem.RowType = 1;
            promoCartItem.ToppingsList = cartItem.toppingsList;
            promoCartItem.Notes = cartItem.Notes;

            // The original unit value is the barcode's list price, while the gross unit value is
            // the row's current price; the two differ for return rows priced from a movement and
            // after engine updates.
            promoCartItem.OriginalUnitValueVatIncluded = cartItem.barcodeInfo.SalePrice;
            promoCartItem.GrossUnitValueVatIncluded = cartItem.grossUnitValue;
            promoCartItem.RowDiscountValue = cartItem.discountValue;
            promoCartItem.NetRowValueVatIncluded = cartItem.netRowValue;

            promoCartItem.Quantity = cartItem.quantity;
            promoCartItem.CanApplyPromotions = cartItem.canApplyPromotions;
            promoCartItem.FiscalExpenseTypeId = cartItem.fiscalExpenseTypeId;

            promoCartItem.Lot = cartItem.Lot;
            promoCartItem.ReturnProductMovementId = cartItem.ReturnProductMovementId;
            promoCartItem.ReturnProductReasonId = cartItem.ReturnProductReasonId;

            promoCartItem.RowIdentifier = cartItem.rowIdentifier;
            promoCartItem.DiscountPercentage = cartItem.discountPercentage;
            promoCartItem.DistributedDiscount = cartItem.distributedDiscount;

            // Row-level effects are appended to the promo item's own list; a row with null effects
            // adds none.
            if (cartItem.effects != null)
                promoCartItem.Effects.addAll(cartItem.effects);

            promoShoppingCart.Items.add(promoCartItem);
        }

        if(payments != null)
            promoShoppingCart.Payments.addAll(payments);

        return promoShoppingCart;
    }

    /**
     * Shares its lock with the single-argument addItem. The local totals computed here give
     * immediate values until the engine's result replaces them through onRecalculateListener.
     */
    public synchronized void recalculate(Activity activity, OnRequestListener requestListener) {
        grossValue = 0.0;
        netValue = 0.0;
        subTotal = 0.0;
        quantity = 0.0;

        for (ShoppingCartItem shoppingCartItem : cartItems) {
            grossValue += shoppingCartItem.getGrossRowPrice();
            netValue += shoppingCartItem.netRowValue;
            subTotal += shoppingCartItem.netRowValue;
            quantity += shoppingCartItem.quantity;
        }

        grossValue = Util.roundToDecimals(grossValue, 2);
        netValue = Util.roundToDecimals(netValue, 2);
        subTotal = Util.roundToDecimals(subTotal, 2);

        // An emptied cart, or rows that net to zero, drops any cart-level discount so it does not
        // carry over into later totals.
        if (subTotal == 0) {
            // if subTotal is 0, reset default value
            totalDiscount = 0.0;
        }

        netValue -= this.totalDiscount;

        if(Settings.Instance.userId == null)
        {
            Settings.Instance.loadSettings(activity.getApplicationContext());
        }

        PromoShoppingCart promoShoppingCart = createPromoShoppingCart();
        State.Instance.applyPromoEngine(activity, this, promoShoppingCart, requestListener);

    }

    /**
     * Appends a manual cart-level discount effect. The list is created on first use, and repeated
     * calls add further effects without replacing earlier ones; createPromoShoppingCart sends them
     * to the engine.
     */
    public void addEffect(DiscountCause discountCause, int rowNumber, Double discountValue, Double discount_percentage, String EffectCategory) {
        Effect effect = new Effect();

        effect.DiscountCauseId = discountCause.DiscountCauseId;
        effect.RowNumber = rowNumber;
        effect.RowDiscountValue = discountValue;
        effect.EffectCategory = EffectCategory;
        effect.RowDiscountPercent = discount_percentage;

        effect.IsManualDiscount = true;

        if (this.effects == null) {
            this.effects = new ArrayList<>();
        }

        this.effects.add(effect);
    }

    //true if at least one item has a fiscal expense type, so the receipt can be sent to the health insurance
    public boolean isValidForSendingToHI() {
        // An empty cart returns false.
        for (ShoppingCartItem item : cartItems) {
            if (item.fiscalExpenseTypeId != null) {
                return true;
            }
        }
        return false;

    }

    /**
     * True only for a non-empty cart whose every row has zero or negative quantity, such as rows
     * of -1 and -2; a single positive row makes it false.
     */
    public boolean isCreditNote()
    {
        if(cartItems.size() == 0)
            return false;

        for(ShoppingCartItem item : cartItems)
        {
            if(item.quantity > 0)
                return false;
        }
        return true;
    }

    /**
     * Completes a recalculation: applies the engine's cart, marks this cart recalculated and
     * reports success to the listener with the RECALCULATE_SHOPPING_CART request type.
     */
    @Override
    public void onRecalculateListener(OnRequestListener listener, PromoShoppingCart promoShoppingCart)
    {
        importPromoShoppingCart(promoShoppingCart);
        isRecalculated = true;
        listener.onSuccessfulResponse(this, State.RequestType.RECALCULATE_SHOPPING_CART);
    }

    /**
     * Sums all row quantities, negative return rows included, then truncates toward zero:
     * quantities 1.5, 1.5 and 0.4 give 3.4 and return 3.
     */
    public int getProductsNumber() {
        double number = 0;
        for (ShoppingCartItem item : cartItems) {
            number += item.quantity;
        }
        return (int) number;
    }

    /**
     * True when some payment has category code "EFT" and a code other than "DCOFF" or "CCOFF"; a
     * null payment list gives false.
     */
    public boolean containsElectronicPayments()
    {
        if(payments == null)
            return false;

        for (Payment payment : payments)
        {
            if(payment.PaymentType.CategoryCode.equals("EFT") && !payment.PaymentType.Code.equals("DCOFF") && !payment.PaymentType.Code.equals("CCOFF"))
                return true;
        }

        return false;
    }

    public PayMethod getPaymentMethod()
    {
        return this.paymentMethod;
    }

    public void setPaymentMethod(PayMethod method)
    {
        this.paymentMethod = method;
    }

    /**
     * Counts the whole units on rows whose product code is "CPT", and returns 1 when there are
     * none.
     */
    public int getNumberOfCoverChargeItems()
    {
        // The count starts at 1 and is reduced by one at the end only when it exceeds 1.
        int count = 1;

        // Iterate over the shopping cart items
        for (ShoppingCartItem item : cartItems) {
            // Check if the current item's barcode info code equals "CPT"
            if (item.barcodeInfo.Code.equals("CPT")) {
                // Increment the count by the floor value of the item's quantity
                count += (int) Math.floor(item.quantity);
            }
        }

        // Worked cases: with no "CPT" rows the count stays 1 and 1 is returned; one "CPT" row with
        // quantity 3.0 gives 4, then 3; a quantity of 0.5 floors to 0 and returns 1.
        count = count > 1 ? count - 1 : count;

        return count;
    }
}
