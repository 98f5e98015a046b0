/*
 * Runs the three rides requests and publishes each outcome on its own LiveData. A load method
 * builds the query map with Helper, drops the call when the map comes back null or empty, and
 * enqueues the request with a callback. That callback wraps either the error or a usable result in
 * a Resource. Observers should take the LiveData from the getters, which create it on first use
 * and return that same instance from then on.
 */
package yoda.rearch.myrides;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.ixtatix.network.ResponseListener;

import java.util.Map;

import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.myrides.HistoryDetailsModel;
import yoda.rearch.models.myrides.MyRidesListModel;
import yoda.utils.ObjectsUtils;

public class MyRidesRepository {
    private MyRidesApi api;
    /**
     * History and the rides list share a model type but use separate streams, so a response from
     * one never shows up on the other's observers.
     */
    private MutableLiveData<Resource<MyRidesListModel, HttpsErrorCodes>> historyLiveData;
    private MutableLiveData<Resource<MyRidesListModel, HttpsErrorCodes>> ridesListLiveData;
    private MutableLiveData<Resource<HistoryDetailsModel, HttpsErrorCodes>> orderInfoLiveData;

    public MyRidesRepository(MyRidesApi api) {
        this.api = api;
    }

    /**
     * pageNumber must be at least 1 and userId non-empty, or no request is made and the LiveData
     * is left unchanged.
     */
    public void loadRidesList(String userId, int pageNumber, String lastPageKey) {
        Map<String, String> params = Helper.buildRidesListParams(userId, pageNumber, lastPageKey);
        if (ObjectsUtils.isNotEmptyMap(params)) {
            if (ObjectsUtils.isNotEmpty(userId)) {
                // The first argument to enqueue is the same path as the endpoint annotation.
                api.fetchRidesList(params).enqueue("v3/rides/list", ridesListCallback);
            }
        }
    }

    /**
     * Always enqueues, with no checks on its arguments.
     */
    public void loadOrderInfo(String bookingId, String carCategory) {
        Map<String, String> params = Helper.buildBookingParams(bookingId, carCategory);
        api.fetchOrderInfo(params).enqueue("v2/order/info", orderInfoCallback);
    }

    /**
     * A page below 1 makes Helper return null, so the call is skipped.
     */
    public void loadHistory(String tabId, int pageNumber, String lastPageKey) {
        Map<String, String> params = Helper.buildHistoryParams(tabId, pageNumber, lastPageKey);
        if (ObjectsUtils.isNotEmptyMap(params)) {
            api.fetchRidesHistory(params).enqueue("v3/rides/history", historyCallback);
        }

    }

    /**
     * A failure always publishes Resource.failure. A success with a null body or null rides list
     * publishes nothing, so observers see no update for it.
     */
    private ResponseListener<MyRidesListModel, HttpsErrorCodes> ridesListCallback = new ResponseListener<MyRidesListModel, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable t, HttpsErrorCodes error) {
            // The callbacks go through the getters rather than the fields, so a response that
            // arrives before anyone has observed still has a LiveData to land in.
            getRidesListLiveData().setValue(Resource.failure(error));
        }

        @Override
        public void onSuccess(MyRidesListModel result) {
            if (ObjectsUtils.isNonNull(result) && ObjectsUtils.isNonNull(result.getRides())) {
                getRidesListLiveData().setValue(Resource.success(result));
            }
        }
    };

    private ResponseListener<HistoryDetailsModel, HttpsErrorCodes> orderInfoCallback = new ResponseListener<HistoryDetailsModel, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable t, HttpsErrorCodes error) {
            getOrderInfoLiveData().setValue(Resource.failure(error));
        }

        @Override
        public void onSuccess(HistoryDetailsModel result) {
            // An order-info response counts as a success only when it carries a non-null ride.
            if (ObjectsUtils.isNonNull(result) && ObjectsUtils.isNonNull(result.getRide())) {
                getOrderInfoLiveData().setValue(Resource.success(result));
            }
        }
    };
    private ResponseListener<MyRidesListModel, HttpsErrorCodes> historyCallback = new ResponseListener<MyRidesListModel, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable t, HttpsErrorCodes error) {
            getHistoryLiveData().setValue(Resource.failure(error));
        }

        @Override
        public void onSuccess(MyRidesListModel result) {
            if (ObjectsUtils.isNonNull(result) && ObjectsUtils.isNonNull(result.getRides())) {
                getHistoryLiveData().setValue(Resource.success(result));
            }
        }
    };

    /**
     * Created lazily on first use. Later calls, including those from the callbacks, return the
     * same instance, so observers attached early still receive results.
     */
    public MutableLiveData<Resource<HistoryDetailsModel, HttpsErrorCodes>> getOrderInfoLiveData() {
        if (orderInfoLiveData == null) {
            orderInfoLiveData = new MutableLiveData<>();
        }
        return orderInfoLiveData;
    }

    public MutableLiveData<Resource<MyRidesListModel, HttpsErrorCodes>> getHistoryLiveData() {
        if (historyLiveData == null) {
            historyLiveData = new MutableLiveData<>();
        }
        return historyLiveData;
    }

    public MutableLiveData<Resource<MyRidesListModel, HttpsErrorCodes>> getRidesListLiveData() {
        if (ridesListLiveData == null) {
            ridesListLiveData = new MutableLiveData<>();
        }
        return ridesListLiveData;
    }
}
