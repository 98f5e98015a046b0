/*
 * Hosts a vertical list backed by the supplied adapter. The constructor inflates the in-app list
 * layout into this FrameLayout, finds its RecyclerView, and attaches a vertical
 * LinearLayoutManager and the adapter.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.adapters.SelectableListAdapter;

public class InAppListView extends FrameLayout {

    public interface ItemSelectListener {
        /**
         * Receives the selected item as a string.
         */
        void onItemSelected(String item);
    }

    public InAppListView(Context context, SelectableListAdapter selectableListAdapter) {
        super(context);
        View.inflate(context, LayoutIds.inAppList, this);
        RecyclerView recyclerView = findViewById(ViewIds.recyclerView);
        // Orientation 1 is RecyclerView.VERTICAL, and false keeps items in normal, non-reversed
        // order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        recyclerView.setAdapter(selectableListAdapter);
    }
}
