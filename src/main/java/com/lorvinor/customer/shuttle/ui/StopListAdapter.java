/*
 * Adapts a map of stops to a single-choice list that shows each stop's name. The map's values are
 * copied once, in the map's own iteration order, and positions refer to that order.
 * setSelectedPosition marks one row as checked and redraws the list.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lorvinor.customer.shuttle.model.Stop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The pickup or drop stops (isDrop) to pick from, by name; the one selected is checked. */
public class StopListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Stop> stops;
    /**
     * -1 means no row is checked. Any position outside the list also leaves every row unchecked.
     */
    private int selectedPosition = -1;

    public StopListAdapter(Context context, Map<Integer, Stop> stops, boolean isDrop) {
        this.inflater = LayoutInflater.from(context);
        // The values are copied, so later changes to the map are not shown. A null map gives an
        // empty list.
        this.stops = stops != null ? new ArrayList<>(stops.values()) : new ArrayList<Stop>();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public Stop getItem(int position) {
        return stops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The stop's own id is used as the row id, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be cast back because the platform single-choice row is itself a
        // CheckedTextView.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(getItem(position).getName());
        // The checked state is set on every bind, so a recycled row does not keep an old check
        // mark.
        view.setChecked(position == selectedPosition);
        return view;
    }
}
