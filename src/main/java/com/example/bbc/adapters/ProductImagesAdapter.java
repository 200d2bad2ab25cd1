/*
 * Shows the shared product image list in a pager, one plain ImageView per page built on demand
 * from the bitmap at that position and removed when the pager drops the page. The list is read
 * live from State.Instance, so whoever changes it must call notifyDataSetChanged, and every page
 * is then built again.
 */
package com.example.bbc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.example.bbc.modules.State;

/** Pages over State.Instance.productImages, one image per page. */
public class ProductImagesAdapter extends PagerAdapter {

    private final Context context;

    public ProductImagesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return State.Instance.productImages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // ProductImage is the decoded bitmap; when it is null the page shows nothing.
        imageView.setImageBitmap(State.Instance.productImages.get(position).ProductImage);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    // Images are inserted at the front and the list is cleared in place, so every page is rebuilt
    // on notifyDataSetChanged.
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
