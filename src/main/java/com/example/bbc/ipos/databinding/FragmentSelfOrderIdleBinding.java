/*
 * Wraps the fragment_self_order_idle layout, exposing its FrameLayout root and the ivKioskIdleBg
 * ImageView inside it. Control runs from either inflate overload into bind, the only place an
 * instance is built.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class FragmentSelfOrderIdleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivKioskIdleBg;

  private FragmentSelfOrderIdleBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivKioskIdleBg) {
    this.rootView = rootView;
    this.ivKioskIdleBg = ivKioskIdleBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelfOrderIdleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is not attached and gets no layout params from a container.
    // The caller adds it where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelfOrderIdleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_self_order_idle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelfOrderIdleBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.ivKioskIdleBg;
      // The lookup covers rootView and its children. If the view with this id is not an ImageView,
      // the assignment throws ClassCastException before the null check runs.
      ImageView ivKioskIdleBg = rootView.findViewById(id);
      if (ivKioskIdleBg == null) {
        break missingId;
      }

      return new FragmentSelfOrderIdleBinding((FrameLayout) rootView, ivKioskIdleBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
