/*
 * Completes one new-search request started by RideSearchRepository.startNetworkSearch. It
 * publishes the outcome into the LiveData it was built with and writes back into the repository's
 * shared fields. While searchReported is false, a response reports its latency to
 * LocationApiTracker and then sets searchReported. A failure clears lastParams. An untagged
 * SUCCESS result becomes lastResponse and is cached under the key the repository reads.
 */
package yoda.rearch.core.rideservice.search;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.SearchResultResponse;

import java.util.Map;

import yoda.rearch.core.arch.Resource;

class SearchResultCallback implements ResponseCallback<SearchResultResponse, HttpsErrorCodes> {
     final RideSearchRepository repository;
     final String endPoint;
     final MutableLiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchResponse;
     final String tag;
     final String barType;
     final Map<String, String> params;
     final String query;

     SearchResultCallback(final RideSearchRepository repository, final String endPoint,
                          final MutableLiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchResponse,
                          final String tag, final String barType, final Map<String, String> params, final String query) {
          this.repository = repository;
          this.endPoint = endPoint;
          this.searchResponse = searchResponse;
          this.tag = tag;
          this.barType = barType;
          this.params = params;
          this.query = query;
     }

     @Override
     public void onFailure(Throwable error, HttpsErrorCodes failureResponse) {
          if (!repository.searchReported) {
               // A missing failure body is reported with code 0.
               final int responseCode = failureResponse != null ? failureResponse.httpStatusCode : 0;
               final long respLat = System.currentTimeMillis() - repository.searchStartTime;
               yoda.rearch.core.location.LocationApiTracker.INSTANCE.onApiResponse(endPoint, "failure", responseCode, respLat);
               repository.searchReported = true;
          }
          // Without this, the next identical search would pass paramsChanged and could reuse an
          // older lastResponse instead of retrying.
          repository.lastParams = null;
          searchResponse.setValue(Resource.failure(failureResponse));
     }

     @Override
     public void onSuccess(SearchResultResponse response) {
          searchResponse.setValue(Resource.success(response));
          if (!repository.searchReported) {
               final long respLat = System.currentTimeMillis() - repository.searchStartTime;
               yoda.rearch.core.location.LocationApiTracker.INSTANCE.onApiResponse(endPoint, response.getStatus(), 200, respLat);
               repository.searchReported = true;
          }
          // Tagged searches and non-SUCCESS statuses (compared ignoring case) are neither kept as
          // lastResponse nor cached.
          if (response.getStatus().equalsIgnoreCase("SUCCESS") && TextUtils.isEmpty(tag)) {
               repository.lastBarType = barType;
               repository.lastResponse = response;
               // The current time and request params attached here are what the repository's later
               // freshness and distance checks compare against.
               response.setOrigTimeStamp(System.currentTimeMillis());
               response.setOrigParams(params);
               // Must build the same key as searchFromCache and loadCachedSearch: bar type "DROP"
               // with query "mall" gives drop_key_search_cache_mall, and any bar type other than
               // drop uses the pick prefix.
               String cacheKey =
                       barType.equalsIgnoreCase("drop")
                               ? "drop_key_search_cache"
                               : "pick_key_search_cache";
               cacheKey = repository.buildCacheKey(cacheKey, query);
               repository.cache.addToCache(cacheKey, response);
          }
     }
}
