/*
 * Runs one snap-to-road request and exposes its outcome as LiveData. Each call returns a new
 * LiveData already in the loading state. The network call runs through executeWhenAuthRefreshes
 * under the snap_to_road path, and its callback later replaces the value with success or failure.
 */
package yoda.rearch.core.rideservice.snaplocation

import androidx.lifecycle.MutableLiveData
import com.ixtatix.network.ResponseCallback
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.auth.AuthValidityFilterService
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.models.snaplocation.SnapLocationResponse

class SnapLocationRepository{
   /**
    * The Retrofit service is created once per repository from the shared BookingRepository.
    */
   private val api = BookingRepository.getInstance().createService(SnapLocationApi::class.java)
    fun fetchSnapLocation(params: HashMap<String, String> ): MutableLiveData<Resource<SnapLocationResponse,HttpsErrorCodes?>>{
        val data = MutableLiveData<Resource<SnapLocationResponse,HttpsErrorCodes?>>()
        // Loading is set before the request is queued, so an observer attached to the returned
        // LiveData sees it first.
        data.setValue(Resource.loading())
        AuthValidityFilterService.getInstance()
            .executeWhenAuthRefreshes("/v1/location/snap_to_road", {
                api.snapToRoad(params)
                    .enqueue("SNAP_LOCATION", object : ResponseCallback<SnapLocationResponse, HttpsErrorCodes?> {
                     override fun onFailure(
                         throwable: Throwable?,
                         errorParser: HttpsErrorCodes?
                     ) {
                         // Only the parsed error code is passed on; the throwable is dropped.
                         data.setValue(Resource.failure(errorParser)
                         )
                     }

                     override fun onSuccess(response: SnapLocationResponse) {
                         data.setValue(Resource.success(response))
                     }
                 })

            })

        // Returned before the request finishes; callers observe it for the loading, then success
        // or failure, sequence.
        return data
    }
}
