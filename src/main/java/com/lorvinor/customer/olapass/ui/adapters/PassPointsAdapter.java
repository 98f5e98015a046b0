/*
 * Lists the introduction points, one row each, setting the text directly and fetching every icon
 * through the ImageLoader taken from AppComponent. Each icon address is the base url joined to
 * that point's relative url.
 */
package com.lorvinor.customer.olapass.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;

import java.util.List;

import yoda.model.olapass.IconUrlDetails;

/** The points of the pass introduction, each an icon (its url under the base url) and a text. */
public class PassPointsAdapter extends RecyclerView.Adapter<PassPointsAdapter.PointHolder> {

    private final LayoutInflater inflater;
    private final List<IconUrlDetails> points;
    private final String baseUrl;
    private final ImageLoader imageLoader;

    public PassPointsAdapter(Context context, List<IconUrlDetails> points, String baseUrl) {
        this.inflater = LayoutInflater.from(context);
        this.points = points;
        this.baseUrl = baseUrl;
        // Fetched once per adapter, so every row's NetworkImageView shares the same loader and its
        // cache.
        this.imageLoader = AppComponent.from(context).getImageLoader();
    }

    @NonNull
    @Override
    public PointHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PointHolder(inflater.inflate(R.layout.item_ola_pass_point, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PointHolder holder, int position) {
        IconUrlDetails point = points.get(position);
        holder.text.setText(point.text);
        if (point.iconUrl != null) {
            // This is plain concatenation, so the base url and the relative url must together
            // leave exactly one separator between them.
            holder.icon.setImageUrl(baseUrl + point.iconUrl, imageLoader);
        } else {
            // A null url clears the image, so a recycled row does not keep the previous point's
            // icon.
            holder.icon.setImageUrl(null, imageLoader);
        }
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    /**
     * Finds the icon and text views once per row.
     */
    static class PointHolder extends RecyclerView.ViewHolder {
        final NetworkImageView icon;
        final TextView text;

        PointHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.pass_point_icon);
            text = itemView.findViewById(R.id.pass_point_text);
        }
    }
}
