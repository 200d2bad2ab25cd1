/*
 * Holds typed references to the fragment_orders_board layout: a LinearLayout root, two
 * RecyclerViews and two TextViews. Instances come only from bind, reached directly or through
 * either inflate overload. bind checks every child id in a fixed order before calling the private
 * constructor. The fields are final, so a binding keeps the views it was built with.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class FragmentOrdersBoardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvOpenOrders;

  @NonNull
  public final RecyclerView rvReadyOrders;

  @NonNull
  public final TextView tvOpenHeader;

  @NonNull
  public final TextView tvReadyHeader;

  private FragmentOrdersBoardBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvOpenOrders, @NonNull RecyclerView rvReadyOrders,
      @NonNull TextView tvOpenHeader, @NonNull TextView tvReadyHeader) {
    this.rootView = rootView;
    this.rvOpenOrders = rvOpenOrders;
    this.rvReadyOrders = rvReadyOrders;
    this.tvOpenHeader = tvOpenHeader;
    this.tvReadyHeader = tvReadyHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrdersBoardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrdersBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_orders_board, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrdersBoardBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // Ids are tried in field order, and id holds the one being checked. If both rvOpenOrders and
      // tvReadyHeader were absent, the exception would name only rvOpenOrders.
      id = R.id.rvOpenOrders;
      RecyclerView rvOpenOrders = rootView.findViewById(id);
      if (rvOpenOrders == null) {
        break missingId;
      }

      id = R.id.rvReadyOrders;
      RecyclerView rvReadyOrders = rootView.findViewById(id);
      if (rvReadyOrders == null) {
        break missingId;
      }

      id = R.id.tvOpenHeader;
      TextView tvOpenHeader = rootView.findViewById(id);
      if (tvOpenHeader == null) {
        break missingId;
      }

      id = R.id.tvReadyHeader;
      TextView tvReadyHeader = rootView.findViewById(id);
      if (tvReadyHeader == null) {
        break missingId;
      }

      return new FragmentOrdersBoardBinding((LinearLayout) rootView, rvOpenOrders, rvReadyOrders,
          tvOpenHeader, tvReadyHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown instead of returning null, so callers never get a half-filled
    // binding. The message holds the resource name of the first id not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
