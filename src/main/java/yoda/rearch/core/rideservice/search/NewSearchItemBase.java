/*
 * Base for search-result row types: each subclass builds its own RecyclerView holder and binds one
 * SearchResult at a position in one of three states, using the shared context, callback and icon
 * lookup held here.
 */
package yoda.rearch.core.rideservice.search;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.SearchResult;

public abstract class NewSearchItemBase {

    public enum State {
        NORMAL, SELECTED, DISABLED
    }

    protected final Context context;
    protected final SearchCallback listener;

    NewSearchItemBase(Context context, SearchCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder, SearchResult searchResults, int position, State state);

    /**
     * Matches the exact, case-sensitive type string, so "POPULAR PLACES" needs its space; "PLACES"
     * and "GOOGLE_RESULT" share one icon, any other string such as "AIRPORT" gets the default, and
     * a null type throws NullPointerException from the String switch.
     */
    protected int iconForPlaceType(String placeType) {
        switch (placeType) {
            case "HOME":
                return R.drawable.icr_home;
            case "WORK":
                return R.drawable.icr_office;
            case "OTHER":
                return R.drawable.icr_fav_selected;
            case "PLACES":
            case "GOOGLE_RESULT":
                return R.drawable.icr_search_new_normal;
            case "RECENT":
                return R.drawable.icr_recent_location;
            case "POPULAR PLACES":
                return R.drawable.icr_popular_locations;
            default:
                return R.drawable.icr_search_normal;
        }
    }
}
