/*
 * Binds the self-order product details layout, which extends the plain product details set with a
 * bottom navigation bar, a quantity stepper, a details card, a KioskKeyboardView and extra text
 * views for barcode, code, color, promo price, size and stock. Every field is required here,
 * btnBackSelfOrder included, so a layout lacking any of them fails to bind. bind checks the views
 * in a fixed order, stops at the first absent one and throws NullPointerException naming it. On
 * success, bind hands every view to the private constructor. The root must be a ConstraintLayout,
 * because it is cast without a check.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.example.bbc.ipos.R;
import com.example.bbc.ipos.selforder.keyboard.KioskKeyboardView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

public final class ActivityProductDetailsNewSelfOrderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bnProductDetails;

  /**
   * Required in this binding, unlike the nullable field of the same name in
   * ActivityProductDetailsNewBinding; its absence makes bind throw.
   */
  @NonNull
  public final Button btnBackSelfOrder;

  @NonNull
  public final Button btnCancelExtras;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnQtyMinus;

  @NonNull
  public final Button btnQtyPlus;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final CardView detailsCard;

  @NonNull
  public final EditText etExtraNote;

  /**
   * The app's own keyboard view class, resolved like any other required view; a view with this ID
   * of another class fails the assignment cast.
   */
  @NonNull
  public final KioskKeyboardView kioskKeyboard;

  @NonNull
  public final LinearLayout layoutQtyStepper;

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
  public final TextView tvProductBarcode;

  @NonNull
  public final TextView tvProductCode;

  @NonNull
  public final TextView tvProductColor;

  @NonNull
  public final TextView tvProductDescription;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvProductPrice;

  @NonNull
  public final TextView tvProductPromoPrice;

  @NonNull
  public final TextView tvProductSize;

  @NonNull
  public final TextView tvProductStock;

  /**
   * Text view of the quantity stepper, sitting in the same binding as btnQtyMinus and btnQtyPlus.
   */
  @NonNull
  public final TextView tvQtyValue;

  @NonNull
  public final TextView tvToppings;

  @NonNull
  public final ViewPager vpProductImages;

  /**
   * Reached only from bind, after every lookup returned non-null, so each final field holds a view
   * from the same inflated hierarchy.
   */
  private ActivityProductDetailsNewSelfOrderBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bnProductDetails, @NonNull Button btnBackSelfOrder,
      @NonNull Button btnCancelExtras, @NonNull Button btnConfirm, @NonNull Button btnQtyMinus,
      @NonNull Button btnQtyPlus, @NonNull LinearLayout buttonsLayout, @NonNull CardView detailsCard,
      @NonNull EditText etExtraNote, @NonNull KioskKeyboardView kioskKeyboard,
      @NonNull LinearLayout layoutQtyStepper, @NonNull LinearLayout llToppingsAndNote,
      @NonNull RecyclerView rvToppingsList, @NonNull ScrollView svProductDetails,
      @NonNull TabLayout tlProductImages, @NonNull TextView tvExtraNote,
      @NonNull TextView tvProductBarcode, @NonNull TextView tvProductCode,
      @NonNull TextView tvProductColor, @NonNull TextView tvProductDescription,
      @NonNull TextView tvProductName, @NonNull TextView tvProductPrice,
      @NonNull TextView tvProductPromoPrice, @NonNull TextView tvProductSize,
      @NonNull TextView tvProductStock, @NonNull TextView tvQtyValue, @NonNull TextView tvToppings,
      @NonNull ViewPager vpProductImages) {
    this.rootView = rootView;
    this.bnProductDetails = bnProductDetails;
    this.btnBackSelfOrder = btnBackSelfOrder;
    this.btnCancelExtras = btnCancelExtras;
    this.btnConfirm = btnConfirm;
    this.btnQtyMinus = btnQtyMinus;
    this.btnQtyPlus = btnQtyPlus;
    this.buttonsLayout = buttonsLayout;
    this.detailsCard = detailsCard;
    this.etExtraNote = etExtraNote;
    this.kioskKeyboard = kioskKeyboard;
    this.layoutQtyStepper = layoutQtyStepper;
    this.llToppingsAndNote = llToppingsAndNote;
    this.rvToppingsList = rvToppingsList;
    this.svProductDetails = svProductDetails;
    this.tlProductImages = tlProductImages;
    this.tvExtraNote = tvExtraNote;
    this.tvProductBarcode = tvProductBarcode;
    this.tvProductCode = tvProductCode;
    this.tvProductColor = tvProductColor;
    this.tvProductDescription = tvProductDescription;
    this.tvProductName = tvProductName;
    this.tvProductPrice = tvProductPrice;
    this.tvProductPromoPrice = tvProductPromoPrice;
    this.tvProductSize = tvProductSize;
    this.tvProductStock = tvProductStock;
    this.tvQtyValue = tvQtyValue;
    this.tvToppings = tvToppings;
    this.vpProductImages = vpProductImages;
  }

  /**
   * Returns the ConstraintLayout that bind cast from its argument, the same object the layout was
   * bound from.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductDetailsNewSelfOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductDetailsNewSelfOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so it returns the layout root itself. A given parent
    // only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_product_details_new_self_order, parent, false);
    if (attachToParent) {
      // Attaching happens only here; a true flag with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductDetailsNewSelfOrderBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.bnProductDetails;
      // First lookup in the chain. Each check sets id before searching, so a break always leaves
      // the failing view's ID behind.
      BottomNavigationView bnProductDetails = rootView.findViewById(id);
      if (bnProductDetails == null) {
        break missingId;
      }

      id = R.id.btnBackSelfOrder;
      // Checked as required here, while the plain product details binding lets this view be
      // absent.
      Button btnBackSelfOrder = rootView.findViewById(id);
      if (btnBackSelfOrder == null) {
        break missingId;
      }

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

      id = R.id.btnQtyMinus;
      Button btnQtyMinus = rootView.findViewById(id);
      if (btnQtyMinus == null) {
        break missingId;
      }

      id = R.id.btnQtyPlus;
      Button btnQtyPlus = rootView.findViewById(id);
      if (btnQtyPlus == null) {
        break missingId;
      }

      id = R.id.buttonsLayout;
      LinearLayout buttonsLayout = rootView.findViewById(id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.detailsCard;
      CardView detailsCard = rootView.findViewById(id);
      if (detailsCard == null) {
        break missingId;
      }

      id = R.id.etExtraNote;
      EditText etExtraNote = rootView.findViewById(id);
      if (etExtraNote == null) {
        break missingId;
      }

      id = R.id.kioskKeyboard;
      // The custom keyboard view must exist for the binding to succeed; a layout without it is
      // reported by this ID.
      KioskKeyboardView kioskKeyboard = rootView.findViewById(id);
      if (kioskKeyboard == null) {
        break missingId;
      }

      id = R.id.layoutQtyStepper;
      // The stepper container and its buttons are each checked separately, so a container present
      // without btnQtyMinus still fails at that earlier lookup.
      LinearLayout layoutQtyStepper = rootView.findViewById(id);
      if (layoutQtyStepper == null) {
        break missingId;
      }

      id = R.id.llToppingsAndNote;
      LinearLayout llToppingsAndNote = rootView.findViewById(id);
      if (llToppingsAndNote == null) {
        break missingId;
      }

      id = R.id.rvToppingsList;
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
      TabLayout tlProductImages = rootView.findViewById(id);
      if (tlProductImages == null) {
        break missingId;
      }

      id = R.id.tvExtraNote;
      TextView tvExtraNote = rootView.findViewById(id);
      if (tvExtraNote == null) {
        break missingId;
      }

      id = R.id.tvProductBarcode;
      TextView tvProductBarcode = rootView.findViewById(id);
      if (tvProductBarcode == null) {
        break missingId;
      }

      id = R.id.tvProductCode;
      TextView tvProductCode = rootView.findViewById(id);
      if (tvProductCode == null) {
        break missingId;
      }

      id = R.id.tvProductColor;
      TextView tvProductColor = rootView.findViewById(id);
      if (tvProductColor == null) {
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

      id = R.id.tvProductPromoPrice;
      // The promo price view is required even if a caller leaves it hidden; hiding a view does not
      // affect findViewById.
      TextView tvProductPromoPrice = rootView.findViewById(id);
      if (tvProductPromoPrice == null) {
        break missingId;
      }

      id = R.id.tvProductSize;
      TextView tvProductSize = rootView.findViewById(id);
      if (tvProductSize == null) {
        break missingId;
      }

      id = R.id.tvProductStock;
      TextView tvProductStock = rootView.findViewById(id);
      if (tvProductStock == null) {
        break missingId;
      }

      id = R.id.tvQtyValue;
      // Holds the stepper's displayed quantity; it must exist even though btnQtyMinus and
      // btnQtyPlus were checked earlier.
      TextView tvQtyValue = rootView.findViewById(id);
      if (tvQtyValue == null) {
        break missingId;
      }

      id = R.id.tvToppings;
      TextView tvToppings = rootView.findViewById(id);
      if (tvToppings == null) {
        break missingId;
      }

      id = R.id.vpProductImages;
      // Final lookup; passing it means every required view in the list was found.
      ViewPager vpProductImages = rootView.findViewById(id);
      if (vpProductImages == null) {
        break missingId;
      }

      // The root is cast only after all lookups, so a non-ConstraintLayout root throws
      // ClassCastException rather than the missing-view error. That happens only when every
      // required view exists.
      return new ActivityProductDetailsNewSelfOrderBinding((ConstraintLayout) rootView,
          bnProductDetails, btnBackSelfOrder, btnCancelExtras, btnConfirm, btnQtyMinus, btnQtyPlus,
          buttonsLayout, detailsCard, etExtraNote, kioskKeyboard, layoutQtyStepper, llToppingsAndNote,
          rvToppingsList, svProductDetails, tlProductImages, tvExtraNote, tvProductBarcode,
          tvProductCode, tvProductColor, tvProductDescription, tvProductName, tvProductPrice,
          tvProductPromoPrice, tvProductSize, tvProductStock, tvQtyValue, tvToppings, vpProductImages);
    }
    // id holds the first missing view's ID in the order checked. For example, with both
    // detailsCard and tvQtyValue absent, the message names detailsCard, since it is checked
    // earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
