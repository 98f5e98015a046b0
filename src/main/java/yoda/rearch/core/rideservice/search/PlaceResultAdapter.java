/*
 * Fills a location_result_item row with one place suggestion from a SearchResult: its name, its
 * address and the icon for its type, plus the visuals for a normal, disabled or selected state.
 * The holder extends SearchViewHolder and is always built with type 0. The address view and icon
 * view are read through static accessors that wrap the holder's private getters. Unlike the
 * sibling row adapters, this one ignores device-cached status and never changes the address view's
 * visibility.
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

public class PlaceResultAdapter
    extends SearchResultAdapter {

    /**
     * The constructor is package-private, so only code in this package can create this adapter.
     */
    PlaceResultAdapter(PositionBoundListener listener, Context context) {
    super(context, listener);
  }

  @Override
  public void bindItem(
      final RecyclerView.ViewHolder holder,
      final SearchResult result,
      int position,
      ItemState state) {
    PlaceResultViewHolder placeViewHolder = (PlaceResultViewHolder) holder;
    // A non-empty section title counts as row 0, so the position is reduced by one before
    // indexing. For example, position 1 reads places index 0.
    if (result != null && ObjectsUtils.isNotEmpty(result.sectionTitle)) {
      position = position - 1;
    }
    PlaceSuggestion placeSuggestion = null;
    if (result != null) {
      // The adjusted position must be within getPlaces(), because no range check guards this read.
      placeSuggestion = result.getPlaces().get(position);
    }
    if (placeSuggestion != null) {
      placeViewHolder.getNameView().setText(placeSuggestion.getName());
      PlaceResultViewHolder.addressOf(placeViewHolder).setText(placeSuggestion.getAddress());
      // The icon always comes from the suggestion's own type, even when the result is
      // device-cached.
      PlaceResultViewHolder.typeImageOf(placeViewHolder).setImageResource(iconForCategory(placeSuggestion.getType()));

      // The state visuals are applied only when a suggestion was found. With a null result, a
      // recycled holder keeps its previous state.
      if (state==ItemState.NORMAL) {
          placeViewHolder.loader.hide();
          placeViewHolder.selectedBg.setVisibility(View.GONE);
          placeViewHolder.disabledBg.setVisibility(View.GONE);
      } else if (state==ItemState.DISABLED) {
          placeViewHolder.loader.hide();
          placeViewHolder.selectedBg.setVisibility(View.GONE);
          placeViewHolder.disabledBg.setVisibility(View.VISIBLE);
      } else if (state==ItemState.SELECTED) {
          placeViewHolder.loader.show();
          placeViewHolder.selectedBg.setVisibility(View.VISIBLE);
          placeViewHolder.disabledBg.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.location_result_item, parent, false);
    // The holder is always created with type 0, whatever row it will show.
    return new PlaceResultViewHolder(view, 0);
  }

  public class PlaceResultViewHolder extends SearchViewHolder implements OwnedHolder {

    private TextView nameView;
    private TextView addressView;
    private ImageView typeImage;
    private View rootView;
    public View selectedBg;
    public View disabledBg;
    public LoadingSearchView loader;

    private TextView getAddressView() {
      return addressView;
    }

    private ImageView getTypeImage() {
      return typeImage;
    }

    @Override
    public SearchResultAdapter getOwner() {
      return PlaceResultAdapter.this;
    }

      /**
       * The constructor is private but still reachable from createViewHolder, because an enclosing
       * class can use the private members of its nested class.
       */
      private PlaceResultViewHolder(View view, int type) {
      super(view, type);
      nameView = (TextView) view.findViewById(R.id.tv_name);
      addressView = (TextView) view.findViewById(R.id.tv_address);
      typeImage = view.findViewById(R.id.img_type);
      rootView = view;
      view.setOnClickListener(
          new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View v) {
              // Clicks are reported only while the holder has a layout position. That position
              // includes any section title row.
              if (getLayoutPosition() != RecyclerView.NO_POSITION) {
                getOuter().listener.onPositionBound(getLayoutPosition());
              }
            }
          });
        selectedBg = view.findViewById(R.id.view_selected_bg);
        disabledBg = view.findViewById(R.id.view_disabled_fg);
        loader = (LoadingSearchView) view.findViewById(R.id.loader);
    }

    static TextView addressOf(PlaceResultViewHolder viewHolder) {
      return viewHolder.getAddressView();
    }

    static ImageView typeImageOf(PlaceResultViewHolder viewHolder) {
      return viewHolder.getTypeImage();
    }

    final PlaceResultAdapter getOuter() {
      return PlaceResultAdapter.this;
    }

      public TextView getNameView() {
          return nameView;
      }
  }
}
