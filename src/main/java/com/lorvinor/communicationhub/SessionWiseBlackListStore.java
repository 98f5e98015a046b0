package com.lorvinor.communicationhub;

import java.util.ArrayList;

/**
 * @purpose Holds a list of unique string items for the current session.
 **/

public class SessionWiseBlackListStore {

    private ArrayList<String> items;

    public SessionWiseBlackListStore() {
        items = new ArrayList<>();
    }

    /**
     * Duplicates are skipped by a linear scan, so each add costs O(n).
     */
    public void add(String url) {
        if (!items.contains(url)) {
            items.add(url);
        }
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    public ArrayList<String> getItems() {
        return items;
    }
}
