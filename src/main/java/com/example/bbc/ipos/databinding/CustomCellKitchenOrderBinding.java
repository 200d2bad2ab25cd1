/*
 * Binds the custom_cell_kitchen_order layout: a CardView root holding 13 child views, which are
 * six LinearLayouts, a ScrollView, two ImageViews and four TextViews. Inflation goes through
 * either inflate overload into bind, which resolves the children in declaration order and stops at
 * the first one missing, reporting it by resource name. Only a complete set reaches the private
 * constructor, and all references are stored in final fields, so one binding keeps pointing at one
 * card.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class CustomCellKitchenOrderBinding implements ViewBinding {
    /**
     * The CardView root returned by getRoot. bind casts the passed view into it, so no separate
     * lookup exists for the root.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final LinearLayout cardRootContent;

    @NonNull
    public final ScrollView cardScrollView;

    @NonNull
    public final LinearLayout contentContainer;

    @NonNull
    public final LinearLayout headerContainer;

    @NonNull
    public final ImageView ivClock;

    @NonNull
    public final ImageView ivOrderType;

    @NonNull
    public final LinearLayout orderTypeContainer;

    /**
     * Exposed as a plain LinearLayout. Nothing in this class adds or removes its children, so its
     * content is left entirely to callers.
     */
    @NonNull
    public final LinearLayout productsContainer;

    @NonNull
    public final LinearLayout timeContainer;

    @NonNull
    public final TextView tvOrderStatus;

    @NonNull
    public final TextView tvOrderTime;

    @NonNull
    public final TextView tvOrderType;

    @NonNull
    public final TextView tvTableName;

    /**
     * Private, so instances exist only after bind has found all 13 children. The parameter order
     * matches the lookup order in bind.
     */
    private CustomCellKitchenOrderBinding(@NonNull CardView rootView,
            @NonNull LinearLayout cardRootContent, @NonNull ScrollView cardScrollView,
            @NonNull LinearLayout contentContainer, @NonNull LinearLayout headerContainer,
            @NonNull ImageView ivClock, @NonNull ImageView ivOrderType,
            @NonNull LinearLayout orderTypeContainer, @NonNull LinearLayout productsContainer,
            @NonNull LinearLayout timeContainer, @NonNull TextView tvOrderStatus,
            @NonNull TextView tvOrderTime, @NonNull TextView tvOrderType,
            @NonNull TextView tvTableName) {
        this.rootView = rootView;
        this.cardRootContent = cardRootContent;
        this.cardScrollView = cardScrollView;
        this.contentContainer = contentContainer;
        this.headerContainer = headerContainer;
        this.ivClock = ivClock;
        this.ivOrderType = ivOrderType;
        this.orderTypeContainer = orderTypeContainer;
        this.productsContainer = productsContainer;
        this.timeContainer = timeContainer;
        this.tvOrderStatus = tvOrderStatus;
        this.tvOrderTime = tvOrderTime;
        this.tvOrderType = tvOrderType;
        this.tvTableName = tvTableName;
    }

    /**
     * Returns the CardView type itself, so callers can use card properties without casting.
     */
    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomCellKitchenOrderBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and attachToParent false: the card gets no layout parameters from a
        // container and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomCellKitchenOrderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false. Passing a parent with attachToParent false gives the card
        // that parent's layout parameters without adding it.
        View root = inflater.inflate(R.layout.custom_cell_kitchen_order, parent, false);
        if (attachToParent) {
            // Only when attachToParent is true, which then requires a non-null parent for addView.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomCellKitchenOrderBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // id always holds the lookup currently being tried, so each break leaves it naming the
        // view that was not found, and the code after the block turns it into the error message.
        missingId: {
            id = R.id.cardRootContent;
            // findViewById searches the card and its whole subtree. The result is cast to
            // LinearLayout on assignment, so a wrong view class under this id throws
            // ClassCastException rather than the missing-view exception.
            LinearLayout cardRootContent = rootView.findViewById(id);
            if (cardRootContent == null) {
                break missingId;
            }

            id = R.id.cardScrollView;
            ScrollView cardScrollView = rootView.findViewById(id);
            if (cardScrollView == null) {
                break missingId;
            }

            id = R.id.contentContainer;
            LinearLayout contentContainer = rootView.findViewById(id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.headerContainer;
            LinearLayout headerContainer = rootView.findViewById(id);
            if (headerContainer == null) {
                break missingId;
            }

            id = R.id.ivClock;
            ImageView ivClock = rootView.findViewById(id);
            if (ivClock == null) {
                break missingId;
            }

            id = R.id.ivOrderType;
            ImageView ivOrderType = rootView.findViewById(id);
            if (ivOrderType == null) {
                break missingId;
            }

            id = R.id.orderTypeContainer;
            LinearLayout orderTypeContainer = rootView.findViewById(id);
            if (orderTypeContainer == null) {
                break missingId;
            }

            // The lookup order decides which view is reported: if both productsContainer and
            // tvTableName are absent, only productsContainer is named, because the chain stops
            // here.
            id = R.id.productsContainer;
            LinearLayout productsContainer = rootView.findViewById(id);
            if (productsContainer == null) {
                break missingId;
            }

            id = R.id.timeContainer;
            LinearLayout timeContainer = rootView.findViewById(id);
            if (timeContainer == null) {
                break missingId;
            }

            id = R.id.tvOrderStatus;
            TextView tvOrderStatus = rootView.findViewById(id);
            if (tvOrderStatus == null) {
                break missingId;
            }

            id = R.id.tvOrderTime;
            TextView tvOrderTime = rootView.findViewById(id);
            if (tvOrderTime == null) {
                break missingId;
            }

            id = R.id.tvOrderType;
            TextView tvOrderType = rootView.findViewById(id);
            if (tvOrderType == null) {
                break missingId;
            }

            id = R.id.tvTableName;
            TextView tvTableName = rootView.findViewById(id);
            if (tvTableName == null) {
                break missingId;
            }

            // The root cast comes after every lookup, so a layout whose root is not a CardView
            // fails here with ClassCastException only once all children were found.
            return new CustomCellKitchenOrderBinding((CardView) rootView, cardRootContent,
                    cardScrollView, contentContainer, headerContainer, ivClock, ivOrderType,
                    orderTypeContainer, productsContainer, timeContainer, tvOrderStatus,
                    tvOrderTime, tvOrderType, tvTableName);
        }
        // Example: a layout lacking only tvTableName passes the first twelve lookups, breaks with
        // id equal to R.id.tvTableName, and the message ends in id/tvTableName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
