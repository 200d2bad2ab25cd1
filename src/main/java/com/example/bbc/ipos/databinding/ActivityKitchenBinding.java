/*
 * Binds the kitchen layout and keeps a reference to its one required FrameLayout,
 * fragmentContainer. Both inflate overloads funnel into bind, which looks up the container and
 * then casts the root to ConstraintLayout. If the container is missing, bind throws
 * NullPointerException naming its resource ID.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ActivityKitchenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityKitchenBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKitchenBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent: no layout parameters are inherited and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKitchenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the returned view is the layout root and not the
    // parent. Attaching, when requested, happens through the explicit addView below.
    View root = inflater.inflate(R.layout.activity_kitchen, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKitchenBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root is cast only after the container is found, so a non-ConstraintLayout root throws
      // ClassCastException instead of the missing-view error.
      return new ActivityKitchenBinding((ConstraintLayout) rootView, fragmentContainer);
    }
    // getResourceName turns the integer ID back into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
