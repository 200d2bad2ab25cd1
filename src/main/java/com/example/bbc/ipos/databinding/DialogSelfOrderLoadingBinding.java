/*
 * Binds the dialog_self_order_loading layout, whose FrameLayout root is both the binding root and
 * loadingOverlay, plus one TextView found by id. bind casts the root first, then looks up
 * tvLoadingMessage and throws with its resource name if it is absent.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class DialogSelfOrderLoadingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout loadingOverlay;

    @NonNull
    public final TextView tvLoadingMessage;

    private DialogSelfOrderLoadingBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout loadingOverlay, @NonNull TextView tvLoadingMessage) {
        this.rootView = rootView;
        this.loadingOverlay = loadingOverlay;
        this.tvLoadingMessage = tvLoadingMessage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSelfOrderLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and no attaching, so the overlay is returned detached for the caller to
        // place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSelfOrderLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so parent only supplies layout parameters, and addView
        // attaches the overlay only when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_self_order_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSelfOrderLoadingBinding bind(@NonNull View rootView) {
        // The root view itself is the loading overlay.
        FrameLayout loadingOverlay = (FrameLayout) rootView;

        // Because the root cast comes first, a root of another type throws ClassCastException
        // before the message view is checked. With a single lookup no labeled block is needed, and
        // id is used directly in the error.
        int id = R.id.tvLoadingMessage;
        TextView tvLoadingMessage = rootView.findViewById(id);
        if (tvLoadingMessage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new DialogSelfOrderLoadingBinding(loadingOverlay, loadingOverlay,
                tvLoadingMessage);
    }
}
