/*
 * Binds each reason to a CheckBox row whose tick follows the list of selected positions, and flips
 * that position on a tap. The list is the caller's own object, not a copy, so whoever holds it
 * sees every change.
 */
package com.lorvinor.customer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lorvinor.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reasons a rider can tick for a low rating; a tap ticks or unticks one. With locked the
 * ticks are shown but cannot be changed.
 */
public class ReasonsAdapter extends BaseAdapter {

    private final Context context;
    private List<String> reasons;
    private ArrayList<Integer> selectedPositions;
    private boolean locked;

    public ReasonsAdapter(Context context, List<String> reasons, ArrayList<Integer> selectedPositions) {
        this.context = context;
        this.reasons = reasons;
        this.selectedPositions = selectedPositions;
    }

    public void setData(List<String> reasons, ArrayList<Integer> selectedPositions, boolean locked) {
        this.reasons = reasons;
        // A null positions list becomes a new empty list, which callers can reach only through
        // getSelectedPositions.
        this.selectedPositions = selectedPositions != null ? selectedPositions : new ArrayList<Integer>();
        this.locked = locked;
    }

    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public int getCount() {
        return reasons == null ? 0 : reasons.size();
    }

    @Override
    public String getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_rating_reason, parent, false);
        final CheckBox reason = row.findViewById(R.id.rating_reason);
        reason.setText(getItem(position));
        reason.setChecked(selectedPositions.contains(position));
        // Locked works by disabling the box, because a disabled CheckBox delivers no clicks.
        reason.setEnabled(!locked);
        reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPositions.contains(position)) {
                    // Boxed so the position is removed as a value; remove(int) would drop whatever
                    // sits at that index.
                    selectedPositions.remove(Integer.valueOf(position));
                } else {
                    selectedPositions.add(position);
                }
                // Sets this row's tick from the list directly, without redrawing the whole list.
                reason.setChecked(selectedPositions.contains(position));
            }
        });
        return row;
    }
}
