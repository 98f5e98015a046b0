/*
 * Base for adapters that draw search-result rows in a RecyclerView. Subclasses build a view holder
 * and bind one SearchResult at a position in a given ItemState, using the context and position
 * listener kept here. The shared iconForCategory helper turns a result's category string into a
 * drawable. Its constructor is package-private, so only classes in this package can extend it.
 */
package yoda.rearch.core.rideservice.search;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.SearchResult;

public abstract class SearchResultAdapter {
    protected final Context context;
    protected final PositionBoundListener listener;

    SearchResultAdapter(final Context context, final PositionBoundListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(final ViewGroup parent);

    public abstract void bindItem(
            final RecyclerView.ViewHolder holder, final SearchResult searchResult, final int position, final ItemState itemState);

    /**
     * Matches the category exactly and case-sensitively, so "home" or any unknown value falls to
     * icr_search_normal, the same icon as null. GOOGLE_RESULT and PLACES share one icon.
     */
    protected int iconForCategory(final String category) {
        if (category == null) return R.drawable.icr_search_normal;
        switch (category) {
            case "HOME":
                return R.drawable.icr_home;
            case "OTHER":
                return R.drawable.icr_fav_selected;
            case "WORK":
                return R.drawable.icr_office;
            case "RECENT":
                return R.drawable.icr_recent_location;
            case "GOOGLE_RESULT":
            case "PLACES":
                return R.drawable.icr_search_new_normal;
            case "POPULAR PLACES":
                return R.drawable.icr_popular_locations;
            default:
                return R.drawable.icr_search_normal;
        }
    }

    public enum ItemState {
        NORMAL,
        SELECTED,
        DISABLED
    }
}
