/*
 * Keeps the reason strings and a list of ticked positions and binds each reason to a
 * CheckedTextView row. On a tap it updates the positions, tells the listener and redraws. The
 * position list records the order of ticking, and getSelectedOptions follows that order when it
 * joins the reasons.
 */
package com.lorvinor.customer.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lorvinor.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reasons offered with a ride's rating, one checkable row each. A tap ticks or unticks the
 * reason and tells the listener; with multiSelect off, ticking one unticks the others.
 */
public class ReasonListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ReasonSelectionListener listener;
    private List<String> items;
    private ArrayList<Integer> selectedPositions;
    private boolean multiSelect = true;

    public ReasonListAdapter(Context context, List<String> items, List<Integer> selectedPositions,
                             ReasonSelectionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        setData(items, selectedPositions, true);
    }

    /** The reasons and the positions ticked among them. */
    public void setData(List<String> items, List<Integer> selectedPositions, boolean multiSelect) {
        // Null inputs become empty lists, and the positions are copied, so taps never change the
        // caller's list; getSelectedPositions hands out this live copy.
        this.items = items != null ? items : new ArrayList<String>();
        this.selectedPositions = selectedPositions != null ? new ArrayList<>(selectedPositions) : new ArrayList<Integer>();
        this.multiSelect = multiSelect;
    }

    public List<String> getItems() {
        return items;
    }

    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /** The ticked reasons joined with commas, in the order they were ticked. */
    public String getSelectedOptions() {
        List<String> selected = new ArrayList<>();
        for (Integer position : selectedPositions) {
            // Positions past the end of the items are skipped, so items [A, B] with positions [1,
            // 5] give "B".
            if (position != null && position < items.size()) {
                selected.add(items.get(position));
            }
        }
        return TextUtils.join(",", selected);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.view_ride_reason_list_item, parent, false);
        CheckedTextView text = row.findViewById(R.id.ride_reason_text);
        text.setText(items.get(position));
        text.setChecked(selectedPositions.contains(position));
        // The listener is replaced on each bind, so a recycled row toggles the position it now
        // shows.
        row.setOnClickListener(v -> toggle(position));
        return row;
    }

    private void toggle(int position) {
        String reason = items.get(position);
        if (selectedPositions.contains(position)) {
            // Boxed so that remove drops the value and not the element at that index: positions
            // [3, 0] with a tap on 0 leave [3].
            selectedPositions.remove(Integer.valueOf(position));
            if (listener != null) {
                listener.onReasonDeselected(reason);
            }
        } else {
            if (!multiSelect) {
                // Loops over a copy, because removing from the list being iterated would throw
                // ConcurrentModificationException. With items [A, B, C], [2] ticked and a tap on
                // 0, C is reported deselected before A is reported selected, which leaves [0].
                for (Integer other : new ArrayList<>(selectedPositions)) {
                    selectedPositions.remove(other);
                    if (listener != null && other < items.size()) {
                        listener.onReasonDeselected(items.get(other));
                    }
                }
            }
            selectedPositions.add(position);
            if (listener != null) {
                listener.onReasonSelected(reason);
            }
        }
        // Redraws every row so the ticks shown match the positions, rows unticked in single-select
        // mode included.
        notifyDataSetChanged();
    }
}
