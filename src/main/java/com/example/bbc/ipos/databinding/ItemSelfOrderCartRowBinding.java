/*
 * Binds one self-order cart row, whose root is a CardView, so callers reach its quantity buttons,
 * remove button, image and three text views through fields instead of repeated lookups. Either
 * inflate method builds the layout and passes its root to bind. bind looks up each child once and
 * throws if any is absent, so a constructed instance always has every field set.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ItemSelfOrderCartRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btMinus;

  @NonNull
  public final Button btPlus;

  @NonNull
  public final ImageButton btRemove;

  @NonNull
  public final ImageView ivProductImage;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvQty;

  /**
   * Private so that instances come only from bind, after every view has already passed its null
   * check.
   */
  private ItemSelfOrderCartRowBinding(@NonNull CardView rootView, @NonNull Button btMinus,
      @NonNull Button btPlus, @NonNull ImageButton btRemove, @NonNull ImageView ivProductImage,
      @NonNull TextView tvName, @NonNull TextView tvPrice, @NonNull TextView tvQty) {
    this.rootView = rootView;
    this.btMinus = btMinus;
    this.btPlus = btPlus;
    this.btRemove = btRemove;
    this.ivProductImage = ivProductImage;
    this.tvName = tvName;
    this.tvPrice = tvPrice;
    this.tvQty = tvQty;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelfOrderCartRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not resolved against any container
    // and the view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelfOrderCartRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given false even when attaching, so parent only supplies layout params and
    // the add is done by hand below; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.item_self_order_cart_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelfOrderCartRowBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code, with id still
    // holding the ID that was not found.
    missingId: {
      id = R.id.btMinus;
      Button btMinus = rootView.findViewById(id);
      if (btMinus == null) {
        break missingId;
      }

      id = R.id.btPlus;
      Button btPlus = rootView.findViewById(id);
      if (btPlus == null) {
        break missingId;
      }

      id = R.id.btRemove;
      ImageButton btRemove = rootView.findViewById(id);
      if (btRemove == null) {
        break missingId;
      }

      id = R.id.ivProductImage;
      ImageView ivProductImage = rootView.findViewById(id);
      if (ivProductImage == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = rootView.findViewById(id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvQty;
      TextView tvQty = rootView.findViewById(id);
      if (tvQty == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a CardView; any other root type throws
      // ClassCastException here.
      return new ItemSelfOrderCartRowBinding((CardView) rootView, btMinus, btPlus, btRemove,
          ivProductImage, tvName, tvPrice, tvQty);
    }
    // For example, if btPlus is absent, id is R.id.btPlus and getResourceName gives its full
    // package:id/btPlus name for the message. Only the first missing view in lookup order is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
