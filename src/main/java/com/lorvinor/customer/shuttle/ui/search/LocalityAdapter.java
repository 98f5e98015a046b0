/*
 * Turns a list of locality items into list rows, using one text row layout for both headers and
 * localities. An item with a header text is shown in bold and cannot be clicked. Any other item
 * shows its name in normal type. updateItems swaps in the list it is given, and later changes to
 * that list show at the next redraw.
 */
package com.lorvinor.customer.shuttle.ui.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The localities list: section headers (view type 0) and localities (view type 1), by name. */
public class LocalityAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<LocalityItem> items;

    public LocalityAdapter(Context context, List<LocalityItem> items) {
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, and it must not be null, because getCount calls size on
        // it.
        this.items = items;
    }

    /** Shows the items given (the list is kept, not copied). */
    public void updateItems(List<LocalityItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LocalityItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change whenever the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep header rows and locality rows in separate recycling pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only locality rows can be clicked; header rows are disabled.
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        LocalityItem item = getItem(position);
        view.setText(item.isHeader() ? item.getHeader() : item.getName());
        // The typeface is set on every bind, so a recycled header row does not stay bold for a
        // locality.
        view.setTypeface(null, item.isHeader() ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
