/*
 * Binds the dialog_self_order_popup layout: a FrameLayout root that also serves as popupOverlay,
 * containing a CardView, a LinearLayout, two Buttons and two TextViews. bind resolves the children
 * in a fixed order with a single failure path that names the first missing id. Only a complete set
 * reaches the private constructor, which stores the root twice.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class DialogSelfOrderPopupBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button btNegative;

    @NonNull
    public final Button btPositive;

    @NonNull
    public final LinearLayout buttonsRow;

    @NonNull
    public final CardView popupCard;

    @NonNull
    public final FrameLayout popupOverlay;

    @NonNull
    public final TextView tvMessage;

    @NonNull
    public final TextView tvTitle;

    private DialogSelfOrderPopupBinding(@NonNull FrameLayout rootView, @NonNull Button btNegative,
            @NonNull Button btPositive, @NonNull LinearLayout buttonsRow,
            @NonNull CardView popupCard, @NonNull FrameLayout popupOverlay,
            @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btNegative = btNegative;
        this.btPositive = btPositive;
        this.buttonsRow = buttonsRow;
        this.popupCard = popupCard;
        this.popupOverlay = popupOverlay;
        this.tvMessage = tvMessage;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSelfOrderPopupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSelfOrderPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so parent gives only layout parameters. The popup is
        // attached below only when attachToParent is true, and parent must then be non-null.
        View root = inflater.inflate(R.layout.dialog_self_order_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSelfOrderPopupBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // Every break leaves id naming the lookup that failed. For example, a layout with
        // btNegative but no btPositive exits here with id equal to R.id.btPositive, and the
        // remaining lookups are skipped.
        missingId: {
            id = R.id.btNegative;
            Button btNegative = rootView.findViewById(id);
            if (btNegative == null) {
                break missingId;
            }

            id = R.id.btPositive;
            Button btPositive = rootView.findViewById(id);
            if (btPositive == null) {
                break missingId;
            }

            id = R.id.buttonsRow;
            LinearLayout buttonsRow = rootView.findViewById(id);
            if (buttonsRow == null) {
                break missingId;
            }

            id = R.id.popupCard;
            CardView popupCard = rootView.findViewById(id);
            if (popupCard == null) {
                break missingId;
            }

            // The root cast sits between the popupCard and tvMessage lookups. A non-FrameLayout
            // root that has the first four children therefore throws ClassCastException before
            // tvMessage and tvTitle are checked.
            FrameLayout popupOverlay = (FrameLayout) rootView;

            id = R.id.tvMessage;
            TextView tvMessage = rootView.findViewById(id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // popupOverlay is passed twice because the root and the overlay are one object, so
            // getRoot and popupOverlay return the same FrameLayout.
            return new DialogSelfOrderPopupBinding(popupOverlay, btNegative, btPositive,
                    buttonsRow, popupCard, popupOverlay, tvMessage, tvTitle);
        }
        // getResourceName expands the failing id to its package:type/entry form. For example, the
        // message ends in id/tvTitle when only the title view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
