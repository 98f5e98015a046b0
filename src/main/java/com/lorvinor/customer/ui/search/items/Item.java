package com.lorvinor.customer.ui.search.items;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the search screen's list: its rows (of type T), its header, its place among the
 * sections, the screen that asked for it, and a listener (of type L) for its rows.
 */
public abstract class Item<T, L> {

    protected final Context context;
    protected final int position;
    protected final String header;
    protected final String callerTag;
    protected final List<T> rows = new ArrayList<>();
    protected L listener;

    protected Item(Context context, List<T> rows, int position, String header, String callerTag) {
        this.context = context;
        this.position = position;
        this.header = header;
        this.callerTag = callerTag;
        if (rows != null) {
            this.rows.addAll(rows);
        }
    }

    public void setListener(L listener) {
        this.listener = listener;
    }
}
