/*
 * Lists flat fares, one row each, and applies the caller's text and divider colours on every bind.
 * The row count is the size of the list passed in, which is held as given, so changes to that list
 * show only after the owner notifies the adapter.
 */
package com.lorvinor.customer.olapass.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.olapass.FlatFare;

import java.util.List;

/** The flat fare of each category a pass covers, in the card's text colour, dividers between them. */
public class FlatFareAdapter extends RecyclerView.Adapter<FlatFareAdapter.FareHolder> {

    private final List<FlatFare> fares;
    private final String currency;
    private final int textColor;
    private final int dividerColor;

    public FlatFareAdapter(List<FlatFare> fares, String currency, int textColor, int dividerColor) {
        this.fares = fares;
        this.currency = currency;
        this.textColor = textColor;
        this.dividerColor = dividerColor;
    }

    @NonNull
    @Override
    public FareHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FareHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ola_pass_flat_fare, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FareHolder holder, int position) {
        FlatFare fare = fares.get(position);
        holder.category.setText(fare.category);
        // The currency is a plain prefix with no separator, so currency "Rs " and fare 120 read
        // "Rs 120".
        holder.fare.setText(currency + fare.fare);
        // Colours and divider visibility are set on every bind because a recycled row keeps
        // whatever its last bind left.
        holder.category.setTextColor(textColor);
        holder.fare.setTextColor(textColor);
        holder.divider.setBackgroundColor(dividerColor);
        // The divider stands between fares, so the first has none.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return fares.size();
    }

    /**
     * Looks up the three views once per row so that binds avoid repeated findViewById calls.
     */
    static class FareHolder extends RecyclerView.ViewHolder {
        final View divider;
        final TextView category;
        final TextView fare;

        FareHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.flat_fare_divider);
            category = itemView.findViewById(R.id.flat_fare_category);
            fare = itemView.findViewById(R.id.flat_fare_value);
        }
    }
}
