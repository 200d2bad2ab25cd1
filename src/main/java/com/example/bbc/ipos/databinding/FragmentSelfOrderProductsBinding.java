/*
 * Gives typed access to the fifteen child views of the fragment_self_order_products layout under
 * its ConstraintLayout root. Among them are buttons, a search EditText, a RecyclerView, several
 * LinearLayout containers, a Guideline and a KioskKeyboardView. Either inflate overload produces
 * the root view and passes it to bind, which resolves each id in field order and stops at the
 * first miss. Only a full set reaches the private constructor. Every field is final and public, so
 * callers read views straight from the binding for as long as they hold it.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;
import com.example.bbc.ipos.selforder.keyboard.KioskKeyboardView;

public final class FragmentSelfOrderProductsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView addFeedbackCard;

  @NonNull
  public final Button btCancelOrder;

  @NonNull
  public final Button btViewCart;

  @NonNull
  public final FrameLayout cartButtonContainer;

  @NonNull
  public final ScrollView categoriesScroll;

  @NonNull
  public final EditText etProductSearch;

  @NonNull
  public final LinearLayout footerBar;

  /**
   * Guideline is a View subclass, so it is required here like any visible child, and a layout
   * without it fails bind.
   */
  @NonNull
  public final Guideline guidelineCategories;

  /**
   * kioskKeyboard is typed as KioskKeyboardView, so the view with this id must be that class or a
   * subclass.
   */
  @NonNull
  public final KioskKeyboardView kioskKeyboard;

  @NonNull
  public final RecyclerView productsRecyclerView;

  @NonNull
  public final LinearLayout subfamiliesContainer;

  @NonNull
  public final TextView tvAddFeedback;

  @NonNull
  public final TextView tvCartBadge;

  /**
   * tvFooterTotal is held as a LinearLayout, unlike tvFooterTotalValue, so these two ids refer to
   * views of different types.
   */
  @NonNull
  public final LinearLayout tvFooterTotal;

  @NonNull
  public final TextView tvFooterTotalValue;

  /**
   * Takes the root and the fifteen children in the same order as the fields. It is reached only
   * from bind, after every view is found.
   */
  private FragmentSelfOrderProductsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView addFeedbackCard, @NonNull Button btCancelOrder, @NonNull Button btViewCart,
      @NonNull FrameLayout cartButtonContainer, @NonNull ScrollView categoriesScroll,
      @NonNull EditText etProductSearch, @NonNull LinearLayout footerBar,
      @NonNull Guideline guidelineCategories, @NonNull KioskKeyboardView kioskKeyboard,
      @NonNull RecyclerView productsRecyclerView, @NonNull LinearLayout subfamiliesContainer,
      @NonNull TextView tvAddFeedback, @NonNull TextView tvCartBadge,
      @NonNull LinearLayout tvFooterTotal, @NonNull TextView tvFooterTotalValue) {
    this.rootView = rootView;
    this.addFeedbackCard = addFeedbackCard;
    this.btCancelOrder = btCancelOrder;
    this.btViewCart = btViewCart;
    this.cartButtonContainer = cartButtonContainer;
    this.categoriesScroll = categoriesScroll;
    this.etProductSearch = etProductSearch;
    this.footerBar = footerBar;
    this.guidelineCategories = guidelineCategories;
    this.kioskKeyboard = kioskKeyboard;
    this.productsRecyclerView = productsRecyclerView;
    this.subfamiliesContainer = subfamiliesContainer;
    this.tvAddFeedback = tvAddFeedback;
    this.tvCartBadge = tvCartBadge;
    this.tvFooterTotal = tvFooterTotal;
    this.tvFooterTotalValue = tvFooterTotalValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelfOrderProductsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelfOrderProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. When attachToParent is true, the root is added
    // to parent afterwards, which needs a non-null parent, and bind still receives the inflated
    // root.
    View root = inflater.inflate(R.layout.fragment_self_order_products, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelfOrderProductsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in the order the fields are declared and stop at the first null. A layout
      // missing both btViewCart and tvCartBadge reports only btViewCart.
      id = R.id.addFeedbackCard;
      CardView addFeedbackCard = rootView.findViewById(id);
      if (addFeedbackCard == null) {
        break missingId;
      }

      id = R.id.btCancelOrder;
      Button btCancelOrder = rootView.findViewById(id);
      if (btCancelOrder == null) {
        break missingId;
      }

      id = R.id.btViewCart;
      Button btViewCart = rootView.findViewById(id);
      if (btViewCart == null) {
        break missingId;
      }

      id = R.id.cartButtonContainer;
      FrameLayout cartButtonContainer = rootView.findViewById(id);
      if (cartButtonContainer == null) {
        break missingId;
      }

      id = R.id.categoriesScroll;
      ScrollView categoriesScroll = rootView.findViewById(id);
      if (categoriesScroll == null) {
        break missingId;
      }

      id = R.id.etProductSearch;
      // The result of findViewById is cast on assignment, so a view of a type other than EditText
      // throws ClassCastException instead of reaching the null check.
      EditText etProductSearch = rootView.findViewById(id);
      if (etProductSearch == null) {
        break missingId;
      }

      id = R.id.footerBar;
      LinearLayout footerBar = rootView.findViewById(id);
      if (footerBar == null) {
        break missingId;
      }

      id = R.id.guidelineCategories;
      Guideline guidelineCategories = rootView.findViewById(id);
      if (guidelineCategories == null) {
        break missingId;
      }

      id = R.id.kioskKeyboard;
      KioskKeyboardView kioskKeyboard = rootView.findViewById(id);
      if (kioskKeyboard == null) {
        break missingId;
      }

      id = R.id.productsRecyclerView;
      RecyclerView productsRecyclerView = rootView.findViewById(id);
      if (productsRecyclerView == null) {
        break missingId;
      }

      id = R.id.subfamiliesContainer;
      LinearLayout subfamiliesContainer = rootView.findViewById(id);
      if (subfamiliesContainer == null) {
        break missingId;
      }

      id = R.id.tvAddFeedback;
      TextView tvAddFeedback = rootView.findViewById(id);
      if (tvAddFeedback == null) {
        break missingId;
      }

      id = R.id.tvCartBadge;
      TextView tvCartBadge = rootView.findViewById(id);
      if (tvCartBadge == null) {
        break missingId;
      }

      id = R.id.tvFooterTotal;
      LinearLayout tvFooterTotal = rootView.findViewById(id);
      if (tvFooterTotal == null) {
        break missingId;
      }

      id = R.id.tvFooterTotalValue;
      TextView tvFooterTotalValue = rootView.findViewById(id);
      if (tvFooterTotalValue == null) {
        break missingId;
      }

      // The root cast requires the bound view to be a ConstraintLayout. Keep the argument order
      // matched to the constructor's parameters: several share a type, so a swap would still
      // compile.
      return new FragmentSelfOrderProductsBinding((ConstraintLayout) rootView, addFeedbackCard,
          btCancelOrder, btViewCart, cartButtonContainer, categoriesScroll, etProductSearch,
          footerBar, guidelineCategories, kioskKeyboard, productsRecyclerView, subfamiliesContainer,
          tvAddFeedback, tvCartBadge, tvFooterTotal, tvFooterTotalValue);
    }
    // id still holds the resource id from the failed lookup, so the exception names the first
    // absent view rather than listing all of them.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
