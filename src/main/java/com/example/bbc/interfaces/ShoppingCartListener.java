/*
 * Asks for a cart's promotion recalculation; the result arrives through OnRequestListener.
 */
package com.example.bbc.interfaces;

import com.example.bbc.dataModels.PromoShoppingCart;

public interface ShoppingCartListener {
    void onRecalculateListener(OnRequestListener listener, PromoShoppingCart promoShoppingCart);
}
