/*
 * Holds typed references to the 25 child views of the activity_self_order_payment layout: nine
 * Buttons, one FrameLayout, one EditText, one ImageView, one KioskKeyboardView, one
 * NestedScrollView, five LinearLayouts and six TextViews, all under a FrameLayout root. Either
 * inflate overload parses the layout and hands the root to bind. bind looks the children up in a
 * fixed order and fails with the name of the first one it cannot find. Every reference is a final
 * field set once by the private constructor, so a binding keeps pointing at the same view objects
 * for its whole life.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;
import com.example.bbc.ipos.selforder.keyboard.KioskKeyboardView;

public final class ActivitySelfOrderPaymentBinding implements ViewBinding {
    /**
     * The inflated root, returned by getRoot. bind fills it by casting the very view it was given,
     * so it is the same object the caller passed to bind.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * This is the first lookup in bind, so it is the view named in the error when the layout lacks
     * it, whatever else is also missing.
     */
    @NonNull
    public final Button btCancelOrderAfterFail;

    @NonNull
    public final Button btCancelPayment;

    @NonNull
    public final Button btChangePaymentMethod;

    @NonNull
    public final Button btEmailBack;

    @NonNull
    public final Button btEmailContinue;

    @NonNull
    public final Button btPayByCard;

    @NonNull
    public final Button btPayCash;

    @NonNull
    public final Button btReceiptEmail;

    @NonNull
    public final Button btReceiptPrint;

    @NonNull
    public final FrameLayout errorOverlay;

    @NonNull
    public final EditText etReceiptEmail;

    @NonNull
    public final ImageView ivPaymentFailedIcon;

    /**
     * The view under R.id.kioskKeyboard must be this custom keyboard class for bind to succeed.
     */
    @NonNull
    public final KioskKeyboardView kioskKeyboard;

    @NonNull
    public final NestedScrollView layoutPaymentFailed;

    @NonNull
    public final LinearLayout layoutReceiptDelivery;

    @NonNull
    public final LinearLayout layoutReceiptEmail;

    @NonNull
    public final LinearLayout layoutSelection;

    @NonNull
    public final LinearLayout layoutWaiting;

    @NonNull
    public final LinearLayout paymentSelectionContent;

    @NonNull
    public final TextView tvErrorMessage;

    @NonNull
    public final TextView tvErrorTitle;

    @NonNull
    public final TextView tvPaymentFailedMessage;

    @NonNull
    public final TextView tvPaymentFailedTitle;

    @NonNull
    public final TextView tvStatus;

    /**
     * This is the last lookup in bind, so its absence is reported only when all 24 earlier views
     * exist.
     */
    @NonNull
    public final TextView tvTotal;

    /**
     * Private, so the only way to get an instance is through bind after every lookup has
     * succeeded. The parameters follow the same order as the fields and the lookups.
     */
    private ActivitySelfOrderPaymentBinding(@NonNull FrameLayout rootView,
            @NonNull Button btCancelOrderAfterFail, @NonNull Button btCancelPayment,
            @NonNull Button btChangePaymentMethod, @NonNull Button btEmailBack,
            @NonNull Button btEmailContinue, @NonNull Button btPayByCard,
            @NonNull Button btPayCash, @NonNull Button btReceiptEmail,
            @NonNull Button btReceiptPrint, @NonNull FrameLayout errorOverlay,
            @NonNull EditText etReceiptEmail, @NonNull ImageView ivPaymentFailedIcon,
            @NonNull KioskKeyboardView kioskKeyboard, @NonNull NestedScrollView layoutPaymentFailed,
            @NonNull LinearLayout layoutReceiptDelivery, @NonNull LinearLayout layoutReceiptEmail,
            @NonNull LinearLayout layoutSelection, @NonNull LinearLayout layoutWaiting,
            @NonNull LinearLayout paymentSelectionContent, @NonNull TextView tvErrorMessage,
            @NonNull TextView tvErrorTitle, @NonNull TextView tvPaymentFailedMessage,
            @NonNull TextView tvPaymentFailedTitle, @NonNull TextView tvStatus,
            @NonNull TextView tvTotal) {
        // Assignments only: the constructor relies on bind having found every argument.
        this.rootView = rootView;
        this.btCancelOrderAfterFail = btCancelOrderAfterFail;
        this.btCancelPayment = btCancelPayment;
        this.btChangePaymentMethod = btChangePaymentMethod;
        this.btEmailBack = btEmailBack;
        this.btEmailContinue = btEmailContinue;
        this.btPayByCard = btPayByCard;
        this.btPayCash = btPayCash;
        this.btReceiptEmail = btReceiptEmail;
        this.btReceiptPrint = btReceiptPrint;
        this.errorOverlay = errorOverlay;
        this.etReceiptEmail = etReceiptEmail;
        this.ivPaymentFailedIcon = ivPaymentFailedIcon;
        this.kioskKeyboard = kioskKeyboard;
        this.layoutPaymentFailed = layoutPaymentFailed;
        this.layoutReceiptDelivery = layoutReceiptDelivery;
        this.layoutReceiptEmail = layoutReceiptEmail;
        this.layoutSelection = layoutSelection;
        this.layoutWaiting = layoutWaiting;
        this.paymentSelectionContent = paymentSelectionContent;
        this.tvErrorMessage = tvErrorMessage;
        this.tvErrorTitle = tvErrorTitle;
        this.tvPaymentFailedMessage = tvPaymentFailedMessage;
        this.tvPaymentFailedTitle = tvPaymentFailedTitle;
        this.tvStatus = tvStatus;
        this.tvTotal = tvTotal;
    }

    /**
     * Satisfies ViewBinding while narrowing the return type to FrameLayout, so callers need no
     * cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySelfOrderPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the result is detached and
        // must be added to a hierarchy by the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySelfOrderPaymentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. parent contributes only layout parameters, and
        // attaching is decided separately by attachToParent below.
        View root = inflater.inflate(R.layout.activity_self_order_payment, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, and parent must then be non-null or
            // addView throws.
            parent.addView(root);
        }
        // Binding runs after attaching, so a missing-view failure leaves the root already added to
        // parent.
        return bind(root);
    }

    @NonNull
    public static ActivitySelfOrderPaymentBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // The labeled block lets every failed lookup jump straight to the shared error path below,
        // with id still holding the id that failed. A complete run returns from inside the block
        // and never reaches that path.
        missingId: {
            id = R.id.btCancelOrderAfterFail;
            // findViewById searches rootView and its descendants. Its result is cast to the
            // declared type, so a view of another class under this id throws ClassCastException
            // instead of breaking to the missing-view message.
            Button btCancelOrderAfterFail = rootView.findViewById(id);
            if (btCancelOrderAfterFail == null) {
                break missingId;
            }

            id = R.id.btCancelPayment;
            Button btCancelPayment = rootView.findViewById(id);
            if (btCancelPayment == null) {
                break missingId;
            }

            id = R.id.btChangePaymentMethod;
            Button btChangePaymentMethod = rootView.findViewById(id);
            if (btChangePaymentMethod == null) {
                break missingId;
            }

            id = R.id.btEmailBack;
            Button btEmailBack = rootView.findViewById(id);
            if (btEmailBack == null) {
                break missingId;
            }

            id = R.id.btEmailContinue;
            Button btEmailContinue = rootView.findViewById(id);
            if (btEmailContinue == null) {
                break missingId;
            }

            id = R.id.btPayByCard;
            Button btPayByCard = rootView.findViewById(id);
            if (btPayByCard == null) {
                break missingId;
            }

            id = R.id.btPayCash;
            Button btPayCash = rootView.findViewById(id);
            if (btPayCash == null) {
                break missingId;
            }

            id = R.id.btReceiptEmail;
            Button btReceiptEmail = rootView.findViewById(id);
            if (btReceiptEmail == null) {
                break missingId;
            }

            id = R.id.btReceiptPrint;
            Button btReceiptPrint = rootView.findViewById(id);
            if (btReceiptPrint == null) {
                break missingId;
            }

            id = R.id.errorOverlay;
            FrameLayout errorOverlay = rootView.findViewById(id);
            if (errorOverlay == null) {
                break missingId;
            }

            id = R.id.etReceiptEmail;
            EditText etReceiptEmail = rootView.findViewById(id);
            if (etReceiptEmail == null) {
                break missingId;
            }

            id = R.id.ivPaymentFailedIcon;
            ImageView ivPaymentFailedIcon = rootView.findViewById(id);
            if (ivPaymentFailedIcon == null) {
                break missingId;
            }

            id = R.id.kioskKeyboard;
            // Same rule for the custom keyboard: a layout that puts any other view class under
            // kioskKeyboard fails here with ClassCastException.
            KioskKeyboardView kioskKeyboard = rootView.findViewById(id);
            if (kioskKeyboard == null) {
                break missingId;
            }

            id = R.id.layoutPaymentFailed;
            NestedScrollView layoutPaymentFailed = rootView.findViewById(id);
            if (layoutPaymentFailed == null) {
                break missingId;
            }

            id = R.id.layoutReceiptDelivery;
            LinearLayout layoutReceiptDelivery = rootView.findViewById(id);
            if (layoutReceiptDelivery == null) {
                break missingId;
            }

            id = R.id.layoutReceiptEmail;
            LinearLayout layoutReceiptEmail = rootView.findViewById(id);
            if (layoutReceiptEmail == null) {
                break missingId;
            }

            id = R.id.layoutSelection;
            LinearLayout layoutSelection = rootView.findViewById(id);
            if (layoutSelection == null) {
                break missingId;
            }

            id = R.id.layoutWaiting;
            LinearLayout layoutWaiting = rootView.findViewById(id);
            if (layoutWaiting == null) {
                break missingId;
            }

            id = R.id.paymentSelectionContent;
            LinearLayout paymentSelectionContent = rootView.findViewById(id);
            if (paymentSelectionContent == null) {
                break missingId;
            }

            id = R.id.tvErrorMessage;
            TextView tvErrorMessage = rootView.findViewById(id);
            if (tvErrorMessage == null) {
                break missingId;
            }

            id = R.id.tvErrorTitle;
            TextView tvErrorTitle = rootView.findViewById(id);
            if (tvErrorTitle == null) {
                break missingId;
            }

            id = R.id.tvPaymentFailedMessage;
            TextView tvPaymentFailedMessage = rootView.findViewById(id);
            if (tvPaymentFailedMessage == null) {
                break missingId;
            }

            id = R.id.tvPaymentFailedTitle;
            TextView tvPaymentFailedTitle = rootView.findViewById(id);
            if (tvPaymentFailedTitle == null) {
                break missingId;
            }

            id = R.id.tvStatus;
            TextView tvStatus = rootView.findViewById(id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tvTotal;
            TextView tvTotal = rootView.findViewById(id);
            if (tvTotal == null) {
                break missingId;
            }

            // The root is cast only after all 25 children are found, so a missing child is
            // reported before a root of the wrong type. A root that is not a FrameLayout throws
            // ClassCastException here.
            return new ActivitySelfOrderPaymentBinding((FrameLayout) rootView,
                    btCancelOrderAfterFail, btCancelPayment, btChangePaymentMethod, btEmailBack,
                    btEmailContinue, btPayByCard, btPayCash, btReceiptEmail, btReceiptPrint,
                    errorOverlay, etReceiptEmail, ivPaymentFailedIcon, kioskKeyboard,
                    layoutPaymentFailed, layoutReceiptDelivery, layoutReceiptEmail, layoutSelection,
                    layoutWaiting, paymentSelectionContent, tvErrorMessage, tvErrorTitle,
                    tvPaymentFailedMessage, tvPaymentFailedTitle, tvStatus, tvTotal);
        }
        // Example: if btPayCash is the first view not found, id still equals R.id.btPayCash, and
        // getResourceName expands it to its package:type/entry form, so the message ends in
        // id/btPayCash. Views after the first missing one are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
