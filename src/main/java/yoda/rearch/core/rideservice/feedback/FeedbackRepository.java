/*
 * Sends post-ride driver feedback and tip payments, and polls tip payment status. Each call
 * returns a fresh LiveData that is set to loading at once and later holds success or failure. The
 * FeedbackInbox given to setFeedbackInbox supplies booking, category, source and tipping details,
 * which buildPayload merges with the current user profile from BookingRepository. setFeedbackInbox
 * should be called before submitDriverTip; otherwise the payload has no booking or
 * payment-instrument fields.
 */
package yoda.rearch.core.rideservice.feedback;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.DriverRatingResponse;
import com.lorvinor.customer.model.DriverTipPaymentResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PaymentPollResponse;
import com.lorvinor.customer.model.UserProfile;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.api.PaymentFeedbackService;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.utils.ObjectsUtils;

public class FeedbackRepository {
  private final PaymentFeedbackService api;
  private FeedbackInbox feedbackInbox;

  public FeedbackRepository() {
    // The service comes from BookingRepository's shared instance, so it uses that client's
    // configuration.
    api = BookingRepository.getInstance().createService(PaymentFeedbackService.class);
  }

  @NotNull
  private Map<String, Object> buildPayload(double amount, String sign, String comment, String endSpace, String orderedSet, String userAgent) {
    Map<String, Object> payload = new HashMap<>();
    Map<String, Object> feedback = new HashMap<>();
    // Without an inbox, the feedback map gets no booking, action or reason fields, and comment,
    // endSpace and orderedSet are dropped.
    if(feedbackInbox != null) {
      feedback.put("booking_id", feedbackInbox.bookingId);
      feedback.put("action", "submit");
      feedback.put("comments", comment);
      feedback.put("more", endSpace);
      feedback.put("reason_order", orderedSet);
      feedback.put("category_id", feedbackInbox.categoryId);
      feedback.put("source", feedbackInbox.source);

    }
    // The rating is added whenever sign is non-empty, whether or not an inbox is set.
    if(ObjectsUtils.isNotEmpty(sign)) {
      feedback.put("rating", sign);
    }
    // The profile is null until BookingRepository's state has a value. In that case user_id, the
    // top-level booking_id and corp_type are all left out.
    UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
    if(userProfile != null && feedbackInbox != null) {
      payload.put("user_id", userProfile.getUserId());
      payload.put("booking_id", feedbackInbox.bookingId);
      // corp_type is always sent when both the profile and the inbox exist, as an empty string if
      // the profile has none.
      String corpUserType = ObjectsUtils.isNotEmpty(userProfile.getCorpUserType()) ? userProfile.getCorpUserType() : "";
      feedback.put("corp_type", corpUserType);
    }

    // Zero means no tip, so no payment section is sent. An amount of 50 adds a payment whose
    // package_to_amount_map maps the package id, as a string, to 50.0.
    if(amount != 0) {
      Map<String, Object> payment = new HashMap<>();
      Map<String, Object> metadata = new HashMap<>();
      Map<String, String> browserInfo = new HashMap<>();
      Map<String, Double> packageToAmountMap = new HashMap<>();
      // Payment mode, instrument and the package amount all come from driverTipping. Without it,
      // the payment map still carries location and metadata but an empty package_to_amount_map.
      if(feedbackInbox != null && feedbackInbox.driverTipping != null) {
        payment.put("payment_mode", feedbackInbox.driverTipping.getPaymentMode());
        payment.put("entity_instrument_id", feedbackInbox.driverTipping.getEntityInstrumentId());
        if(amount != 0) {
          packageToAmountMap.put(String.valueOf(feedbackInbox.driverTipping.getPackageId()), amount);
        }
      }
      // Coordinates are sent as strings, and only when the profile has a location.
      if(userProfile != null && userProfile.getUserLocation() != null) {
        Location currentLocation = userProfile.getUserLocation();
        if (currentLocation != null) {
          payment.put("user_lat", String.valueOf(currentLocation.getLatitude()));
          payment.put("user_lng", String.valueOf(currentLocation.getLongitude()));
        }
      }
      // Browser info, built from a fixed accept header and the caller's userAgent, is nested under
      // payment.metadata.browserInfo.
      browserInfo.put("acceptHeader", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
      browserInfo.put("userAgent", userAgent);
      metadata.put("browserInfo", browserInfo);
      payment.put("metadata", metadata);
      payment.put("package_to_amount_map", packageToAmountMap);
      payload.put("payment", payment);
    }
    // feedback is always included, even when it is empty.
    payload.put("feedback", feedback);
    return payload;
  }

  /**
   * Each call creates its own LiveData, so callers must observe the instance returned. The request
   * is enqueued under the tag DRIVER_REASON.
   */
  public LiveData<Resource<DriverRatingResponse, HttpsErrorCodes>> submitDriverRating(Map<String, String> options) {
    MutableLiveData<Resource<DriverRatingResponse, HttpsErrorCodes>> liveData = new MutableLiveData<>();
    NetworkRequest<DriverRatingResponse, HttpsErrorCodes> request = api.getDriverFeedbackReasons(options);
    // Loading is set before enqueue, so observers see it first. Like every setValue here, it must
    // run on the main thread.
    liveData.setValue(Resource.loading());
    request.enqueue("DRIVER_REASON", new ResponseCallback<DriverRatingResponse, HttpsErrorCodes>() {
      @Override
      public void onSuccess(DriverRatingResponse response) {
        liveData.setValue(Resource.success(response));
      }

      @Override
      public void onFailure(Throwable error, HttpsErrorCodes response) {
        // Only the error body reaches observers; the Throwable is not passed on.
        liveData.setValue(Resource.failure(response));
      }
    });
    return liveData;
  }

  public LiveData<Resource<DriverTipPaymentResponse, HttpsErrorCodes>> submitDriverTip(double amount, String sign, String comment, String endSpace, String orderedSet, String userAgent) {
    MutableLiveData<Resource<DriverTipPaymentResponse, HttpsErrorCodes>> liveData = new MutableLiveData<>();
    // The payload is built now from the current inbox and profile, so later changes to either do
    // not affect this request.
    Map<String, Object> payload = buildPayload(amount, sign, comment, endSpace, orderedSet, userAgent);
    NetworkRequest<DriverTipPaymentResponse, HttpsErrorCodes> request = api.initiatePayment(payload);
    liveData.setValue(Resource.loading());
    request.enqueue("DRIVER_TIP_PAYMENT", new ResponseCallback<DriverTipPaymentResponse, HttpsErrorCodes>() {
      @Override
      public void onSuccess(DriverTipPaymentResponse response) {
        liveData.setValue(Resource.success(response));
      }

      @Override
      public void onFailure(Throwable error, HttpsErrorCodes response) {
        liveData.setValue(Resource.failure(response));
      }
    });
    return liveData;
  }

  /**
   * Polls one payment demand by id. Both success and failure carry a PaymentPollResponse.
   */
  public LiveData<Resource<PaymentPollResponse, PaymentPollResponse>> getDriverTipStatus(String demandId) {
    MutableLiveData<Resource<PaymentPollResponse, PaymentPollResponse>> liveData = new MutableLiveData<>();
    HashMap<String, String> options = new HashMap<>();
    options.put("demand_id", demandId);
    NetworkRequest<PaymentPollResponse, PaymentPollResponse> request = api.getPaymentDemandStatus(options);
    liveData.setValue(Resource.loading());
    request.enqueue("DRIVER_TIP_PAYMENT_STATUS", new ResponseCallback<PaymentPollResponse, PaymentPollResponse>() {
      @Override
      public void onSuccess(PaymentPollResponse response) {
        liveData.setValue(Resource.success(response));
      }

      @Override
      public void onFailure(Throwable error, PaymentPollResponse response) {
        liveData.setValue(Resource.failure(response));
      }
    });
    return liveData;
  }

  public FeedbackInbox getFeedbackInbox() {
    return feedbackInbox;
  }

  /**
   * Replacing the inbox affects only later submitDriverTip calls, because buildPayload reads it
   * when each call is made.
   */
  public void setFeedbackInbox(FeedbackInbox feedbackInbox) {
    this.feedbackInbox = feedbackInbox;
  }
}
