/*
 * Runs the screen shown after a ride ends. It puts a bill header, a trip-details header and a
 * driver-rating header above a comment footer, all in one ListView. onCreate reads the ride from
 * the CustomerSession cache. onResume then reuses that ride, requests cab info, or requests a ride
 * summary, depending on the category. Each successful load reaches setupRatingSection, which fills
 * the views, restores a rating saved in SharedPreferences and chooses between the rating form and
 * a pay flow. The pay flow runs through an initiate-payment call, then a CVV screen, a browser
 * redirect, the UPI controller or the Dortarix view model. The CVV, UPI and Dortarix success paths
 * request cab info again, so the screen redraws from fresh ride data.
 */
package com.lorvinor.customer.ui;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.checkout.helpers.ErrorMapper;
import com.lorvinor.customer.payments.utils.InstrumentsFactory;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.payments.listeners.UpiResultListener;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSelectionListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSheetListener;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import yoda.rearch.payment.PaymentEventLogger;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.billing.BookingDetails;
import com.lorvinor.customer.model.CabInfoResponse;
import com.lorvinor.customer.model.billing.CarDetails;
import com.lorvinor.customer.model.CorpBalanceWrapper;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.billing.DriverDetails;
import com.lorvinor.customer.model.DriverRatingResponse;
import com.lorvinor.customer.model.FareBreakup;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.billing.RideDetails;
import com.lorvinor.customer.model.RideInfo;
import com.lorvinor.customer.model.RideSummaryResponse;
import com.lorvinor.customer.model.SosEmergencyResponse;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentBreakup;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.customer.payments.ui.cards.EnterCvvActivity;
import com.lorvinor.customer.payments.widgets.PaymentSheet;
import com.lorvinor.customer.shuttle.model.ShuttleReasonsResponse;
import com.lorvinor.customer.analytics.ApiErrorTracker;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.ui.widgets.OlaRatingBar;
import com.lorvinor.customer.utils.CategoryUtils;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.olamoneyrest.core.endpoints.PayUWrapper;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.fragments.LowBalanceAlertDialogFragment;
import com.lorvinor.olamoneyrest.core.viewmodel.DortarixPaymentViewModel;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.SiCardInfoModel;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.DortarixStatusParser;
import com.lorvinor.payments.ui.PaymentBrowserActivity;
import com.lorvinor.customer.upi.UpiNetworkHandler;
import com.lorvinor.upi.core.UPIPaymentParams;
import com.lorvinor.upi.core.UpiFlowController;
import com.lorvinor.upi.core.UpiSdkConfig;
import yoda.perf.AuthManagerWrapper;
import com.lorvinor.upi.rest.model.PaymentDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.squareup.phrase.Phrase;

import androidx.core.view.ViewCompat;

import yoda.analytics.AnalyticsTracker;
import olacore.analytics.screen.ScreenEventTracker;
import olacore.payment.autopay.AutoPaySheetListener;
import yoda.waypoints.model.WayPointsDetails;
import olacore.sos.SosLauncher;
import olacore.sos.SosRequestBuilder;
import olacore.text.StopsSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import yoda.payment.http.PaymentService;
import yoda.payment.http.SiCardApi;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentResponse;
import yoda.payment.ui.AutoPaySheetHelper;
import yoda.rearch.core.HomeActivityResolver;
import yoda.utils.StringUtils;
import yoda.utils.payment.OlaCreditBrandUtil;

/**
 * Post-ride screen. It shows the bill and trip details. When a CARD, VPA or GPAY booking still
 * needs paying, it switches to a pay flow. Otherwise it shows a driver rating form whose reason
 * list depends on the star rating. Ride data comes first from the CustomerSession cache and is fetched
 * on resume when that cache is empty.
 */
public class RideSummaryCityTaxiActivity extends AppCompatActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, PaymentSelectionListener, AutoPaySheetListener {
    /**
     * Used as the tag on the DataManager requests and image loads this screen makes, so onStop can
     * cancel all of them with one cancelRequests(TAG) call.
     */
    public static final String TAG = RideSummaryCityTaxiActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult switches on. A return with EDIT_PAYMENT_REQUEST_CODE
     * ignores its result code and data. It only refetches the balance and arms
     * balanceCallbackFlag, so the payment sheet reopens once the balance arrives.
     */
    private static final int EDIT_PAYMENT_REQUEST_CODE = 103;
    private static final int PAYMENT_REQUEST_CODE = 101;
    private static final int CVV_OLA_REQUEST_CODE = 113;
    private static final int DORTARIX_REQUEST_CODE = 131;

    /**
     * Message codes for uiHandler. THREED_UPDATE makes the handler click payCardText, which
     * reopens the payment sheet when payment details are cached. HEADER moves accessibility focus
     * to the submit button. onStop drops any queued ones.
     */
    private static final int THREED_UPDATE = 1100;
    private static final int HEADER = 2200;
    /**
     * Payment-mode and instrument-type strings. Most checks compare them with equalsIgnoreCase.
     * The switch in updatePaymentModeIcon matches them exactly, so a mode that arrives in a
     * different case falls to that switch's default, transparent stamp.
     */
    private static final String OC = "OC";
    private static final String CASH = "CASH";
    private static final String OM = "OM";
    private static final String CARD = "CARD";
    private static final String CORP = "CORP";
    private static final String JM = "JM";
    private static final String PAYPAL = "PAYPAL";
    private static final String CREDIT = "CREDIT";
    private static final String PAY_SOURCE_NAME = "Ride Summary";
    private static final String GPAY= "GPAY";
    private static final String VPA= "VPA";
    private static final String SHUTTLE = "shuttle";
    /**
     * When true, loadRatingReasons uses the bundled auto reason array before the shuttle and
     * generic arrays. The scroll-to-rating-header branches in onRatingChanged and
     * refreshReasonsForRating also check it.
     */
    boolean autoRide = false;

    /**
     * Reason selection is kept in three forms. selectedReasonIndexList holds adapter positions
     * taken at submit or on a rating change, or decoded from prefs during a restore.
     * selectedReasons holds the reason strings, kept current by reasonSelectionListener.
     * selectedReasonIndices is rebuilt from selectedReasons against the current list before each
     * adapter update, so a reason stays ticked when a new star value reloads a list that still
     * contains the same text.
     */
    ArrayList<Integer> selectedReasonIndexList = new ArrayList<>();
    private DataManager sessionManager;
    private LoadingDialog progressHelper;
    private DialogHelper2 errorDialogHelper;
    private SharedPreferences prefs;
    /**
     * The list the adapter shows. loadRatingReasons clears it and refills it from currentReasons
     * in place, so the same ArrayList object is passed to setData on every refresh. currentReasons
     * is only the source list picked for the category and star value.
     */
    private ArrayList<String> reasons;
    private ArrayList<Integer> selectedReasonIndices = new ArrayList<>();
    private ArrayList<String> currentReasons;

    private ImageView showMoreIcon;
    private AnimatorSet flipUpAnimator, flipDownAnimator;
    private View closeButton;
    /**
     * True only while restoreSavedRating runs. Its ratingBar.setRating call fires onRatingChanged
     * synchronously. The flag stops that call from overwriting selectedReasonIndexList with
     * adapter positions and from playing the face flip and text-width animations.
     */
    private boolean restoringState = false;
    /**
     * Balance truncated to an int by balanceCallback, then compared with paymentAmount in
     * proceedToPayment. For example, a loaded balance of 99.9 is stored as 99, so an amount of
     * "99.5" still opens the low-balance dialog.
     */
    private int olaBalance;

    private String bookingId;
    private String comment;
    /**
     * Set when the initiate-payment response reports flowCompleted. configurePaymentVisibility
     * reads it to show the rating form for the wallet and credit modes that isWalletOrCredit
     * accepts.
     */
    private boolean flowCompleted;

    private OlaRatingBar ratingBar;
    private TextView rateText, whatWentWrongText, mandatoryErrorText;
    private ViewGroup ratingHeader;
    private ViewGroup footerView;
    private ViewGroup localTaxiHeader;
    private LinearLayout ratingContainer;
    private TextView submitRatingButton;
    private TextView rideTitleText;
    private TextView rideTitleSupportText;
    private ListView summaryList;
    private RelativeLayout billLayout, billSummaryLayout;
    private ReasonListAdapter summaryAdapter;
    private ImageView driverImage;
    private EditText commentEditText;
    private ArrayList<Integer> mandatoryRatings = new ArrayList<>();
    /**
     * Star value used as the key into the reason map, through String.valueOf. It starts at 1, and
     * onRatingChanged resets it to 1 when the bar reports 0, so lookups never use "0".
     */
    private int currentRating = 1;
    private RideSummaryResponse rideSummaryResponse;
    private CabInfoResponse cabInfoResponse;
    private DriverRatingResponse ratingReasonsResponse;
    private TextView continueToPayButton;
    private ImageView ratingImage;
    private LinearLayout walletContainer;
    private RideInfo rideData;
    private ViewGroup tripDetailsHeader;
    private TextView displayTime, pickupText, dropText;
    private ImageView cabImage;
    private TextView cabNameText;
    /**
     * Set after the server rating reasons arrive. setupRatingSection then skips
     * restoreSavedRating. driverRatingCallback still restores once, because it calls
     * setupRatingSection before setting this flag.
     */
    private boolean ratingInfoLoaded = false;
    private Animation expandAnim, shrinkAnim, slideDownAnim, slideDownBounceAnim, rubberPressAnim, rubberReleaseAnim, slideUpAnim, slideUpBillAnim, slideUpSubmitAnim;
    private String categoryId;
    private View dummyAnimView;
    private View noBillingSeparator, dottedCardSeparator, bottomSeparator;

    private HashSet<String> selectedReasons = new HashSet<>();

    private CustomerSession summaryStore;
    /**
     * Whether the shown reasons came from the rating-info call rather than a bundled array.
     * restoreSavedRating reapplies saved reason indices only when this matches the flag stored
     * with them, because the same index points at different text in the two lists.
     */
    private boolean reasonsFromServer;
    private ImageView stampImage;

    private TextView payCardText;
    private AppCompatTextView viewBillDetailsText;
    private View errorLayout;
    private TextView cardText;
    /**
     * Amount string taken from the ride's payment detail in configurePaymentVisibility.
     * proceedToPayment and lowBalanceListener both parse it with Double.parseDouble, so it must be
     * set before any payment path that compares a balance with it runs.
     */
    private String paymentAmount;
    private TextView totalBillText;
    private TextView currencySymbolText;
    private BottomSheetDialog autoPaySheet;
    private PaymentSheetListener blockerSheetListener;
    private PaymentSheet paymentWidget;
    private TextView noBillingText;
    /**
     * Replaced by the handler from createUiHandler in onCreate, before any message is sent. onStop
     * removes all its pending messages.
     */
    private Handler uiHandler = new Handler();
    private TextView cancelPolicyText;
    private boolean hasPaymentOption;
    /**
     * Starts from the intent and is overwritten by each cab-info response. When true, onResume
     * requests the corporate balance.
     */
    private boolean corpRide;
    /**
     * Guards the entrance animation in populateRideSummary. It turns true when the animation is
     * first scheduled. The payment completion paths set it back to false and make stampImage
     * INVISIBLE, so the next populateRideSummary replays the animation and updatePaymentModeIcon
     * picks the stamp again.
     */
    private boolean paymentInProgress;
    private LinearLayout discountHeaderLayout;
    private TextView discountText;
    /**
     * selectedPaymentMethod is the sheet's wrapper and selectedInstrument is the instrument inside
     * it. setSelectedInstrument keeps the two in step. Payment JSON, tracking and the VPA/OM
     * routing read selectedInstrument, while the SI checks read selectedPaymentMethod.
     */
    private InstrumentItem selectedPaymentMethod;
    private Instrument selectedInstrument;
    private LayoutInflater layoutInflater;
    private AutoPaySheetHelper instrumentManager;
    private boolean siEnabled;
    /**
     * Set from the auto-pay sheet's consent checkbox. It is copied into the CVV payload's si
     * field. A CVV success with this set and a "message" extra shows that message as a toast and
     * refetches payment details before reloading the ride.
     */
    private boolean siConsent;
    private FrameLayout sosEmergencyLayout;
    private TextView emergencyText;
    private ValueAnimator blinkAnimator;
    private SosEmergencyResponse sosResponse;
    private LinearLayout selectUserDiscountLayout;
    private TextView selectUserDiscountText;
    private View customToastView;
    private OlaMoneyBalanceLoader paymentHelper;
    private PaymentActionHandler paymentFlowHandler;
    private DortarixPaymentViewModel paymentViewModel;
    private UpiFlowController upiWrapper;

    private LinearLayout mainLayout;
    /**
     * Set only when returning from the edit-payment request. The next balanceCallback result,
     * success or failure, posts one THREED_UPDATE to reopen the payment sheet and then clears the
     * flag.
     */
    private boolean balanceCallbackFlag = false;

    private String gpayOrderId;
    private String selectedReasonsText;

    /**
     * Both outcomes rebuild the payment widget first and then record a balance. A failure falls
     * back to the profile's stored balance, so proceedToPayment always has a number to compare
     * against paymentAmount.
     */
    private BalanceLoadListener balanceCallback = new BalanceLoadListener() {
        @Override
        public void onBalanceLoaded(double balance) {
            showPaymentWidget();
            olaBalance = (int) balance;
            if (balanceCallbackFlag) {
                Message msg = uiHandler.obtainMessage(THREED_UPDATE);
                uiHandler.sendMessage(msg);
                balanceCallbackFlag = false;
            }
        }

        @Override
        public void onFailure() {
            showPaymentWidget();
            olaBalance = sessionManager.getUserInfo().getOlaBalance();
            if (balanceCallbackFlag) {
                Message msg = uiHandler.obtainMessage(THREED_UPDATE);
                uiHandler.sendMessage(msg);
                balanceCallbackFlag = false;
            }
        }
    };

