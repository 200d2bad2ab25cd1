/*
 * Inflates or wraps the fragment_kitchen layout and holds typed references to its
 * HorizontalScrollView root and the containerTables LinearLayout inside it. Both inflate overloads
 * end in bind, which looks up the child by id and is the only path that builds an instance, so no
 * binding exists with a missing view.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class FragmentKitchenBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final LinearLayout containerTables;

  private FragmentKitchenBinding(@NonNull HorizontalScrollView rootView,
      @NonNull LinearLayout containerTables) {
    this.rootView = rootView;
    this.containerTables = containerTables;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKitchenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKitchenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached. Passing parent only lets the inflater build layout
    // params from it, and attaching happens below, so bind gets the new root rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_kitchen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKitchenBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.containerTables;
      LinearLayout containerTables = rootView.findViewById(id);
      if (containerTables == null) {
        break missingId;
      }

      // rootView must itself be a HorizontalScrollView, or this cast throws ClassCastException.
      return new FragmentKitchenBinding((HorizontalScrollView) rootView, containerTables);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
