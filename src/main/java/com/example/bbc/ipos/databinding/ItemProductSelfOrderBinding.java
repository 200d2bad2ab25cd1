/*
 * Wraps the item_product_self_order layout, whose CardView root is also exposed as cvProduct,
 * together with the description TextView, image ImageView and price TextView inside it. inflate
 * builds the view and bind collects the three child views by id. An instance is created only when
 * all three are found.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ItemProductSelfOrderBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cvProduct;

  @NonNull
  public final TextView productDescription;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView productPrice;

  private ItemProductSelfOrderBinding(@NonNull CardView rootView, @NonNull CardView cvProduct,
      @NonNull TextView productDescription, @NonNull ImageView productImage,
      @NonNull TextView productPrice) {
    this.rootView = rootView;
    this.cvProduct = cvProduct;
    this.productDescription = productDescription;
    this.productImage = productImage;
    this.productPrice = productPrice;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductSelfOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductSelfOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to derive layout params. Attaching to it, when asked, happens
    // separately, so bind gets the card itself.
    View root = inflater.inflate(R.layout.item_product_self_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductSelfOrderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // cvProduct is the root cast to CardView rather than a lookup, so it can never be missing
      // and no id is checked for it. The cast throws ClassCastException for any other root type.
      CardView cvProduct = (CardView) rootView;

      id = R.id.productDescription;
      TextView productDescription = rootView.findViewById(id);
      if (productDescription == null) {
        break missingId;
      }

      id = R.id.productImage;
      ImageView productImage = rootView.findViewById(id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.productPrice;
      TextView productPrice = rootView.findViewById(id);
      if (productPrice == null) {
        break missingId;
      }

      // The same CardView is passed twice, so getRoot and cvProduct return one object, and changes
      // through either field affect the same view.
      return new ItemProductSelfOrderBinding(cvProduct, cvProduct, productDescription,
          productImage, productPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
