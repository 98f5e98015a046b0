/*
 * Gives a rental discovery screen the rental repository's LiveData for status, quote, car list and
 * availability, and starts car searches. A search takes the user location, profile type and
 * corporate details from the shared ServicesViewModel. Search text and sort order are written into
 * the repository's own LiveData.
 */
package yoda.rearch.core.rideservice.discovery.rental;

import androidx.lifecycle.MutableLiveData;
import android.location.Location;

import com.lorvinor.customer.model.LocationData;

import java.util.ArrayList;
import java.util.Map;

import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.rideservice.RentalRepository;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.models.RentalQuote;
import yoda.rearch.models.rental.RentalCar;
import yoda.rearch.models.rental.RentalStatus;

public class RentalDiscoveryViewModel extends OlaViewModel {

  private RentalRepository rentalRepository;
  private ServicesViewModel servicesViewModel;

  public RentalDiscoveryViewModel(ServicesViewModel servicesViewModel, RentalRepository rentalRepository) {
    this.rentalRepository = rentalRepository;
    this.servicesViewModel = servicesViewModel;
  }

  public MutableLiveData<RentalStatus> getRentalStatus() {
    return rentalRepository.getRentalStatus();
  }

  public MutableLiveData<RentalQuote> getPriceQuote() {
    return rentalRepository.getPriceQuote();
  }

  public MutableLiveData<ArrayList<RentalCar>> getCarList() {
    return rentalRepository.getCarList();
  }

  public void searchCars(LocationData locationData, String section) {
    // The car list gets b(null) before the fetch starts. Corporate details are sent only for a
    // corporate profile and are null otherwise.
    getCarList().b(null);
    rentalRepository.fetchCars((Location) this.servicesViewModel.getUserLocation().getValue(),
            RentalRequestBuilder.build(locationData,
                    this.servicesViewModel.getProfileType(),
                    isCorporate() ? this.servicesViewModel.getCorporateDetails() : null),
            section, 0L, true, false);
  }

  protected boolean isCorporate() {
    // The comparison ignores case, and a null profile type gives false.
    return "corporate".equalsIgnoreCase(servicesViewModel.getProfileType());
  }

  public Map<String, Object> getFilters() {
    // Returns the repository's own map, not a copy, so any change a caller makes is seen by the
    // repository.
    return rentalRepository.filters;
  }

  public void setSearchText(String text) {
    rentalRepository.getSearchText().b(text);

  }

  public void setSortOrder(String order) {
    rentalRepository.getSortOrder().b(order);
  }

  public MutableLiveData<Event<Boolean>> getAvailability() {
    return rentalRepository.getAvailability();
  }
}
