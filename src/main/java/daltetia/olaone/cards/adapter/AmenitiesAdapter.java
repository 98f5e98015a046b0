package daltetia.olaone.cards.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.model.FeatureItem;
import daltetia.utils.Utils;

import java.util.ArrayList;

/**
 * The feature icons of OneAmenitiesCard, each with its text. setItems replaces everything and
 * refreshes the whole list; an icon is resolved against the base path, as MerchandiseIconAdapter
 * does.
 */
public final class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.ItemViewHolder> {

    private ArrayList<FeatureItem> items;
    private String basePath;

    public void setItems(String basePath, ArrayList<FeatureItem> items) {
        this.basePath = basePath;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.merchandiseIconItem, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView iconView;
        private final AppCompatTextView titleView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ViewIds.merchandiseIcon);
            titleView = itemView.findViewById(ViewIds.merchandiseTitle);
        }

        void bind(FeatureItem item) {
            titleView.setText(item.getText());
            String path = Utils.isNonEmptyString(item.getIconUrl())
                    ? (Utils.isNonEmptyString(basePath) ? basePath + "/" + item.getIconUrl() : item.getIconUrl())
                    : null;
            Glide.with(iconView).load(path)
                    .apply(new RequestOptions().placeholder(DrawableRes.placeholderImage).error(DrawableRes.placeholderImage))
                    .into(iconView);
        }
    }
}
