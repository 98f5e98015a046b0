package daltetia.olaone.cards.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import daltetia.model.FeatureItem;

import java.util.ArrayList;

/**
 * The amenities of a category in a row: each one its icon (loaded from its url) over its text.
 * The card's title is read out with each amenity.
 */
final class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.FeatureHolder> {

    private String title;
    private final ArrayList<FeatureItem> items = new ArrayList<>();

    void setItems(String title, ArrayList<FeatureItem> features) {
        this.title = title;
        items.clear();
        if (features != null) {
            items.addAll(features);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public FeatureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                parent.getResources().getDisplayMetrics());
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(size / 3, 0, size / 3, 0);
        ImageView icon = new ImageView(parent.getContext());
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.addView(text);
        return new FeatureHolder(cell, icon, text);
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureHolder holder, int position) {
        FeatureItem item = items.get(position);
        holder.text.setText(item.getText());
        holder.itemView.setContentDescription(title != null ? title + ", " + item.getText() : item.getText());
        Glide.with(holder.icon).load(item.getIconUrl()).into(holder.icon);
    }

    static final class FeatureHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        FeatureHolder(@NonNull LinearLayout itemView, ImageView icon, TextView text) {
            super(itemView);
            this.icon = icon;
            this.text = text;
        }
    }
}
