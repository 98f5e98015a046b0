/*
 * Search result row types share this base: subclasses build and bind their own RecyclerView
 * holders, while the base keeps the context and search callback and maps a result's type string to
 * an icon. The State passed to bindViewHolder lets one subclass draw normal, selected and disabled
 * rows.
 */
package yoda.olaone.search;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.SearchResult;

import yoda.rearch.core.rideservice.search.SearchCallback;

// This class acts as a base class for every search view holder item
public abstract class OneNewSearchItemBase {

    // State of the item
    public enum State {
        NORMAL,
        SELECTED,
        DISABLED
    }

    private final Context context;
    private final SearchCallback searchItem;

    public OneNewSearchItemBase(Context context, SearchCallback searchItem) {
        this.context = context;
        this.searchItem = searchItem;
    }

    /**
     * Called once per holder before bindViewHolder binds results into it.
     */
    abstract public RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    abstract public void bindViewHolder(RecyclerView.ViewHolder holder, SearchResult item, int position,
            State state);

    protected final SearchCallback getSearchItem() {
        return searchItem;
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * The match is exact and case-sensitive: "WORK" gives icr_office, and "GOOGLE_RESULT" and
     * "PLACES" share one icon, while null or any other string, such as "home", falls back to
     * icr_search_normal.
     */
    protected final int iconForSearchType(String type) {
        if (type != null) {
            switch (type) {
                case "RECENT":
                    return R.drawable.icr_recent_location;
                case "POPULAR PLACES":
                    return R.drawable.icr_popular_locations;
                case "HOME":
                    return R.drawable.icr_home;
                case "WORK":
                    return R.drawable.icr_office;
                case "OTHER":
                    return R.drawable.icr_fav_selected;
                case "GOOGLE_RESULT":
                case "PLACES":
                    return R.drawable.one_icr_search_new_normal;
            }
        }
        return R.drawable.icr_search_normal;
    }
}
