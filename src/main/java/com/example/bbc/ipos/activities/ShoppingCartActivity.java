/*
 * Screen that runs the base activity's setup and takes its title from the shopping-cart string
 * resource rather than fixed text, adding no views.
 */
package com.example.bbc.ipos.activities;

import android.os.Bundle;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.R;

public class ShoppingCartActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.GeneralShoppingCart);
    }
}
