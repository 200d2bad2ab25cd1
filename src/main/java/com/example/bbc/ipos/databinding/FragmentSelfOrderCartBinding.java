/*
 * Binds the fragment_self_order_cart layout, whose ConstraintLayout root holds two Buttons, a
 * LinearLayout, a RecyclerView and a TextView, and exposes each as a final public field. The
 * no-parent inflate delegates to the three-argument one, which inflates, optionally attaches, then
 * hands the root to bind. bind resolves all five ids before building the binding, so each field is
 * non-null for the instance's lifetime.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class FragmentSelfOrderCartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btBackToProducts;

  @NonNull
  public final Button btPay;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final RecyclerView rvCart;

  @NonNull
  public final TextView tvTotal;

  private FragmentSelfOrderCartBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btBackToProducts, @NonNull Button btPay, @NonNull LinearLayout footer,
      @NonNull RecyclerView rvCart, @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.btBackToProducts = btBackToProducts;
    this.btPay = btPay;
    this.footer = footer;
    this.rvCart = rvCart;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelfOrderCartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelfOrderCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs. When a
    // parent is given, the inflater also uses it to create the root's layout params.
    View root = inflater.inflate(R.layout.fragment_self_order_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelfOrderCartBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // findViewById searches rootView and its descendants, so the ids can sit at any depth under
      // the root. Each view found must be of the declared type, or the assignment throws
      // ClassCastException.
      id = R.id.btBackToProducts;
      Button btBackToProducts = rootView.findViewById(id);
      if (btBackToProducts == null) {
        break missingId;
      }

      id = R.id.btPay;
      Button btPay = rootView.findViewById(id);
      if (btPay == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = rootView.findViewById(id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.rvCart;
      RecyclerView rvCart = rootView.findViewById(id);
      if (rvCart == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = rootView.findViewById(id);
      if (tvTotal == null) {
        break missingId;
      }

      // rootView itself is cast to ConstraintLayout, so binding an already-inflated view with
      // another root type fails here.
      return new FragmentSelfOrderCartBinding((ConstraintLayout) rootView, btBackToProducts, btPay,
          footer, rvCart, tvTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
