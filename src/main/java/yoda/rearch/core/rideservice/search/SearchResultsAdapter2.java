/*
 * Turns a single SearchResult into RecyclerView rows. For each position it picks a view type
 * (header, place, favourite, recent, other or footer) and creates a SearchResultAdapter helper
 * that binds that row. Positions shift by one whenever sectionTitle is non-empty, and a limit of 0
 * shrinks the list to a single footer row. Bound rows report back through onPositionBound. That
 * either expands the list by zeroing extraCount, or labels the place with list index, item type,
 * result type and search source and hands it to the SearchCallback. Once a row is selected, every
 * other row is shown as disabled.
 */
package yoda.rearch.core.rideservice.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.SearchResult;
import com.lorvinor.customer.ui.search.SearchSource;

import java.util.ArrayList;

import yoda.utils.ObjectsUtils;

/**
 * Lists the places of one SearchResult. When sectionTitle is set, a header row sits at position 0.
 * A show-more footer follows the first limit places whenever extraCount is positive.
 */
public class SearchResultsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PositionBoundListener {

    private Context context;
    private SearchResult searchResult;
    private SearchCallback listener;
    private String source = "";

    /**
     * Number of places hidden behind the footer; it is 0 once the footer has expanded the list.
     */
    private int extraCount = 0;

    /**
     * -1 means nothing is selected and every row is NORMAL.
     */
    private int selectedPosition = -1;

    /**
     * Every helper created by onCreateViewHolder is appended here.
     */
    private ArrayList<SearchResultAdapter> items = new ArrayList<>();

    private final String type;

