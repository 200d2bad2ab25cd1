/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.example.bbc.adapters;

public class ShoppingCartAdapter {
}
