/*
 * Binds the kiosk keyboard view, a LinearLayout root holding a hide button, a toggle button and an
 * inner LinearLayout for the key rows. Inflation passes the new root to bind, which finds each
 * child once and throws if one is absent. Because the constructor is private and called only from
 * bind, the public fields are always set once an instance exists.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ViewKioskKeyboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btKeyboardHide;

  @NonNull
  public final Button btKeyboardToggle;

  @NonNull
  public final LinearLayout kioskKeyboardRows;

  private ViewKioskKeyboardBinding(@NonNull LinearLayout rootView, @NonNull Button btKeyboardHide,
      @NonNull Button btKeyboardToggle, @NonNull LinearLayout kioskKeyboardRows) {
    this.rootView = rootView;
    this.btKeyboardHide = btKeyboardHide;
    this.btKeyboardToggle = btKeyboardToggle;
    this.kioskKeyboardRows = kioskKeyboardRows;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewKioskKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewKioskKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens on the next line and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_kiosk_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewKioskKeyboardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order hide, toggle, rows, and id tracks the current one, so a failure
    // names the first view missing in that order.
    missingId: {
      id = R.id.btKeyboardHide;
      Button btKeyboardHide = rootView.findViewById(id);
      if (btKeyboardHide == null) {
        break missingId;
      }

      id = R.id.btKeyboardToggle;
      Button btKeyboardToggle = rootView.findViewById(id);
      if (btKeyboardToggle == null) {
        break missingId;
      }

      id = R.id.kioskKeyboardRows;
      LinearLayout kioskKeyboardRows = rootView.findViewById(id);
      if (kioskKeyboardRows == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, apart from the kioskKeyboardRows child, or this
      // cast throws ClassCastException.
      return new ViewKioskKeyboardBinding((LinearLayout) rootView, btKeyboardHide, btKeyboardToggle,
          kioskKeyboardRows);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
