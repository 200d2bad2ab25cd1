/*
 * Wraps a single keyboard key whose whole layout is one Button, so there are no child views to
 * look up. Inflation hands the root to bind, which only checks that it is non-null and casts it.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

import java.util.Objects;

public final class ViewKioskKeyboardKeyBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private ViewKioskKeyboardKeyBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewKioskKeyboardKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewKioskKeyboardKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_kiosk_keyboard_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewKioskKeyboardKeyBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView; a root that is not a
    // Button fails on the cast instead.
    Objects.requireNonNull(rootView, "rootView");

    return new ViewKioskKeyboardKeyBinding((Button) rootView);
  }
}
