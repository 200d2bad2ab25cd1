/*
 * Shows catalogue products as tiles in a RecyclerView and turns a tap into an add-to-cart call.
 * The caller fills the grid through updateData. Each bind sets the name, the formatted price and
 * either the decoded icon or a default drawable. The click handler converts the tapped product
 * through a Gson round trip and passes it on together with the quantity that QuantityProvider
 * returns at that moment.
 */
package com.example.bbc.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.interfaces.OnProductAddedListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.databinding.ItemProductSelfOrderBinding;
import com.example.bbc.utility.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** Product tiles (name, price, image); a tap hands the product to the listener as a WSBarcodeInfo. */
public class ProductsGridAdapter extends RecyclerView.Adapter<ProductsGridAdapter.ViewHolder> {

    /**
     * Asked on each tap, so the quantity in force when the tile is tapped is used, not the one at
     * bind time.
     */
    public interface QuantityProvider {
        double getQuantity();
    }

    private final Activity activity;
    private final OnProductAddedListener listener;
    private final QuantityProvider quantityProvider;
    private final List<WSProductView> products = new ArrayList<>();
    private final Gson gson = new Gson();

    public ProductsGridAdapter(Activity activity, OnProductAddedListener listener, QuantityProvider quantityProvider, boolean selfOrder) {
        this.activity = activity;
        this.listener = listener;
        this.quantityProvider = quantityProvider;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemProductSelfOrderBinding binding;

        ViewHolder(ItemProductSelfOrderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /** Copies the rows, so later changes to the caller's list do not reach the grid unnotified. */
    public void updateData(List<WSProductView> data) {
        products.clear();
        products.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemProductSelfOrderBinding.inflate(activity.getLayoutInflater(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WSProductView product = products.get(position);
        holder.binding.productDescription.setText(product.Name);
        holder.binding.productPrice.setText(Util.getPriceString(product.SalePrice));
        Bitmap icon = product.getImageIcon();
        if (icon != null) {
            holder.binding.productImage.setImageBitmap(icon);
        } else {
            holder.binding.productImage.setImageResource(R.drawable.default_product);
        }
        holder.binding.getRoot().setOnClickListener(v -> {
            // The position is read at tap time rather than captured from the bind argument,
            // because the holder may have moved or been rebound since then.
            int pos = holder.getAdapterPosition();
            // NO_POSITION occurs while the item is being removed or the data is changing; the tap
            // is then ignored.
            if (pos != RecyclerView.NO_POSITION) {
                listener.onProductAdded(toBarcodeInfo(products.get(pos)), quantityProvider.getQuantity());
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /** Both types mirror the backend's product fields, so the same-named fields are copied over. */
    private WSBarcodeInfo toBarcodeInfo(WSProductView product) {
        // Fields that exist only in WSBarcodeInfo keep the values a new object starts with; for
        // example toppingsList stays an empty list and HasLotNumber stays false. The transient
        // decoded icon is not serialized, but the Base64 ImageIcon text is copied.
        return gson.fromJson(gson.toJson(product), WSBarcodeInfo.class);
    }
}
