package com.lorvinor.customer.ui.widgets.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks a list's adapter for its items again once the user has scrolled to the last row, so rows
 * that came in after the first load show up.
 */
public class AdapterScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView recyclerView;
    private final ItemLoader loader;

    public AdapterScrollListener(RecyclerView recyclerView, ItemLoader loader) {
        this.recyclerView = recyclerView;
        this.loader = loader;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || loader == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (layoutManager instanceof LinearLayoutManager && adapter != null
                && ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
            loader.loadItems();
        }
    }

    /** An adapter that (re)loads its items. */
    public interface ItemLoader {
        void loadItems();
    }
}
