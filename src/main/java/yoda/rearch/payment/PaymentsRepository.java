/*
 * Wraps the payment HTTP API and exposes each result as LiveData of Resource values. The
 * card-detail, payment-status, outstanding-amount and balance calls write into shared LiveData
 * fields that observers reach through getters, so each new call overwrites the previous result.
 * The other calls return a fresh LiveData per call. The user profile is captured once at
 * construction, while the query-param builder rereads it on each call. A balance fetch waits for
 * an auth refresh and is then finished by BalanceCallback, which reaches the private balance field
 * through a static accessor.
 */
package yoda.rearch.payment;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.payment.WalletBalanceResponse;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.InstrumentSelectionRequest;
import com.lorvinor.customer.payments.models.PaymentBreakup;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.customer.utils.StringUtils;
import com.razorpay.upi.UpiAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import yoda.auth.AuthValidityFilterService;
import yoda.payment.http.PaymentApi;
import yoda.payment.http.WalletBalanceRequest;
import yoda.payment.listeners.ResultCallback;
import yoda.payment.model.Instrument;
import yoda.payment.model.UpiAccountUpdateRequest;
import yoda.payment.model.UpiIntentUpdateRequest;
import yoda.payment.model.UpiIntentUpdateResponse;
import yoda.payment.RazorpayManager;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.BrowserInfo;
import yoda.rearch.models.Metadata;
import yoda.rearch.models.PendingPaymentRequest;
import yoda.rearch.models.payments.PaymentStatusRequest;
import yoda.utils.ObjectsUtils;

public class PaymentsRepository {

  /**
   * These four LiveData fields are shared across calls: observers subscribe once through the
   * getters and see loading, success or failure from whichever request last wrote to them.
   */
  private MutableLiveData<Resource<RidePaymentDetail,HttpsErrorCodes>> outstandingLiveData = new MutableLiveData<>();
  private MutableLiveData<Resource<CardDetailResponse,HttpsErrorCodes>> cardDetailLiveData = new MutableLiveData<>();
  private MutableLiveData<Resource<PaymentStatusResponse, HttpsErrorCodes>> paymentStatusLiveData = new MutableLiveData<>();
  private MutableLiveData<Resource<WalletBalanceResponse, HttpsErrorCodes>> balanceLiveData = new MutableLiveData<>();
  /**
   * The API client is built once per repository from BookingRepository's service factory, when the
   * instance is constructed.
   */
  private PaymentApi paymentApi = BookingRepository.getInstance().createService(PaymentApi.class);

  /**
   * This is a snapshot taken at construction. If the state value is null then, user stays null and
   * the methods that read this field send no user id, even after a later login.
   */
  private UserProfile user = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();

  /**
   * Builds the instrument-list query, for example {user_id, lat="12.9", lng="77.6",
   * source="home"}. lat and lng are added only when both the location and its LatLng are present,
   * and source only when ObjectsUtils.isNotEmpty accepts it, so a null location and a null source
   * give a map holding at most user_id.
   */
  private Map<String, String> buildQueryParams(LocationData locationData, String source) {
    Map<String, String> map = new HashMap<>();

    UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
    if (userProfile != null) {
      map.put("user_id", userProfile.getUserId());
    }

    if (locationData != null) {
      LatLng latLng=locationData.getLatLng();
      if (latLng != null) {
        map.put("lat", String.valueOf(latLng.latitude));
        map.put("lng", String.valueOf(latLng.longitude));
      }
    }
    if (ObjectsUtils.isNotEmpty(source)) {
      map.put("source", source);
    }
    return map;
  }

