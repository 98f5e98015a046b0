/*
 * Relays favourite-place network results from a FavouriteRepository to the UI, and answers whether
 * a saved favourite lies near a point. The constructor observes the repository's add/edit, list
 * and delete streams and re-posts each Resource, wrapped in an Event, on this class's own
 * LiveData. A successful list load is also published as app shortcuts. findNearbyFavourite reads
 * the last list event and returns the first favourite within nearbyRadius. The two location
 * LiveData are plain holders that callers set and read.
 */
package yoda.rearch.core.rideservice.favourite;

import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.AddEditFavouriteResponse;
import com.lorvinor.customer.model.FavouriteDeleteResponse;
import com.lorvinor.customer.model.FavouritesCompact;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.shortcut.AppShortcutCompat;
import com.lorvinor.customer.utils.GeoUtils;

import java.util.List;

import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.Favourite;

public class FavouriteViewModel extends OlaViewModel {

  private MutableLiveData<Event<Resource<AddEditFavouriteResponse, HttpsErrorCodes>>> addEditLiveData;
  private MutableLiveData<Event<Resource<FavouritesCompact, HttpsErrorCodes>>> favouritesLiveData;
  private MutableLiveData<Event<Resource<FavouriteDeleteResponse, HttpsErrorCodes>>> deleteLiveData;
  private MutableLiveData<LocationData> location, secondaryLocation;
  private MutableLiveData<List<Favourite>> favouriteListLiveData;
  FavouriteRepository repository;
  /**
   * Threshold compared with GeoUtils.distance. A favourite counts as nearby only when it is
   * strictly closer than this.
   */
  private int nearbyRadius = 100;


  public FavouriteViewModel(FavouriteRepository repository) {
    this.repository = repository;
    // The view model passes itself as the LifecycleOwner, so OlaViewModel must supply a lifecycle
    // for these observers to receive values.
    repository.getAddEditLiveData().observe(this, this::onAddEditResponse);
    this.repository.getFavouritesLiveData().observe(this, this::onFavouritesLoaded);
    this.repository.getDeleteLiveData().observe(this, this::onDeleteResponse);
  }

  private void onAddEditResponse(Resource<AddEditFavouriteResponse, HttpsErrorCodes> apiResponse) {
    getAddEditLiveData().setValue(new Event<>(apiResponse));
  }


  private void onDeleteResponse(Resource<FavouriteDeleteResponse, HttpsErrorCodes> apiResponse) {
    getDeleteLiveData().setValue(new Event<>(apiResponse));
  }


  /**
   * The result is posted before caching, so UI observers get it before shortcuts are published.
   */
  private void onFavouritesLoaded(Resource<FavouritesCompact, HttpsErrorCodes> apiResponse) {
    getFavouritesLiveData().setValue(new Event<>(apiResponse));
    cacheFavourites(apiResponse);

  }

  private void cacheFavourites(Resource<FavouritesCompact, HttpsErrorCodes> apiResponse) {
    // Shortcuts are published only for a SUCCESS state, compared case-insensitively, with a
    // non-null list. Loading and failure results never call publishShortcuts.
    if (apiResponse != null &&
      "SUCCESS".equalsIgnoreCase(apiResponse.state)
      && apiResponse.getData() != null &&
      apiResponse.getData().favList != null) {
      List<Favourite> favourites = apiResponse.getData().favList;
      AppShortcutCompat.publishShortcuts(favourites);
    }
  }

  /**
   * The outcome is not returned here. It arrives through the repository's add/edit stream, which
   * is relayed to getAddEditLiveData.
   */
  public void saveFavourite(Favourite favourite) {
    repository.addOrEditFavourite(favourite);
  }

  public void selectFavourite(String rideType, int sourceType) {
    repository.deleteFavourite(rideType, sourceType);
  }

  public void removeFavourite(String id) {
    repository.fetchAllFavourites(id);
  }

  /**
   * Scans the cached list in order and returns the first match, not the closest. With radius 100,
   * favourites at distances 80 and 20 in that order yield the one at 80. Returns null when no
   * successful list has arrived, when the list or latLng is null, or when nothing is in range.
   */
  public Favourite findNearbyFavourite(LatLng latLng) {
    Event<Resource<FavouritesCompact, HttpsErrorCodes>> event = getFavouritesLiveData().getValue();
    Resource<FavouritesCompact, HttpsErrorCodes> resource;
    List<Favourite> favList = null;
    // Before any load the LiveData value is null, so the method falls through and returns null.
    if (event != null && (resource = event.peekContent()) != null &&
      "SUCCESS".equalsIgnoreCase(resource.state)
      && resource.getData() != null) {
      favList = resource.getData().favList;
    }
    if (favList != null && latLng != null) {
      for (Favourite fav : favList) {
        // Builds a LatLng from each favourite's stored coordinates.
        if (GeoUtils.distance(latLng, new LatLng(fav.getLat(), fav.getLng())) < nearbyRadius) {
          return fav;
        }
      }
    }
    return null;
  }


  /**
   * The saved favourite at (near) the given point, or null; see findNearbyFavourite.
   */
  public Favourite findFavourite(LatLng latLng) {
    return findNearbyFavourite(latLng);
  }

  /**
   * Created on first access, so onAddEditResponse and UI observers share one instance whichever
   * reaches it first. The other getters follow the same pattern.
   */
  public MutableLiveData<Event<Resource<AddEditFavouriteResponse, HttpsErrorCodes>>> getAddEditLiveData() {
    if (addEditLiveData == null) {
      addEditLiveData = new MutableLiveData<>();
    }
    return addEditLiveData;
  }

  public MutableLiveData<Event<Resource<FavouritesCompact, HttpsErrorCodes>>> getFavouritesLiveData() {
    if (favouritesLiveData == null) {
      favouritesLiveData = new MutableLiveData<>();
    }
    return favouritesLiveData;
  }

  public MutableLiveData<Event<Resource<FavouriteDeleteResponse, HttpsErrorCodes>>> getDeleteLiveData() {
    if (deleteLiveData == null) {
      deleteLiveData = new MutableLiveData<>();
    }
    return deleteLiveData;
  }

  public MutableLiveData<LocationData> getSecondaryLocation() {
    if (secondaryLocation == null) {
      secondaryLocation = new MutableLiveData<>();
    }
    return secondaryLocation;
  }

  public MutableLiveData<List<Favourite>> getFavouriteListLiveData() {
    if (favouriteListLiveData == null) {
      favouriteListLiveData = new MutableLiveData<>();
    }
    return favouriteListLiveData;
  }

  public MutableLiveData<LocationData> getLocation() {
    if (location == null) {
      location = new MutableLiveData<>();
    }
    return location;
  }

  /**
   * Creates the holder if needed, so a value set before anyone calls getSecondaryLocation is kept
   * for later observers.
   */
  public void setSecondaryLocation(LocationData data) {
    if (secondaryLocation == null) {
      secondaryLocation = new MutableLiveData<>();
    }
    secondaryLocation.setValue(data);

  }

  /**
   * setValue must be called on the main thread.
   */
  public void setLocation(LocationData data) {
    if (location == null) {
      location = new MutableLiveData<>();
    }
    location.setValue(data);
  }
}
