/*
 * Binds the custom_cell_orders_board_table layout, a CardView root with three TextViews that bind
 * resolves in the order tvOrderTime, tvOrderType, tvTableName. Both inflate overloads funnel into
 * bind, which either returns a binding holding all three or throws naming the first id it could
 * not find.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class CustomCellOrdersBoardTableBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView tvOrderTime;

    @NonNull
    public final TextView tvOrderType;

    @NonNull
    public final TextView tvTableName;

    private CustomCellOrdersBoardTableBinding(@NonNull CardView rootView,
            @NonNull TextView tvOrderTime, @NonNull TextView tvOrderType,
            @NonNull TextView tvTableName) {
        this.rootView = rootView;
        this.tvOrderTime = tvOrderTime;
        this.tvOrderType = tvOrderType;
        this.tvTableName = tvTableName;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomCellOrdersBoardTableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomCellOrdersBoardTableBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so parent supplies only layout parameters. addView below
        // attaches the card only when asked, and then needs a non-null parent.
        View root = inflater.inflate(R.layout.custom_cell_orders_board_table, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomCellOrdersBoardTableBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // id keeps the last id attempted, so on break it names the missing view. For example, a
        // layout lacking only tvOrderType stops there, and tvTableName is never looked up.
        missingId: {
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

            // The root is cast only after the three lookups succeed, and a root that is not a
            // CardView throws ClassCastException here.
            return new CustomCellOrdersBoardTableBinding((CardView) rootView, tvOrderTime,
                    tvOrderType, tvTableName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