  /**
   * Sends an accept-and-pay request for the instrument and reports the outcome through
   * cardDetailLiveData, which initiatePayment shares.
   */
  public void acceptAndPay(@NonNull Instrument instrument,
                           String curruncy,
                           List<PaymentBreakup> paymentBreakupList,
                           @NonNull String userAgent) {
    // Loading is posted synchronously before the async call, so observers of getCardDetailLiveData
    // see progress before any success or failure arrives.
    cardDetailLiveData.setValue(Resource.loading());
    PendingPaymentRequest request = new PendingPaymentRequest();
    // Currency and breakup are set only when non-empty, so empty inputs leave the request's own
    // defaults in place.
    if (ObjectsUtils.isNotEmpty(curruncy)) {
      request.currencyCode = curruncy;
    }
    if (ObjectsUtils.isNotEmptyList(paymentBreakupList)) {
      request.paymentBreakup = paymentBreakupList;
    }
    if (user != null) {
      request.userId = user.getUserId();
    }

    // The instrument type sent is the attributes' subType, not its type. It becomes null when the
    // instrument has no attributes.
    request.instrumentType = instrument.attributes != null ? instrument.attributes.subType : null;
    request.instrumentId = instrument.instrumentId;

    Metadata metadata = new Metadata();
    BrowserInfo browserInfo = new BrowserInfo();
    // A fixed browser Accept header and the caller's user agent are sent as metadata with the
    // request.
    browserInfo.acceptHeader = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
    browserInfo.userAgent = userAgent;
    metadata.browserInfo = browserInfo;
    request.metadata = metadata;

    paymentApi.activateAndPay(request).execute("ACCEPT_AND_PAY", new ResponseCallback<CardDetailResponse,HttpsErrorCodes>() {
      @Override
      public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
        cardLiveDataOf(PaymentsRepository.this).setValue(Resource.failure(_x));
      }

      @Override
      public void onSuccess(CardDetailResponse cardDetailResponse) {
        // The tag is stamped here because initiatePayment writes to the same LiveData with
        // "v3/payment/initiate_payment", and observers use it to tell which call produced the
        // result.
        cardDetailResponse.requestTag = "v3/payment/activate_and_pay";
        cardLiveDataOf(PaymentsRepository.this).setValue(Resource.success(cardDetailResponse));
      }
    });
  }

  /**
   * Each call gets its own LiveData, with no loading state posted. It holds no value until the
   * response arrives.
   */
  public LiveData<Resource<CardDetailResponse,HttpsErrorCodes>> changePaymentMethod(InstrumentSelectionRequest request) {
    MutableLiveData<Resource<CardDetailResponse,HttpsErrorCodes>> liveData = new MutableLiveData<>();
    paymentApi.changePayment(request).execute("change_payment", new ResponseCallback<CardDetailResponse, HttpsErrorCodes>() {
      @Override
      public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
        liveData.setValue(Resource.failure(httpsErrorCodes));
      }

      @Override
      public void onSuccess(CardDetailResponse cardDetailResponse) {
        liveData.setValue(Resource.success(cardDetailResponse));
      }
    });
    return liveData;
  }

  /**
   * Passes a null source, so the query carries no source entry.
   */
  public LiveData<Resource<InstrumentListResponse,Throwable>> fetchInstrumentList(LocationData locationData) {
    return fetchInstrumentListFrom(locationData, null);
  }


  /**
   * Emits success once the list loads and stores it in BookingRepository. If the list holds a UPI
   * account instrument, it then fetches the UPI accounts and emits the same response a second time
   * with wasLoaded set, so observers can receive success twice. A failed account fetch leaves the
   * first success as the final value.
   */
  public LiveData<Resource<InstrumentListResponse,Throwable>> fetchInstrumentListFrom(LocationData locationData, String source) {
    Map<String, String> map = buildQueryParams(locationData, source);
    MutableLiveData<Resource<InstrumentListResponse,Throwable>> liveData = new MutableLiveData<>();
    paymentApi.getInstruments(map).execute("instrumentList", new ResponseCallback<InstrumentListResponse,HttpsErrorCodes>() {
      @Override
      public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
        // The failure carries the Throwable rather than the error code, matching this LiveData's
        // Throwable error type.
        liveData.setValue(Resource.failure(throwable));
      }

      @Override
      public void onSuccess(InstrumentListResponse instrumentListResponse) {
        liveData.setValue(Resource.success(instrumentListResponse));
        BookingRepository.getInstance().setInstruments(instrumentListResponse);

        if (hasUpiInstrument(instrumentListResponse)) {
          RazorpayManager.fetchUpiAccounts(true, new ResultCallback<List<UpiAccount>>() {
            @Override
            public void onSuccess(List<UpiAccount> result) {
              Resource<InstrumentListResponse, Throwable> res = Resource.success(instrumentListResponse);
              res.wasLoaded = true;
              liveData.setValue(res);
            }

            @Override
            public void onError(Exception exception) {
              //ignore
            }
          });
        }
      }
    });
    return liveData;
  }


  /**
   * When addTimeout is true, this uses the timeout variant of the endpoint and skips the UPI
   * account follow-up, so only one success is emitted. When false, it behaves exactly like
   * fetchInstrumentListFrom.
   */
  public LiveData<Resource<InstrumentListResponse,Throwable>> fetchInstrumentListWithTimeout(LocationData locationData, String source, boolean addTimeout) {
    if(addTimeout) {
      Map<String, String> map = buildQueryParams(locationData, source);
      MutableLiveData<Resource<InstrumentListResponse, Throwable>> liveData = new MutableLiveData<>();
      paymentApi.getInstrumentsWithTimeouts(map).execute("instrumentListWithTimeout", new ResponseCallback<InstrumentListResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
          liveData.setValue(Resource.failure(throwable));
        }

        @Override
        public void onSuccess(InstrumentListResponse instrumentListResponse) {
          liveData.setValue(Resource.success(instrumentListResponse));
          BookingRepository.getInstance().setInstruments(instrumentListResponse);
        }
      });
      return liveData;
    }
    return fetchInstrumentListFrom(locationData, source);
  }

  /**
   * Returns true as soon as any non-null instrument has attributes.type equal to "upi_account",
   * ignoring case, so "UPI_ACCOUNT" also matches. A null response, a null paymentResponse or an
   * empty instrument map gives false.
   */
  private boolean hasUpiInstrument(InstrumentListResponse response) {
    if (ObjectsUtils.isNotNull(response) && ObjectsUtils.isNotNull(response.paymentResponse) && ObjectsUtils.isNotEmptyMap(response.paymentResponse.instruments)) {
      for (Instrument instrument : response.paymentResponse.instruments.values()) {
        if (ObjectsUtils.isNotNull(instrument) && ObjectsUtils.isNotNull(instrument.attributes) && "upi_account".equalsIgnoreCase(instrument.attributes.type)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The field is initialised at declaration and no shown code assigns null to it, so every call
   * returns the same instance that the payment calls write to.
   */
  public MutableLiveData<Resource<CardDetailResponse,HttpsErrorCodes>> getCardDetailLiveData() {
    if (cardDetailLiveData != null) {
      return cardDetailLiveData;
    }
    cardDetailLiveData = new MutableLiveData<>();
    return cardDetailLiveData;
  }

  /**
   * Posts loading, then reports the outstanding amount through getOutstandingLiveData. Currency
   * and instrument type are put into the map even when null, since HashMap accepts null values.
   */
  public void fetchOutstandingAmount(String curruncy, String instrumentType) {
    getOutstandingLiveData().setValue(Resource.loading());
    Map<String, String> map = new HashMap<>();
    if (user != null) {
      map.put("user_id", user.getUserId());
    }

    map.put("currency_code", curruncy);
    map.put("instrument_type", instrumentType);

    paymentApi.getOutstandingPayment(map).execute("OUTSTANDING_AMOUNT", new ResponseCallback<RidePaymentDetail,HttpsErrorCodes>() {

      @Override
      public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
        getOutstandingLiveData().setValue(Resource.failure(_x));
      }

      @Override
      public void onSuccess(RidePaymentDetail ridePaymentDetail) {
        getOutstandingLiveData().setValue(Resource.success(ridePaymentDetail));
      }
    });
  }

  /**
   * Returns the shared instance that checkPaymentStatus fills; the null branch only runs if the
   * field was cleared.
   */
  public MutableLiveData<Resource<PaymentStatusResponse,HttpsErrorCodes>> getPaymentStatusLiveData() {
    if (paymentStatusLiveData != null) {
      return paymentStatusLiveData;
    }
    paymentStatusLiveData = new MutableLiveData<>();
    return paymentStatusLiveData;
  }

  public MutableLiveData<Resource<RidePaymentDetail,HttpsErrorCodes>> getOutstandingLiveData() {
    if (outstandingLiveData != null) {
      return outstandingLiveData;
    }

    outstandingLiveData = new MutableLiveData<>();
    return outstandingLiveData;
  }

  /**
   * Drops a non-forced call while the current balance state is "LOADING". For example, a first
   * call posts loading, and a second call with force false returns at once. With force true,
   * loading is posted again and another request is queued.
   */
  public void fetchBalance(final WalletBalanceRequest request, boolean force) {
    Resource<WalletBalanceResponse, HttpsErrorCodes> data = balanceLiveData.getValue();

    // skip when a request is already in flight, unless forced
    if (!force && ObjectsUtils.isNotNull(data) && "LOADING".equals(data.state)) {
      return;
    }
    balanceLiveData.setValue(Resource.loading());

    // The bulk request is deferred until AuthValidityFilterService runs the lambda under this
    // endpoint key, so the loading state can persist until auth refreshes.
    AuthValidityFilterService.Companion.getInstance().executeWhenAuthRefreshes("v3/payment/instrument/balance/bulk", () -> fetchBalanceBulk(request));
  }

  public MutableLiveData<Resource<WalletBalanceResponse, HttpsErrorCodes>> getBalanceLiveData() {
    if (balanceLiveData != null) {
      return balanceLiveData;
    }
    balanceLiveData = new MutableLiveData<>();
    return balanceLiveData;
  }

  /**
   * Works like acceptAndPay but also sends source and googleToken, and reports into the same
   * cardDetailLiveData with its own requestTag.
   */
  public void initiatePayment(@NonNull Instrument instrument,
                              String currencyCode,
                              List<PaymentBreakup> paymentBreakupList,
                              @NonNull String userAgent,
                              @NonNull String source,
                              String googleToken) {

    cardDetailLiveData.setValue(Resource.loading());
    PendingPaymentRequest request = new PendingPaymentRequest();
    if (ObjectsUtils.isNotEmpty(currencyCode)) {
      request.currencyCode = currencyCode;
    }
    if (ObjectsUtils.isNotEmptyList(paymentBreakupList)) {
      request.paymentBreakup = paymentBreakupList;
    }
    if (user != null) {
      request.userId = user.getUserId();
    }

    request.instrumentType = instrument.attributes != null ? instrument.attributes.subType : null;
    request.instrumentId = instrument.instrumentId;
    request.source = source;
    request.googleToken = googleToken;

    Metadata metadata = new Metadata();
    BrowserInfo browserInfo = new BrowserInfo();
    browserInfo.acceptHeader = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
    browserInfo.userAgent = userAgent;
    metadata.browserInfo = browserInfo;
    request.metadata = metadata;

    CustomerSession cst = (CustomerSession)BookingRepository.getInstance().getDetailsLive().getValue();

    paymentApi.initiatePayment(request).execute("INITIATE_PAYMENT", new ResponseCallback<CardDetailResponse,HttpsErrorCodes>() {
      @Override
      public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
        cardLiveDataOf(PaymentsRepository.this).setValue(Resource.failure(_x));
      }

      @Override
      public void onSuccess(CardDetailResponse cardDetailResponse) {
        cardDetailResponse.requestTag = "v3/payment/initiate_payment";
        cardLiveDataOf(PaymentsRepository.this).setValue(Resource.success(cardDetailResponse));
      }
    });
  }

  /**
   * Builds a status query in "payment" mode, passing the ids through StringUtils.safeString. The
   * user's location is added only when both the user snapshot and its location exist. The result
   * is written to the shared payment-status LiveData, with no loading state posted first.
   */
  public void checkPaymentStatus(PaymentStatusRequest2 request) {

    PaymentStatusRequest statusRequest = new PaymentStatusRequest();
    statusRequest.transactionId = StringUtils.safeString(request.getTransactionId());
    statusRequest.requestId = StringUtils.safeString(request.getRequestId());
    statusRequest.mode = "payment";
    if (user != null) {
      statusRequest.userId = user.getUserId();

      Location userLocation = user.getUserLocation();
      if (userLocation != null) {
        statusRequest.userLat = String.valueOf(userLocation.getLatitude());
        statusRequest.userLng = String.valueOf(userLocation.getLongitude());
      }
    }
    statusRequest.orderId = StringUtils.safeString(request.getOrderId());
    statusRequest.instrumentType = StringUtils.safeString(request.getInstrumentType());

    paymentApi.getPaymentStatus(statusRequest).execute("INITIATE_PAYMENT", new ResponseCallback<PaymentStatusResponse,HttpsErrorCodes>() {

      @Override
      public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
        statusLiveDataOf(PaymentsRepository.this).setValue(Resource.failure(_x));
      }

      @Override
      public void onSuccess(PaymentStatusResponse paymentStatusResponse) {
        statusLiveDataOf(PaymentsRepository.this).setValue(Resource.success(paymentStatusResponse));
      }
    });
  }

  /**
   * Each call returns a fresh LiveData that ends in success or in failure carrying the Throwable.
   */
  public LiveData<Resource<GenericResponse,Throwable>> setDefaultInstrument(String instrumentId, String instrumentType) {
    MutableLiveData<Resource<GenericResponse,Throwable>> liveData = new MutableLiveData<>();
    Map<String, String> param = new HashMap<>();
    param.put("instrument_id", instrumentId);
    param.put("instrument_type", instrumentType);

    paymentApi.setDefaultInstrument(param).execute("set_default_instrument", new ResponseCallback<GenericResponse,HttpsErrorCodes>() {
      @Override
      public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
        liveData.setValue(Resource.failure(throwable));
      }

      @Override
      public void onSuccess(GenericResponse genericResponse) {
        liveData.setValue(Resource.success(genericResponse));
      }
    });
    return liveData;
  }

  /**
   * Sends the account update to the UPI instrument endpoint and returns a fresh LiveData that
   * receives the single result.
   */
  public LiveData<Resource<UpiIntentUpdateResponse,Throwable>> addOrUpdateUpiInstrument(UpiAccountUpdateRequest request) {
    MutableLiveData<Resource<UpiIntentUpdateResponse,Throwable>> liveData = new MutableLiveData<>();
    paymentApi.addOrUpdateRazorpayInstrument(request).execute("v3/payment/razorpay/addOrUpdateInstrument", new ResponseCallback<UpiIntentUpdateResponse,HttpsErrorCodes>() {
      @Override
      public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
        liveData.setValue(Resource.failure(throwable));
      }

      @Override
      public void onSuccess(UpiIntentUpdateResponse upiIntentUpdateResponse) {
        liveData.setValue(Resource.success(upiIntentUpdateResponse));
      }
    });
    return liveData;
  }

  /**
   * This is the deferred step of fetchBalance. It returns Unit.INSTANCE so it fits the Kotlin
   * lambda passed to executeWhenAuthRefreshes, and BalanceCallback writes the outcome back into
   * balanceLiveData.
   */
  private Unit fetchBalanceBulk(WalletBalanceRequest request) {
    paymentApi.getWalletBalances(request).execute("v3/payment/instrument/balance/bulk", new BalanceCallback(this));
    return Unit.INSTANCE;
  }

  /**
   * These static accessors return the raw private LiveData fields, so setValue on them is
   * unchecked against the Resource type parameters.
   */
  static MutableLiveData cardLiveDataOf(PaymentsRepository _this) {
    return _this.cardDetailLiveData;
  }

  /**
   * Sends the UPI intent create-or-update request and returns a fresh LiveData that receives its
   * single result.
   */
  public LiveData<Resource<UpiIntentUpdateResponse, Throwable>> createOrUpdateUpiIntent(UpiIntentUpdateRequest request) {
    MutableLiveData<Resource<UpiIntentUpdateResponse, Throwable>> liveData = new MutableLiveData<>();
    paymentApi.createUpiIntentUpdate(request).execute("v3/payment/upi_intent/create_update", new ResponseCallback<UpiIntentUpdateResponse, HttpsErrorCodes>() {
      @Override
      public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
        liveData.setValue(Resource.failure(throwable));
      }

      @Override
      public void onSuccess(UpiIntentUpdateResponse upiIntentUpdateResponse) {
        liveData.setValue(Resource.success(upiIntentUpdateResponse));
      }
    });
    return liveData;
  }

  static MutableLiveData statusLiveDataOf(PaymentsRepository _this) {
    return _this.paymentStatusLiveData;
  }

  /**
   * A static route to hasUpiInstrument for code that holds a repository instance.
   */
  static boolean hasUpiInstrumentOf(PaymentsRepository _this, InstrumentListResponse instrumentListResponse) {
    return _this.hasUpiInstrument(instrumentListResponse);
  }

  static MutableLiveData balanceLiveDataOf(PaymentsRepository _this) {
    return _this.balanceLiveData;
  }
}
