/*
 * Callback that reports which FavouriteFragment.FavouriteSource a favourite was chosen for.
 */
package yoda.rearch.core.rideservice.favourite;

public interface FavouriteSelectListener {
  void onFavouriteSelected(FavouriteFragment.FavouriteSource source);
}
