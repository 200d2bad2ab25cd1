/*
 * Wraps the activity_self_order layout, whose root is a single FrameLayout that also serves as the
 * fragment container, so binding needs no child lookups. Both inflate overloads end in bind, which
 * only checks for null and casts the root.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ActivitySelfOrderBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout selfOrderFragmentContainer;

    private ActivitySelfOrderBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout selfOrderFragmentContainer) {
        this.rootView = rootView;
        this.selfOrderFragmentContainer = selfOrderFragmentContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySelfOrderBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and attachToParent false, so no container supplies layout
        // parameters and the returned root is left detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySelfOrderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToRoot false, so parent only supplies layout
        // parameters. Attaching is done separately by addView, which needs a non-null parent
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_self_order, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySelfOrderBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root view itself is the fragment container. A root that is not a FrameLayout fails
        // here with ClassCastException instead of the missing-view exception.
        FrameLayout selfOrderFragmentContainer = (FrameLayout) rootView;

        // The same root object fills both rootView and selfOrderFragmentContainer.
        return new ActivitySelfOrderBinding(selfOrderFragmentContainer, selfOrderFragmentContainer);
    }
}
