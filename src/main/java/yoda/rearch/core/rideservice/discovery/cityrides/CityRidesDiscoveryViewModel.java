/*
 * Builds the drop-suggestion list for a city-rides discovery screen. It reuses the search
 * repository, the location and services LiveData, and the refreshing flag owned by the parent
 * services screen and its activity. create finds the "Services" fragment and passes its view
 * model's objects through a factory, so this view model is scoped to the calling fragment but
 * shares that state. fetchSuggestions builds request parameters and observes the repository
 * result. Each SUCCESS or CACHED result is turned into a SuggestionsModel: the favourite for the
 * current location comes first, followed by capped frequent drops.
 */
package yoda.rearch.core.rideservice.discovery.cityrides;

import android.app.Application;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;
import android.support.v4.app.Fragment;

import com.lorvinor.customer.model.FrequentDropsResponse;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.SavedLocation;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.OlaAndroidViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.ServicesFragment;
import yoda.rearch.core.rideservice.ServicesState;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.search.SearchRepository;
import yoda.rearch.models.DropSuggestion;
import yoda.rearch.models.SuggestionsModel;
import yoda.utils.ObjectUtils;

public class CityRidesDiscoveryViewModel extends OlaAndroidViewModel {

  private final SearchRepository searchRepository;
  private final LiveData<LocationData> currentLocation;
  private final MutableLiveData<LocationData> locationLiveData;
  private final MutableLiveData<ServicesState> servicesLiveData;
  /**
   * This is the only LiveData this class creates itself; every other LiveData field is passed in
   * and shared with the services screen.
   */
  private MutableLiveData<SuggestionsModel> suggestions = new MutableLiveData<>();
  private final MutableLiveData<Boolean> refreshing;



  public CityRidesDiscoveryViewModel(Application application, SearchRepository searchRepository, MutableLiveData<LocationData> locationLiveData, MutableLiveData<ServicesState> servicesLiveData, LiveData<LocationData> currentLocation, MutableLiveData<Boolean> refreshing) {
    super(application);
    this.searchRepository = searchRepository;
    this.locationLiveData = locationLiveData;
    this.servicesLiveData = servicesLiveData;
    this.currentLocation = currentLocation;
    this.refreshing = refreshing;
  }

  public MutableLiveData<Boolean> getRefreshing() {
    return refreshing;
  }

  public LiveData<SuggestionsModel> getSuggestions() {
    return suggestions;
  }

  public MutableLiveData<LocationData> getLocationLiveData() {
    return locationLiveData;
  }

  public MutableLiveData<ServicesState> getServicesLiveData() {
    return servicesLiveData;
  }

  public LiveData<LocationData> getCurrentLocation() {
    return currentLocation;
  }

  /**
   * The fragment must sit two levels below a parent whose fragment manager holds a
   * ServicesFragment tagged "Services", and that fragment's activity must be a NewMainActivity.
   * Otherwise the chained calls or casts throw. ViewModelProviders returns the existing instance
   * for this fragment when there is one, so the factory only runs on the first call.
   */
  public static CityRidesDiscoveryViewModel create(Fragment fragment) {
    ServicesFragment servicesFragment =
        (ServicesFragment) fragment.getParentFragment().getParentFragment().getFragmentManager().findFragmentByTag("Services");
    ServicesViewModel model = servicesFragment.getServicesViewModel();

    return ViewModelProviders.of(fragment, new CityRidesViewModelFactory(fragment.getActivity().getApplication(), model.getSearchRepository(),
            model.getLocationLiveData(), model.getServicesLiveData(), model.getCurrentLocation(), ((NewMainActivity)servicesFragment.getActivity()).getActivityState().refreshing)).
                          get(CityRidesDiscoveryViewModel.class);
  }

  public void loadDropSuggestions(boolean refresh) {
    // Drop suggestions use an empty query and the lower-cased tag "drop".
    fetchSuggestions("", "DROP".toLowerCase(), refresh);
  }

  public void fetchSuggestions(String query, String intention, boolean forceRefreshFromServer) {

    Map<String, Object> params = new HashMap<>();

    // The user id is sent only when the booking repository's state currently holds a profile;
    // otherwise the key is omitted.
    UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
    if (userProfile != null) {
      params.put("user_id", userProfile.getUserId());
    }

    params.put("query", query);
    params.put("tag", intention);
    LocationData locationData = currentLocation.getValue();
    // The coordinates are sent as strings under "lat" and "lng", and only when both the current
    // location and its LatLng are known.
    if (locationData != null && locationData.getLatLng() != null) {
      params.put("lat", String.valueOf(locationData.getLatLng().a));
      params.put("lng", String.valueOf(locationData.getLatLng().b));
    }

    // Each call observes the LiveData that the repository returns, with this view model as the
    // owner. Every value emitted after that goes through handleResponse.
    searchRepository.getSuggestions(params, query, intention, "daily", forceRefreshFromServer)
        .observe(this, resource -> handleResponse((Resource)resource));

  }

