/*
 * Holds the state of the corporate ride-reason screens. It sends expense code searches and reason
 * updates to CorpReasonsRepo, then republishes the repo's Resource results as separate data and
 * error LiveData. The profile read at construction supplies the user and corp ids for both
 * requests, along with the list of ride reasons. The repo is observed with this ViewModel as
 * lifecycle owner. The selected-reason LiveData is shared with the expense code fragment, which
 * writes the picked code into it.
 */
package yoda.rearch.corp;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.CorporateExpenseResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.corp.CorpReasonUpdateRequest;
import yoda.rearch.models.corp.CorpReasonUpdateResponse;

public class CorpReasonsViewModel extends OlaViewModel {

    private MutableLiveData<CorpReasonUpdateResponse> updateResult;
    private MutableLiveData<CorporateExpenseResponse> expenseCodes;
    private MutableLiveData<String> selectedReason;
    private MutableLiveData<HttpsErrorCodes> expenseCodesError,updateError;
    private CorpReasonsRepo repo;
    /**
     * Read once when the ViewModel is built, so later changes to the booking state are not seen
     * here. It is null when no state was set, and every use checks for that.
     */
    private final UserProfile user;


    public CorpReasonsViewModel() {
        this.repo = new CorpReasonsRepo();
        this.user = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        // Observing starts in the constructor, so results of the first request are already caught.
        observeResults();
    }

    /**
     * For code "TRV" with a loaded profile this yields user_id plus corp_expense_code=TRV. Without
     * a profile only corp_expense_code is sent. The fragment's first load passes an empty code.
     */
    private Map<String,String> buildExpenseCodeParams(String code) {
        Map<String,String> params = new HashMap<>();
        if (user != null) {
            params.put("user_id", user.getUserId());
        }
        params.put("corp_expense_code", code);
        return params;
    }

    private void observeResults() {
        repo.getReasonsLiveData().observe(this, result -> handleUpdateResult(result));
        repo.getExpenseCodeLiveData().observe(this, result -> handleExpenseCodes(result));
    }

    /**
     * SUCCESS and CACHED both publish the data. FAILURE publishes an error, replacing a null error
     * with an empty HttpsErrorCodes so observers still receive a non-null value to react to.
     * LOADING and any other state are ignored.
     */
    private void handleExpenseCodes(Resource<CorporateExpenseResponse, HttpsErrorCodes> expenseCodeResource) {
        if (expenseCodeResource != null) {
            switch (expenseCodeResource.state) {
                case "SUCCESS":
                case "CACHED":
                    getExpenseCodes().setValue(expenseCodeResource.getData());
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = expenseCodeResource.getError();
                    error = (error == null) ? new HttpsErrorCodes() : error;
                    getExpenseCodesError().setValue(error);
                    break;
                case "LOADING":

                    break;
            }
        }
    }

    /**
     * Same state handling as for expense codes, but it feeds the update result and update error
     * LiveData.
     */
    private void handleUpdateResult(Resource<CorpReasonUpdateResponse, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "SUCCESS":
                case "CACHED":
                    getUpdateResult().setValue(resource.getData());
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = resource.getError();
                    error = (error == null) ? new HttpsErrorCodes() : error;
                    getUpdateError().setValue(error);
                    break;
                case "LOADING":

                    break;
            }
        }
    }

    /**
     * Despite the name, this resets both the code list and its error to null. The fragment calls
     * it after showing either one, so a re-observed LiveData does not replay a stale result, and
     * the fragment's handlers skip null.
     */
    public void clearErrors() {
        getExpenseCodesError().setValue(null);
        getExpenseCodes().setValue(null);
    }

    /**
     * Each LiveData getter creates its instance on first access, so every caller gets the same
     * object.
     */
    public MutableLiveData<CorpReasonUpdateResponse> getUpdateResult() {
        if (updateResult == null) {
            updateResult = new MutableLiveData<>();
        }
        return updateResult;
    }

    public List<String> getCorpRideReasons() {
        return (user != null) ? user.getCorpRideReasons() : null;
    }

    public MutableLiveData<CorporateExpenseResponse> getExpenseCodes() {
        if( expenseCodes == null){
          expenseCodes = new MutableLiveData<>();
        }
        return expenseCodes;
    }

    public MutableLiveData<String> getSelectedReason() {
        if( selectedReason == null){
            selectedReason = new MutableLiveData<>();
        }
        return selectedReason;
    }

    public MutableLiveData<HttpsErrorCodes> getExpenseCodesError() {
        if( expenseCodesError == null){
            expenseCodesError = new MutableLiveData<>();
        }
        return expenseCodesError;
    }

    public MutableLiveData<HttpsErrorCodes> getUpdateError() {
        if( updateError == null){
            updateError = new MutableLiveData<>();
        }
        return updateError;
    }

    public UserProfile getUser() {
        return user;
    }

    /**
     * The booking id is read from BookingRepository at call time and sent as the request header.
     */
    public void fetchExpenseCodes(String code) {
        repo.fetchExpenseCodes(buildExpenseCodeParams(code), (String) BookingRepository.getInstance().getBookingIdLive().getValue());
    }

    /**
     * Corp id, user id and corp type stay unset when there is no profile. Source is only
     * overwritten when it is non-empty; otherwise the request's default is kept.
     */
    public void updateCorpReason(String bookingId, String reasons, String corpExpenseCode, String comment, String source) {
        CorpReasonUpdateRequest request = new CorpReasonUpdateRequest();
        request.bookingId = bookingId;
        request.corpRideReasons = reasons;
        request.corpRideComment = comment;
        request.corpExpenseCode = corpExpenseCode;
        if (user != null) {
            request.corpId = user.getCorpId();
            request.userId = user.getUserId();
            request.corpType = user.getCorpUserType();
        }
        if (!TextUtils.isEmpty(source)) {
            request.source = source;
        }
        repo.updateReasons(request, (String) BookingRepository.getInstance().getBookingIdLive().getValue());
    }
}
