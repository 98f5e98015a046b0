/*
 * Runs the contact list fetch, update and delete calls and publishes each as a Resource on its own
 * lazily created LiveData: LOADING first, then SUCCESS or FAILURE. A list fetch also reads the
 * cache on a pool thread and may publish a CACHED result. The ecFetched flag, set only on the main
 * thread, keeps that cached value from overwriting a network result that arrived sooner.
 * Successful list responses are stamped with the time and params and written back under the same
 * cache key.
 */
package yoda.rearch.emergencycontact;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.OrigParamsTrackable;
import com.ixtatix.network.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.emergencycontact.EcUpdateRequest;
import yoda.rearch.models.emergencycontact.EmergencyContactsResponse;
import quanolor.utils.ThreadPools;

public class EmergencyContactRepository {

    private CacheManager cache;
    private EmergencyContactApi api;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset to false when each fetch starts and set to true on network success; the posted cache
     * callback reads it.
     */
    private boolean ecFetched;

    private MutableLiveData<Resource<EmergencyContactsResponse, HttpsErrorCodes>> ecLiveData;
    private MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> updateLiveData;
    private MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> deleteLiveData;

    public EmergencyContactRepository(CacheManager cache) {
        this.cache = cache;
        this.api = BookingRepository.getInstance().createService(EmergencyContactApi.class);
    }

    /**
     * Runs on a pool thread, so CACHED is set on the main thread and only while no network
     * result has arrived for the current fetch. CACHED is emitted only when the stored entry is
     * valid for these same params.
     */
    private void loadFromCache(Map params) {
        OrigParamsTrackable cachedResponse = cache.readFromCache("NEW_GET_EC", EmergencyContactsResponse.class, params);
        if (cachedResponse != null && cachedResponse.isValid(params)) {
            mainHandler.post(() -> {
                if (!ecFetched) {
                    getEcLiveData().setValue(Resource.cached((EmergencyContactsResponse) cachedResponse));
                }
            });
        }
    }

    public void deleteEc(String ecName, String ecPhone, String userId,String bookingId) {
        getDeleteLiveData().setValue(Resource.loading());
        try {
            // URL-encoding makes the values legal header text; for example, a name "Ann Lee" is
            // sent as "Ann+Lee". The value passed as bookingId goes into the X-USER-TOKEN header.
            api.deleteEc(URLEncoder.encode(ecName,"utf-8"), URLEncoder.encode(ecPhone,"utf-8"), URLEncoder.encode(userId,"utf-8"), bookingId)
                    .enqueue("NEW_DELETE_EC", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
                        @Override
                        public void onFailure(Throwable t, HttpsErrorCodes errorCode) {
                            // setValue requires these callbacks to be delivered on the main
                            // thread.
                            getDeleteLiveData().setValue(Resource.failure(errorCode));
                        }


                        @Override
                        public void onSuccess(BasicResponse2 basicResponse) {
                            getDeleteLiveData().setValue(Resource.success(basicResponse));
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // No error code is available here; the view model replaces the null with an empty
            // HttpsErrorCodes.
            getDeleteLiveData().setValue(Resource.failure(null));
        }


    }

    public MutableLiveData<Resource<EmergencyContactsResponse, HttpsErrorCodes>> getEcLiveData() {
        if (ecLiveData == null) {
            ecLiveData = new MutableLiveData<>();
        }
        return ecLiveData;
    }

    public MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> getDeleteLiveData() {
        if (deleteLiveData == null) {
            deleteLiveData = new MutableLiveData<>();
        }
        return deleteLiveData;
    }

    public MutableLiveData<Resource<BasicResponse2, HttpsErrorCodes>> getUpdateLiveData() {
        if (updateLiveData == null) {
            updateLiveData = new MutableLiveData<>();
        }
        return updateLiveData;
    }

    public void fetchEc(Map params, String bookingId) {
        // LOADING is set before the cache read is queued, so a CACHED value always comes after it.
        getEcLiveData().setValue(Resource.loading());
        // Must be reset before the cache post; a flag left true by an earlier fetch would
        // otherwise suppress this fetch's cached value.
        ecFetched = false;
        ThreadPools.INSTANCE.post("NEW_DELETE_EC_LOCAL", ()->loadFromCache(params));
        api.getEcs(params, bookingId).enqueue("NEW_GET_EC", new ResponseCallback<EmergencyContactsResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable t, HttpsErrorCodes errorCode) {
                // A failure leaves ecFetched false, so a cached result that arrives later replaces
                // the FAILURE.
                getEcLiveData().setValue(Resource.failure(errorCode));
            }

            @Override
            public void onSuccess(EmergencyContactsResponse emergencyContactsResponse) {
                // The timestamp and params let a later loadFromCache check isValid against the
                // params of that read.
                emergencyContactsResponse.setOrigTimeStamp(System.currentTimeMillis());
                emergencyContactsResponse.setOrigParams(params);
                cache.addToCache("NEW_GET_EC",emergencyContactsResponse);
                // Set before publishing, so a cache post still pending sees it and publishes
                // nothing.
                ecFetched = true;
                getEcLiveData().setValue(Resource.success(emergencyContactsResponse));
            }
        });
    }

    public void updateEc(EcUpdateRequest request, String bookingId) {
        getUpdateLiveData().setValue(Resource.loading());
        api.updateEc(request, bookingId).enqueue("UPDATE_EC", new ResponseCallback<BasicResponse2, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable t, HttpsErrorCodes errorCode) {
                getUpdateLiveData().setValue(Resource.failure(errorCode));
            }

            @Override
            public void onSuccess(BasicResponse2 basicResponse) {
                getUpdateLiveData().setValue(Resource.success(basicResponse));
            }
        });
    }
}