  private void handleResponse(Resource resource) {
    // LOADING, FAILURE and any unknown status leave suggestions untouched, so observers keep the
    // last built list.
    switch (resource.status) {
      case "SUCCESS":
      case "CACHED":
        buildSuggestions((FrequentDropsResponse)resource.getData());
        break;
      case "LOADING":
      case "FAILURE":
      default:
        break;
    }

  }

  /**
   * Copies the saved location's fields one by one; only the display address is derived, by
   * buildDisplayAddress.
   */
  private DropSuggestion toDropSuggestion(SavedLocation saved) {
    DropSuggestion suggestion = new DropSuggestion();
    suggestion.type = saved.getType();
    suggestion.name = saved.getName();
    suggestion.address = saved.getAddress();
    suggestion.displayAddress = buildDisplayAddress(saved);
    suggestion.placeId = saved.getPlaceId();
    suggestion.id = saved.getId();
    suggestion.lat = saved.getLat();
    suggestion.lng = saved.getLng();
    suggestion.isFavourite = saved.isFavourite();
    return suggestion;
  }

  // Favourites show only their name when it is set; other places prefix the name to the address.
  private String buildDisplayAddress(SavedLocation saved) {
    // For example, a favourite named "Home" at "12 Park St" gives "Home", and an unnamed favourite
    // gives its address. A non-favourite named "Gym" at "5 Lake Rd" gives "Gym, 5 Lake Rd". A
    // missing address is replaced by an empty string.
    return saved.isFavourite() ? ObjectUtils.isNonEmpty(saved.getName()) ? saved.getName() : AppUtils.orDefault(saved.getAddress(), "")
        : ObjectUtils.isNonEmpty(saved.getName()) ? saved.getName() + ", " + AppUtils.orDefault(saved.getAddress(), "")
            : AppUtils.orDefault(saved.getAddress(), "");
  }


  private void buildSuggestions(FrequentDropsResponse frequentDropsResponse) {

    SuggestionsModel suggestions = new SuggestionsModel();
    // The favourite is added before the server drops, so it counts toward the cap below.
    SavedLocation homeFav = searchRepository.getFavouriteSuggestion(getApplication(), currentLocation.getValue(), "daily");

    if (homeFav != null) {
      suggestions.frequentDropsList.add(toDropSuggestion(homeFav));
    }

    if (frequentDropsResponse != null && frequentDropsResponse.mFrequentDropsList != null
        && frequentDropsResponse.mFrequentDropsList.size() > 0) {
      List<SavedLocation> dropList = frequentDropsResponse.mFrequentDropsList;
      for (SavedLocation loc : dropList) {
        // The cap is dropSuggestionCount, or 3 when the server sends 0. With a cap of 3 and a
        // favourite present, at most two server drops are added. The size check runs before each
        // add, so the list never grows past the cap. A drop matching the favourite is skipped and
        // does not count toward the cap.
        int maxSize = frequentDropsResponse.dropSuggestionCount == 0 ? 3 : frequentDropsResponse.dropSuggestionCount;
        if (suggestions.frequentDropsList.size() == maxSize) {
          break;
        }
        if (!loc.isSameLocation(homeFav)) {
          suggestions.frequentDropsList.add(toDropSuggestion(loc));
        }
      }
    }

    // The add-address option is set only when a response arrived and no suggestion was built; it
    // is enabled when the response reports no favourites. When the response is null, the flag
    // keeps its default.
    if (frequentDropsResponse != null && suggestions.frequentDropsList.size() == 0) {
      suggestions.isAddAdressEnabled = !frequentDropsResponse.hasFavourites;
    }

    this.suggestions.b(suggestions);
  }

  /**
   * Lets the provider build this view model with the shared objects, since the provider's default
   * path cannot supply constructor arguments.
   */
  private static class CityRidesViewModelFactory implements ViewModelProvider.Factory {

    private final MutableLiveData<LocationData> locationLiveData;
    private final MutableLiveData<ServicesState> servicesLiveData;
    private final LiveData<LocationData> currentLocation;
    private Application application;
    private SearchRepository searchRepository;
    private final MutableLiveData<Boolean> refreshing;

    public CityRidesViewModelFactory(Application application, SearchRepository repository,
            MutableLiveData<LocationData> locationLiveData,
            MutableLiveData<ServicesState> servicesLiveData,
            LiveData<LocationData> currentLocation,
            MutableLiveData<Boolean> refreshing) {
      this.application = application;
      this.searchRepository = repository;
      this.locationLiveData = locationLiveData;
      this.servicesLiveData = servicesLiveData;
      this.currentLocation = currentLocation;
      this.refreshing = refreshing;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
      // modelClass is not checked; this factory always builds a CityRidesDiscoveryViewModel.
      return (T) new CityRidesDiscoveryViewModel(application, searchRepository, this.locationLiveData, servicesLiveData, currentLocation, refreshing);
    }
  }
}
