/*
 * Binds a list of image URLs into fixed-size image views, loading each with Glide and showing a
 * placeholder until it arrives. The owner calls setData to hand over the URL list and one click
 * listener; setData only stores them and does not notify the adapter. getItemCount reports zero
 * while no list is set. Each bind sets that view's layout params, using computeMargin and the
 * screen width from getScreenWidth.
 */
package daltetia.cards.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import java.util.ArrayList;

import quanolor.clicklistener.DebounceClickListener;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> imageUrls;
    private DebounceClickListener clickListener;

    @Override
    public int getItemCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.imageListItem, parent, false);
        return new ImageViewHolder(view);
    }


    // With three or more images, spreads the width left after three and a half items over the item margins.
    private int computeMargin(Context context) {
        // Example: with a 1080 px screen, 200 px items and 40 px padding, screenUsed is 700,
        // totalMargin is 340, and each margin is 56. The int cast applies before the division, so
        // the division is integer division. A screen narrower than three and a half items plus
        // padding gives a negative margin.
        if (imageUrls.size() >= 3) {
            float screenUsed = (3.5f * context.getResources().getDimensionPixelSize(Dimens.imageListItemWidth));
            float totalMargin = getScreenWidth(context) - (screenUsed + context.getResources().getDimensionPixelSize(Dimens.imageListHorizontalPadding));
            return (int) totalMargin / 6;
        }
        // Below three images, each side gets half the item spacing, so two neighbouring margins
        // add up to one full spacing.
        return context.getResources().getDimensionPixelSize(Dimens.imageListItemSpacing) / 2;
    }

    /**
     * Reads the size in pixels of the default display from the WindowManager, not the width of the
     * list or its parent.
     */
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;

    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ViewIds.imageListItemImage);
        }

        public void bind(int position) {

            // The margin is recomputed on every bind because computeMargin depends on the current
            // list size and screen width.
            int margin = computeMargin(imageView.getContext());


            LinearLayout.LayoutParams layoutParams = new LinearLayout
                    .LayoutParams(imageView
                    .getContext().getResources()
                    .getDimensionPixelSize(Dimens.imageListItemWidth),
                    imageView.getContext().getResources()
                            .getDimensionPixelSize(Dimens.imageListItemHeight));

            // The first item takes the edge margin on its left, and the last item takes it on its
            // right. A single-item list matches only the first branch, so its right side gets the
            // computed margin.
            if (position == 0)
                layoutParams.setMargins(imageView
                        .getContext().getResources()
                        .getDimensionPixelSize(Dimens.imageListEdgeMargin), 0, margin, 0);
            else if (position == imageUrls.size() - 1)
                layoutParams.setMargins(margin, 0, imageView.getContext().getResources().getDimensionPixelSize(Dimens.imageListEdgeMargin), 0);
            else layoutParams.setMargins(margin, 0, margin, 0);


            imageView.setLayoutParams(layoutParams);


            // Every item shares the one listener passed to setData.
            if (clickListener != null)
                imageView.setOnClickListener(clickListener);

            Glide.with(imageView.getContext()).load(imageUrls.get(position))
                    .apply(RequestOptions.placeholderOf(DrawableRes.placeholderImage))
                    .into(imageView);

        }
    }

    public void setData(ArrayList<String> imageUrls, DebounceClickListener clickListener) {
        this.imageUrls = imageUrls;
        this.clickListener = clickListener;
    }
}
