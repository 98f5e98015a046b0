/*
 * Shows the rental cabs in a RecyclerView from the list, ETA map and package fixed at
 * construction; after that, only the highlighted position changes, through setSelectedPosition.
 * Each bind fills the icon, the name, an optional ETA and the fare that fareOf finds. It also
 * wires a tap that reports the row's current adapter position to a weakly held listener.
 */
package com.lorvinor.customer.rental.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.rental.model.AvailableCabs;
import com.lorvinor.customer.rental.model.FareEstimate;
import yoda.rearch.myrides.Helper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cab list of the rental confirmation: one row per available cab with its icon, name, ETA
 * (ride now only) and the fare of the selected package. A tap tells the listener the cab's index.
 */
public class CabAdapter extends RecyclerView.Adapter<CabAdapter.CabViewHolder> {

    public interface CabSelectionListener {
        void onCabSelected(int cabIndex);
    }

    /**
     * Held weakly, so the adapter does not keep the listener alive; once the listener is
     * collected, taps do nothing.
     */
    private final WeakReference<CabSelectionListener> listenerRef;
    private final HashMap<String, String> etas;
    private final LayoutInflater inflater;
    private final ArrayList<AvailableCabs> cabs;
    private final String selectedPackage;
    private final boolean rideNow;
    /**
     * Stays -1 until a row is chosen, which matches no position.
     */
    private int selectedPosition = -1;

    public CabAdapter(WeakReference<CabSelectionListener> listenerRef, HashMap<String, String> etas, Context context,
                      ArrayList<AvailableCabs> cabs, String selectedPackage, boolean rideNow) {
        this.listenerRef = listenerRef;
        this.etas = etas;
        this.inflater = LayoutInflater.from(context);
        this.cabs = cabs;
        this.selectedPackage = selectedPackage;
        this.rideNow = rideNow;
    }

    /** Highlights the row at the position; -1 highlights none. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, so the old highlight is cleared as well as the new one set.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CabViewHolder(inflater.inflate(R.layout.layout_rental_cab_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CabViewHolder holder, int position) {
        AvailableCabs cab = cabs.get(position);
        holder.icon.setImageResource(Helper.getCabCategoryIcon(cab.categoryId));
        holder.name.setText(cab.categoryText);
        // The ETA is looked up by category id and shown only for ride now. For ride later, a null
        // map or a missing key, it is null and the view is hidden.
        String eta = rideNow && etas != null ? etas.get(cab.categoryId) : null;
        holder.eta.setText(eta);
        holder.eta.setVisibility(eta != null ? View.VISIBLE : View.GONE);
        holder.fare.setText(fareOf(cab));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            CabSelectionListener listener = listenerRef != null ? listenerRef.get() : null;
            // Read at tap time rather than taken from the bound position, which can be stale after
            // the list changes. NO_POSITION means the row is being removed, so the tap is dropped.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onCabSelected(index);
            }
        });
    }

    /**
     * Returns the fares of the first estimate whose package name equals the selected package,
     * ignoring case; for example, "pkg" matches an estimate named "PKG". It returns null when
     * there are no estimates, no selected package or no match, which leaves the fare text empty.
     */
    private String fareOf(AvailableCabs cab) {
        if (cab.getFareEstimates() != null && selectedPackage != null) {
            for (FareEstimate estimate : cab.getFareEstimates()) {
                if (selectedPackage.equalsIgnoreCase(estimate.packageName)) {
                    return estimate.fares;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return cabs != null ? cabs.size() : 0;
    }

    static class CabViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;
        final TextView eta;
        final TextView fare;

        CabViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.rental_cab_icon);
            name = itemView.findViewById(R.id.rental_cab_name);
            eta = itemView.findViewById(R.id.rental_cab_eta);
            fare = itemView.findViewById(R.id.rental_cab_fare);
        }
    }
}
