/*
 * Builds the sheet in two steps. The constructor only keeps the items and the listener; the
 * context is not stored. inflate() then creates the sheet and adds one row per item, in list
 * order. getView() and setTitle() read the view that inflate() made, so inflate() must come first.
 * Before it, getView returns null and setTitle fails on the null view.
 */
package com.lorvinor.customer.outstation.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.intercity.listeners.SeatSelectionListener;
import com.lorvinor.customer.outstation.model.CabItem;

import java.util.List;

/**
 * The seats sheet of an outstation cab: a title over one row per seat choice (its text and fare);
 * a tap on a row tells the listener its item.
 */
public class SeatsWidget {

    private final List<CabItem> items;
    private final SeatSelectionListener listener;
    private View view;

    public SeatsWidget(Context context, List<CabItem> items, SeatSelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void inflate(LayoutInflater inflater) {
        // Inflated with no parent, so whoever places getView() decides the sheet's layout params.
        view = inflater.inflate(R.layout.layout_outstation_seats, null, false);
        ViewGroup list = view.findViewById(R.id.outstation_seats_list);
        for (CabItem item : items) {
            // The list is passed as parent only so the row gets that list's layout params.
            // attachToRoot is false because addView below attaches it.
            View row = inflater.inflate(R.layout.layout_outstation_cab_item, list, false);
            ((TextView) row.findViewById(R.id.outstation_cab_name)).setText(item.getCabText());
            ((TextView) row.findViewById(R.id.outstation_cab_fare)).setText(item.getFare());
            // Each row's lambda captures its own item, so a tap reports the item of the row
            // tapped.
            row.setOnClickListener(v -> listener.onSeatSelected(item));
            list.addView(row);
        }
    }

    public View getView() {
        return view;
    }

    public void setTitle(String title) {
        ((TextView) view.findViewById(R.id.outstation_seats_title)).setText(title);
    }
}
