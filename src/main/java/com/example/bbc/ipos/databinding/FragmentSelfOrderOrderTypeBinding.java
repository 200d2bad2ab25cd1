/*
 * Wraps the fragment_self_order_order_type layout, giving typed access to its ConstraintLayout
 * root, the btEatIn and btTakeout Buttons and the tvHeadline TextView. Both inflate overloads
 * funnel into bind, which checks the three ids one after another and calls the private constructor
 * only when all are found. Callers then read the final fields and getRoot.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class FragmentSelfOrderOrderTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btEatIn;

  @NonNull
  public final Button btTakeout;

  @NonNull
  public final TextView tvHeadline;

  private FragmentSelfOrderOrderTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btEatIn, @NonNull Button btTakeout, @NonNull TextView tvHeadline) {
    this.rootView = rootView;
    this.btEatIn = btEatIn;
    this.btTakeout = btTakeout;
    this.tvHeadline = tvHeadline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelfOrderOrderTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelfOrderOrderTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. Attaching is done separately, so the returned View
    // is the inflated root, not parent.
    View root = inflater.inflate(R.layout.fragment_self_order_order_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelfOrderOrderTypeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // The order of checks decides the error. If btEatIn and tvHeadline were both missing, id
      // would still hold btEatIn when the block is left, and that name is reported.
      id = R.id.btEatIn;
      Button btEatIn = rootView.findViewById(id);
      if (btEatIn == null) {
        break missingId;
      }

      id = R.id.btTakeout;
      Button btTakeout = rootView.findViewById(id);
      if (btTakeout == null) {
        break missingId;
      }

      id = R.id.tvHeadline;
      TextView tvHeadline = rootView.findViewById(id);
      if (tvHeadline == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds. The root cast requires a ConstraintLayout.
      return new FragmentSelfOrderOrderTypeBinding((ConstraintLayout) rootView, btEatIn, btTakeout,
          tvHeadline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
