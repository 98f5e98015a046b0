/*
 * Handles the answer to the pickup-suggestions request that RideSearchRepository sends from the
 * last known location. A failure is only logged and tracked. A non-null success is tracked, its
 * flow type is saved to NoGpsCache and fallback is switched off in NoGpsSession, even when it
 * holds no suggestions.
 */
package yoda.rearch.core.rideservice.search;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.HttpsErrorCodes;

import yoda.nogps.NoGpsAnalytics;
import yoda.nogps.NoGpsCache;
import yoda.nogps.NoGpsSession;
import yoda.utils.ObjectsUtils;

class NoGpsSuggestionsCallback implements ResponseCallback<PickupSuggestionsResponse, HttpsErrorCodes> {
     final RideSearchRepository repository;

     NoGpsSuggestionsCallback(RideSearchRepository repository) {
          this.repository = repository;
     }

     @Override
     public void onFailure(Throwable error, HttpsErrorCodes failureResponse) {
          OLog.log("******* NO GPS  failure--");
          NoGpsAnalytics.trackSuggestionsFailure();
     }

     @Override
     public void onSuccess(PickupSuggestionsResponse response) {
          OLog.log("******* NO GPS  response--" + response);
          if (response != null) {
               NoGpsAnalytics.trackSuggestionsSuccess();
               NoGpsCache.INSTANCE.saveFlowTypeFromResponse(response);
               NoGpsSession.INSTANCE.setFallbackAllowed(false);

               // Only a non-empty suggestion list is cached under this fixed key; with none, any
               // earlier entry under the key is left as it was.
               if (ObjectsUtils.isNotEmptyList(response.getPickupSuggestions()))
                    repository.cache.addToCache("no_gps_pickup_suggestions", response);
          }
     }
}
