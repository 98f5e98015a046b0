/*
 * Rows appear only once loadItems() runs, through AdapterScrollListener.ItemLoader; the
 * constructor stores the sequence and map without reading them. Each row holds a trip type key.
 * Bind looks up the key's RideType for the texts and compares the key with selectedType, ignoring
 * case, to set the check mark and the selected state. An accepted tap stores the key and rebinds
 * every row, so the mark moves to the tapped type.
 */
package com.lorvinor.customer.outstationflow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.outstation.model.RideType;
import com.lorvinor.customer.ui.widgets.scroll.AdapterScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The outstation trip types (one way, round trip...) in the order of the trip type sequence, each
 * row showing its ride type's name and description. A tap tells the listener which type was
 * picked; an available type is then marked as the selected one.
 */
public class TripTypeAdapter extends RecyclerView.Adapter<TripTypeAdapter.TripTypeViewHolder>
        implements AdapterScrollListener.ItemLoader {

    private final Context context;
    private final List<String> tripTypeSequence;
    private final Map<String, RideType> rideTypeMap;
    private final SelectionListener listener;
    private final List<String> items = new ArrayList<>();
    /**
     * Null until a tap is accepted. A null value marks no row, since equalsIgnoreCase(null) is
     * false.
     */
    private String selectedType;

    public TripTypeAdapter(Context context, List<String> tripTypeSequence, Map<String, RideType> rideTypeMap,
                           SelectionListener listener) {
        this.context = context;
        this.tripTypeSequence = tripTypeSequence;
        this.rideTypeMap = rideTypeMap;
        this.listener = listener;
    }

    /** Fills the rows from the trip type sequence; a type missing from the ride type map is skipped. */
    @Override
    public void loadItems() {
        items.clear();
        // With a null sequence or map the list stays empty. The rows keep the sequence's order,
        // and a key that appears twice in the sequence makes two rows.
        if (tripTypeSequence != null) {
            for (String tripType : tripTypeSequence) {
                if (rideTypeMap != null && rideTypeMap.containsKey(tripType)) {
                    items.add(tripType);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public TripTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context, not the parent's.
        return new TripTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_trip_types, parent, false));
    }

    @Override
    public void onBindViewHolder(final TripTypeViewHolder holder, int position) {
        final String tripType = items.get(position);
        // The map is non-null here because loadItems only adds rows when it is. A key mapped to
        // null falls back to the key itself as the header, with an empty description.
        RideType rideType = rideTypeMap.get(tripType);
        holder.header.setText(rideType != null ? rideType.rideName : tripType);
        holder.description.setText(rideType != null ? rideType.rideDescription : "");
        boolean selected = tripType.equalsIgnoreCase(selectedType);
        holder.itemView.setSelected(selected);
        holder.checked.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again at tap time, so availability is read from the map as it stands
                // then.
                RideType type = rideTypeMap.get(tripType);
                // A type that is unavailable does not become selected, and the old selection
                // stays.
                if (type == null || type.isAvailable) {
                    selectedType = tripType;
                    // A full rebind is needed so the previously selected row also drops its check
                    // mark.
                    notifyDataSetChanged();
                }
                // The listener hears every tap, including taps on unavailable types. A null
                // listener is allowed.
                if (listener != null) {
                    listener.onItemSelected(tripType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TripTypeViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final TextView description;
        final View checked;

        TripTypeViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.header);
            description = (TextView) itemView.findViewById(R.id.description);
            checked = itemView.findViewById(R.id.trip_checked_img);
        }
    }

    public interface SelectionListener {
        void onItemSelected(String tripType);
    }
}
