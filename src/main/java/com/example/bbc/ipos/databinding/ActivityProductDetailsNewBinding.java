/*
 * Binds the product details layout: its action buttons, extra-note field, toppings list, image
 * pager with tab strip and product text views. Both inflate overloads end in bind, which resolves
 * each view once and passes them all to the private constructor. btnBackSelfOrder is the one view
 * this layout may lack, so callers must null-check it; every other field is present after a
 * successful bind. A missing required view raises NullPointerException naming its ID, and the root
 * is cast to ConstraintLayout at the end.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.example.bbc.ipos.R;
import com.google.android.material.tabs.TabLayout;

public final class ActivityProductDetailsNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the inflated layout has no view with this ID; bind accepts that case instead of
   * failing.
   */
  @Nullable
  public final Button btnBackSelfOrder;

  @NonNull
  public final Button btnCancelExtras;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final EditText etExtraNote;

  @NonNull
  public final LinearLayout llToppingsAndNote;

  @NonNull
  public final RecyclerView rvToppingsList;

  @NonNull
  public final ScrollView svProductDetails;

  @NonNull
  public final TabLayout tlProductImages;

  @NonNull
  public final TextView tvExtraNote;

  @NonNull
  public final TextView tvProductDescription;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvProductPrice;

  @NonNull
  public final TextView tvToppings;

  @NonNull
  public final ViewPager vpProductImages;

  /**
   * Called only from bind, after every required lookup succeeded, so each parameter marked
   * non-null holds a real view.
   */
  private ActivityProductDetailsNewBinding(@NonNull ConstraintLayout rootView,
      @Nullable Button btnBackSelfOrder, @NonNull Button btnCancelExtras,
      @NonNull Button btnConfirm, @NonNull LinearLayout buttonsLayout,
      @NonNull EditText etExtraNote, @NonNull LinearLayout llToppingsAndNote,
      @NonNull RecyclerView rvToppingsList, @NonNull ScrollView svProductDetails,
      @NonNull TabLayout tlProductImages, @NonNull TextView tvExtraNote,
      @NonNull TextView tvProductDescription, @NonNull TextView tvProductName,
      @NonNull TextView tvProductPrice, @NonNull TextView tvToppings,
      @NonNull ViewPager vpProductImages) {
    this.rootView = rootView;
    this.btnBackSelfOrder = btnBackSelfOrder;
    this.btnCancelExtras = btnCancelExtras;
    this.btnConfirm = btnConfirm;
    this.buttonsLayout = buttonsLayout;
    this.etExtraNote = etExtraNote;
    this.llToppingsAndNote = llToppingsAndNote;
    this.rvToppingsList = rvToppingsList;
    this.svProductDetails = svProductDetails;
    this.tlProductImages = tlProductImages;
    this.tvExtraNote = tvExtraNote;
    this.tvProductDescription = tvProductDescription;
    this.tvProductName = tvProductName;
    this.tvProductPrice = tvProductPrice;
    this.tvToppings = tvToppings;
    this.vpProductImages = vpProductImages;
  }

  /**
   * Returns the same root object bind received, typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductDetailsNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductDetailsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns the layout root, never the parent. Any
    // attaching happens through the addView call below.
    View root = inflater.inflate(R.layout.activity_product_details_new, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductDetailsNewBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    // The back button is optional in this layout.
    int id;
    missingId: {
      // This lookup passes the ID directly and never updates id or breaks out. Its absence
      // therefore neither stops binding nor changes which ID a later failure reports.
      Button btnBackSelfOrder = rootView.findViewById(R.id.btnBackSelfOrder);

      // The first required check; from here on, each failed lookup leaves its own ID in id for the
      // message at the end.
      id = R.id.btnCancelExtras;
      Button btnCancelExtras = rootView.findViewById(id);
      if (btnCancelExtras == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.buttonsLayout;
      LinearLayout buttonsLayout = rootView.findViewById(id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.etExtraNote;
      // The lookup's type comes from the assignment, so a view with this ID that is not an
      // EditText throws ClassCastException here rather than the missing-view error.
      EditText etExtraNote = rootView.findViewById(id);
      if (etExtraNote == null) {
        break missingId;
      }

      id = R.id.llToppingsAndNote;
      LinearLayout llToppingsAndNote = rootView.findViewById(id);
      if (llToppingsAndNote == null) {
        break missingId;
      }

      id = R.id.rvToppingsList;
      // The toppings RecyclerView is required, so a layout variant without a toppings list cannot
      // be bound by this class.
      RecyclerView rvToppingsList = rootView.findViewById(id);
      if (rvToppingsList == null) {
        break missingId;
      }

      id = R.id.svProductDetails;
      ScrollView svProductDetails = rootView.findViewById(id);
      if (svProductDetails == null) {
        break missingId;
      }

      id = R.id.tlProductImages;
      // TabLayout comes from the Material components library; a plain view with this ID would fail
      // the cast here.
      TabLayout tlProductImages = rootView.findViewById(id);
      if (tlProductImages == null) {
        break missingId;
      }

      id = R.id.tvExtraNote;
      TextView tvExtraNote = rootView.findViewById(id);
      if (tvExtraNote == null) {
        break missingId;
      }

      id = R.id.tvProductDescription;
      TextView tvProductDescription = rootView.findViewById(id);
      if (tvProductDescription == null) {
        break missingId;
      }

      id = R.id.tvProductName;
      TextView tvProductName = rootView.findViewById(id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tvProductPrice;
      TextView tvProductPrice = rootView.findViewById(id);
      if (tvProductPrice == null) {
        break missingId;
      }

      id = R.id.tvToppings;
      TextView tvToppings = rootView.findViewById(id);
      if (tvToppings == null) {
        break missingId;
      }

      id = R.id.vpProductImages;
      // The last lookup; if it succeeds, every required field has been checked.
      ViewPager vpProductImages = rootView.findViewById(id);
      if (vpProductImages == null) {
        break missingId;
      }

      // The root cast happens only now, after all lookups, so a non-ConstraintLayout root throws
      // ClassCastException only when every required view exists. btnBackSelfOrder may be null in
      // this call.
      return new ActivityProductDetailsNewBinding((ConstraintLayout) rootView, btnBackSelfOrder,
          btnCancelExtras, btnConfirm, buttonsLayout, etExtraNote, llToppingsAndNote, rvToppingsList,
          svProductDetails, tlProductImages, tvExtraNote, tvProductDescription, tvProductName,
          tvProductPrice, tvToppings, vpProductImages);
    }
    // id names the first required view that was not found, in the order checked above. For
    // example, if both btnConfirm and tvToppings are absent, the message reports btnConfirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
