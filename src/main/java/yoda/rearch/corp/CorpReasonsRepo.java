/*
 * Wraps two CorpReasonsApi requests, fetching expense codes and updating ride reasons. Each
 * request reports into its own LiveData as a Resource: loading first, then failure with the error
 * codes or success with the response. The API service is created once, from the BookingRepository
 * singleton, in the constructor. Both requests call setValue directly, which LiveData allows only
 * on the main thread.
 */
package yoda.rearch.corp;

import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.CorporateExpenseResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.corp.CorpReasonUpdateRequest;
import yoda.rearch.models.corp.CorpReasonUpdateResponse;

public class CorpReasonsRepo {

    private CorpReasonsApi api;

    /**
     * Created lazily on first use, then the same instance is returned every time, so observers and
     * the callbacks share one stream.
     */
    public MutableLiveData<Resource<CorpReasonUpdateResponse, HttpsErrorCodes>> getReasonsLiveData() {
        if (reasonsLiveData == null) {
            reasonsLiveData = new MutableLiveData<>();
        }
        return reasonsLiveData;
    }

    public MutableLiveData<Resource<CorporateExpenseResponse, HttpsErrorCodes>> getExpenseCodeLiveData() {
        if (expenseCodeLiveData == null) {
            expenseCodeLiveData = new MutableLiveData<>();
        }
        return expenseCodeLiveData;
    }

    private MutableLiveData<Resource<CorpReasonUpdateResponse, HttpsErrorCodes>> reasonsLiveData;
    private MutableLiveData<Resource<CorporateExpenseResponse, HttpsErrorCodes>> expenseCodeLiveData;

    public CorpReasonsRepo() {
        api = BookingRepository.getInstance().createService(CorpReasonsApi.class);
    }

    public void fetchExpenseCodes(Map<String, String> headers, String corpUrl) {
        // Loading is posted before the request, so observers can show progress right away.
        getExpenseCodeLiveData().setValue(Resource.loading());
        api.fetchExpenseCodes(headers, corpUrl)
                .enqueue("EXPENSE_CODE_LIST", new ResponseCallback<CorporateExpenseResponse, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                        getExpenseCodeLiveData()
                                .setValue(Resource.failure(errorCodes));
                    }

                    @Override
                    public void onSuccess(CorporateExpenseResponse result) {
                        getExpenseCodeLiveData()
                                .setValue(Resource.success(result));
                    }
                });
    }

    public void updateReasons(CorpReasonUpdateRequest body, String corpUrl) {
        // Follows the same pattern as fetchExpenseCodes, publishing into the reasons LiveData
        // instead.
        getReasonsLiveData().setValue(Resource.loading());
        api.updateCorpReason(body, corpUrl)
                .enqueue("UPDATE_CORP_REASONS", new ResponseCallback<CorpReasonUpdateResponse, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                        getReasonsLiveData()
                                .setValue(Resource.failure(errorCodes));
                    }

                    @Override
                    public void onSuccess(CorpReasonUpdateResponse result) {
                        getReasonsLiveData()
                                .setValue(Resource.success(result));
                    }
                });
    }
}