    SearchResultsAdapter2(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Maps a row position to a place, skipping the header row when a title exists. Position 0 with
     * a title is used unshifted. Returns null when there is no SearchResult.
     */
    private PlaceSuggestion getPlaceAt(int position) {
        if (this.searchResult != null) {
            ArrayList<PlaceSuggestion> places;
            if (ObjectsUtils.isNotEmpty(searchResult.sectionTitle) && position > 0) {
                places = searchResult.getPlaces();
                position -= 1;
            } else {
                places = searchResult.getPlaces();
            }
            return places.get(position);
        }
        return null;
    }

    // View types: 2 show more, 3 section header, 4 place, 5 favourite, 6 recent, 7 other
    private int typeToViewType(String type) {
        switch (type) {
            case "PLACES":
                return 4;
            case "RECENT":
                return 6;
            case "HOME":
            case "WORK":
            case "OTHER":
                return 5;
            default:
                return 7;
        }
    }

    /**
     * True for positions at or past the limit while places are still hidden. For example, limit 3
     * with extraCount 5 makes position 3 the footer.
     */
    private boolean isLimitReached(final int position) {
        return extraCount != 0 && searchResult != null &&
                position >= searchResult.limit;
    }

    /**
     * A limit of 0, or a position on the footer, expands the list: extraCount becomes 0 and every
     * row is redrawn. With a limit of 0, the limit is also raised to the place count.
     */
    @Override
    public void onPositionBound(int position) {
        int adjustedPosition = position;
        boolean limitReached;
        int sectionHeader = 0;
        if (searchResult != null && searchResult.limit == 0) {
            limitReached = true;
            searchResult.limit = searchResult.getPlaces().size();
        } else if (searchResult != null && ObjectsUtils.isNotEmpty(searchResult.sectionTitle)) {
            limitReached = isLimitReached(adjustedPosition - 1);
            sectionHeader = 1;
        } else {
            limitReached = isLimitReached(adjustedPosition);
        }

        if (limitReached) {
            extraCount = 0;
            notifyDataSetChanged();
        } else {
            // Without a header, the list index is the row position. With a header, the index is
            // the position minus one and the type is FavouriteList, but only when the listener's
            // screen source is empty.
            PlaceSuggestion place = getPlaceAt(adjustedPosition);
            if (place != null) {
                if (sectionHeader == 0) {
                    place.listIndex = adjustedPosition;
                    if (listener != null &&
                            TextUtils.isEmpty(listener.getScreenSource())) {
                        place.itemType = "RecentList";
                    } else {
                        place.itemType = "SearchList";
                    }
                } else if (sectionHeader != 0) {
                    if (listener != null &&
                            TextUtils.isEmpty(listener.getScreenSource())) {
                        place.listIndex = adjustedPosition - 1;
                        place.itemType = "FavouriteList";
                    }
                }
                String resultType = "";
                SearchSource searchSource;
                // The default source comes from the adapter's source string: a case-insensitive
                // match of inHouse gives IN_HOUSE and anything else gives GOOGLE. The place type
                // below can override it.
                if ("inHouse".toLowerCase().equalsIgnoreCase(source)) {
                    searchSource = SearchSource.IN_HOUSE;
                } else {
                    searchSource = SearchSource.GOOGLE;
                }
                if (ObjectsUtils.isNotEmpty(place.getType())) {
                    switch (place.getType()) {
                        case "WORK":
                            searchSource = SearchSource.FAVOURITES;
                            resultType = "CUSTOM_SEARCH_FAVOURITES_WORK";
                            break;
                        case "HOME":
                            searchSource = SearchSource.FAVOURITES;
                            resultType = "CUSTOM_SEARCH_FAVOURITES_HOME";
                            break;
                        case "OTHER":
                            searchSource = SearchSource.FAVOURITES;
                            resultType = "CUSTOM_SEARCH_FAVOURITES_OTHER";
                            break;
                        case "RECENT":
                            searchSource = SearchSource.RECENTS;
                            resultType = "CUSTOM_SEARCH_PREFERRED";
                            break;
                        case "PLACES":
                            // Places under a section titled Nearby Places count as PLACES whatever
                            // the source.
                            if (ObjectsUtils.isNonNull(searchResult) && "Nearby Places".equalsIgnoreCase(searchResult.sectionTitle)) {
                                searchSource = SearchSource.PLACES;
                            } else if ("inHouse".toLowerCase().equalsIgnoreCase(source)) {
                                searchSource = SearchSource.IN_HOUSE;
                            } else {
                                searchSource = SearchSource.GOOGLE;
                            }
                            resultType = "CUSTOM_SEARCH_GOOGLE";
                            break;
                        // Unknown types keep the default source and an empty result type.
                        default:
                            break;
                    }
                }
                place.resultType = resultType;
                place.locationType = searchSource;
                if (listener != null) listener.onSearchResult(place, adjustedPosition, source);
            }
        }
    }

    /**
     * Example: 8 places, limit 3 and a title give 3 rows, 1 footer and 1 header, so 5. After
     * expansion it is 8 + 1 = 9. A limit of 0 gives one row, the footer, with no header.
     */
    @Override
    public int getItemCount() {
        if (searchResult == null || searchResult.getPlaces() == null || searchResult.getPlaces().size() == 0) {
            return 0;
        } else {
            int count;
            if (searchResult.limit == 0) {
                count = 1;
            } else {
                if (extraCount > 0) {
                    count = searchResult.limit + 1;
                } else {
                    count = searchResult.getPlaces().size();
                }
                if (ObjectsUtils.isNotEmpty(searchResult.sectionTitle)) {
                    count = count + 1;
                }
            }
            return count;
        }
    }
    /**
     * The header and the limit-0 footer are decided first. The remaining position, shifted past
     * any header, becomes a footer at the limit; otherwise its view type comes from the place's
     * type, and an empty type reaches the default case.
     */
    @Override
    public int getItemViewType(int position) {
        int adjustedPosition = position;
        if (searchResult != null) {
            if (searchResult.limit == 0 && position == 0) {
                return 2;
            } else if (ObjectsUtils.isNotEmpty(searchResult.sectionTitle)) {
                if (position == 0) {
                    return 3;
                } else {
                    adjustedPosition = adjustedPosition - 1;
                }
            }
        }
        if (isLimitReached(adjustedPosition)) {
            return 2;
        }
        String placeType = searchResult != null && !searchResult.getPlaces().isEmpty() &&
                searchResult.getPlaces().size() > adjustedPosition && searchResult.getPlaces().get(adjustedPosition).getType() != null ?
                searchResult.getPlaces().get(adjustedPosition).getType() : "";
        return typeToViewType(placeType);
    }

    /**
     * For example, with row 2 selected, row 2 is SELECTED and every other row is DISABLED.
     */
    public SearchResultAdapter.ItemState getItemState(final int position) {
        if (selectedPosition == -1) {
            return SearchResultAdapter.ItemState.NORMAL;
        } else if (selectedPosition == position) {
            return SearchResultAdapter.ItemState.SELECTED;
        }
        return SearchResultAdapter.ItemState.DISABLED;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder is expected to be an OwnedHolder that carries the helper which created it,
        // so binding goes back to that same helper.
        SearchResultAdapter owner = ((OwnedHolder) holder).getOwner();
        owner.bindItem(holder, searchResult, position, getItemState(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchResultAdapter adapter;
        switch (viewType) {
            case 5:
                adapter = new CompactLocationAdapter(this, context);
                break;
            default:
                adapter = new LocationResultAdapter(this, context);
                break;
            case 6:
                adapter = new PlaceResultAdapter(this, context);
                break;
            case 3:
                adapter = new SectionHeaderAdapter(this, context);
                break;
            case 2:
                adapter = new ShowMoreFooterAdapter(this, context,
                        this.searchResult != null && this.searchResult.limit == 0?
                                -1 : extraCount, this.searchResult != null?
                                this.searchResult.sectionTitle : "");
                break;
        }
        items.add(adapter);
        return adapter.createViewHolder(parent);
    }

    /**
     * -1 is ignored; clearSelection is the way to drop a selection.
     */
    public void setSelectedPosition(int position) {
        if (position == -1) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    void setListener(SearchCallback listener) {
        this.listener = listener;
    }

    /**
     * extraCount is worked out only here. For example, 8 places with limit 3 gives 5.
     */
    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
        if (searchResult != null) {
            this.extraCount = searchResult.getPlaces().size() - this.searchResult.limit;
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The argument only guards against -1; any other value clears the selection.
     */
    public void clearSelection(int position) {
        if (position == -1) {
            return;
        }
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }
}
