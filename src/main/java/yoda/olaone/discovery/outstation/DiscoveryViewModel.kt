package yoda.olaone.discovery.outstation

import androidx.lifecycle.ViewModel
import com.lorvinor.customer.model.LocationData
import yoda.rearch.category.outstation.repo.OutstationRepository
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.rideservice.ServicesViewModel

/**
 * Fetches the outstation discovery data for a pickup into the shared
 * [ServicesViewModel.getOutstationResult], as OutstationDiscoveryViewModel does for the older tab.
 */
internal class DiscoveryViewModel(
    private val repository: OutstationRepository,
    private val servicesViewModel: ServicesViewModel?
) : ViewModel() {

    /**
     * Nothing is fetched without the shared view model.
     */
    fun fetchDiscoveryData(locationData: LocationData?) {
        servicesViewModel?.let {
            repository.fetchDiscovery(
                repository.buildPickupParams(locationData),
                BookingRepository.getInstance().bookingIdLive.value,
                it.outstationResult
            )
        }
    }
}
