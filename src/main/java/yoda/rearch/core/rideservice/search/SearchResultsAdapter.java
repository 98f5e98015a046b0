/*
 * Outer search list adapter that lays out a SearchResultResponse as rows. At most one optional
 * "your location" header comes first. Then there is one nested inner list per result group, and
 * after that at most one optional attribution logo row. setSearchResults stores the response, the
 * mode and the keypad flag, then refreshes the list. getItemCount and getItemViewType both derive
 * the header and logo rows from those three values and must agree on them. onBindViewHolder builds
 * a fresh SearchResultsAdapter2 for each inner list and keeps only the most recent one in
 * innerAdapter. setInnerSelectedPosition and setInnerScrollPosition therefore act on that last
 * bound inner list alone.
 */
package yoda.rearch.core.rideservice.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.SearchResultResponse;
import com.lorvinor.customer.ui.com.CustomLinearLayoutManager;

import yoda.extensions.CollectionExtensionsKt;
import yoda.utils.ObjectsUtils;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private SearchResultResponse searchResponse;
  private SearchCallback listener;
  private Context context;
  /**
   * Set from the source argument of setSearchResults. Only the value "drop" changes the layout,
   * and the starting value "unset" behaves like any non-drop mode.
   */
  private String mode = "unset";
  private final String sourceId;
  private boolean keypadEnabled;

  private SearchResultsAdapter2 innerAdapter;
  private boolean inHouseEnabled;

    public SearchResultsAdapter(Context context, @NonNull String sourceId, boolean inHousegMapSearchEnabled) {
    this.context = context;
    this.sourceId = sourceId;
    inHouseEnabled = inHousegMapSearchEnabled;
  }

  /**
   * Each inner list gets its own layout manager, because a RecyclerView LayoutManager can be
   * attached to only one RecyclerView.
   */
  private LinearLayoutManager createLayoutManager() {
    // use a linear layout manager
    LinearLayoutManager layoutManager = new CustomLinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    return layoutManager;
  }


  private boolean isDropMode(){
      return mode.equals("drop");
  }

  /**
   * The count is the number of result groups plus any extra rows. For example, with the keypad
   * off, a non-drop mode, a non-"inHouse" source and 3 groups, there is 1 header, 3 lists and 1
   * logo row, 5 in all. In drop mode the header is dropped, giving 4. With the keypad on, a
   * non-drop mode gets only the logo row, and drop mode gets no extra rows.
   */
  @Override
  public int getItemCount() {
    int footerCount;
    if (searchResponse == null || searchResponse.results == null) {
      return 0;
    }

      if (keypadEnabled) {
          // The logo row is counted when the source is not "inHouse", ignoring case, or when
          // in-house search is enabled. An "inHouse" source with the flag off never gets a logo
          // row.
          if (!"inHouse".equalsIgnoreCase(searchResponse.getSource()) || inHouseEnabled) {
            footerCount =  isDropMode() ? 0 : 1;
          } else {
            footerCount = isDropMode() ? 0 : 0;
          }
      } else {
          if (!"inHouse".equalsIgnoreCase(searchResponse.getSource()) || inHouseEnabled) {
              footerCount = isDropMode() ? 1 : 2;
          } else {
            footerCount = isDropMode() ? 0 : 1;
          }
      }
      return footerCount + searchResponse.results.size();
  }


  @Override
  public int getItemViewType(int position) {
    // This is really the header offset: 1 only when the "your location" row is at position 0, that
    // is with the keypad off and not in drop mode. The logo row sits at this offset plus the
    // number of groups.
    int footerCount = !keypadEnabled && !isDropMode() ? 1 : 0;
    if ((!keypadEnabled && position == 0) && !isDropMode()) {
      return 2;
    } else if (searchResponse != null && position == footerCount + searchResponse.results.size()) {
      //will show google logo
      String source = searchResponse.getSource();
      // An empty source or one containing "google" gives type 1. Otherwise type 3 is used only
      // when in-house search is enabled. Any other source makes this position fall through to type
      // 0.
      if (TextUtils.isEmpty(source)
          || source.contains("google")) {
        return 1;
      } else if (inHouseEnabled) {
          return 3;
      }
    }
    return 0;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (getItemViewType(position)) {
      case 0:
        {
          // inner-list
          InnerListViewHolder vh = (InnerListViewHolder) holder;
          // A new inner adapter is built on every bind and replaces the field. Earlier ones are no
          // longer reachable through innerAdapter.
          innerAdapter = new SearchResultsAdapter2(context, sourceId);
            if(searchResponse != null && ObjectsUtils.isNotEmptyList(searchResponse.results)) {
                // Removes the header offset to get the group index. For example, position 2 with
                // the header shown reads results index 1.
                int itemPosition = position - (!keypadEnabled && !isDropMode() ? 1 : 0);
                int validIdx     = CollectionExtensionsKt.validIndex(searchResponse.results, itemPosition);
                // When the index is not valid for the list, the inner adapter is left with no
                // result and no source, but it still gets the listener and is attached.
                if (validIdx != -1) {
                    innerAdapter.setSearchResult(searchResponse.results.get(validIdx));
                    innerAdapter.setSource(searchResponse.getSource());
                }
            }
          innerAdapter.setListener(listener);

          vh.innerList.setHasFixedSize(true);
          // Turning off nested scrolling keeps the inner list from scrolling on its own inside the
          // outer list.
          vh.innerList.setNestedScrollingEnabled(false);
          vh.innerList.setAdapter(innerAdapter);
          break;
        }
      case 1:
        {
          GoogleLogoViewHolder gll = (GoogleLogoViewHolder) holder;
          gll.logoView.setImageDrawable(ContextCompat.getDrawable(gll.logoView.getContext(), R.drawable.ic_google_logo));
          break;
        }
        case 2: {
            YourLocationViewHolder yourLocationViewHolder = (YourLocationViewHolder) holder;
            // Hides the whole row in drop mode and shows it otherwise.
            if (mode.equals("drop")) {
                yourLocationViewHolder.setYourLocationVisible(false);
            } else {
                yourLocationViewHolder.setYourLocationVisible(true);
            }
            break;
        }
        // Uses the same logo holder as type 1 but draws the in-house maps logo.
        case 3: {
          GoogleLogoViewHolder gll = (GoogleLogoViewHolder) holder;
          gll.logoView.setImageDrawable(ContextCompat.getDrawable(gll.logoView.getContext(), R.drawable.ic_ola_maps_logo));
      }
    }
  }

    static SearchCallback getListener(SearchResultsAdapter searchresult) {
        return searchresult.listener;
    }

  /**
   * Types 1, 3 and any unknown type share the logo layout. Only the drawable set at bind time
   * tells them apart.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    switch (viewType) {
      case 0:
        {
          view =
              LayoutInflater.from(context).inflate(R.layout.new_search_inner_list_layout, parent, false);
          return new InnerListViewHolder(view);
        }
      case 2: {
        view =
                LayoutInflater.from(context).inflate(R.layout.layout_your_location, parent, false);
        return new YourLocationViewHolder(view);
      }
      case 1:
      default:
        {
          view =
              LayoutInflater.from(context).inflate(R.layout.layout_google_logo, parent, false);
          return new GoogleLogoViewHolder(view);
        }
    }
  }

    /**
     * This reaches only the inner adapter bound most recently. It does nothing before the first
     * inner list is bound.
     */
    public void setInnerSelectedPosition(int position) {
        if ( innerAdapter != null )
            innerAdapter.setSelectedPosition(position);
    }

  private class InnerListViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    final RecyclerView innerList;

    InnerListViewHolder(View itemView) {

      super(itemView);
      this.rootView = itemView;
      innerList = (RecyclerView) itemView.findViewById(R.id.inner_list);
        innerList.setLayoutManager(layoutManagerOf(SearchResultsAdapter.this));
    }

  }

  private static class GoogleLogoViewHolder extends RecyclerView.ViewHolder {
    public final ImageView logoView;

    GoogleLogoViewHolder(View itemView) {

      super(itemView);
      logoView = (ImageView) itemView.findViewById(R.id.googleLogo);
    }
  }

    static LinearLayoutManager layoutManagerOf(SearchResultsAdapter searchResultsAdapter) {
        return searchResultsAdapter.createLayoutManager();
    }

    /**
     * The whole header row is clickable, and a click calls onClose on the current callback if one
     * is set.
     */
    private class YourLocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public YourLocationViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void setYourLocationVisible(boolean b) {
            itemView.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (getListener(SearchResultsAdapter.this) != null) {
                getListener(SearchResultsAdapter.this).onClose();
            }
        }
    }

  public void setListener(SearchCallback listener) {
    this.listener = listener;
  }

  /**
   * The source argument becomes the mode, so "drop" turns on drop mode. The keypad flag comes from
   * the response, and forceKeypadCustomization can turn it on but never off.
   */
  public void setSearchResults(SearchResultResponse searchResultResponse, String source, boolean forceKeypadCustomization) {
    this.mode = source;
    this.searchResponse = searchResultResponse;
    // This reads the field assigned on the line above, so those two assignments must stay in this
    // order. A null response leaves the keypad flag false unless it is forced.
    this.keypadEnabled = ObjectsUtils.isNonNull(searchResultResponse) ? searchResponse.searchKeypadEnabled : false;
    if (forceKeypadCustomization) {
      this.keypadEnabled = true;
    }
    // A full refresh rebinds every row, which replaces innerAdapter with the last inner list
    // bound.
    notifyDataSetChanged();
  }
    /**
     * Calls clearSelection on the most recently bound inner adapter only, and does nothing when
     * none has been bound yet.
     */
    public void setInnerScrollPosition(int position) {
        if(innerAdapter != null){
          innerAdapter.clearSelection(position);
        }
    }
}
