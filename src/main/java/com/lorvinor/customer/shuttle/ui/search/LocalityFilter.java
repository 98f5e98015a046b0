/*
 * Finds the localities whose name contains the typed text, ignoring case and keeping the original
 * order. The list is copied at construction, and search scans every item on each call. filter
 * simply calls search.
 */
package com.lorvinor.customer.shuttle.ui.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Finds the localities whose name holds the text typed, in the order given, ignoring case. */
public class LocalityFilter {

    private final List<LocalityItem> localities;

    public LocalityFilter(List<LocalityItem> localities) {
        // A copy is taken, so later changes to the caller's list do not change the results.
        this.localities = new ArrayList<>(localities);
    }

    public ArrayList<LocalityItem> search(CharSequence text) {
        // Trimming and lower-casing the query mean "  Park " matches "Central Park Road". A blank
        // query becomes empty and matches every item that has a name.
        String query = text.toString().trim().toLowerCase(Locale.getDefault());
        ArrayList<LocalityItem> matches = new ArrayList<>();
        for (LocalityItem item : localities) {
            // Items with a null name never match.
            if (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                matches.add(item);
            }
        }
        return matches;
    }

    public ArrayList<LocalityItem> filter(CharSequence text) {
        return search(text);
    }
}
