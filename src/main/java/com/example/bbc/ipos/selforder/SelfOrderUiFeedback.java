/*
 * Carries one "added to cart" message from where a product is added to the next screen that
 * consumes it. A newer publish replaces one not yet shown, and consume hands it out once and
 * clears it. Both methods synchronize on the class.
 */
package com.example.bbc.ipos.selforder;

public final class SelfOrderUiFeedback {

    private static AddedToCartFeedback pendingAddedToCartFeedback;

    private SelfOrderUiFeedback() {
    }

    public static synchronized void publishAddedToCart(String productName, int quantity) {
        // The quantity is clamped to at least 1, so 0 or -2 is stored as 1.
        pendingAddedToCartFeedback = new AddedToCartFeedback(productName, Math.max(1, quantity));
    }

    public static synchronized AddedToCartFeedback consumeAddedToCart() {
        AddedToCartFeedback feedback = pendingAddedToCartFeedback;
        pendingAddedToCartFeedback = null;
        return feedback;
    }

    public static final class AddedToCartFeedback {
        public final String productName;
        public final int quantity;

        AddedToCartFeedback(String productName, int quantity) {
            this.productName = productName;
            this.quantity = quantity;
        }
    }
}
