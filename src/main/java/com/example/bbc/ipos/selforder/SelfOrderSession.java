/*
 * Holds one self-order's table, order type and cart; the cart is created with the session.
 */
package com.example.bbc.ipos.selforder;

import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ShoppingCart;

public class SelfOrderSession {
    public DiningTable table;
    public ShoppingCart cart = new ShoppingCart();
    public String orderType;
}
