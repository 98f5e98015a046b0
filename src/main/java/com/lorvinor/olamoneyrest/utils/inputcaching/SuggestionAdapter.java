/*
 * Supplies an autocomplete list from a short history of past searches. addSearch grows the
 * caller's history list and caps it at five entries by dropping the oldest. The filter matches
 * typed text, ignoring case, against a snapshot of the list taken at construction, and replaces
 * the adapter's shown rows with the matches. Each row shows its string in the suggestionText view
 * of the suggestionItem layout.
 */
package com.lorvinor.olamoneyrest.utils.inputcaching;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends ArrayAdapter<String> {

    /**
     * Fixed at construction and not updated by addSearch, so searches added later are never
     * matched by a non-null constraint.
     */
    List<String> allItems;
    /**
     * The same list is reused on every filtering pass; it is cleared first and then handed out as
     * the result values.
     */
    List<String> filteredItems;

    List<String> items;

    int resource;
    Context context;

    int textViewResourceId;

    /**
     * The size check runs before the add, so the history settles at five: at size 5 the oldest is
     * removed and one is added, and at size 4 one is simply added.
     */
    int maxHistorySize = 4;

    /**
     * The caller's list is kept as items, so getHistory returns that same list instance. super gets
     * a copy, which filtering clears and refills without touching the history.
     */
    public SuggestionAdapter(Context context, int resource, int textViewResourceId, List<String> items) {
        super(context, resource, textViewResourceId, new ArrayList<>(items));
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.filteredItems = new ArrayList<>();
    }

    public boolean addSearch(String search) {
        // The blank check and the duplicate check both use the trimmed text, so " pay " is
        // rejected when "pay" is already stored.
        if (search.trim().isEmpty() || items.contains(search.trim())) return false;
        if (items.size() > maxHistorySize) {
            items.remove(0);
        }
        items.add(search.trim());
        notifyDataSetChanged();
        return true;
    }

    public List<String> getHistory() {
        return items;
    }

    Filter suggestionFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                filteredItems.clear();
                for (String item : allItems) {
                    if (item.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
                return filterResults;
            } else {
                FilterResults filterResults = new FilterResults();
                filterResults.values = items;
                filterResults.count = items.size();
                return filterResults;

            }

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<String> filterList = (ArrayList<String>) results.values;
            // With no matches, the rows already shown are left as they are instead of being
            // emptied.
            if (results.count > 0) {
                clear();
                for (String cs : filterList) {
                    add(cs);
                    notifyDataSetChanged();
                }
            }
        }
    };


    @Override
    public Filter getFilter() {
        return suggestionFilter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.suggestionItem, parent, false);
        }
        // Rows are filled from the shown (filtered) list by position.
        String item = getItem(position);
        if (item != null) {
            TextView tv = (TextView) convertView.findViewById(ViewIds.suggestionText);
            if (tv != null) {
                tv.setText(item);
            }
        }
        return convertView;
    }
}
