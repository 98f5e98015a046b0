/*
 * Base RecyclerView holder that records the view type it was created for.
 */
package yoda.rearch.core.rideservice.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SearchViewHolder extends RecyclerView.ViewHolder {

    private int viewType;

    public SearchViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }
}
