/*
 * Fills the outstation cab picker's list from CabItem rows, one layout_outstation_cab_item per
 * cab. Each text goes through setText, which hides its view when the text is empty, so a row shows
 * only the fields its item has. ETAs come from a separate map that setEtaInfo sets, keyed by
 * category id, and they show only when that call turned them on. Items that are not enabled are
 * drawn at half opacity and their taps are dropped. A tap on an enabled item hands that item to
 * CabCategoryListener.onCategorySelected.
 */
package com.lorvinor.customer.intercity.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.intercity.listeners.CabCategoryListener;
import com.lorvinor.customer.outstation.model.CabItem;
import yoda.rearch.myrides.Helper;

import java.util.HashMap;
import java.util.List;

/**
 * The cab list of the outstation cab picker: one row per cab with its icon, texts, the fare of the
 * trip type, demand and cabs left, and its ETA when the picker shows them. Cabs that cannot be
 * picked are dimmed and take no taps; a tap on another tells the listener its item.
 */
public class CabsAdapter extends RecyclerView.Adapter<CabsAdapter.CabViewHolder> {

    private final LayoutInflater inflater;
    private final List<CabItem> items;
    private final CabCategoryListener listener;
    /**
     * Null until setEtaInfo is called. That call does not rebind anything, so the caller must
     * notify the adapter before ETAs appear on rows already shown.
     */
    private HashMap<String, String> etas;
    private boolean showEtas;

    public CabsAdapter(Context context, List<CabItem> items, CabCategoryListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    /** The ETA of each category, by id, shown under the cabs when showEtas. */
    public void setEtaInfo(HashMap<String, String> etas, boolean showEtas) {
        this.etas = etas;
        this.showEtas = showEtas;
    }

    @NonNull
    @Override
    public CabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CabViewHolder(inflater.inflate(R.layout.layout_outstation_cab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CabViewHolder holder, int position) {
        CabItem item = items.get(position);
        holder.icon.setImageResource(Helper.getCabCategoryIcon(item.getCategoryId()));
        // The merchandising text is used only when the item is marked as merchandise. Otherwise
        // null is passed, which hides the view.
        setText(holder.merchandise, item.isMerchandise() ? item.getMerchandizingText() : null);
        setText(holder.name, item.getCabText());
        setText(holder.subText, item.getCabSubText());
        // An ETA shows only when showEtas is on and a map is present. A category missing from the
        // map gets null, which hides the ETA view.
        setText(holder.eta, showEtas && etas != null ? etas.get(item.getCategoryId()) : null);
        setText(holder.fare, item.getFare());
        setText(holder.demand, item.getDemandText());
        setText(holder.cabsLeft, item.getCabsLeft());
        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a colour name such as red, and throws
        // IllegalArgumentException for anything else, so a bad value leaves the current colour.
        if (!TextUtils.isEmpty(item.getCabsLeftColor())) {
            try {
                holder.cabsLeft.setTextColor(Color.parseColor(item.getCabsLeftColor()));
            } catch (IllegalArgumentException ignored) {
                // an unknown colour keeps the default
            }
        }
        // Half opacity shows a cab that cannot be picked, since setEnabled alone does not change
        // how the row looks.
        holder.itemView.setAlpha(item.isEnable() ? 1f : 0.5f);
        holder.itemView.setEnabled(item.isEnable());
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the row was bound, so a row that
            // moved since binding reports its current item. NO_POSITION (-1) means the row is
            // leaving the list.
            int index = holder.getAdapterPosition();
            // The enabled flag is checked on the item that is at that position now, which may
            // differ from the item that was bound.
            if (listener != null && index != RecyclerView.NO_POSITION && items.get(index).isEnable()) {
                listener.onCategorySelected(items.get(index));
            }
        });
    }

    private static void setText(TextView view, String text) {
        // Null or empty text sets the view to GONE, so the row closes up around missing fields
        // instead of leaving blank space.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    static class CabViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView merchandise;
        final TextView name;
        final TextView subText;
        final TextView eta;
        final TextView fare;
        final TextView demand;
        final TextView cabsLeft;

        CabViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.outstation_cab_icon);
            merchandise = itemView.findViewById(R.id.outstation_cab_merchandise);
            name = itemView.findViewById(R.id.outstation_cab_name);
            subText = itemView.findViewById(R.id.outstation_cab_sub_text);
            eta = itemView.findViewById(R.id.outstation_cab_eta);
            fare = itemView.findViewById(R.id.outstation_cab_fare);
            demand = itemView.findViewById(R.id.outstation_cab_demand);
            cabsLeft = itemView.findViewById(R.id.outstation_cabs_left);
        }
    }
}
