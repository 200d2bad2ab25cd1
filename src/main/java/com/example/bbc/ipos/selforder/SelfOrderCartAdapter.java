/*
 * Renders each shopping-cart row of the self-order cart in a RecyclerView without holding any list
 * itself: every count, item and click goes through the Listener supplied at construction. Binding
 * fills a row's image, name, quantity and row total. The plus, minus and remove buttons pass the
 * row's current adapter position back to the Listener. A row's image comes from its own icon, else
 * from a matching product in the global product list, else from the default drawable.
 */
package com.example.bbc.ipos.selforder;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.BitmapUtils;
import com.example.bbc.utility.Util;

public class SelfOrderCartAdapter extends RecyclerView.Adapter<SelfOrderCartAdapter.ViewHolder> {

    /**
     * Serves as both data source and action handler, so the adapter's view of the cart is only as
     * current as what getItemCount and getItem return when RecyclerView asks.
     */
    public interface Listener {
        int getItemCount();
        ShoppingCartItem getItem(int position);
        void onDecrement(int position);
        void onIncrement(int position);
        void onRemove(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivProductImage;
        final TextView tvName;
        final TextView tvQty;
        final TextView tvPrice;
        final Button btMinus;
        final Button btPlus;
        final ImageButton btRemove;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProductImage = itemView.findViewById(R.id.ivProductImage);
            tvName = itemView.findViewById(R.id.tvName);
            tvQty = itemView.findViewById(R.id.tvQty);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            btMinus = itemView.findViewById(R.id.btMinus);
            btPlus = itemView.findViewById(R.id.btPlus);
            btRemove = itemView.findViewById(R.id.btRemove);
        }
    }

    private final Listener listener;

    public SelfOrderCartAdapter(@NonNull Listener listener) {
        this.listener = listener;
        // Stable ids let RecyclerView keep a row's view across data changes; they come from
        // getItemId below.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        ShoppingCartItem item = listener.getItem(position);
        // The id is the hash of the row identifier, so the same cart line keeps its id after
        // reordering; a missing item or identifier yields NO_ID.
        return item == null || item.rowIdentifier == null ? RecyclerView.NO_ID : item.rowIdentifier.hashCode();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_self_order_cart_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShoppingCartItem item = listener.getItem(position);
        // Without product info there is nothing to show, so the recycled holder is blanked and its
        // remove click detached to avoid showing or acting on a previous row.
        if (item == null || item.barcodeInfo == null) {
            holder.ivProductImage.setImageResource(R.drawable.default_product);
            holder.tvName.setText("");
            holder.tvQty.setText("");
            holder.tvPrice.setText("");
            holder.btRemove.setOnClickListener(null);
            return;
        }

        // An icon stored on the item wins over the product-list lookup, which is only a fallback.
        if (item.barcodeInfo.ImageIcon != null) {
            holder.ivProductImage.setImageBitmap(BitmapUtils.getImageIconAsBitmap(item.barcodeInfo.ImageIcon));
        } else {
            Bitmap bmp = findProductImage(item.barcodeInfo.ProductId);
            if (bmp != null) {
                holder.ivProductImage.setImageBitmap(bmp);
            } else {
                holder.ivProductImage.setImageResource(R.drawable.default_product);
            }
        }

        holder.tvName.setText(item.barcodeInfo.Name);
        holder.tvQty.setText(formatQty(item.quantity));
        // A null net value is shown as a zero price rather than left blank.
        double rowTotal = item.netRowValue == null ? 0 : item.netRowValue;
        holder.tvPrice.setText(Util.getPriceString(rowTotal));

        holder.btMinus.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, so it stays correct
            // after rows move; NO_POSITION means the row is no longer in the adapter and the click
            // is ignored.
            int p = holder.getAdapterPosition();
            if (p != RecyclerView.NO_POSITION) listener.onDecrement(p);
        });
        holder.btPlus.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p != RecyclerView.NO_POSITION) listener.onIncrement(p);
        });
        holder.btRemove.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p != RecyclerView.NO_POSITION) listener.onRemove(p);
        });
    }

    @Override
    public int getItemCount() {
        return listener.getItemCount();
    }

    private static String formatQty(@Nullable Double qty) {
        if (qty == null) return "0";
        // Values within a millionth of a whole number print without decimals: 2.0000001 gives "2",
        // 1.5 gives "1.5", and null gives "0".
        if (Math.abs(qty - Math.rint(qty)) < 0.000001) {
            return String.valueOf((int) Math.rint(qty));
        }
        return String.valueOf(qty);
    }

    private static Bitmap findProductImage(@Nullable String productId) {
        if (productId == null || State.Instance == null || State.Instance.products == null) {
            return null;
        }

        // The first product whose id matches and has an icon is used; any exception during the
        // scan is swallowed and yields null, so the row falls back to the default image.
        try {
            for (Object o : State.Instance.products) {
                if (!(o instanceof WSProductView)) {
                    continue;
                }
                WSProductView p = (WSProductView) o;
                if (productId.equals(p.ProductId) && p.getImageIcon() != null) {
                    return p.getImageIcon();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
