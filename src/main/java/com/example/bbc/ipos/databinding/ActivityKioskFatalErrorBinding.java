/*
 * Holds typed references to the fatal-error kiosk layout: its root, a card, an icon and two text
 * views, each resolved once so callers can skip repeated lookups. Both inflate overloads end in
 * bind, and bind is also usable on a view inflated elsewhere; only bind reaches the private
 * constructor. bind stops at the first required view it cannot find and throws an exception that
 * names that view. The root itself must be a ConstraintLayout, because bind casts it without a
 * check.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ActivityKioskFatalErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardStaff;

  /**
   * The same object as rootView, because bind passes the cast root for both constructor arguments.
   */
  @NonNull
  public final ConstraintLayout fatalRoot;

  @NonNull
  public final ImageView ivFatalIcon;

  @NonNull
  public final TextView tvFatalMessage;

  @NonNull
  public final TextView tvFatalTitle;

  private ActivityKioskFatalErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardStaff, @NonNull ConstraintLayout fatalRoot,
      @NonNull ImageView ivFatalIcon, @NonNull TextView tvFatalMessage,
      @NonNull TextView tvFatalTitle) {
    this.rootView = rootView;
    this.cardStaff = cardStaff;
    this.fatalRoot = fatalRoot;
    this.ivFatalIcon = ivFatalIcon;
    this.tvFatalMessage = tvFatalMessage;
    this.tvFatalTitle = tvFatalTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKioskFatalErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach builds the view without parent layout parameters and leaves it
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKioskFatalErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root rather than the parent, so bind
    // receives the layout's own top view. A given parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_kiosk_fatal_error, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKioskFatalErrorBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.cardStaff;
      CardView cardStaff = rootView.findViewById(id);
      if (cardStaff == null) {
        break missingId;
      }

      // This cast runs only after cardStaff is found, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      ConstraintLayout fatalRoot = (ConstraintLayout) rootView;

      id = R.id.ivFatalIcon;
      ImageView ivFatalIcon = rootView.findViewById(id);
      if (ivFatalIcon == null) {
        break missingId;
      }

      id = R.id.tvFatalMessage;
      TextView tvFatalMessage = rootView.findViewById(id);
      if (tvFatalMessage == null) {
        break missingId;
      }

      id = R.id.tvFatalTitle;
      TextView tvFatalTitle = rootView.findViewById(id);
      if (tvFatalTitle == null) {
        break missingId;
      }

      return new ActivityKioskFatalErrorBinding(fatalRoot, cardStaff, fatalRoot,
          ivFatalIcon, tvFatalMessage, tvFatalTitle);
    }
    // id still holds the ID whose lookup returned null, because every check assigns id before
    // searching. For example, a missing tvFatalMessage yields the resource name of
    // R.id.tvFatalMessage in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
