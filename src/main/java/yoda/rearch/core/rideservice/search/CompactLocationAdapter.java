/*
 * Fills a location_result_item row with one place suggestion from a SearchResult: its name, its
 * address, a category icon and the visuals for a normal, disabled or selected state.
 * createViewHolder inflates the row and builds a holder whose click handler sends the holder's
 * layout position to the listener held by the base adapter. bindItem then fills that holder for a
 * given position and state. When the result has a section title, the position passed in counts the
 * title row, so it is shifted down by one before the places list is read.
 */
package yoda.rearch.core.rideservice.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.SearchResult;
import com.lorvinor.customer.model.PlaceSuggestion;

import daltetia.search.LoadingSearchView;

import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class CompactLocationAdapter
    extends SearchResultAdapter {

    /**
     * Takes the listener first and passes both arguments to the base constructor, which takes the
     * context first.
     */
    CompactLocationAdapter(PositionBoundListener listener, Context context) {
        super(context, listener);
    }

  @Override
  public void bindItem(
      final RecyclerView.ViewHolder holder,
      final SearchResult result,
      int position,
      ItemState state) {
    // A non-empty section title takes row 0, so adapter position 2 maps to places index 1. Without
    // a title the position is used as it is.
    if (result != null && ObjectsUtils.isNotEmpty(result.sectionTitle)) {
      position = position - 1;
    }
    CompactLocationViewHolder compactResult = (CompactLocationViewHolder) holder;
    PlaceSuggestion placeSuggestion = null;
    if (result != null) {
      // After the shift, position must be a valid index into getPlaces(), because the list is read
      // without a range check.
      placeSuggestion = result.getPlaces().get(position);
    }
    // When result is null, or the suggestion at that index is null, nothing in the row is
    // rewritten, and a recycled holder keeps its earlier text, icon and state.
    if (placeSuggestion != null) {
      compactResult.getNameView().setText(placeSuggestion.getName());
      compactResult.getAddressView().setVisibility(View.VISIBLE);
      compactResult.getAddressView().setText(placeSuggestion.getAddress());
      // Every suggestion in a device-cached result gets the "RECENT" icon, whatever its own type.
      // Other results take the icon for the suggestion's type.
      if(ObjectsUtils.isNonNull(result) && result.isDeviceCached) {
        compactResult.getTypeImage().setImageResource(iconForCategory("RECENT"));
      } else {
        compactResult.getTypeImage().setImageResource(iconForCategory(placeSuggestion.getType()));
      }
      // Each state sets the loader, the selected background and the disabled overlay together, so
      // a recycled row keeps nothing from its previous state. Only SELECTED shows the loader.
      if (state==ItemState.NORMAL) {
          compactResult.loader.hide();
          compactResult.selectedBg.setVisibility(View.GONE);
          compactResult.disabledBg.setVisibility(View.GONE);
      } else if (state==ItemState.DISABLED) {
          compactResult.loader.hide();
          compactResult.selectedBg.setVisibility(View.GONE);
          compactResult.disabledBg.setVisibility(View.VISIBLE);
      } else if (state==ItemState.SELECTED) {
          compactResult.loader.show();
          compactResult.selectedBg.setVisibility(View.VISIBLE);
          compactResult.disabledBg.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.location_result_item, parent, false);
    return new CompactLocationViewHolder(view);
  }

  /**
   * Holds the row's views, looked up once in the constructor. getOwner lets code that has only
   * this holder reach the adapter that created it.
   */
  public class CompactLocationViewHolder extends RecyclerView.ViewHolder implements OwnedHolder {

    public ImageView getTypeImage() {
      return typeImage;
    }

    @Override
    public SearchResultAdapter getOwner() {
      return CompactLocationAdapter.this;
    }

    private TextView nameView;
    private TextView addressView;
    private ImageView typeImage;
    public View selectedBg;
    public View disabledBg;
    public LoadingSearchView loader;

    public CompactLocationViewHolder(View view) {
      super(view);
      view.setOnClickListener(
          new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View v) {
              // The layout position is NO_POSITION while the holder is not laid out, and clicks in
              // that window are dropped. The position that is reported includes any section title
              // row.
              if (getLayoutPosition() != RecyclerView.NO_POSITION) {
                getOuter().listener.onPositionBound(getLayoutPosition());
              }
            }
          });
      typeImage = (ImageView) view.findViewById(R.id.img_type);
      nameView = (TextView) view.findViewById(R.id.tv_name);
      addressView = (TextView) view.findViewById(R.id.tv_address);
      selectedBg = view.findViewById(R.id.view_selected_bg);
      disabledBg = view.findViewById(R.id.view_disabled_fg);
      loader = (LoadingSearchView) view.findViewById(R.id.loader);
    }

    public TextView getAddressView() {
      return addressView;
    }

    public TextView getNameView() {
      return nameView;
    }

    final CompactLocationAdapter getOuter() {
      return CompactLocationAdapter.this;
    }
  }
}
