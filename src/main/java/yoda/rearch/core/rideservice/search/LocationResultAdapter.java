/*
 * Fills a location_result_item row with one place suggestion: its name and address, an optional
 * distance label, a category icon with a bottom separator, and the visuals for the row's state.
 * createViewHolder builds a holder that looks up all of these views once and reports clicks by
 * layout position to the base adapter's listener. In bindItem the section title shift, the
 * distance rules and the icon rules are applied only when a suggestion exists. The normal,
 * disabled or selected state is applied to every bind, even when result is null.
 */
package yoda.rearch.core.rideservice.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.SearchResult;
import com.lorvinor.customer.model.PlaceSuggestion;

import daltetia.search.LoadingSearchView;

import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class LocationResultAdapter extends SearchResultAdapter {

  /**
   * The listener is typed as SearchResultsAdapter2 here and is handed to the base constructor as
   * its listener.
   */
  public LocationResultAdapter(SearchResultsAdapter2 listener, Context context) {
    super(context, listener);
  }

  @Override
  public void bindItem(
      final RecyclerView.ViewHolder holder,
      final SearchResult result,
      int position,
      ItemState state) {
    // A non-empty section title occupies row 0, so for example position 3 reads places index 2.
    if (result != null && ObjectsUtils.isNotEmpty(result.sectionTitle)) {
      position = position - 1;
    }
    LocationResultViewHolder locationResult = (LocationResultViewHolder) holder;
    PlaceSuggestion placeSuggestion = null;
    if (result != null) {
      // The shifted position must index an existing element of getPlaces(). An index out of range
      // throws from the list.
      placeSuggestion = result.getPlaces().get(position);
    }
    if (placeSuggestion != null) {
      locationResult.getNameView().setText(placeSuggestion.getName());
      locationResult.getAddressView().setVisibility(View.VISIBLE);
      locationResult.getAddressView().setText(placeSuggestion.getAddress());
      // The distance shows only when the suggestion has a non-empty distance string and the result
      // is neither device-cached nor outstation-cached. A cached result therefore never shows a
      // distance, even when the suggestion carries one.
      if (ObjectsUtils.isNotEmpty(placeSuggestion.getDistance())
              && ObjectsUtils.isNonNull(result) && !result.isDeviceCached && !result.isOutstationCached) {
        locationResult.getDistanceView().setVisibility(View.VISIBLE);
        locationResult.getDistanceView().setText(placeSuggestion.getDistance());
        // getEnableColor is a Boolean that may be null. Null is treated like false, which selects
        // the regular black style.
        if (placeSuggestion.getEnableColor() != null && placeSuggestion.getEnableColor()) {
          locationResult.getDistanceView().setTextAppearance(context, R.style.body_medium_12_red);
        } else {
          locationResult.getDistanceView()
              .setTextAppearance(context, R.style.body_regular_12_black_56);
        }
      } else {
        // This must be hidden explicitly, because a recycled holder may still show the distance
        // from an earlier bind.
        locationResult.getDistanceView().setVisibility(View.GONE);
      }
      // Device-cached results use the "RECENT" icon and hide the separator. The icon's alpha is
      // not set on this path, so it stays at whatever value this holder last had.
      if (ObjectsUtils.isNonNull(result) && result.isDeviceCached) {
        locationResult.getTypeImage().setImageResource(iconForCategory("RECENT"));
        locationResult.getSeparatorView().setVisibility(View.GONE);
      } else {
        locationResult.getTypeImage().setImageResource(iconForCategory(placeSuggestion.getType()));
        // iconForCategory is called a second time with the same type so its resource id can be
        // compared. The generic search icon is drawn at full opacity with the separator shown. Any
        // other icon is drawn at 0.56 alpha with the separator hidden.
        if (iconForCategory(placeSuggestion.getType()) == R.drawable.icr_search_new_normal) {
          locationResult.getTypeImage().setAlpha(1f);
          locationResult.getSeparatorView().setVisibility(View.VISIBLE);
        } else {
          locationResult.getSeparatorView().setVisibility(View.GONE);
          locationResult.getTypeImage().setAlpha(0.56F);
        }
      }
    }

    // The state is applied outside the suggestion check, so the loader and backgrounds follow the
    // state even when no suggestion was bound. Only SELECTED shows the loader.
    if (state == ItemState.NORMAL) {
      locationResult.loader.hide();
      locationResult.selectedBg.setVisibility(View.GONE);
      locationResult.disabledBg.setVisibility(View.GONE);
    } else if (state == ItemState.DISABLED) {
      locationResult.loader.hide();
      locationResult.selectedBg.setVisibility(View.GONE);
      locationResult.disabledBg.setVisibility(View.VISIBLE);
    } else if (state == ItemState.SELECTED) {
      locationResult.loader.show();
      locationResult.selectedBg.setVisibility(View.VISIBLE);
      locationResult.disabledBg.setVisibility(View.GONE);
    }
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.location_result_item, parent, false);
    return new LocationResultViewHolder(view);
  }

  /**
   * Holds the row views once they are looked up. getOwner returns the enclosing adapter, so a bare
   * ViewHolder can be traced back to the adapter that binds it.
   */
  public class LocationResultViewHolder extends RecyclerView.ViewHolder implements OwnedHolder {

    public AppCompatTextView getDistanceView() {
      return distanceView;
    }

    public ImageView getTypeImage() {
      return typeImage;
    }

    @Override
    public SearchResultAdapter getOwner() {
      return LocationResultAdapter.this;
    }

    private TextView nameView;
    private TextView addressView;
    private AppCompatTextView distanceView;
    private ImageView typeImage;
    public View separatorBottom;
    public View selectedBg;
    public View disabledBg;
    public LoadingSearchView loader;

    public View getSeparatorView() {
      return separatorBottom;
    }

    public LocationResultViewHolder(View view) {
      super(view);
      view.setOnClickListener(
          new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View v) {
              // Clicks that arrive while the holder has no layout position are ignored. Otherwise
              // the raw layout position is reported, title row included.
              if (getLayoutPosition() != RecyclerView.NO_POSITION) {
                getOuter().listener.onPositionBound(getLayoutPosition());
              }
            }
          });
      typeImage = (ImageView) view.findViewById(R.id.img_type);
      nameView = (TextView) view.findViewById(R.id.tv_name);
      addressView = (TextView) view.findViewById(R.id.tv_address);
      distanceView = (AppCompatTextView) view.findViewById(R.id.tv_distance);
      separatorBottom =  view.findViewById(R.id.separator_bottom_result);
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

    final LocationResultAdapter getOuter() {
      return LocationResultAdapter.this;
    }
  }
}