    /**
     * A failure falls back to the bundled shuttle reasons. A SUCCESS response is cached in
     * CustomerSession, where loadRatingReasons and loadDriverRatingReasons read it later. Neither
     * path refreshes the list on screen; the next rating change picks up currentReasons.
     */
    private ResultCallback shuttleReasonsCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.logException("Shuttle feedback Reasons failed", error);
            currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.shuttle_rating_reasons)));
            ApiErrorTracker.trackFailure("Fetch feedback reasons", ApiErrorTracker.errorDetails(error));
        }

        @Override
        public void onSuccess(Object data) {
            ShuttleReasonsResponse response = (ShuttleReasonsResponse) data;
            if (null != response && response.getStatus().equalsIgnoreCase("SUCCESS")) {
                currentReasons = response.getResponse();
                summaryStore.setShuttleRatingReasons(currentReasons);
            } else {
                ApiErrorTracker.trackInvalidResponse("Fetch feedback reasons");
            }
        }
    };

    /**
     * A success shows the loaded bitmap as a round drawable. A failure shows a fixed fallback
     * drawable, the same one restoreSavedRating uses when the driver has no photo.
     */
    private ResultCallback driverImageCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.logException("Fetching Driver Image failed", error);
            driverImage.setImageResource(2131231646);
        }

        @Override
        public void onSuccess(Object data) {
            driverImage.setImageDrawable(toRoundedDrawable((Bitmap) data));
        }
    };

    /**
     * Keeps selectedReasons in step with taps in the adapter. Because it is a set of strings,
     * selecting the same text twice stores it once.
     */
    private ReasonSelectionListener reasonSelectionListener = new ReasonSelectionListener() {
        @Override
        public void onReasonSelected(String reason) {
            selectedReasons.add(reason);
        }

        @Override
        public void onReasonDeselected(String reason) {
            selectedReasons.remove(reason);
        }
    };

    /**
     * On failure, local taxi and auto rides fall back to the auto reason array and
     * feedback-eligible categories to the generic driver array. Any other category keeps its
     * current reasons. The section is rebuilt in every case.
     */
    private ResultCallback driverRatingCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.logException("Driver rating Info failed", error);
            if (isLocalTaxiOrAuto(categoryId)) {
                currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.auto_driver_rating_reasons)));
            } else if (isFeedbackEligible(categoryId)) {
                currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.driver_rating_reasons)));
            }
            setupRatingSection();
        }

        @Override
        public void onSuccess(Object data) {
            // A SUCCESS response becomes a map from star value to reasons, for example "2" to the
            // reasons shown at two stars. The map is cached per category and the entry for
            // currentRating is picked. Mandatory star values are appended, and only contains()
            // reads them, so a repeated response adding duplicates changes nothing.
            ratingReasonsResponse = (DriverRatingResponse) data;
            if (null != ratingReasonsResponse && ratingReasonsResponse.status.equalsIgnoreCase("SUCCESS")) {
                HashMap<String, ArrayList<String>> reasonsByRating = com.lorvinor.customer.utils.StringUtils.buildReasonMap(ratingReasonsResponse.response,
                        ratingReasonsResponse.reasonMap);
                summaryStore.setDriverRatingReasons(rideData.getCarDetails().getCategoryId(), reasonsByRating);
                currentReasons = reasonsByRating.get(String.valueOf(currentRating));
                mandatoryErrorText.setText(ratingReasonsResponse.mandatoryErrorText);
                if (null != ratingReasonsResponse.mandatoryRatings && !ratingReasonsResponse.mandatoryRatings.isEmpty()) {
                    mandatoryRatings.addAll(ratingReasonsResponse.mandatoryRatings);
                }
            }
            // reasonsFromServer turns true even when the status was not SUCCESS.
            // setupRatingSection runs before ratingInfoLoaded is set, so this call still restores
            // a saved rating.
            reasonsFromServer = true;
            setupRatingSection();
            ratingInfoLoaded = true;
        }
    };

    /**
     * Used for categories that are neither feedback-eligible nor local taxi or auto. An invalid
     * response, a non-SUCCESS status or an empty booking id sends the user home and closes this
     * screen. A forced logout in the customer details takes priority over showing the ride.
     */
    private ResultCallback rideSummaryCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            finishFeedback();
            OLog.logException("Ride summary API failed", error);
        }

        @Override
        @SuppressLint("ERADICATE_FIELD_NOT_NULLABLE")
        public void onSuccess(Object data) {
            rideSummaryResponse = (RideSummaryResponse) data;
            rideData = null != rideSummaryResponse ? rideSummaryResponse.getRide() : null;
            if (null != rideData && rideSummaryResponse.isValid() && "SUCCESS".equalsIgnoreCase(rideSummaryResponse.getStatus())) {
                if (null != rideData.getCustomerDetails() && rideData.getCustomerDetails().getForceLogout()) {
                    new ForceLogoutCommand(true).execute(RideSummaryCityTaxiActivity.this);
                } else if (StringUtils.isNotEmpty(rideData.getBookingDetails().getId())) {
                    showRatingThankYou();
                    loadDriverRatingReasons(rideData.getCarDetails().getCategoryId(), rideData.getBookingDetails().getId());
                    // Shuttle reasons come from the cache or from shuttleReasonsCallback, and
                    // neither calls setupRatingSection. So the section is built here for shuttle.
                    // Other categories get it from driverRatingCallback.
                    if (SHUTTLE.equals(rideData.getCarDetails().getCategoryId())) {
                        setupRatingSection();
                    }
                    mainLayout.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotNull(rideSummaryResponse.countryDetails)) {
                        sessionManager.getSessionInfo().setCountryDetails(rideSummaryResponse.countryDetails);
                    }
                } else {
                    finishFeedback();
                    finish();
                }
            } else {
                finishFeedback();
                finish();
            }
        }
    };

    /**
     * Continues the SI card check that startSiCardCheck starts. A failure or a null model goes
     * straight to payment. A model goes on to the eligibility check, which in turn either shows
     * the auto-pay sheet or pays.
     */
    private com.ixtatix.network.ResponseCallback<SiCardInfoModel, HttpsErrorCodes> siCardInfoCallback = new com.ixtatix.network.ResponseCallback<SiCardInfoModel, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
            proceedToPayment();
            OLog.logDebug("Failed - EndpointRoutes.GET_SI_CARD_INFO");
        }

        @Override
        public void onSuccess(SiCardInfoModel model) {
            if (StringUtils.isNotNull(model)) {
                PayUWrapper.isCardEligibleForSi(RideSummaryCityTaxiActivity.this, model, siEligibilityCallback);
            } else {
                proceedToPayment();
            }
        }
    };

    private OlaMoneyCallback siEligibilityCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse response) {
            proceedToPayment();
            OLog.logDebug("Failed - OM - PayUWrapper.isCardEligibleForSi(...)");
        }

        @Override
        public void onSuccess(OlaResponse response) {
            // The sheet is shown only while the show count is below the configured cap and
            // response.data is Boolean true. For example, with count 2 and cap 3 the sheet shows
            // and showAutoPaySheet raises the count to 3. Later taps then skip the sheet and pay
            // directly.
            if (sessionManager.getUserInfo().getAutoPayShowCount() < sessionManager.getUserInfo().getAutoPayShowCountConfig()
                    && StringUtils.isNotNull(response)) {
                Object data = response.data;
                if (data instanceof Boolean && (Boolean) data) {
                    launchAddInstrument(selectedPaymentMethod.mInstrument.attributes);
                    showAutoPaySheet(instrumentManager.createSheetView());
                    return;
                }
            }
            proceedToPayment();
        }
    };

    /**
     * Runs after a VPA setup action refetches payment details. It caches the new details, reloads
     * the sheet's instruments and posts THREED_UPDATE 300 ms later to reopen the sheet. A failure
     * shows the server's reason and text, with generic strings for any part that is missing.
     */
    private ResultCallback paymentCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            progressHelper.hide();
            InstrumentListResponse response = (InstrumentListResponse) data;
            if (null != response && !"FAILURE".equalsIgnoreCase(response.status)) {
                PaymentResponse paymentResponse = response.paymentResponse;
                if (null != paymentResponse) {
                    summaryStore.setPaymentDetails(paymentResponse);
                }
                paymentWidget.reloadInstruments();
                Message msg = uiHandler.obtainMessage(THREED_UPDATE);
                uiHandler.sendMessageDelayed(msg, 300);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            progressHelper.hide();
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(error);
            if (errorCodes != null) {
                String header = errorCodes != null && errorCodes.getReason() != null ?
                        errorCodes.getReason() : getString(R.string.generic_failure_header);

                String desc = errorCodes != null && errorCodes.getText() != null ?
                        errorCodes.getText() : getString(R.string.generic_failure_desc);

                errorDialogHelper.showDialog(header, desc);
            } else {
                errorDialogHelper.showDialog(
                        getString(R.string.generic_failure_header),
                        getString(R.string.generic_failure_desc)
                );
            }
        }
    };

    /**
     * Runs after a CVV success that carried an SI consent message. Both outcomes clear the payment
     * state, hide the stamp and request cab info, so the screen redraws from the server's view of
     * the ride.
     */
    private ResultCallback paymentResultCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            progressHelper.hide();
            InstrumentListResponse response = (InstrumentListResponse) data;
            if (null != response && !"FAILURE".equalsIgnoreCase(response.status)) {
                PaymentResponse paymentResponse = response.paymentResponse;
                if (null != paymentResponse) {
                    summaryStore.setPaymentDetails(paymentResponse);
                }
                paymentWidget.reloadInstruments();
            }
            trackPaymentStepResponse("success");
            paymentInProgress = false;
            stampImage.setVisibility(View.INVISIBLE);
            progressHelper.show();
            sessionManager.requestCabInfo(new WeakReference<>(cabInfoCallback), TAG);
        }

        @Override
        public void onFailure(Throwable error) {
            progressHelper.hide();
            trackPaymentStepResponse("success");
            paymentInProgress = false;
            stampImage.setVisibility(View.INVISIBLE);
            progressHelper.show();
            sessionManager.requestCabInfo(new WeakReference<>(cabInfoCallback), TAG);
        }
    };

    /**
     * Stores the corporate balance on the profile only when it is non-empty. A failure is only
     * logged.
     */
    private ResultCallback corpBalanceCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.logError("Corporate balance API is failed");
        }

        @Override
        public void onSuccess(Object data) {
            CorpBalanceWrapper response = (CorpBalanceWrapper) data;
            if (StringUtils.isNotEmpty(response.mCorpBalanceResponse.getCorpBalance())) {
                sessionManager.getUserInfo().setOlaCorpBalance(response.mCorpBalanceResponse.getCorpBalance());
            }
        }
    };

    /**
     * On a valid SUCCESS response it replaces rideData, the SOS config and the corporate flag,
     * then goes through proceedWithRide. A response without a ride sends the user home and closes
     * the screen. A failure sends the user home but does not call finish.
     */
    private ResultCallback cabInfoCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            progressHelper.hide();
            finishFeedback();
            OLog.logException("CabInfo failed", error);
        }

        @Override
        @SuppressLint("ERADICATE_FIELD_NOT_NULLABLE")
        public void onSuccess(Object data) {
            progressHelper.hide();
            cabInfoResponse = (CabInfoResponse) data;
            if (cabInfoResponse.isValid() && "SUCCESS".equalsIgnoreCase(cabInfoResponse.getStatus())) {
                if (StringUtils.isNotNull(cabInfoResponse.countryDetails)) {
                    sessionManager.getSessionInfo().setCountryDetails(cabInfoResponse.countryDetails);
                }
                rideData = cabInfoResponse.getRide();
                sosResponse = cabInfoResponse.sos;
                corpRide = cabInfoResponse.isCorpRide();
                if (null != rideData) {
                    proceedWithRide();
                } else {
                    finishFeedback();
                    finish();
                }
            } else {
                finishFeedback();
                finish();
            }
        }
    };

    /**
     * Completes a UPI payment after confirmTransaction. A failure arriving while the activity is
     * finishing is ignored. A null success result returns before any change. Otherwise both paths
     * reset the payment state and request cab info.
     */
    private ResultCallback upiTransactionCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) return;
            trackPaymentOutcome("failure");
            progressHelper.hide();
            paymentInProgress = false;
            stampImage.setVisibility(View.INVISIBLE);
            sessionManager.requestCabInfo(new WeakReference<>(cabInfoCallback), TAG);
        }

        @Override
        public void onSuccess(Object data) {
            if (null == data) return;
            trackPaymentOutcome("success");
            progressHelper.hide();
            paymentInProgress = false;
            stampImage.setVisibility(View.INVISIBLE);
            sessionManager.requestCabInfo(new WeakReference<>(cabInfoCallback), TAG);
        }
    };

    /**
     * Installed as blockerSheetListener in onCreate. It shows content in the shared autoPaySheet
     * dialog and expands it. dismissSheet closes that same dialog whatever it holds.
     */
    private PaymentSheetListener sheetActionListener = new PaymentSheetListener() {
        @Override
        public void showSheet(View sheetView) {
            showBottomSheet(sheetView, null);
            PaymentUtils.expandBottomSheet(sheetView);
        }

        @Override
        public void dismissSheet(boolean selected) {
            dismissAutoPaySheet();
        }

        @Override
        public void onInstrumentAction(String action, InstrumentItem meta) { }
    };

    /**
     * A failure that arrives while the activity is not finishing logs the mapped error and shows
     * errorLayout. proceedToPayment hides errorLayout again on the next try.
     */
    private ResultCallback initiatePaymentCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) return;
            trackPaymentOutcome("failure");
            progressHelper.hide();
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(error);
            String errorMsg = com.lorvinor.customer.utils.StringUtils.getErrorMessage(error);
            PaymentEventLogger.log(RideSummaryCityTaxiActivity.this, "Initiate payment failed", ErrorMapper.buildErrorInfo(errorMsg, errorCodes));

            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(Object data) {
            if (isFinishing()) return;
            trackPaymentOutcome("success");
            boolean dismissProgressDialog = true;
            CardDetailResponse paymentResult = (CardDetailResponse) data;
            if (null != paymentResult) {
                if (!"FAILURE".equalsIgnoreCase(paymentResult.status)) {
                    PaymentEventLogger.log(RideSummaryCityTaxiActivity.this, "Initiate payment success");
                    // With no redirect data and no 3DS URL, the response decides the next step.
                    // flowCompleted means the charge is done. A GPAY instrument with both orderId
                    // and merchantId hands over to the Dortarix SDK. Anything else goes to the CVV
                    // screen, carrying the current siConsent.
                    if (!StringUtils.isNotNull(paymentResult.redirectionData) && !StringUtils.isNotEmpty(paymentResult.three_d_redirect_url)) {
                        if (paymentResult.flowCompleted) {
                            flowCompleted = true;
                            paymentInProgress = false;
                            stampImage.setVisibility(View.INVISIBLE);
                            progressHelper.show();
                            sessionManager.requestCabInfo(new WeakReference<>(cabInfoCallback), TAG);
                            // Refreshes the wallet balance with no listener, so olaBalance is not
                            // updated by this fetch.
                            if (paymentHelper == null) paymentHelper = new OlaMoneyBalanceLoader(RideSummaryCityTaxiActivity.this);
                            paymentHelper.fetchBalance((WeakReference<BalanceLoadListener>) null);
                        } else if (GPAY.equalsIgnoreCase(selectedPaymentMethod.getType()) && StringUtils.isNotEmpty(paymentResult.orderId) && StringUtils.isNotEmpty(paymentResult.merchantId)) {
                            gpayOrderId = paymentResult.orderId;
                            paymentViewModel.processPayment(ErrorMapper.buildGpayPayload(paymentResult.orderId, paymentResult.merchantId), false, false);
                            // The loader stays up while the SDK runs. handleDortarixEvent hides it
                            // on "hide_loader".
                            dismissProgressDialog = false;
                        } else {
                            trackPaymentStepShown();
                            paymentResult.mPaymentPayload.si = siConsent;
                            launchCvvScreen(paymentResult.mPaymentPayload);
                        }
                    } else {
                        // 3DS redirect. The browser loads three_d_redirect_url when it is
                        // non-empty and the issuer URL otherwise, with PaReq and MD as form
                        // parameters. A RESULT_OK from it closes this screen in onActivityResult.
                        CardDetailResponse.RedirectionData redirect = paymentResult.redirectionData;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("PaReq", redirect.paRequest);
                        map.put("MD", redirect.md);
                        Intent intent = new Intent(RideSummaryCityTaxiActivity.this, PaymentBrowserActivity.class);
                        intent.putExtra("url", StringUtils.isNotEmpty(paymentResult.three_d_redirect_url)
                                ? paymentResult.three_d_redirect_url : redirect.issuerUrl);
                        intent.putExtra("params", map);
                        intent.putExtra("provider", paymentResult.provider);
                        map.put("TermUrl", redirect.termUrl);
                        startActivityForResult(intent, DORTARIX_REQUEST_CODE);
                    }
                } else {
                    // A FAILURE status is logged with code "200" and shown with the server's
                    // reason and text.
                    PaymentEventLogger.log(RideSummaryCityTaxiActivity.this, "Initiate payment failed", ErrorMapper.buildErrorInfo("200", paymentResult.text));
                    errorDialogHelper.showDialog(paymentResult.reason, paymentResult.text);
                    errorDialogHelper.setOnOkClicked(() -> {});
                    trackPaymentOutcome("failure");
                }
            } else {
                PaymentEventLogger.log(RideSummaryCityTaxiActivity.this, "Initiate payment empty");
            }
            if (dismissProgressDialog) progressHelper.hide();
        }
    };

    /**
     * onDismissAllowingStateLoss (after money was added) pays only once the profile balance covers
     * paymentAmount. onSufficientBalance pays regardless of balance.
     */
    LowBalanceAlertDialogFragment.PaymentActions lowBalanceListener = new LowBalanceAlertDialogFragment.PaymentActions() {
        @Override
        public void onDismissAllowingStateLoss() {
            // Pays only once the profile balance covers the amount. For example, a balance of 150
            // with an amount of "149.5" pays, while a balance of 149 does nothing and leaves the
            // user on this screen.
            if (sessionManager.getUserInfo().getOlaBalance() >= Double.parseDouble(paymentAmount)) {
                payWithInstrument();
            }
        }

        @Override
        public void onSufficientBalance() {
            payWithInstrument();
        }

        @Override
        public boolean canProceed() {
            // Always answers false to the dialog.
            return false;
        }

        @Override
        public void onCancelRequested() {

        }

        @Override
        public void onDismissRequested() {

        }
    };

    /**
     * Used only for share and fixed_route feedback. A success goes home and closes this screen. A
     * failure shows the mapped error and keeps the screen open.
     */
    private ResultCallback bookingCompleteCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(error);
            com.lorvinor.customer.utils.StringUtils.getErrorMessage(error);
            PaymentUtils.showErrorDialog(errorCodes, errorDialogHelper, RideSummaryCityTaxiActivity.this, false);
            progressHelper.hide();
        }

        @Override
        public void onSuccess(Object data) {
            progressHelper.hide();
            navigateToHome();
            finish();
        }
    };

    /**
     * Restores a rating saved for this booking. It runs only when the booking is free of a pay
     * step (shuttle, no payment detail or CASH) and its "_user_rated" pref is set. The
     * driver-image choice at the end runs in every case.
     */
    private void restoreSavedRating() {
        if ((isPaymentNotRequired() || CASH.equalsIgnoreCase(rideData.getBookingDetails().getPaymentMode()))
                && rideData.getBookingDetails().getId() != null && prefs.getBoolean(rideData.getBookingDetails().getId() + "_user_rated", false)) {
            restoringState = true;
            String bookingId = rideData.getBookingDetails().getId();
            if (prefs.getString(bookingId + "_user_comments", null) != null) {
                commentEditText.setText(prefs.getString(bookingId + "_user_comments", ""));
            }

            // Saved indices are reapplied only if they were saved against the same reason source
            // as the current one. Otherwise the selection is cleared.
            if (prefs.getBoolean(bookingId + "_user_reason_from_server", false) == reasonsFromServer) {

                if (prefs.getString(bookingId + "_user_selected_options", null) != null && prefs.getString(bookingId + "_user_selected_options", null).length() > 0) {
                    String selectedIndex = prefs.getString(bookingId + "_user_selected_options", "");
                    // The saved options are a string of single digits, one character per index.
                    // "023" gives indices 0, 2 and 3, and "12" reads as 1 and 2, never 12. An
                    // index is kept only if it is below the size of the reason list reloaded for
                    // the current rating.
                    for (int i = 0; i < selectedIndex.length(); i++) {
                        int index = Integer.parseInt(String.valueOf(selectedIndex.charAt(i)));
                        loadRatingReasons();
                        if (reasons.size() > index) {
                            selectedReasonIndexList.add(index);
                        }
                    }
                } else {
                    selectedReasonIndexList.clear();
                }

            } else {
                selectedReasonIndexList.clear();
            }
            // Turns the kept indices into reason strings, so the delayed refresh below can tick
            // them by text.
            for (Integer i : selectedReasonIndexList) {
                selectedReasons.add(reasons.get(i));
            }

            refreshReasonsDelayed();

            submitRatingButton.setVisibility(View.VISIBLE);
            submitRatingButton.setText(R.string.rating_submit_ok);

            // setRating calls onRatingChanged synchronously while restoringState is still true.
            // The reasons for the saved star value load without the animations.
            if (prefs.getInt(bookingId + "_user_star_rating", 0) > 0) {
                rateText.setText(R.string.summary_you_rated);
                ratingBar.setRating(prefs.getInt(bookingId + "_user_star_rating", 0));
                commentEditText.setVisibility(View.VISIBLE);
            }
            restoringState = false;
        }
        // Picks the driver-side image. Shuttle and pedal get fixed drawables. Otherwise the driver
        // photo is loaded asynchronously if present, and a fallback drawable is used if not.
        DriverDetails driver = rideData.getDriverDetails();
        String categoryId = rideData.getCarDetails().getCategoryId();
        if (categoryId != null && SHUTTLE.equals(categoryId)) driverImage.setImageResource(R.drawable.shuttle_image);
        else if(categoryId != null && "pedal".equalsIgnoreCase(categoryId)) driverImage.setImageResource(2131233452);
        else if (driver != null && driver.getPhoto() != null) loadDriverImage(driver.getPhoto());
        else driverImage.setImageResource(2131231646);
    }

    /**
     * Reason lookup order: the cached server map for this category and star value, then the auto
     * array when autoRide is set, then cached or bundled shuttle reasons for shuttle, then the
     * generic bundled array. The result is copied into reasons, which keeps its identity.
     */
    private void loadRatingReasons() {
        reasons.clear();
        String categoryId = rideData.getCarDetails().getCategoryId();

        ArrayList<String> mainReasons = summaryStore.getDriverRatingReasons(categoryId, String.valueOf(currentRating));
        if (null != mainReasons) currentReasons = mainReasons;
        else if (autoRide)
            currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.auto_driver_rating_reasons)));
        else if (SHUTTLE.equals(categoryId)) {
            currentReasons = summaryStore.getShuttleRatingReasons();
            if (null == currentReasons) currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.shuttle_rating_reasons)));
        } else currentReasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.driver_rating_reasons)));

        reasons.addAll(currentReasons);
    }

    /**
     * Shuttle path from onRatingChanged. For ratings 1 to 3 with reasons present it shows the
     * prompt and reloads the list. For 4 and 5 it empties the list. At 4 it keeps the prompt with
     * the "why wasn't it great" text, and at 5 it hides it.
     */
    private void refreshReasonsForRating() {
        if (reasons != null && reasons.size() > 0 && currentRating < 4) {
            updateReasonPrompt(currentRating);
            if (whatWentWrongText.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rating_list_down);
                animation.setDuration(200);
                whatWentWrongText.startAnimation(animation);
                whatWentWrongText.setVisibility(View.VISIBLE);
            }

            reasons.clear();
            loadRatingReasons();
            if (restoringState) {
                for (Integer i : selectedReasonIndexList) {
                    selectedReasons.add(reasons.get(i));
                }
            }

            // The adapter update waits 100 ms, as refreshReasonsDelayed does. Indices are
            // recomputed from selectedReasons at that point, so they match whatever list is
            // current when the update runs.
            new Handler().postDelayed(() -> {
                selectedReasonIndices = indicesOfSelected(reasons, selectedReasons);
                summaryAdapter.setData(reasons, selectedReasonIndices, false);
                summaryAdapter.notifyDataSetChanged();
            }, 100);

            // Scrolls to the rating header only while the comment box is still hidden, which is
            // only on the first star selection. Both conditions lead to the same scroll.
            if (autoRide && commentEditText.getVisibility() == View.GONE) {
                smoothScrollDelayed(summaryList, ratingHeader.getTop(), 500);
            } else if(commentEditText.getVisibility() == View.GONE) smoothScrollDelayed(summaryList, ratingHeader.getTop(), 500);
        } else {
            // An empty list gives an empty index list, so the adapter shows no reasons. The
            // delayed scroll then targets the footer.
            if (reasons != null) {
                reasons.clear();
                selectedReasonIndices = indicesOfSelected(reasons, selectedReasons);
            }

            summaryAdapter.setData(reasons, selectedReasonIndices, false);
            summaryAdapter.notifyDataSetChanged();
            if (currentRating == 4){
                whatWentWrongText.setVisibility(View.VISIBLE);
                whatWentWrongText.setText(getString(R.string.track_ride_why_wasnt_great_ride));
            } else whatWentWrongText.setVisibility(View.GONE);

            smoothScrollDelayed(summaryList, footerView.getBottom(), 500);
        }
    }

    public void dismissAutoPaySheet() {
        autoPaySheet.dismiss();
    }

    /**
     * The ride's own payment currency wins. The session's currency code is used only when there is
     * no ride or no payment detail.
     */
    public String getPaymentCurrency() {
        if (null != rideData && null != rideData.mPaymentDetail) {
            return rideData.mPaymentDetail.paymentCurrencyCode;
        } else {
            return summaryStore.getCurrencyCode();
        }
    }

    /**
     * Shuttle rides and rides without a payment detail skip the pay step. onDismissClicked nulls
     * the payment detail to make this true.
     */
    public boolean isPaymentNotRequired() {
        return SHUTTLE.equalsIgnoreCase(rideData.getCarDetails().getCategoryId()) || null == rideData.mPaymentDetail;
    }

    /**
     * Includes shuttle_outstation, unlike the other shuttle checks, so onRatingChanged sends both
     * shuttle categories through refreshReasonsForRating.
     */
    public boolean isShuttleCategory() {
        String categoryId = rideData.getCarDetails().getCategoryId();
        return SHUTTLE.equalsIgnoreCase(categoryId) || "shuttle_outstation".equalsIgnoreCase(categoryId);
    }

    /**
     * Shuttle rides always count as paid. Other rides use the booking's payment-completed flag,
     * which decides the CASH, CARD, VPA and GPAY stamps.
     */
    public boolean isPaymentCompleted() {
        return SHUTTLE.equalsIgnoreCase(rideData.getCarDetails().getCategoryId()) || rideData.getBookingDetails().getPaymentCompleted();
    }

    /**
     * Adds booking_id, and where a category id exists also brand and booking_ref_no, to the user
     * and device data. These are added only for a valid ride with a booking id.
     */
    public void openHelpCenter() {
        HashMap<String, String> metaMap = new HashMap<>();
        SelfServeHelper eventTracker = new SelfServeHelper();
        eventTracker.addUserInfo(sessionManager, metaMap);
        eventTracker.addDeviceInfo(sessionManager, metaMap);

        if (rideData.isValid() && rideData.getBookingDetails().getId() != null) {
            String bkgId = rideData.getBookingDetails().getId();
            if (bkgId != null) metaMap.put("booking_id", String.valueOf(bkgId));
            if (rideData.isValid() && rideData.getCarDetails().getCategoryId() != null) {
                metaMap.put("brand", rideData.getCarDetails().getCategoryId());
                metaMap.put("booking_ref_no", rideData.getBookingDetails().getReferenceNumber());
            }
        }

        eventTracker.openPage(this, "my rides", metaMap);
    }

    public void trackPaymentStepShown() {
        HashMap<String, String> metaMap = new HashMap<>();
        metaMap.put("source", "ride completion");
        AnalyticsTracker.track("payment pending step2 payment screen shown", metaMap);
    }

    /**
     * Both auto-pay sheet buttons close the sheet and pay with whatever consent onConsentChanged
     * last recorded. They differ only in the event they track.
     */
    @Override
    public void onAutoPayContinue() {
        autoPaySheet.dismiss();
        ScreenEventTracker.track("auto_pay_sheet_continue_clicked", "Blocker Screen");
        proceedToPayment();
    }

    @Override
    public void onSkipAndPay() {
        autoPaySheet.dismiss();
        ScreenEventTracker.track("skip_and_pay_clicked", "Blocker Screen");
        proceedToPayment();
    }

    @Override
    public void onConsentChanged(boolean isCheckedFlag) {
        this.siConsent = isCheckedFlag;
    }

    /**
     * Order matters here. initViews assigns layoutInflater, which the toast inflation below needs.
     * sessionManager is assigned before onResume and any network callback that reads it.
     * createUiHandler runs before anything can post THREED_UPDATE or HEADER.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_localtaxi_summary);
        summaryStore = CustomerSession.getInstance(getApplicationContext());
        initViews();
        Intent intent = getIntent();
        bookingId = intent.getStringExtra("booking_id");
        categoryId = intent.getStringExtra("category_id");
        corpRide = intent.getBooleanExtra("corp_ride", false);
        progressHelper = new LoadingDialog(this);
        errorDialogHelper = new DialogHelper2(this);
        paymentFlowHandler = new PaymentActionHandler(this);
        // An intent category of shuttle hides the support link before any ride data arrives.
        if (null != categoryId && SHUTTLE.equalsIgnoreCase(categoryId)) rideTitleSupportText.setVisibility(View.INVISIBLE);

        rideData = summaryStore.getRideSummary();
        sosResponse = summaryStore.getSosResponse();
        instrumentManager = new AutoPaySheetHelper(this, this);
        customToastView = layoutInflater.inflate(R.layout.custom_toast, null, false);

        showMoreIcon.setOnClickListener(this);
        // Starts with the bundled generic reasons so that reasons is non-null. loadRatingReasons
        // replaces its contents once ride data is known.
        reasons = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.driver_rating_reasons)));
        summaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    com.lorvinor.customer.utils.StringUtils.hideKeyboard(RideSummaryCityTaxiActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the plain discount header (not the "select" style) expands and shrinks on
                // scroll. It stays visible while the first visible row's top is at or below minus
                // the header's top offset. With an offset of 120, a row top of -100 shows it and
                // -130 hides it.
                if (visibleItemCount == 0) return;
                if (rideData.isValid() && StringUtils.isNotEmpty(rideData.getBillingDetails().getDiscountText()) &&
                        !"select".equalsIgnoreCase(rideData.getBillingDetails().savingType))  {
                    if (-discountHeaderLayout.getTop() <= summaryList.getChildAt(0).getTop()) {
                        if (discountHeaderLayout.getVisibility() == View.INVISIBLE) {
                            discountHeaderLayout.startAnimation(expandAnim);
                            discountHeaderLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (discountHeaderLayout.getVisibility() == View.VISIBLE) {
                            discountHeaderLayout.setVisibility(View.INVISIBLE);
                            discountHeaderLayout.startAnimation(shrinkAnim);
                        }
                    }
                }
            }
        });
        sessionManager = ((OlaApp) getApplication()).getDataManager();

        AnalyticsTracker.track("feedback screen shown");
        siEnabled = sessionManager.getUserInfo().getSiEnabled();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The payment-sheet content goes to the shared bottom-sheet dialog through this listener.
        // The first balance fetch also builds the payment widget through balanceCallback.
        setBlockerListener(sheetActionListener);
        paymentHelper = new OlaMoneyBalanceLoader(this);
        paymentHelper.fetchBalance(new WeakReference<>(balanceCallback));

        createUiHandler();

        AccessibilityUtils.setAccessibilityDescriptionRes(submitRatingButton, R.string.accessibility_submit_rating);
        // The Dortarix view model is scoped to this activity. Its events are observed with this
        // lifecycle, so they are delivered only while the activity is at least started.
        paymentViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(DortarixPaymentViewModel.class);
        paymentViewModel.getEvents().observe(this, dortarixSdkResponseEvent -> handleDortarixEvent(dortarixSdkResponseEvent));
    }

    /**
     * Reuses the dialog made in initViews. A view cannot be added while it still has a parent, so
     * it is detached first.
     */
    private void showAutoPaySheet(View view) {
        if (!StringUtils.isNotNull(autoPaySheet)) {
            autoPaySheet = new BottomSheetDialog(this);
        }
        if (null != view) {
            if (null != view.getParent())
                ((ViewGroup) view.getParent()).removeView(view);
            // The sheet view must contain the auto_pay_sheet ConstraintLayout;
            // BottomSheetBehavior.from throws when that view has no such behavior.
            BottomSheetBehavior.from((ConstraintLayout) view.findViewById(R.id.auto_pay_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
            autoPaySheet.setContentView(view);
            autoPaySheet.show();
            ScreenEventTracker.track("auto_pay_action_sheet_shown", "Blocker Screen");
            // Each display raises the stored show count, which the continue-to-pay and
            // SI-eligibility paths compare with the configured cap.
            sessionManager.getUserInfo().setAutoPayShowCount(sessionManager.getUserInfo().getAutoPayShowCount() + 1);
        }
    }

    /**
     * Shares autoPaySheet with the auto-pay sheet, so showing one replaces the other's content. A
     * listener passed here stays attached for later dismissals.
     */
    public void showBottomSheet(View view, DialogInterface.OnDismissListener listener) {
        if (null != view) {
            if (null != view.getParent())
                ((ViewGroup) view.getParent()).removeView(view);
            if (null != listener) {
                autoPaySheet.setOnDismissListener(listener);
            }
            autoPaySheet.setContentView(view);
            autoPaySheet.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Rebuilds the rating form for a new star value: the reason list, the prompt, the comment box,
     * the submit button and, outside a restore, the face image and label.
     */
    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean userInitiated) {

        // A zero rating is turned into one. setRating(1.0f) fires this listener again with 1, and
        // that second call does the real work.
        if (bar.getRating() == 0) {
            currentRating = 1;
            bar.setRating(1.0f);
            return;
        }

        mandatoryErrorText.setVisibility(View.GONE);

        // Captures the user's ticked positions before the reason list changes. During a restore
        // the saved positions are kept instead.
        if (null != summaryAdapter.getSelectedPositions() && !restoringState) {
            selectedReasonIndexList.clear();
            selectedReasonIndexList = summaryAdapter.getSelectedPositions();
        }

        // Math.round rounds half up, so a bar value of 2.5 gives 3.
        currentRating = Math.round(rating);

        // This first load decides whether the list has any reasons. After the clear below it is
        // loaded again, with the same result.
        loadRatingReasons();

        // Shuttle rides show reasons only below four stars. Other categories show a non-empty list
        // at any star value, and updateReasonPrompt picks the heading.
        if (isShuttleCategory()) { // FOR SHUTTLE
            refreshReasonsForRating();
        } else {
            if (reasons != null && reasons.size() > 0) {

                updateReasonPrompt((int) bar.getRating());
                if (whatWentWrongText.getVisibility() == View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.rating_list_down);
                    animation.setDuration(200);
                    whatWentWrongText.startAnimation(animation);
                    whatWentWrongText.setVisibility(View.VISIBLE);
                }

                reasons.clear();
                loadRatingReasons();
                if (restoringState) {
                    for (Integer i : selectedReasonIndexList) {
                        selectedReasons.add(reasons.get(i));
                    }
                }

                refreshReasonsDelayed();

                if (autoRide && commentEditText.getVisibility() == View.GONE) {
                    smoothScrollDelayed(summaryList, ratingHeader.getTop(), 500);
                } else if(commentEditText.getVisibility() == View.GONE) smoothScrollDelayed(summaryList, ratingHeader.getTop(), 500);

            } else {
                if (reasons != null) {
                    reasons.clear();
                    selectedReasonIndices = indicesOfSelected(reasons, selectedReasons);
                }

                summaryAdapter.setData(reasons, selectedReasonIndices, false);
                summaryAdapter.notifyDataSetChanged();
                whatWentWrongText.setVisibility(View.GONE);
                smoothScrollDelayed(summaryList, footerView.getBottom(), 500);
            }
        }
        // The comment box appears after the first star tap and stays visible. The scroll branches
        // above use its visibility to tell the first tap from later ones.
        commentEditText.setVisibility(View.VISIBLE);

        // The submit button slides in 500 ms after the first rating and is not animated again once
        // visible.
        if (submitRatingButton.getVisibility() != View.VISIBLE) {
            new Handler().postDelayed(() -> runOnUiThread(() -> {
                submitRatingButton.setVisibility(View.VISIBLE);
                submitRatingButton.startAnimation(slideUpSubmitAnim);
                submitRatingButton.setText(R.string.rating_summary_submit);
            }), 500);
        }
        // The driver image flips to the face image only on the first rating, while ratingImage is
        // still GONE. Later ratings just swap the face and label.
        if (!restoringState) {
            if(ratingImage.getVisibility() == View.GONE) {
                flipUpAnimator.setTarget(driverImage);
                flipDownAnimator.setTarget(ratingImage);
                flipUpAnimator.start();
                flipDownAnimator.start();
            }
            // The label's width is measured before and after the text change. measure(0, 0)
            // measures it without constraints. With widths of 200 and 100, animateBarWidth starts
            // at 2.0x and bounces to 1.0x.
            int oldWidth = rateText.getMeasuredWidth();
            switch (currentRating) {
                case 1:
                    ratingImage.setImageResource(2131233515);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_one_star_text));
                    break;
                case 2:
                    ratingImage.setImageResource(2131233511);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_two_star_text));
                    break;
                case 3:
                    ratingImage.setImageResource(2131233516);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_three_star_text));
                    break;
                case 4:
                    ratingImage.setImageResource(2131233514);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_four_star_text));
                    break;
                case 5:
                    ratingImage.setImageResource(2131233510);
                    ratingImage.setVisibility(View.VISIBLE);
                    rateText.setText(getResources().getString(R.string.rating_five_star_text));
                    break;
            }

            rateText.measure(0, 0);
            int newWidth = rateText.getMeasuredWidth();
            animateBarWidth(rateText, oldWidth, newWidth);
        }

        bar.getRating();
    }

    /**
     * Shuttle with no network shows only the offline dialog and loads nothing. Other categories
     * load even when offline. Feedback-eligible and local rides reuse the cached ride or fetch cab
     * info; the rest fetch a ride summary by booking and category.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (null != categoryId && SHUTTLE.equalsIgnoreCase(categoryId) && !com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getApplicationContext())) {
            showOkDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
        } else {
            if (corpRide) sessionManager.requestCorpBalance(new WeakReference<>(corpBalanceCallback), TAG);

            if (isFeedbackEligible(categoryId) || isLocalTaxiOrAuto(categoryId)) {
                if (rideData == null) sessionManager.requestCabInfo(new WeakReference<>(cabInfoCallback), TAG);
                else proceedWithRide();
            } else sessionManager.requestRideSummary(new WeakReference<>(rideSummaryCallback), bookingId, categoryId, TAG);
        }

        // Refreshes an existing payment widget on every resume, for example after returning from a
        // payment screen.
        if(paymentWidget != null) {
            paymentWidget.refresh();
        }
    }

    /**
     * With accessibility on, the submit button is shown at once and focus is moved to it 1.8 s
     * later. SOS blinking restarts on every start because onStop stops it.
     */
    @Override
    public void onStart() {
        super.onStart();
        AccessibilityUtils.runIfAccessibilityEnabled(() -> {
            submitRatingButton.setVisibility(View.VISIBLE);
            Message msg = uiHandler.obtainMessage(HEADER);
            uiHandler.sendMessageDelayed(msg, 1800);
        });

        checkSosActive();
    }

    /**
     * Stops delayed sheet reopening and focus moves, cancels this screen's in-flight requests, and
     * stops the SOS blink. Restarting goes through onStart and onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        uiHandler.removeCallbacksAndMessages(null);
        sessionManager.cancelRequests(TAG);
        stopBlinkAnimation();
    }

    /**
     * Builds or refreshes the whole summary. It creates the adapter only once, fills the headers,
     * attaches the rating listener before any restore (so a restored setRating reaches
     * onRatingChanged), and sets payment visibility last so it overrides what populateRideSummary
     * set synchronously.
     */
    private void setupRatingSection() {
        if(summaryAdapter == null) {
            summaryAdapter = new ReasonListAdapter(this,
                    new ArrayList<>(), new ArrayList<>(), reasonSelectionListener);
            summaryList.setAdapter(summaryAdapter);
        }
        populateRideSummary();
        ratingBar.setOnRatingBarChangeListener(this);
        if (!ratingInfoLoaded) restoreSavedRating();
        mainLayout.setVisibility(View.VISIBLE);
        configurePaymentVisibility();
    }

    /**
     * Created in onCreate on the main thread, so messages run on the main looper. THREED_UPDATE
     * reuses the pay_card click path instead of calling the sheet code directly.
     */
    private void createUiHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case THREED_UPDATE:
                        payCardText.performClick();
                        break;
                    case HEADER:
                        AccessibilityUtils.postFocusEvent(submitRatingButton);
                        break;
                }
            }
        };
    }

    public void setBlockerListener(PaymentSheetListener listener) {
        blockerSheetListener = listener;
    }

    /**
     * Exact, case-sensitive match on local_taxi and local_auto. A null category is never local.
     */
    private boolean isLocalTaxiOrAuto(String categoryID) {
        if (null == categoryID) return false;
        boolean isLocalTaxiOrAuto = false;
        switch (categoryID) {
            case "local_taxi":
            case "local_auto":
                isLocalTaxiOrAuto = true;
                break;
        }
        return isLocalTaxiOrAuto;
    }

    private boolean isPedalCategory(String category) {
        return "pedal".equalsIgnoreCase(category);
    }

    private void trackRequiredReasonError() {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", bookingId);
        AnalyticsTracker.track("required_reason_error_shown", data);
    }

    /**
     * share and outstation must match exactly. Any other category is decided by CategoryUtils.
     */
    private boolean isFeedbackEligible(String category) {
        return "share".equals(category) || "outstation".equals(category)
                || CategoryUtils.isFeedbackSupported(category);
    }

    /**
     * true shows the card row and pay label, and also the close button for self_drive. false hides
     * them. Both hide the dotted separators.
     */
    private void setBillVisibility(boolean cashFlow) {
        cardText.setVisibility(cashFlow ? View.VISIBLE : View.GONE);
        payCardText.setVisibility(cashFlow ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(cashFlow && isSelfDriveRide() ? View.VISIBLE : View.GONE);
        hideBillSeparators();
    }

    /**
     * Cached server reasons are used only when mandatoryRatings is already non-empty, which only a
     * server response in this activity can cause. So a fresh screen for a non-shuttle ride asks
     * the server each time. Shuttle fetches its reasons once and then reads the cache.
     */
    private void loadDriverRatingReasons(String category, String bookingId) {
        ArrayList<String> mainReasons = summaryStore.getDriverRatingReasons(category, String.valueOf(currentRating));
        if (null != mainReasons && mandatoryRatings.size() != 0) {
            currentReasons = mainReasons;
            reasonsFromServer = true;
        } else if (SHUTTLE.equals(category)) {
            if (null == summaryStore.getShuttleRatingReasons()) {
                ((OlaApp) getApplication()).getAppComponent().getShuttleService().fetchFeedbackReasons(new WeakReference<>(shuttleReasonsCallback), false);
            } else currentReasons = summaryStore.getShuttleRatingReasons();
        } else sessionManager.requestDriverRatingInfo(new WeakReference<>(driverRatingCallback), category, bookingId);
    }

    /**
     * Reuses one inflated view for every toast. A new message therefore changes the text of that
     * same view.
     */
    private void showToast(String toastMessage) {
        Toast toast = new Toast(getApplicationContext());
        toast.setView(customToastView);
        TextView toastTextView = customToastView.findViewById(R.id.toastText);
        toastTextView.setHeight(getResources().getDimensionPixelSize(R.dimen.margin_56));
        toastTextView.setText(toastMessage);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, getResources().getDimensionPixelSize(R.dimen.margin_16));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The instrument type is "NA" when no instrument or attributes are selected. The event name is
     * the same for success and failure; the outcome is in "response".
     */
    private void trackPaymentOutcome(String status) {
        String instrumentType = null!= selectedInstrument && null != selectedInstrument.attributes ?
                selectedInstrument.attributes.type : "NA";
        HashMap<String, String> metaMap = new HashMap<>();
        metaMap.put("response", status);
        metaMap.put("payment type", instrumentType);
        metaMap.put("source", "ride completion");
        AnalyticsTracker.track("payment pending continue to pay clicked", metaMap);
    }

    private void trackPaymentScreenShown(String instrumentType) {
        HashMap<String, String> metaMap = new HashMap<>();
        metaMap.put("type", instrumentType);
        metaMap.put("source", "ride completion");
        AnalyticsTracker.track("payment pending screen shown", metaMap);
    }

    /**
     * Looks up views and builds the list structure. Views inside the inflated headers are found
     * through the header, since they are not attached to the activity when the lookups run.
     */
    private void initViews() {
        mainLayout = findViewById(R.id.main_layout);
        submitRatingButton = findViewById(R.id.summary_rating_submit);
        submitRatingButton.setOnClickListener(this);
        continueToPayButton = findViewById(R.id.continue_to_pay_btn);
        continueToPayButton.setOnClickListener(this);
        summaryList = findViewById(R.id.ride_summary_list);
        dummyAnimView = findViewById(R.id.dummy_view_anim);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), 2131233718);
        BitmapDrawable pattern = new BitmapDrawable(bm);
        pattern.setTileModeX(Shader.TileMode.REPEAT);
        pattern.setDither(true);
        layoutInflater = getLayoutInflater();
        // Inflated with summaryList as parent only for layout params (attach is false).
        // addHeaderView below attaches it.
        localTaxiHeader = (ViewGroup) layoutInflater.inflate(R.layout.view_ride_summary_list_localtaxi_header, summaryList, false);
        rideTitleText = findViewById(R.id.ride_title);
        rideTitleSupportText = findViewById(R.id.ride_title_support);
        rideTitleSupportText.setOnClickListener(this);
        sosEmergencyLayout = findViewById(R.id.ride_sos_emergency);
        sosEmergencyLayout.setOnClickListener(this);
        emergencyText = findViewById(R.id.emergencyText);
        billLayout = localTaxiHeader.findViewById(R.id.cabs_bill_layout);
        discountText = localTaxiHeader.findViewById(R.id.discount_text_header);
        discountHeaderLayout = localTaxiHeader.findViewById(R.id.discount_text_header_ll);
        totalBillText = localTaxiHeader.findViewById(R.id.total_bill_money_text);
        currencySymbolText = localTaxiHeader.findViewById(R.id.total_bill_money_text_rs_symbol);
        noBillingText = localTaxiHeader.findViewById(R.id.aut_no_billing_txt);
        cancelPolicyText = localTaxiHeader.findViewById(R.id.cancel_policy_msg);
        stampImage = localTaxiHeader.findViewById(R.id.stampImage);
        payCardText = localTaxiHeader.findViewById(R.id.pay_card);
        errorLayout = localTaxiHeader.findViewById(R.id.error_layout);
        cardText = localTaxiHeader.findViewById(R.id.card_text);
        viewBillDetailsText = localTaxiHeader.findViewById(R.id.view_bill_details);
        payCardText.setOnClickListener(this);
        expandAnim = AnimationUtils.loadAnimation(this, R.anim.expandanimation);
        shrinkAnim = AnimationUtils.loadAnimation(this, R.anim.shrinkanimation);
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.summary_slidedown);
        slideDownBounceAnim = AnimationUtils.loadAnimation(this, R.anim.summary_slidedown_bounce_back);
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.summary_slidup);
        slideUpSubmitAnim  = AnimationUtils.loadAnimation(this, R.anim.summary_slidup_submit);
        slideUpBillAnim = AnimationUtils.loadAnimation(this, R.anim.summary_slidup);
        rubberPressAnim = AnimationUtils.loadAnimation(this, R.anim.rubberpressanim);
        rubberReleaseAnim = AnimationUtils.loadAnimation(this, R.anim.rubberreleaseanim);
        autoPaySheet = new BottomSheetDialog(this);

        rubberPressAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                stampImage.startAnimation(rubberReleaseAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        noBillingSeparator = localTaxiHeader.findViewById(R.id.separator_no_billing);
        dottedCardSeparator = localTaxiHeader.findViewById(R.id.separator_dotted_card);
        bottomSeparator = localTaxiHeader.findViewById(R.id._bottom_separator_dotted_card);
        billSummaryLayout = localTaxiHeader.findViewById(R.id.bill_summary_layout);
        walletContainer = billSummaryLayout.findViewById(R.id.wallet_container);
        showMoreIcon = findViewById(R.id.summary_show_more);
        ratingHeader = (ViewGroup) layoutInflater.inflate(R.layout.view_rate_ride_list_localtaxi_header, summaryList, false);
        ratingContainer = ratingHeader.findViewById(R.id.ratingbar_container);
        ratingBar = ratingHeader.findViewById(R.id.ratingBar);
        ViewCompat.setImportantForAccessibility(ratingBar, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        whatWentWrongText = ratingHeader.findViewById(R.id.ride_rate_text_what_went_wrong);
        mandatoryErrorText = ratingHeader.findViewById(R.id.ride_summary_reason_mandatory_err_txt);
        rateText = ratingHeader.findViewById(R.id.ride_rate_text);
        driverImage = ratingHeader.findViewById(R.id.driver_image);
        ratingImage = ratingHeader.findViewById(R.id.rating_image);
        tripDetailsHeader = (ViewGroup) layoutInflater.inflate(R.layout.view_ride_summary_trip_details, summaryList, false);
        displayTime = tripDetailsHeader.findViewById(R.id.display_time);
        pickupText = tripDetailsHeader.findViewById(R.id.pickup_tv);
        dropText = tripDetailsHeader.findViewById(R.id.drop_tv);
        cabImage = tripDetailsHeader.findViewById(R.id.cab_image);
        cabNameText = tripDetailsHeader.findViewById(R.id.cab_name_tv);
        tripDetailsHeader.findViewById(R.id.dotted_pattern_ride_pick).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        tripDetailsHeader.findViewById(R.id.dotted_pattern_ride_drop).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Header order is bill, then trip details, then rating, followed by the comment footer.
        // All three headers are added as non-selectable. They start hidden, and the entrance
        // animation in populateRideSummary reveals them in the same order.
        summaryList.addHeaderView(localTaxiHeader, null, false);
        summaryList.addHeaderView(tripDetailsHeader, null, false);
        summaryList.addHeaderView(ratingHeader, null, false);
        billLayout.setVisibility(View.INVISIBLE);
        tripDetailsHeader.setVisibility(View.GONE);
        ratingHeader.setVisibility(View.GONE);
        ratingContainer.setVisibility(View.GONE);
        footerView = (ViewGroup) layoutInflater.inflate(R.layout.view_rate_ride_list_footer, summaryList, false);
        summaryList.addFooterView(footerView);
        commentEditText = (EditText) footerView.findViewById(R.id.leaveCommentText);
        commentEditText.setVisibility(View.GONE);
        // The flip animators are loaded without a target. onRatingChanged sets the driver image
        // and the face image as targets before starting them.
        flipUpAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),R.animator.flip_up);
        flipDownAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getApplicationContext(),R.animator.flip_down);
        selectUserDiscountLayout = localTaxiHeader.findViewById(R.id.discount_text_select_user_header_ll);
        selectUserDiscountText = localTaxiHeader.findViewById(R.id.discount_text_select_user_header);
        closeButton = findViewById(R.id.cross);
        closeButton.setOnClickListener(this::onDismissClicked);
    }

    /**
     * Dropping the payment detail makes isPaymentNotRequired true. Reprocessing the ride then
     * shows the rating form instead of the pay step. The button is visible only for self_drive
     * rides.
     */
    private void onDismissClicked(View view) {
        rideData.mPaymentDetail = null;
        proceedWithRide();
    }

    private void showOkDialog(String title, String desc) {
        LayoutInflater li = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.view_dialog_ok_button, null, false);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        ((TextView) dialogView.findViewById(R.id.item_header)).setText(title);
        ((TextView) dialogView.findViewById(R.id.item_message)).setText(desc);
        dialogView.findViewById(R.id.button_ok).setOnClickListener((v) ->  dialog.dismiss());
        dialog.show();
    }

    /**
     * The loader is hidden before any request code is handled, and every path that continues to
     * cab info shows it again.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        progressHelper.hide();
        switch (requestCode) {
            // A CVV success with SI consent and a message shows the toast and refetches payment
            // details. paymentResultCallback then reloads the ride. Without these it reloads the
            // ride directly. A failure with extras is tracked and shown.
            case CVV_OLA_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (siConsent && StringUtils.isNotNull(data) && StringUtils.isNotNull(data.getExtras())
                            && StringUtils.isNotEmpty(data.getStringExtra("message"))) {
                        showToast(data.getStringExtra("message"));
                        sessionManager.getPaymentService().fetchPaymentDetails(paymentResultCallback);
                    } else {
                        trackPaymentStepResponse("success");
                        paymentInProgress = false;
                        stampImage.setVisibility(View.INVISIBLE);
                        progressHelper.show();
                        sessionManager.requestCabInfo(new WeakReference<>(cabInfoCallback), TAG);
                    }
                } else {
                    if (null != data && null != data.getExtras()) {
                        trackPaymentStepResponse("failure");
                        ErrorMapper.showResultError(data, errorDialogHelper, getApplicationContext());
                    }
                }
                break;
            // A browser success closes this screen. A failure shows the mapped error if the result
            // carries extras.
            case DORTARIX_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    finish();
                } else {

                    if (null != data && null != data.getExtras()) {
                        ErrorMapper.showResultError(data, errorDialogHelper, getApplicationContext());
                    }
                }
                break;
            // A payment-screen success reloads instruments, reopens the sheet after 300 ms and
            // hands the result to PaymentResultHandler.
            case PAYMENT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    paymentWidget.reloadInstruments();
                    Message msg = uiHandler.obtainMessage(THREED_UPDATE);
                    uiHandler.sendMessageDelayed(msg, 300);
                    new PaymentResultHandler(this, data).process();
                } else if (null != data && null != data.getExtras()) {
                    ErrorMapper.showResultError(data, errorDialogHelper, getApplicationContext());
                }
                break;
            case EDIT_PAYMENT_REQUEST_CODE:
                balanceCallbackFlag = true;
                new OlaMoneyBalanceLoader(this).fetchBalance(new WeakReference<>(balanceCallback));
                break;
        }
    }

    /**
     * Back does not call super, so this screen never closes through the default back path. The
     * press is only forwarded when the view model holds hyper services.
     */
    @Override
    public void onBackPressed() {
        if (paymentViewModel.getHyperServices() != null) {
            paymentViewModel.getHyperServices().onBackPressed();
        }
    }

    /**
     * Routes clicks from the support link, SOS, show-more, submit, pay_card, bill details and
     * continue-to-pay views. The close button has its own handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ride_title_support:
                openHelpCenter();
                break;
            case R.id.ride_sos_emergency:
                trackTripEnd();
                SosLauncher.launch(bookingId, AppState.TRIP_END.getIndex(), sessionManager.getSosSettings());
                break;
            case R.id.summary_show_more:
                toggleBillSummary();
                break;
            case R.id.summary_rating_submit:
                // Positions are read from the adapter at tap time. Validation is skipped when
                // accessibility is enabled. Otherwise a zero rating shows a dialog, and a star
                // value listed in mandatoryRatings with no reason ticked shows the inline error.
                // For example, mandatory [1, 2] with a rating of 2 and no reasons blocks the
                // submit.
                selectedReasonIndexList = summaryAdapter.getSelectedPositions();
                boolean isAccessibilityEnabled = AccessibilityUtils.getAccessibilityManager(OlaApp.appContext).isEnabled();

                if (ratingBar.getRating() == 0 && !isAccessibilityEnabled) {
                    showOkDialog(getString(R.string.submit_rating_header), getString(R.string.rate_driver_desc));
                } else if (mandatoryRatings.contains( Math.round(ratingBar.getRating() )) &&  selectedReasonIndexList.size() == 0 && !isAccessibilityEnabled){
                    whatWentWrongText.setVisibility(View.GONE);
                    mandatoryErrorText.setVisibility(View.VISIBLE);
                    smoothScrollDelayed(summaryList, ratingHeader.getTop(), 500);
                    trackRequiredReasonError();
                }
                else {
                    AccessibilityUtils.announceResId(rideTitleText,R.string.feedback_submitted);
                    Sherlock.logEvent("Ins rating submitted");
                    selectedReasonsText = "";
                    String selectedReasonIndex = "";
                    ArrayList<String> allReasons = new ArrayList<>();
                    // Builds matching comma-joined text and index strings, skipping indices beyond
                    // the list. With reasons ["A", "B", "C"] and positions [0, 2], the text is
                    // "A,C" and the indices "0,2".
                    if (selectedReasonIndexList.size() > 0) {
                        for (int i = 0; i < selectedReasonIndexList.size(); i++) {
                            if (reasons.size() > selectedReasonIndexList.get(i)) {
                                if (selectedReasonsText.length() <= 0) {
                                    selectedReasonsText = reasons.get(selectedReasonIndexList.get(i));
                                    selectedReasonIndex = String.valueOf(selectedReasonIndexList.get(i));
                                } else {
                                    selectedReasonsText = selectedReasonsText + "," + reasons.get(selectedReasonIndexList.get(i));
                                    selectedReasonIndex = selectedReasonIndex + "," + String.valueOf(selectedReasonIndexList.get(i));
                                }
                                allReasons.add(reasons.get(selectedReasonIndexList.get(i)));
                            }
                        }
                    }

                    comment = commentEditText.getText().toString().trim();

                    // Shuttle feedback needs a network at submit time. Without one the submit
                    // stops at a dialog and nothing is sent.
                    if(null != categoryId && SHUTTLE.equalsIgnoreCase(categoryId)
                            && !com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getApplicationContext())) {
                        Sherlock.logEventFailure("Ins rating submitted", null, getString(R.string.no_internet_dialog_text), true);
                        showOkDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
                    } else {
                        trackRatingSubmitted((comment.equalsIgnoreCase("") ? "no comment" : "comment provided"), "" + (int) ratingBar.getRating());
                        if (ratingBar.getRating() < 4 && selectedReasonIndexList.size() > 0) {
                            for (int i = 0; i < selectedReasonIndexList.size(); i++) {
                                trackReasonSelected(reasons.get(selectedReasonIndexList.get(i)));
                            }
                        }
                        // Compares the new stars with the saved rating for this booking. A saved 3
                        // and a new 3 give "didn't change", a new 4 gives "changed", and no saved
                        // rating gives "Rated in the End".
                        String changeInStar;
                        if (rideData.getBookingDetails().getId() != null && prefs.getBoolean(rideData.getBookingDetails().getId() + "_user_rated", false) && prefs.getInt(rideData.getBookingDetails().getId() + "_user_star_rating", 0) > 0) {
                            if ((int) ratingBar.getRating() == prefs.getInt(rideData.getBookingDetails().getId() + "_user_star_rating", 0)) {
                                changeInStar = "Rated and didn\u2019t change";
                            } else changeInStar = "Rated and changed";
                        } else changeInStar = "Rated in the End";
                        trackDriverRating("" + (int) ratingBar.getRating(), changeInStar);
                        summaryStore.clearSummaryResponse();
                        String rideBookingId = rideData.getBookingDetails().getId();
                        String category = rideData.getCarDetails().getCategoryId();
                        // The rating goes to the server as the float's text, for example "4.0". A
                        // zero rating sends null.
                        String rating = ratingBar.getRating() > 0 ? String.valueOf(ratingBar.getRating()) : null;
                        // Shuttle submits and closes the screen. share and fixed_route go through
                        // the share service, and its callback goes home. Every other category
                        // marks feedback as submitted, submits, and goes home through
                        // finishFeedback without calling finish.
                        if (SHUTTLE.equalsIgnoreCase(category)) {
                            String ref_no = rideData.getBookingDetails().getReferenceNumber();
                            sessionManager.submitShuttleRating(categoryId, ref_no, rating, comment, selectedReasonsText, TAG);
                            finish();
                        } else if (!"share".equalsIgnoreCase(category) && !"fixed_route".equalsIgnoreCase(category)) {
                            summaryStore.setBookingId(bookingId);
                            summaryStore.setIsFeedbackSubmitted(true);
                            sessionManager.submitRating(category, rideBookingId, rating, comment, selectedReasonsText, selectedReasonIndex);
                            finishFeedback();
                        } else {
                            String ref_no = rideData.getBookingDetails().getReferenceNumber();
                            sessionManager.getShareService().submitFeedback(new WeakReference<>(bookingCompleteCallback), ref_no, rating, comment, allReasons, selectedReasonIndex, TAG);
                        }
                    }

                }
                // Runs on every tap of submit, including taps stopped by validation. The saved
                // rating state for the booking is removed once the button is pressed.
                clearRatingPreferences();
                summaryStore.resetCustomPickupLocation();
                break;
            // Does nothing unless payment details are cached. Otherwise it refreshes the balance
            // without a listener and opens the instrument sheet.
            case R.id.pay_card:
                if(summaryStore.getPaymentDetails() != null) {
                    paymentHelper.fetchBalance((WeakReference<BalanceLoadListener>) null);
                    showPaymentWidget();
                    View contentView = paymentWidget.getContentView();
                    if (null != contentView) {
                        blockerSheetListener.showSheet(contentView);
                    }
                }
                break;
            case R.id.view_bill_details:
                if (rideData != null && rideData.billDetailsInfo != null) {
                    SummaryBillDetailsDialogFragment summaryBillDetailsDialogFragment = SummaryBillDetailsDialogFragment.newInstance();
                    summaryBillDetailsDialogFragment.setBillDetails(rideData.billDetailsInfo);
                    summaryBillDetailsDialogFragment.show(getSupportFragmentManager(), "SummaryBillDetailsDialogFragment");
                }
                break;
            // SI steps apply only when SI is enabled and the session is in India. The auto-pay
            // sheet comes first when under its show cap and the card has explicitly refused
            // consent. Otherwise a card with no consent answer starts the async SI check, and
            // every other case pays at once.
            case R.id.continue_to_pay_btn:
                if (siEnabled && sessionManager.getSessionInfo().isIndia()) {
                    if (sessionManager.getUserInfo().getAutoPayShowCount() < sessionManager.getUserInfo().getAutoPayShowCountConfig() && isSiConsentPending()) {
                        showAutoPaySheet(instrumentManager.createSheetView());
                    } else if(!startSiCardCheck()) {
                        proceedToPayment();
                    }
                } else {
                    proceedToPayment();
                }
                break;
        }
    }

    /**
     * Scrolls by a pixel distance relative to the current position, over the given duration. The
     * delay before scrolling is fixed at 500 ms.
     */
    private void smoothScrollDelayed(ListView list, int scroll, int duration) {
        new Handler().postDelayed(() -> {
            runOnUiThread(() -> list.smoothScrollBy(scroll, duration));
        }, 500);
    }

    private boolean isSelfDriveRide(){
        return "self_drive".equalsIgnoreCase(categoryId);
    }

    /**
     * Applies the current reasons to the adapter after 100 ms. The ticks are recomputed by text at
     * that point.
     */
    private void refreshReasonsDelayed() {
        new Handler().postDelayed(() -> {
            selectedReasonIndices = indicesOfSelected(reasons, selectedReasons);
            summaryAdapter.setData(reasons, selectedReasonIndices, false);
            summaryAdapter.notifyDataSetChanged();
        }, 100);
    }

    /**
     * Does nothing without a selected instrument. VPA goes to the UPI flow. OM with olaBalance
     * below the amount opens the low-balance dialog, for example a balance of 80 against "120.00".
     * Everything else starts the instrument payment.
     */
    private void proceedToPayment() {
        errorLayout.setVisibility(View.GONE);
        if(null != selectedInstrument && null != selectedInstrument.attributes) {
            if (VPA.equalsIgnoreCase(selectedInstrument.attributes.type)) {
                progressHelper.show();
                AnalyticsTracker.track("clicks on continue");
                startUpiPayment();
            }
            else if (OM.equalsIgnoreCase(selectedInstrument.attributes.type) && olaBalance < Double.parseDouble(paymentAmount)) { LowBalanceAlertDialogFragment.newInstance(lowBalanceListener, String.valueOf(paymentAmount)).show(getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG);}
            else payWithInstrument();
            trackEvent("Continue to Pay clicked", PAY_SOURCE_NAME, selectedInstrument.attributes.type);
        }
    }

    /**
     * Returns true only when it started the network SI check. That check must be for a CARD whose
     * id is in the sheet's instrument list, with no recorded consent and a known card bin. The
     * callback chain then makes the payment, so the caller must not pay as well.
     */
    private boolean startSiCardCheck() {
        if (CARD.equalsIgnoreCase(selectedPaymentMethod.mInstrument.attributes.type)) {
            String instrumentId = selectedPaymentMethod.mInstrument.instrumentId;
            if (StringUtils.isNotEmpty(instrumentId)) {
                for (InstrumentItem wrapper : paymentWidget.getInstruments()) {
                    if (StringUtils.isNotNull(wrapper.mInstrument) && instrumentId.equalsIgnoreCase(wrapper.mInstrument.instrumentId)
                            && StringUtils.isNotNull(selectedInstrument) && StringUtils.isNotNull(selectedInstrument.attributes)
                            && !StringUtils.isNotNull(selectedInstrument.attributes.siConsent)
                            && StringUtils.isNotEmpty(selectedPaymentMethod.mInstrument.attributes.cardBin)) {
                        SiCardApi.getSiCardInfo(sessionManager, selectedPaymentMethod.mInstrument.attributes.cardBin, siCardInfoCallback);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes every key saved for this booking, the rated flag last, so a later screen for the
     * same booking starts with an empty form.
     */
    private void clearRatingPreferences() {
        if (rideData.getBookingDetails().getId() != null
                && prefs.getBoolean(rideData.getBookingDetails().getId() + "_user_rated", false)) {
            String rideBookingId = rideData.getBookingDetails().getId();
            if (prefs.getInt(rideBookingId + "_user_star_rating", 0) > 0) {
                prefs.edit().remove(rideBookingId + "_user_star_rating").apply();
            }
            if (prefs.getString(rideBookingId + "_user_comments", null) != null) {
                prefs.edit().remove(rideBookingId + "_user_comments").apply();
            }
            if (prefs.getString(rideBookingId + "_user_selected_options", null) != null) {
                prefs.edit().remove(rideBookingId + "_user_selected_options").apply();
            }
            if (prefs.getString(rideBookingId + "driver image url", null) != null) {
                prefs.edit().remove(rideBookingId + "driver image url").apply();
            }
            prefs.edit().remove(rideBookingId + "_user_rated").apply();
        }
    }

    /**
     * Hides the support link for local taxi, local auto, outstation and shuttle. Called when the
     * category is first learned from ride data.
     */
    private void hideSupportLink() {
        if(isLocalTaxiOrAuto(categoryId) || "outstation".equalsIgnoreCase(categoryId) || SHUTTLE.equalsIgnoreCase(categoryId)) {
            rideTitleSupportText.setVisibility(View.GONE);
        }
    }

    /**
     * CARD, VPA and GPAY bookings that still need payment get the pay layout. The same modes with
     * no payment needed get the rating form, and so do wallet or credit modes once flowCompleted
     * is set. Other modes keep the visibility already set.
     */
    private void configurePaymentVisibility() {
        String paymentMode = rideData.getBookingDetails().getPaymentMode();
        viewBillDetailsText.setVisibility(View.GONE);
        if(CARD.equalsIgnoreCase(paymentMode) || VPA.equalsIgnoreCase(paymentMode) || GPAY.equalsIgnoreCase(paymentMode)) {
            billSummaryLayout.setVisibility(View.VISIBLE);
            setBillVisibility(false);
            if (!isPaymentNotRequired()) {

                if (StringUtils.isNotEmpty(rideData.getBookingDetails().getCancellationFeeText())) {
                    cancelPolicyText.setVisibility(View.VISIBLE);
                    cancelPolicyText.setText(rideData.getBookingDetails().getCancellationFeeText());
                } else {
                    cancelPolicyText.setVisibility(View.GONE);
                }

                rideTitleText.setText(getString(R.string.your_bill));
                continueToPayButton.setVisibility(View.VISIBLE);
                dottedCardSeparator.setVisibility(View.VISIBLE);
                submitRatingButton.setVisibility(View.GONE);
                ratingContainer.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                rateText.setVisibility(View.GONE);
                driverImage.setVisibility(View.GONE);
                // The first key the instrument map yields is the preselected instrument, so the
                // map must not be empty here.
                String instId = rideData.mPaymentDetail.mInstrumentDetailsMap.keySet().iterator().next();
                selectedInstrument = rideData.mPaymentDetail.mInstrumentDetailsMap.get(instId);
                if (null != selectedInstrument) {
                    showPaymentWidget();
                    // The map key is stored as instrumentId on whichever instrument
                    // setSelectedInstrument left selected.
                    setSelectedInstrument(InstrumentsFactory.create(selectedInstrument));
                    selectedInstrument.instrumentId = instId;
                }

                cardText.setText(rideData.mPaymentDetail.paymentTitle);
                RidePaymentDetail paymentDetail = rideData.mPaymentDetail;
                // Recorded here for the OM balance comparisons in proceedToPayment and
                // lowBalanceListener.
                paymentAmount = paymentDetail.paymentAmount;
                if (StringUtils.isNotEmpty(paymentDetail.paymentBillDetailsText) && rideData.billDetailsInfo != null) {
                    viewBillDetailsText.setText(rideData.mPaymentDetail.paymentBillDetailsText);
                    viewBillDetailsText.setVisibility(View.VISIBLE);
                    viewBillDetailsText.setOnClickListener(this);
                }

                totalBillText.setText(rideData.getBillingDetails().getTotalFare());
                cardText.setVisibility(View.VISIBLE);
                payCardText.setVisibility(View.VISIBLE);
                if (isSelfDriveRide()) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                dottedCardSeparator.setVisibility(View.VISIBLE);
                bottomSeparator.setVisibility(View.VISIBLE);
                if (paymentHelper == null) paymentHelper = new OlaMoneyBalanceLoader(this);
                trackPaymentScreenShown(null != selectedInstrument ? selectedInstrument.attributes.type : "NA");
            } else {
                continueToPayButton.setVisibility(View.GONE);
                ratingContainer.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
                rateText.setVisibility(View.VISIBLE);
                driverImage.setVisibility(View.VISIBLE);
            }
        } else if(isWalletOrCredit(paymentMode) && flowCompleted) {
            continueToPayButton.setVisibility(View.GONE);
            ratingContainer.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            rateText.setVisibility(View.VISIBLE);
            driverImage.setVisibility(View.VISIBLE);
        }
    }

    private boolean isWalletOrCredit(String paymentMode) {
        return OM.equalsIgnoreCase(paymentMode) || CORP.equalsIgnoreCase(paymentMode) ||
                OC.equalsIgnoreCase(paymentMode) || CREDIT.equalsIgnoreCase(paymentMode) || "JIO_MONEY".equalsIgnoreCase(paymentMode);
    }

    private void hideBillSeparators() {
        dottedCardSeparator.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
    }

    private void hideBillAmountViews() {
        totalBillText.setVisibility(View.GONE);
        currencySymbolText.setVisibility(View.GONE);
    }

    /**
     * Params for confirming a UPI transaction. The transaction id is the UPI controller's success
     * result, and the vault is the mode passed in ("vpa").
     */
    private Map<String, String> buildPaymentParams(String txnId, String mode) {
        UserProfile profile = sessionManager.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", profile.getUserId());
        params.put("transaction_id", txnId);
        params.put("mode", "payment");
        params.put("vault", mode);
        return params;
    }

    /**
     * Starts an SOS request tagged as trip end. share and fixed_route rides are sent with their
     * own vertical.
     */
    private void trackTripEnd() {
        String category = rideData.getCarDetails().getCategoryId();
        SosRequestBuilder builder = SosRequestBuilder.with(this);
        builder.setBookingId(bookingId);
        builder.setTripState(AppState.TRIP_END.getIndex());
        builder.setCategory(category);
        if ("share".equalsIgnoreCase(category) || "fixed_route".equalsIgnoreCase(category)) {
            builder.setVertical("ola_share");
        }
        builder.start();
    }

    /**
     * A forced logout wins over everything. A valid ride with a booking id is shown, and anything
     * else sends the user home and closes the screen.
     */
    private void proceedWithRide() {
        if (rideData.getCustomerDetails() != null && rideData.getCustomerDetails().getForceLogout()) {
            new ForceLogoutCommand(true).execute(this);
        } else if (rideData.isValid() && StringUtils.isNotEmpty(rideData.getBookingDetails().getId())) {
            // An intent without a category takes it from the ride. This happens only once, since
            // categoryId is non-null afterwards.
            if (null == categoryId) {
                categoryId = rideData.getCarDetails().getCategoryId();
                hideSupportLink();
            }

            showRatingThankYou();

            loadDriverRatingReasons(rideData.getCarDetails().getCategoryId(),
                    rideData.getBookingDetails().getId());

            setupRatingSection();
        } else {
            finishFeedback();
            finish();
        }
    }

    /**
     * The thank-you title is used only when fare calculation is disabled. The bill summary always
     * starts collapsed, with its toggle hidden.
     */
    private void showRatingThankYou() {
        if(rideData.getRideDetails().isFareCalculationDisabled()) {
            rideTitleText.setText(getString(R.string.rating_thankyou));
        }
        showMoreIcon.setVisibility(View.GONE);
        billSummaryLayout.setVisibility(View.GONE);
    }

    /**
     * One row per fare breakup entry. The layout params are MATCH_PARENT wide and WRAP_CONTENT
     * tall.
     */
    private void populateWalletBreakup() {
        setBillVisibility(false);
        walletContainer.removeAllViews();
        for (FareBreakup breakup : rideData.getBillingDetails().getFareBreakup()) {
            walletContainer.addView(buildWalletRow(breakup), new LinearLayout.LayoutParams(-1, -2));
        }
    }

    /**
     * SOS shows only while the time since the booking ended is below the server threshold. Both
     * values are compared with System.currentTimeMillis(), so they must be in milliseconds. With a
     * 600000 threshold, a ride ended 300000 ms ago shows it.
     */
    private void updateSosVisibility() {
        boolean canShowSos = StringUtils.isNotNull(rideData) && StringUtils.isNotNull(rideData.getBookingDetails())
                && StringUtils.isNotNull(sosResponse) && sosResponse.enable;
        long rideEndTime = 0;
        if (canShowSos) rideEndTime = rideData.getBookingDetails().bookingEndTime;
        if (canShowSos && System.currentTimeMillis() - rideEndTime < sosResponse.threshold)
            sosEmergencyLayout.setVisibility(View.VISIBLE);
        else sosEmergencyLayout.setVisibility(View.GONE);
    }

    private View buildWalletRow(FareBreakup breakup) {
        View row = getLayoutInflater().inflate(R.layout.ride_summery_wallet_item, walletContainer, false);
        ((TextView) row.findViewById(R.id.money_deducted)).setText(breakup.getAmount());
        TextView text = row.findViewById(R.id.money_deducted_text);
        text.setText(breakup.getDisplayName());

        text.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getInstrumentIcon(breakup.getWalletType()), 0, 0, 0);

        return row;
    }

    /**
     * Fills the bill header, the trip details, the cab image, the discount banner and SOS, and
     * starts the entrance animation once per payment cycle.
     */
    private void populateRideSummary() {

        if (isLocalTaxiOrAuto(categoryId)) {
            rideTitleSupportText.setVisibility(View.GONE);
            // Local rides with fare calculation disabled show the wallet breakup when one exists.
            // Billing text, when present, replaces the amount. With no breakup, only the billing
            // text shows.
            if (rideData.getRideDetails().isFareCalculationDisabled()) {

                if (rideData.getBillingDetails().getFareBreakup().size() > 0) {
                    populateWalletBreakup();
                    billSummaryLayout.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotEmpty(rideData.getBillingDetails().getBillingText())) {
                        noBillingText.setVisibility(View.VISIBLE);
                        hideBillAmountViews();
                        noBillingSeparator.setVisibility(View.VISIBLE);
                        noBillingText.setText(rideData.getBillingDetails().getBillingText());
                    } else {
                        noBillingText.setVisibility(View.GONE);
                    }
                } else {
                    setBillVisibility(false);
                    billSummaryLayout.setVisibility(View.VISIBLE);
                    noBillingText.setVisibility(View.VISIBLE);
                    hideBillAmountViews();
                    noBillingText.setText(rideData.getBillingDetails().getBillingText());
                }
            } else {
                noBillingText.setVisibility(View.GONE);
                billSummaryLayout.setVisibility(View.GONE);
                updatePaymentModeIcon();
            }
        } else {
            if (!"outstation".equalsIgnoreCase(categoryId) && !SHUTTLE.equalsIgnoreCase(categoryId)) {
                rideTitleSupportText.setVisibility(View.VISIBLE);
            } else {
                rideTitleSupportText.setVisibility(View.GONE);
            }
            // Rides with no pay step drop the bill summary. The stamp or wallet rows still come
            // from updatePaymentModeIcon.
            if (isPaymentNotRequired()) {
                billSummaryLayout.setVisibility(View.GONE);
            }
            updatePaymentModeIcon();
        }

        updateSosVisibility();

        // Entrance sequence: after 300 ms the bill slides down while the spacer slides up. Then
        // the bill bounces and the trip details slide up. Then the rating header appears and the
        // list scrolls, after the stamp press when there is one. The listeners are attached before
        // the posted start runs.
        if (!paymentInProgress) {
            paymentInProgress = true;
            new Handler().postDelayed(() -> {
                runOnUiThread(() -> {
                    billLayout.setVisibility(View.VISIBLE);
                    billLayout.startAnimation(slideDownAnim);
                    dummyAnimView.setVisibility(View.VISIBLE);
                    dummyAnimView.startAnimation(slideUpBillAnim);
                });
            }, 300);
            slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    billLayout.startAnimation(slideDownBounceAnim);
                    tripDetailsHeader.setVisibility(View.VISIBLE);
                    tripDetailsHeader.startAnimation(slideUpAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ratingHeader.setVisibility(View.VISIBLE);
                    ratingContainer.setVisibility(View.VISIBLE);
                    // A payment stamp plays its press, then its release, then scrolls 1 s later.
                    // Without a stamp the scroll follows 1 s after the rating header appears.
                    if(hasPaymentOption) {
                        new Handler().postDelayed(
                                () -> runOnUiThread(() -> {
                                    stampImage.setVisibility(View.VISIBLE);
                                    stampImage.startAnimation(rubberPressAnim);
                                }), 500);
                        // Animation keeps one listener, so this replaces any listener set on the
                        // release animation by an earlier run.
                        rubberReleaseAnim.setAnimationListener(new Animation.AnimationListener() {
                             @Override
                             public void onAnimationStart(Animation animation){}
                             @Override
                             public void onAnimationRepeat(Animation animation){}
                             @Override
                             public void onAnimationEnd(Animation animation){
                                 new Handler().postDelayed(() -> runOnUiThread(() -> summaryList.smoothScrollBy(discountHeaderLayout.getBottom(), 1000)), 1000);
                             }
                        });
                    } else new Handler().postDelayed(() -> runOnUiThread(() -> summaryList.smoothScrollBy(discountHeaderLayout.getBottom(), 1000)), 1000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
        }

        displayTime.setText(rideData.getRideDetails().getDatetimeText());
        pickupText.setText(rideData.getRideDetails().getPickupAddress());
        String address = "";
        String stopsText = "";
        // The last waypoint is the drop point and the others are stops. Three waypoints give two
        // stops and text such as "2 stops" followed by the final address. With one waypoint, or a
        // final address that is empty, the drop text is just that address.
        ArrayList<WayPointsDetails> wayPointsDetails = getWayPoints(rideData.getRideDetails());
        if(wayPointsDetails!=null){
            if(wayPointsDetails.size()>0){
                address = wayPointsDetails.get(wayPointsDetails.size() - 1).getAddress();
            }
            if(StringUtils.isNotEmpty(address) && wayPointsDetails.size()> 1) {
                int stopsCount = wayPointsDetails.size() - 1;
                String stopsTextFormat = getResources().getQuantityString(R.plurals.summary_stops_to_text, stopsCount);
                Phrase formatter = Phrase.from(stopsTextFormat);
                formatter.put("count", stopsCount);
                stopsText=  formatter.format().toString();

                String stopsStringFormat = getString(R.string.string_space_string);
                formatter = Phrase.from(stopsStringFormat);
                formatter.put("arg_one", stopsText);
                formatter.put("arg_two", address);
                address=  formatter.format().toString();
            }
        }

        SpannableString spannableDropText = new SpannableString(address);

        // highlights the stops count before the final drop address
        if(StringUtils.isNotEmpty(address) && StringUtils.isNotEmpty(stopsText)) {
            // The highlight covers the first stopsText.length() characters. So it relies on the
            // combined string_space_string format putting the stops text first.
            Typeface font = ResourcesCompat.getFont(this, R.font.roboto_medium);
            spannableDropText.setSpan(
                    new StopsSpan(this, R.color.bg_ride_summary_stops,
                            R.color.ola_grey_title,
                            4, font), 0, stopsText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        dropText.setText(spannableDropText);

        if (StringUtils.isNotEmpty(rideData.getCarDetails().getCategoryDisplayname())) {
            cabNameText.setText(rideData.getCarDetails().getCategoryDisplayname().toUpperCase());
        }
        // prime, economy_sedan, luxury_sedan, any category not listed and a null category all
        // share one image.
        if (null != rideData.getCarDetails().getCategoryId()) {
            switch (rideData.getCarDetails().getCategoryId()) {
                case "local_auto":
                case "auto":
                    cabImage.setImageResource(2131232498);
                    break;
                case "mini":
                case "compact":
                    cabImage.setImageResource(2131232515);
                    break;
                case "lux":
                case "premium":
                    cabImage.setImageResource(2131232513);
                    break;
                case "local_taxi":
                case "kp":
                case "cool_cab":
                    cabImage.setImageResource(2131232510);
                    break;
                case "outstation":
                    cabImage.setImageResource(2131232406);
                    break;
                case "share":
                    cabImage.setImageResource(2131232522);
                    break;

                case "erick":
                    cabImage.setImageResource(R.drawable.ic_confirmation_erick);
                    break;
                case "prime":
                    cabImage.setImageResource(2131232521);
                    break;
                case "micro":
                    cabImage.setImageResource(2131232514);
                    break;
                case "bike":
                    cabImage.setImageResource(R.drawable.ic_confirmation_bike);
                    break;
                case "economy_sedan":
                    cabImage.setImageResource(2131232521);
                    break;
                case "premium_exec":
                    cabImage.setImageResource(2131232517);
                    break;
                case "comfort_mini":
                    cabImage.setImageResource(2131232499);
                    break;
                case "comfort_sedan":
                    cabImage.setImageResource(2131232500);
                    break;
                case "economy_suv":
                    cabImage.setImageResource(2131232518);
                    break;
                case "luxury_sedan":
                    cabImage.setImageResource(2131232521);
                    break;
                case "prime_play":
                    cabImage.setImageResource(2131232519);
                    break;
                case "luxury_suv":
                    cabImage.setImageResource(2131233073);
                    break;
                case "electric_vehicle":
                    cabImage.setImageResource(2131232506);
                    break;
                case "black_cab":
                    cabImage.setImageResource(2131231985);
                    break;
                case "exec":
                    cabImage.setImageResource(2131232509);
                    break;
                case "fp_treats":
                    cabImage.setImageResource(2131231994);
                    break;
                case SHUTTLE:
                    cabImage.setImageResource(2131232523);
                    break;
                case "pedal":
                    cabImage.setImageResource(2131232001);
                    break;
                default:
                    cabImage.setImageResource(2131232521);
                    break;
            }
        } else cabImage.setImageResource(2131232521);

        // The ride's money balance is saved to prefs only when the booking carries one. The editor
        // is applied either way.
        SharedPreferences.Editor editor = prefs.edit();
        if (null != rideData.getBookingDetails().getOlaMoneyBalance()) {
            editor.putInt("ola_money_balance", rideData.getBookingDetails().getOlaMoneyBalance());
        }
        editor.apply();
        currencySymbolText.setText(rideData.getBillingDetails().getCurrency());
        totalBillText.setText(rideData.getBillingDetails().getTotalFare());
        // The cancellation fee text wins over the duration text. With neither, the line is hidden.
        if(StringUtils.isNotEmpty(rideData.getBookingDetails().getCancellationFeeText())) {
            cancelPolicyText.setVisibility(View.VISIBLE);
            cancelPolicyText.setText(rideData.getBookingDetails().getCancellationFeeText());
        } else if(StringUtils.isNotEmpty(rideData.getBookingDetails().getDurationText())) {
            cancelPolicyText.setVisibility(View.VISIBLE);
            cancelPolicyText.setText(rideData.getBookingDetails().getDurationText());
        } else {
            cancelPolicyText.setVisibility(View.GONE);
        }

        // Pass and select saving types get the icon banner. Any other saving type, including an
        // empty one, gets the plain discount header. Only that plain header reacts to scrolling.
        if (StringUtils.isNotEmpty(rideData.getBillingDetails().getDiscountText())) {
            String discount = rideData.getBillingDetails().getDiscountText();
            String savingType = rideData.getBillingDetails().savingType;
            if ("select".equalsIgnoreCase(savingType)) {
                showSelectUserDiscount(discount, 2131233600);
            } else if (StringUtils.isNotEmpty(savingType) && "cab_pass".equalsIgnoreCase(savingType)) {
                showSelectUserDiscount(discount, R.drawable.ic_cab_pass);
            } else if (StringUtils.isNotEmpty(savingType) && "auto_pass".equalsIgnoreCase(savingType)) {
                showSelectUserDiscount(discount, 2131231799);
            } else if (StringUtils.isNotEmpty(savingType) && "bike_pass".equalsIgnoreCase(savingType)) {
                showSelectUserDiscount(discount, R.drawable.ic_bike_pass);
            } else {
                selectUserDiscountLayout.setVisibility(View.GONE);
                discountHeaderLayout.setVisibility(View.VISIBLE);
                discountText.setText(discount);
            }
        } else {
            discountHeaderLayout.setVisibility(View.GONE);
            selectUserDiscountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rides with no waypoint list but a drop address get a one-entry list. With neither, this
     * returns null and the drop text stays empty.
     */
    private ArrayList<WayPointsDetails> getWayPoints(RideDetails rideDetails) {
        ArrayList<WayPointsDetails> wayPointDetailsList = rideDetails.wayPointsDetails;
        if(null == wayPointDetailsList && StringUtils.isNotEmpty(rideDetails.getDropAddress())) {
            wayPointDetailsList = new ArrayList<>();
            WayPointsDetails wayPointDetails = new WayPointsDetails();
            wayPointDetails.setAddress(rideDetails.getDropAddress());
            wayPointDetailsList.add(wayPointDetails);
        }

        return wayPointDetailsList;
    }

    private void showSelectUserDiscount(String discountText, int drawableId) {
        discountHeaderLayout.setVisibility(View.GONE);
        selectUserDiscountLayout.setVisibility(View.VISIBLE);
        selectUserDiscountText.setText(discountText);
        Drawable drawable = getResources().getDrawable(drawableId);
        selectUserDiscountText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Marks feedback as submitted and opens home, but does not close this activity. Callers that
     * need it closed call finish themselves.
     */
    private void finishFeedback() {
        sessionManager.getSessionInfo().setAppFeedbackSubmitted(true);
        navigateToHome();
    }

    /**
     * Clears activities above home and passes cancel_timeout through only when this screen
     * received it as true.
     */
    private void navigateToHome() {
        Intent intent = new Intent(this, HomeActivityResolver.getHomeActivityClass(this));
        intent.putExtra("isNormal", true);
        intent.putExtra("fromRideSummary", true);
        if(getIntent().getBooleanExtra("cancel_timeout", false)) {
            intent.putExtra("cancel_timeout", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Scales horizontally from start/end to full width, pivoting at the horizontal centre and the
     * top edge, with a 120 ms bounce. Equal widths give a scale of 1 and no visible change.
     */
    public void animateBarWidth(View v, int start, int end) {
        Animation anim = new ScaleAnimation(
                (float) start / end,
                (float) 1,
                (float) 1,
                (float) 1,
                Animation.RELATIVE_TO_SELF,
                (float) 0.5,
                Animation.RELATIVE_TO_SELF,
                (float) 0.0
        );
        anim.setInterpolator(this, android.R.anim.bounce_interpolator);
        anim.setDuration(120);
        v.startAnimation(anim);
    }

    private void toggleBillSummary() {
        if (billSummaryLayout.getVisibility() == View.VISIBLE) {
            billSummaryLayout.setVisibility(View.GONE);
            showMoreIcon.setSelected(false);
        } else {
            billSummaryLayout.setVisibility(View.VISIBLE);
            showMoreIcon.setSelected(true);
        }
    }

    /**
     * Runs only while the stamp is INVISIBLE. More than one fare breakup shows wallet rows instead
     * of a stamp.
     */
    private void updatePaymentModeIcon() {
        if (stampImage.getVisibility() == View.INVISIBLE) {
            if (rideData.getBillingDetails().getFareBreakup().size() > 1) {
                billSummaryLayout.setVisibility(View.VISIBLE);
                populateWalletBreakup();
            } else {
                walletContainer.removeAllViews();
                String paymentMode = rideData.getBookingDetails().getPaymentMode();
                if (paymentMode == null) paymentMode = "";
                switch (paymentMode) {
                    case OM:
                        stampImage.setImageResource(2131233692);
                        hasPaymentOption = true;
                        break;
                    case JM:
                        stampImage.setImageResource(2131233689);
                        hasPaymentOption = true;
                        break;
                    case CREDIT:
                        stampImage.setImageResource(OlaCreditBrandUtil.getIcon(OlaCreditBrandUtil.IconType.STAMP));
                        hasPaymentOption = true;
                        break;
                    case OC:
                        stampImage.setImageResource(2131231558);
                        hasPaymentOption = true;
                        break;
                    case PAYPAL:
                        stampImage.setImageResource(2131233413);
                        hasPaymentOption = true;
                        break;
                    case CASH:
                        if (isPaymentCompleted()) {
                            stampImage.setImageResource(2131233414);
                        } else {
                            stampImage.setImageResource(2131233439);
                        }
                        hasPaymentOption = true;
                        break;
                    // CARD, VPA and GPAY get a stamp only once paid. Unpaid ones leave the image
                    // and hasPaymentOption as they were.
                    case CARD:
                        if(isPaymentCompleted()) {
                            stampImage.setImageResource(2131233690);
                            hasPaymentOption = true;
                        }
                        break;
                    case VPA:
                        if (isPaymentCompleted()) {
                            stampImage.setImageResource(2131233697);
                            hasPaymentOption = true;
                        }
                        break;
                    case GPAY:
                        if (isPaymentCompleted()) {
                            stampImage.setImageResource(2131233688);
                            hasPaymentOption = true;
                        }
                        break;
                    // Unknown modes, and a null mode turned into "", get a transparent stamp and
                    // no stamp animation.
                    default:
                        stampImage.setImageResource(R.color.transparent);
                        hasPaymentOption = false;
                        break;
                }
            }
        }
    }


    /**
     * Loads the photo as a square of the driver-image size. RGB_565 drops the alpha channel and
     * uses 2 bytes per pixel.
     */
    private void loadDriverImage(String threeInchUrl) {
        int imageSize = getResources().getDimensionPixelSize(R.dimen.driver_image_size);
        sessionManager.loadImage(new WeakReference<>(driverImageCallback),
                threeInchUrl, imageSize, imageSize, Bitmap.Config.RGB_565, TAG
        );
    }

    /**
     * A corner radius equal to the width is more than half of a square bitmap's side, so the photo
     * is drawn as a circle.
     */
    private RoundedBitmapDrawable toRoundedDrawable(Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCornerRadius(bitmap.getWidth());
        return drawable;
    }

    private void trackDriverRating(String rating, String changeInStar) {
        Map<String, String> params = new HashMap<>();
        params.put("Change in rating", changeInStar);
        params.put("Rating", rating);
        AnalyticsTracker.track("Driver Rating submitted clicked", params);
    }

    private void trackRatingSubmitted(String change, String rating) {
        Map<String, String> params = new HashMap<>();
        params.put("Rating", rating);
        params.put("Comment state", change);
        AnalyticsTracker.track("Rating Submitted", params);
    }

    /**
     * At 5 and 4 stars, the perfect and not-great prompts apply only to feedback-eligible, local
     * and pedal categories. Below 4 stars the what-went-wrong prompt always applies. Any other
     * case keeps the current text.
     */
    private void updateReasonPrompt(int rating) {
        if (rating == 5 && (isFeedbackEligible(categoryId) || isLocalTaxiOrAuto(categoryId) || isPedalCategory(categoryId))){
            whatWentWrongText.setText(getString(R.string.track_ride_what_went_perfect));
        }
        else if (rating == 4 && (isFeedbackEligible(categoryId) || isLocalTaxiOrAuto(categoryId) || isPedalCategory(categoryId))){
            whatWentWrongText.setText(getString(R.string.track_ride_why_wasnt_great_ride));

        }
        else if(rating < 4 ) {
            whatWentWrongText.setText(getString(R.string.track_ride_what_went_wrong));
        }
    }

    private void trackReasonSelected(String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("Reason", reason);
        AnalyticsTracker.track("1/2 star selected", params);
    }

    /**
     * Fades the SOS label between full and 0.2 alpha every 520 ms, back and forth, until stopped.
     */
    private void startBlinkAnimation() {
        blinkAnimator = ValueAnimator.ofFloat(1.0f, 0.2f);
        blinkAnimator.setDuration(520);
        blinkAnimator.setInterpolator(new LinearInterpolator());
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.addUpdateListener(animation -> {
            float newAlpha = (Float) animation.getAnimatedValue();
            emergencyText.setAlpha(newAlpha);
        });
        blinkAnimator.start();
    }

    /**
     * Restores full alpha and drops the animator, so the next start builds a new one.
     */
    private void stopBlinkAnimation() {
        if(blinkAnimator != null){
            blinkAnimator.cancel();
            blinkAnimator.end();
            blinkAnimator.removeUpdateListener(null);
            blinkAnimator.removeAllUpdateListeners();
            emergencyText.setAlpha(1.0f);
            blinkAnimator = null;
        }
    }

    private void checkSosActive(){
        // Blinks the SOS label when CustomerSession holds an SOS state for this booking.
        if(null != CustomerSession.getInstance(this).getSosState(bookingId)){
            startBlinkAnimation();
        }
    }

    /**
     * indexOf returns the first match, so duplicate reason text maps to one position. ["A", "B",
     * "A"] with {"A"} gives [0, 0].
     */
    private ArrayList<Integer> indicesOfSelected(ArrayList<String> options, HashSet<String> selections) {
        ArrayList<Integer> retList = new ArrayList<>();
        for(String option: options) {
            if(selections.contains(option)) {
                retList.add(options.indexOf(option));
            }
        }
        return retList;
    }

    private void trackEvent(String eventName, String source, String instrumentType) {
        HashMap<String, String> metaMap = new HashMap<>();
        metaMap.put("Source", source);
        metaMap.put("type", instrumentType);
        AnalyticsTracker.track(eventName, metaMap);
    }

    private void trackPaymentSwitch(String eventName, String toPayment, String fromPayment) {
        HashMap<String, String> metaMap = new HashMap<>();
        metaMap.put("from", toPayment);
        metaMap.put("to", fromPayment);
        AnalyticsTracker.track(eventName, metaMap);
    }

    public void trackPaymentStepResponse(String response) {
        HashMap<String, String> metaMap = new HashMap<>();
        metaMap.put("response", response);
        metaMap.put("Payment mode", null != selectedPaymentMethod ? String.valueOf(selectedPaymentMethod.getType()) : "NA");
        metaMap.put("source", "ride completion");
        AnalyticsTracker.track("payment pending step2 payment response", metaMap);
    }

    /**
     * Needs cached payment details and builds the sheet only once. Each call refreshes it,
     * reapplies the selected instrument and reloads the list.
     */
    private void showPaymentWidget() {
        if (summaryStore.getPaymentDetails() != null) {
            if (paymentWidget == null) {
                PaymentSheet.Builder builder = new PaymentSheet.Builder();
                builder.setContext(this);
                builder.setListener(new WeakReference<PaymentSelectionListener>(this));
                builder.setProfile("personal");
                builder.setSource(PAY_SOURCE_NAME);
                builder.setCurrencyCode(getPaymentCurrency());
                builder.setShowAddInstrument(true);
                paymentWidget = builder.build();
            }
            paymentWidget.refresh();
            paymentWidget.setSelectedInstrument(selectedPaymentMethod);
            paymentWidget.reloadInstruments();
        }
    }

    /**
     * True only when the selected CARD appears in the sheet's list with consent explicitly false.
     * In that case it also binds that card's attributes to instrumentManager, so the sheet view
     * the caller creates next shows that card.
     */
    private boolean isSiConsentPending() {
        if (CARD.equalsIgnoreCase(selectedPaymentMethod.mInstrument.attributes.type)) {
            String instrumentId = selectedPaymentMethod.mInstrument.instrumentId;
            if (StringUtils.isNotEmpty(instrumentId) && StringUtils.isNotNull(paymentWidget)) {
                for (InstrumentItem wrapper : paymentWidget.getInstruments()) {
                    if (StringUtils.isNotNull(wrapper.mInstrument) &&
                            instrumentId.equalsIgnoreCase(wrapper.mInstrument.instrumentId)) {
                        InstrumentAttributes attributes = wrapper.mInstrument.attributes;
                        if (null != attributes) {
                            Boolean siConsent = attributes.siConsent;
                            if (null != siConsent && !siConsent) {
                                launchAddInstrument(wrapper.mInstrument.attributes);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Acts only when a different instrument is picked and the current one has an id, attributes
     * and a type. The payment detail's map is then replaced by the new instrument alone, so later
     * reads of its first key see the new choice. The sheet closes in every case.
     */
    @Override
    public void onInstrumentChanged(InstrumentItem instrumentWrapper) {
        if (null != instrumentWrapper && null != selectedInstrument
                && StringUtils.isNotEmpty(selectedInstrument.instrumentId) && null != selectedInstrument.attributes
                && null != selectedInstrument.attributes.type
                && !selectedInstrument.instrumentId.equals(instrumentWrapper.mInstrument.instrumentId)) {
            paymentWidget.setSelectedInstrument(instrumentWrapper);

            if (null != selectedInstrument.attributes) {
                setSelectedInstrument(instrumentWrapper);
                rideData.mPaymentDetail.mInstrumentDetailsMap.clear();
                rideData.mPaymentDetail.mInstrumentDetailsMap.put(selectedInstrument.instrumentId, selectedInstrument);
                rideData.mPaymentDetail.instrumentId = selectedInstrument.instrumentId;
                String type = selectedInstrument.attributes.type;
                trackPaymentSwitch("Switch pay - bill", type, type);
            }
        }
        blockerSheetListener.dismissSheet(true);
    }

    /**
     * The sheet closes first. External VPA setup or import refetches payment details when it
     * finishes, and paymentCallback then reopens the sheet. Other actions start the add-instrument
     * flow with the currency, the source and the card flow type.
     */
    @Override
    public void onInstrumentAction(String action, InstrumentItem meta) {
        blockerSheetListener.dismissSheet(false);

        if (action.equals("SETUP_EXTERNAL_VPA") || action.equals("ADD_EXTERNAL_VPA")) {
            AnalyticsTracker.track("click on import VPA", com.lorvinor.customer.utils.StringUtils.buildSourceParams("external", "Bill"));
            paymentFlowHandler.handleVpaAction(action, null, new UpiResultListener() {
                @Override
                public void onResult() {
                    sessionManager.getPaymentService().fetchPaymentDetails(paymentCallback);
                    progressHelper.show();
                }
            });
        } else {
            Bundle data = new Bundle();
            data.putString("currency_code", getPaymentCurrency());
            data.putString("source_screen", "Blocker Screen");
            InstrumentAttributes attributes = null == meta || null == meta.mInstrument
                    ? null : meta.mInstrument.attributes;
            data.putString("ADD_CARD_FLOW_TYPE", null != attributes ? attributes.addCardFlowType : null);
            paymentFlowHandler.handleAction(action, data);
        }
    }

    /**
     * GPAY is replaced when it is not available. With nothing selected yet the sheet's default
     * instrument is used; otherwise the current selection is kept.
     */
    private void setSelectedInstrument(InstrumentItem wrapper) {
        if (GPAY.equalsIgnoreCase(wrapper.getType()) && !summaryStore.isGpayAvailable()) {
            if (null == selectedPaymentMethod) wrapper = paymentWidget.getDefaultInstrument();
            else wrapper = null;
        }

        if (null != wrapper) {
            selectedPaymentMethod = wrapper;
            selectedInstrument = wrapper.mInstrument;
            updatePaymentLabel(selectedInstrument.attributes);
        }
    }

    private void updatePaymentLabel(InstrumentAttributes meta) {
        if (null == meta || null == meta.title || null == meta.type) return;

        if (CARD.equalsIgnoreCase(meta.type)) {
            // A card without a nickname shows the last 9 characters of its title, e.g. characters
            // 10..18 of a 19-character title. Titles shorter than 9 characters show whole.
            if (StringUtils.isNotEmpty(selectedPaymentMethod.nickName)) {
                payCardText.setText(selectedPaymentMethod.nickName);
            } else {
                payCardText.setText(null != meta.title ? meta.title.substring(Math.max(0, meta.title.length() - 9), meta.title.length()) : "");
            }
            payCardText.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getCardBrandIcon(meta.brand), 0, R.drawable.arrow_down, 0);
        } else {
            // Non-card instruments show their title, except OM, which shows the localized wallet
            // name. The card and non-card branches take their icons from different lookups.
            payCardText.setText(OM.equalsIgnoreCase(meta.type) ? getString(R.string.text_ola_money) : meta.title);
            payCardText.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getInstrumentIcon(meta.type), 0, R.drawable.arrow_down, 0);
        }

        // Only VPA changes the continue button's text.
        if(VPA.equalsIgnoreCase(meta.type))
            continueToPayButton.setText(getString(R.string.continue_to_pay_vpa));
        else
            continueToPayButton.setText(getString(R.string.continue_to_pay));
    }

    private void launchCvvScreen(PaymentPayload payload) {
        EnterCvvActivity.start(this, "ride_summary", payload, CVV_OLA_REQUEST_CODE, com.lorvinor.customer.payments.models.PaymentFlowType.booking.name());
    }

    /**
     * Does nothing without a selected instrument. The loader shows right after the request is
     * queued, and initiatePaymentCallback hides it, except on the GPAY SDK path.
     */
    private void payWithInstrument() {
        if(null != selectedInstrument) {
            PaymentService paymentService = DataManager.getInstance(this).getPaymentService();
            paymentService.initiatePayment(initiatePaymentCallback, buildPaymentJson(selectedInstrument.instrumentId, selectedInstrument));
            progressHelper.show();
        }
    }


    /**
     * Builds an external UPI transaction from the ride's payment detail: the breakups, the amount,
     * the user and, when present, the booking and category. A success result is then confirmed
     * through confirmTransaction.
     */
    private void startUpiPayment() {

        UserProfile customerProfile = UserProfile.getInstance(this);

        UPIPaymentParams request = new UPIPaymentParams();

        PaymentDetails paymentDetails = new PaymentDetails();

        if (null != selectedInstrument) {
            request.instrumentId = selectedInstrument.instrumentId;
        }

        paymentDetails.userId = customerProfile.getClearUserId();
        paymentDetails.version = "5.6.6";
        paymentDetails.paymentBreakups = toPaymentBreakups(rideData.mPaymentDetail.paymentBreakup);
        request.paymentDetails = paymentDetails;
        request.userId = customerProfile.getUserId();
        request.totalAmount = rideData.mPaymentDetail.paymentAmount;

        if (null != rideData) {
            BookingDetails bookingDetails = rideData.getBookingDetails();
            if (null != bookingDetails && !TextUtils.isEmpty(bookingDetails.getId())) {
                request.bookingId = bookingDetails.getId();
            }

            CarDetails carDetails = rideData.getCarDetails();
            if (null != carDetails && !TextUtils.isEmpty(carDetails.getCategoryId())) {
                request.carCategory = carDetails.getCategoryId();
            }
        }

        // onFailure shows a dialog only for a non-empty message. onPending shows the response map,
        // or a fixed fallback title and text when the response is null.
        upiWrapper = new UpiFlowController(this, new UpiFlowController.UpiActionListener() {
            @Override
            public void onFailure(UpiFlowController.UpiAction action, Object error) {
                progressHelper.hide();
                HashMap<String, String> data = new HashMap<>();
                String errorMsg = (String) error;
                if (!TextUtils.isEmpty(errorMsg)) {
                    data.put("display_header", getString(R.string.failure));
                    data.put("display_message", errorMsg);
                    showErrorDialog(data);
                }
            }

            @Override
            public void onPending(UpiFlowController.UpiAction action, Object response) {
                progressHelper.hide();
                progressHelper.hide();
                HashMap<String, String> data = new HashMap<>();
                if (null != response) {
                    data.putAll((HashMap<String, String>) response);
                } else {
                    data.put("display_header", "Authenticate Payment");
                    data.put("display_message", "This is fallback message");
                }

                showErrorDialog(data);
            }

            @Override
            public void onSuccess(UpiFlowController.UpiAction action, Object object) {
                sessionManager.getPaymentService().confirmTransaction(upiTransactionCallback,
                        buildPaymentParams(String.valueOf(object), "vpa")
                );
            }
        }, () -> new UpiSdkConfig(AuthManagerWrapper.Companion.getAuthManager(),
                UpiNetworkHandler.getInstance(((OlaApp) getApplication()).getDataManager2()), false));

        upiWrapper.handleAction(UpiFlowController.UpiAction.TRANSACTION_EXTERNAL_INITIATE, request);
    }

    /**
     * Copies each breakup field by field into the UPI model, keeping the order. A null list cannot
     * be passed here.
     */
    private List<PaymentDetails.PaymentBreakup> toPaymentBreakups(List<PaymentBreakup> breakups) {
        ArrayList<PaymentDetails.PaymentBreakup> paymentBreakups = new ArrayList<>();

        for (PaymentBreakup paymentBreakup : breakups) {
            PaymentDetails.PaymentBreakup breakup = new PaymentDetails.PaymentBreakup();
            breakup.amount = paymentBreakup.amount;
            breakup.currency = paymentBreakup.currency;
            breakup.transactionRefId = paymentBreakup.transactionRefId;
            breakup.transactionSubType = paymentBreakup.transactionSubType;
            breakup.vertical = paymentBreakup.vertical;
            breakup.udf1 = paymentBreakup.udf1;
            breakup.udf2 = paymentBreakup.udf2;
            breakup.udf3 = paymentBreakup.udf3;
            breakup.udf4 = paymentBreakup.udf4;
            breakup.udf5 = paymentBreakup.udf5;
            paymentBreakups.add(breakup);
        }
        return paymentBreakups;
    }


    /**
     * Shows nothing when a dialog is already on screen, so a second failure does not stack a
     * dialog over the first.
     */
    private void showErrorDialog(HashMap<String, String> data) {
        if (!errorDialogHelper.isShowing()) {
            errorDialogHelper.showDialog(data.get("display_header"),
                    data.get("display_message"),
                    "GOT IT");
            errorDialogHelper.setOnOkClicked(() -> {});
        }
    }

    /**
     * Common body for initiatePayment. A JSONException is only printed, so the caller may get a
     * partly filled object.
     */
    private JSONObject buildBasePaymentJson(String instId, Instrument instrument) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", sessionManager.getUserInfo().getUserId());
            jsonBody.put("instrument_type", (null != instrument.attributes) ? instrument.attributes.subType : null);
            jsonBody.put("instrument_id", instId);

            JSONArray breakUp = new JSONArray();

            if (null != rideData && null != rideData.mPaymentDetail && null != rideData.mPaymentDetail.paymentBreakup) {
                for (PaymentBreakup paymentBreakup : rideData.mPaymentDetail.paymentBreakup) {
                    breakUp.put(paymentBreakup);
                }

                // payment_breakup is serialized with Gson, so its field names follow Gson's
                // mapping of PaymentBreakup.
                jsonBody.put("payment_breakup", new JSONArray(new Gson().toJson(rideData.mPaymentDetail.paymentBreakup)));
            }

            JSONObject metadata = new JSONObject();
            JSONObject browserInfo = new JSONObject();
            browserInfo.put("acceptHeader", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            // A WebView is created just to read the default user agent. WebView must be created on
            // the UI thread, so this runs there.
            browserInfo.put("userAgent", new WebView(this).getSettings().getUserAgentString());

            metadata.put("browserInfo", browserInfo);
            jsonBody.put("metadata", metadata);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Adds the currency, booking, category, device and user location fields only when each is
     * present. A missing location sends no coordinates.
     */
    private JSONObject buildPaymentJson(String instId, Instrument instrument) {
        JSONObject jsonBody = buildBasePaymentJson(instId, instrument);
        try {
            if (null != rideData) {
                if (null != rideData && null != rideData.mPaymentDetail && StringUtils.isNotEmpty(rideData.mPaymentDetail.paymentCurrencyCode)) {
                    jsonBody.put("currency_code", rideData.mPaymentDetail.paymentCurrencyCode);
                }

                BookingDetails bookingDetails = rideData.getBookingDetails();
                if (null != bookingDetails && !TextUtils.isEmpty(bookingDetails.getId())) {
                    jsonBody.put("booking_id", bookingDetails.getId());
                }

                CarDetails carDetails = rideData.getCarDetails();
                if (null != carDetails && !TextUtils.isEmpty(carDetails.getCategoryId())) {
                    jsonBody.put("car_category", carDetails.getCategoryId());
                }

                String deviceId = DeviceInfo.getDeviceId();
                if (StringUtils.isNotEmpty(deviceId)) jsonBody.put("device_id", deviceId);

                Location userLocation = sessionManager.getUserInfo().getUserLocation();
                if (null != userLocation) {
                    jsonBody.put("user_lat", String.valueOf(userLocation.getLatitude()));
                    jsonBody.put("user_lng", String.valueOf(userLocation.getLongitude()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Wraps the attributes with Parceler and hands them to instrumentManager, which builds the
     * auto-pay sheet view from them.
     */
    private void launchAddInstrument(InstrumentAttributes attrs) {
        Bundle data = new Bundle();
        data.putParcelable("inst_attr", Parcels.wrap(attrs));
        instrumentManager.bindArguments(data);
    }

    /**
     * getContentIfNotHandled returns the event's content only on first handling, so an event
     * observed again after a configuration change is skipped.
     */
    private void handleDortarixEvent(OneTimeEvent<DortarixSdkResponse> event) {
        DortarixSdkResponse jusPaymentResponse = event.getContentIfNotHandled();
        if (jusPaymentResponse != null) {
            if ("hide_loader".equals(jusPaymentResponse.event)) {
                progressHelper.hide();
            } else if ("need_init_data".equals(jusPaymentResponse.event)) {
                try {
                    String merchantId = jusPaymentResponse.data.getString("merchantId");
                    paymentViewModel.startPayment(this);
                } catch (JSONException ignored) {
                }
                handlePaymentResponse(jusPaymentResponse.data);
            } else if (!"init_data_loaded".equals(jusPaymentResponse.event)) {
                handlePaymentResponse(jusPaymentResponse.data);
            }
        }
    }

    /**
     * Only a CHARGED status counts as paid and reloads the ride. Any other status hides the loader
     * and shows errorLayout.
     */
    private void handlePaymentResponse(JSONObject data) {
        if ("CHARGED".equalsIgnoreCase(DortarixStatusParser.getStatus(data, true))) {
            trackPaymentStepResponse("success");
            paymentInProgress = false;
            stampImage.setVisibility(View.INVISIBLE);
            progressHelper.show();
            sessionManager.requestCabInfo(new WeakReference<>(cabInfoCallback), TAG);
        } else {
            progressHelper.hide();
            errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
