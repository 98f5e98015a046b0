/*
 * Lists outstation cab features in a RecyclerView, building each cell in code rather than from a
 * layout: a 24dp icon above centred text. Icon urls that do not start with http are joined to the
 * base url given at construction before Glide loads them. The feature list is held as given, and a
 * null list shows no rows.
 */
package com.lorvinor.customer.intercity.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvinor.customer.outstation.model.OutstationFeatures;

import java.util.List;

/**
 * The outstation cab's amenities in a row: each one its icon (its url under the estimate's
 * merchandise base url, unless it is a full url) over its text.
 */
public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.FeatureHolder> {

    private final Context context;
    private final List<OutstationFeatures> features;
    private final String baseUrl;

    public AmenitiesAdapter(Context context, List<OutstationFeatures> features, String baseUrl) {
        this.context = context;
        this.features = features;
        this.baseUrl = baseUrl;
    }

    @Override
    public int getItemCount() {
        return features != null ? features.size() : 0;
    }

    @NonNull
    @Override
    public FeatureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts 24dp to pixels for this screen, for example 72 px at density 3.0. The cast
        // truncates any fraction, and the same size also sets the side padding.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // A third of the icon size on each side keeps neighbouring cells apart, for example 72 / 3
        // = 24 px. Integer division drops any remainder.
        cell.setPadding(size / 3, 0, size / 3, 0);
        ImageView icon = new ImageView(context);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.addView(text);
        return new FeatureHolder(cell, icon, text);
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureHolder holder, int position) {
        OutstationFeatures feature = features.get(position);
        holder.text.setText(feature.text);
        String url = feature.iconUrl;
        // A plain prefix join that adds no slash: a base ending in img/ plus the icon car.png
        // gives a url ending in img/car.png. A url that already starts with http, which also
        // covers https, is kept as it is. With a null base, a relative url reaches Glide
        // unchanged.
        if (url != null && !url.startsWith("http") && baseUrl != null) {
            url = baseUrl + url;
        }
        // Glide is tied to the icon view, and loading into that view replaces any image left over
        // from a recycled cell.
        Glide.with(holder.icon).load(url).into(holder.icon);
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
