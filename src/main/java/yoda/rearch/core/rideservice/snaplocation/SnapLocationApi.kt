/*
 * Retrofit definition of the snap-to-road GET call. It returns the library's NetworkRequest
 * wrapper, which carries the parsed response or an HttpsErrorCodes error.
 */
package yoda.rearch.core.rideservice.snaplocation

import com.ixtatix.network.NetworkRequest
import com.lorvinor.customer.model.HttpsErrorCodes
import retrofit2.http.GET
import retrofit2.http.QueryMap
import yoda.rearch.models.snaplocation.SnapLocationResponse

interface SnapLocationApi {
    /**
     * encoded = true passes query values as given, so the "lat,lng" comma from the view model is
     * not percent-encoded again.
     */
    @GET("/v1/location/snap_to_road")
     fun snapToRoad(@QueryMap(encoded = true)  params: HashMap<String, String> ):
                NetworkRequest<SnapLocationResponse, HttpsErrorCodes?>
}
