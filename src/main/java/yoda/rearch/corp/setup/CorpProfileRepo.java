/*
 * Runs the four corporate profile network calls and publishes each one's progress as a Resource on
 * its own LiveData. Each fetch method first sets a loading Resource, then enqueues the request
 * built by the CorpProfileService that the constructor obtains from BookingRepository, and the
 * callback replaces the loading value with success or failure. The LiveData objects are created
 * lazily by their getters and are the only way results leave this class; CorpProfileViewModel
 * observes all four.
 */
package yoda.rearch.corp.setup;

import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.payments.models.InstrumentListResponse;

import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.corp.CorpProfileUpdateRequest;
import yoda.rearch.models.corp.CorpProfileUpdateResponse;
import yoda.rearch.models.corp.CorpResendLinkResponse;
import yoda.rearch.models.corp.CorporateDetailsResponse;

public class CorpProfileRepo {

    /**
     * Built once in the constructor and shared by all four fetch methods.
     */
    private CorpProfileService service;
    /**
     * Each LiveData holds only the latest Resource of its call, so a second call replaces the
     * state of the first; the fields stay null until their getter first runs.
     */
    private MutableLiveData<Resource<CorporateDetailsResponse, HttpsErrorCodes>> corpDetailsLiveData;
    private MutableLiveData<Resource<CorpProfileUpdateResponse, HttpsErrorCodes>> updateLiveData;
    private MutableLiveData<Resource<CorpResendLinkResponse, HttpsErrorCodes>> resendLiveData;
    private MutableLiveData<Resource<InstrumentListResponse, HttpsErrorCodes>> instrumentListLiveData;

    public CorpProfileRepo() {
        this.service = BookingRepository.getInstance().createService(CorpProfileService.class);
    }

    /**
     * Publishes loading before enqueuing, so observers see LOADING ahead of any result.
     * LiveData.setValue must run on the main thread, so both this call and the callbacks below
     * need to run there. reqParams is sent as a query map, so it must not hold null keys or
     * values.
     */
    public void fetchCorpDetails(Map reqParams, String geoToken) {
        getCorpDetailsLiveData().setValue(Resource.loading());
        service.fetchCorpDetails(reqParams, geoToken)
                .enqueue("GET_CORPORATE_DETAILS", new ResponseCallback<CorporateDetailsResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                getCorpDetailsLiveData().setValue(Resource.failure(httpsErrorCodes));
            }

            @Override
            public void onSuccess(CorporateDetailsResponse corporateDetailsResponse) {
                getCorpDetailsLiveData().setValue(Resource.success(corporateDetailsResponse));
            }
        });
    }

    /**
     * Same loading, then success or failure sequence as fetchCorpDetails, but the request goes out
     * as a POST body.
     */
    public void updateCorpDetails(CorpProfileUpdateRequest updateRequest, String geoToken) {
        getUpdateLiveData().setValue(Resource.loading());
        service.updateCorpDetails(updateRequest, geoToken)
                .enqueue("UPDATE_CORPORATE_DETAILS", new ResponseCallback<CorpProfileUpdateResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                getUpdateLiveData().setValue(Resource.failure(httpsErrorCodes));
            }

            @Override
            public void onSuccess(CorpProfileUpdateResponse corpProfileUpdateResponse) {
                getUpdateLiveData().setValue(Resource.success(corpProfileUpdateResponse));
            }
        });
    }

    /**
     * Same sequence as the other calls; results go only to the resend LiveData.
     */
    public void resendVerification(Map reqParams, String geoToken) {
        getResendLiveData().setValue(Resource.loading());
        service.resendVerification(reqParams, geoToken)
                .enqueue("RESEND_CORP_VERIFICATION", new ResponseCallback<CorpResendLinkResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                getResendLiveData().setValue(Resource.failure(httpsErrorCodes));
            }

            @Override
            public void onSuccess(CorpResendLinkResponse corpResendLinkResponse) {
                getResendLiveData().setValue(Resource.success(corpResendLinkResponse));
            }
        });
    }

    // The token is not sent with the instrument list request.
    public void fetchInstrumentList(Map reqParams, String geoToken) {
        getInstrumentListLiveData().setValue(Resource.loading());
        // Only reqParams reach the service; the view model fills it with user_id and, when a
        // pickup location is known, lat and lng.
        service.fetchInstrumentList(reqParams)
                .enqueue("GET_INSTRUMENT_LIST", new ResponseCallback<InstrumentListResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                getInstrumentListLiveData().setValue(Resource.failure(httpsErrorCodes));
            }

            @Override
            public void onSuccess(InstrumentListResponse instrumentListResponse) {
                getInstrumentListLiveData().setValue(Resource.success(instrumentListResponse));
            }
        });
    }

    /**
     * Creates the LiveData on first use and then always returns that instance, so observers
     * registered before a fetch still receive its results.
     */
    public MutableLiveData<Resource<CorporateDetailsResponse, HttpsErrorCodes>> getCorpDetailsLiveData() {
        if (corpDetailsLiveData == null) {
            corpDetailsLiveData = new MutableLiveData<>();
        }
        return corpDetailsLiveData;
    }

    public MutableLiveData<Resource<CorpProfileUpdateResponse, HttpsErrorCodes>> getUpdateLiveData() {
        if (updateLiveData == null) {
            updateLiveData = new MutableLiveData<>();
        }
        return updateLiveData;
    }

    public MutableLiveData<Resource<CorpResendLinkResponse, HttpsErrorCodes>> getResendLiveData() {
        if (resendLiveData == null) {
            resendLiveData = new MutableLiveData<>();
        }
        return resendLiveData;
    }

    /**
     * Same lazy creation as the other getters; the view model's constructor calls all four, so
     * they exist before any fetch.
     */
    public MutableLiveData<Resource<InstrumentListResponse, HttpsErrorCodes>> getInstrumentListLiveData() {
        if (instrumentListLiveData == null) {
            instrumentListLiveData = new MutableLiveData<>();
        }
        return instrumentListLiveData;
    }
}
