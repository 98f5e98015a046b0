/*
 * Shows the confirmation panel for a shuttle booking, either a single ticket or a pass, built from
 * the arguments that newInstance assembles. onCreate pulls shared state from the app component,
 * and onCreateView inflates the panel, the payment bottom sheet and an optional strip banner
 * before bindBookingDetails picks the profile, the payment instruments and the fare text. Tapping
 * confirm sends the booking through submitTicketBooking or submitPassBooking, and both report to
 * bookingStatusCallback. That callback either opens PayActivity for a bill, whose result comes
 * back through onActivityResult to the same callback, or ends in onBookingConfirmed or an error
 * dialog. Profile, coupon and payment choices live in fields and are mirrored into the shared
 * CustomerSession held in paymentState.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apsalar.sdk.Apsalar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.exceptions.MysteriousParentException;
import com.lorvinor.customer.confirmation.ui.SingleLineSnackBar;
import com.lorvinor.customer.font.StrikeTextView;
import com.lorvinor.customer.payments.listeners.PaymentModeCallback;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.paymentsheet.listeners.PaymentEventListener;
import com.lorvinor.customer.payments.listeners.PaymentOptionListener;
import com.lorvinor.customer.paymentsheet.listeners.InstrumentNotifier;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.payments.utils.InstrumentsFactory;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.payments.utils.PaymentModeAdapter;
import com.lorvinor.customer.payments.utils.ProfileFactory;
import com.lorvinor.customer.jio.network.JioBalanceFetcher;
import com.lorvinor.customer.jio.models.JioBalanceResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.TooltipData;
import com.lorvinor.customer.utils.TooltipBuilder;
import com.lorvinor.customer.model.Coupon;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.CorpWalletItem;
import com.lorvinor.customer.payments.models.ProfileItem;
import yoda.rearch.payment.modes.CashInstrument;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.OlaMoneyItem;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.shuttle.model.OlaShuttleLiveTripInfoResponse;
import com.lorvinor.customer.shuttle.model.ShuttleInfoResponse;
import com.lorvinor.customer.shuttle.model.BookingResponse;
import com.lorvinor.customer.ui.ApplyCouponFragment;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.BookingFragment;
import yoda.utils.intent.IntentLauncher;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.PaymentModeListener;
import com.lorvinor.customer.ui.ProfileChangeListener;
import com.lorvinor.customer.ui.profile.SelectedProfileDetails;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import yoda.extensions.ScreenTracker;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.communicationhub.utils.OfferMatcher;
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;

import org.json.JSONObject;
import org.parceler.Parcels;

import yoda.analytics.AnalyticsTracker;
import yoda.payment.InstrumentFilter;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.SeparatorOption;
import yoda.utils.StringUtils;

/**
 * Implements many listener interfaces so that the payment adapter, the profile picker, the
 * corporate reason flow and the payment sheet can all call back into this one instance; several of
 * those callbacks are empty below.
 */
public class OlaShuttleDetailsFrag extends Fragment
        implements View.OnClickListener, BackPressListener, PaymentModeCallback, PaymentOptionListener,
        PaymentEventListener, PaymentModeListener, ProfileChangeListener, BookingProfileSelectionFragment.ProfileListener {
    private static final String TAG = OlaShuttleDetailsFrag.class.getSimpleName();

    /**
     * Holds the last response handed to bookingStatusCallback. openBookingTracking reads srn, sprn
     * and showReferral from it, so it must be set before tracking opens.
     */
    private BookingResponse bookingResponse;
    /**
     * Becomes true only when bindBookingDetails finds a "plan" key in the arguments. It then
     * selects pass submission, the striked_price fare source, the pass analytics label and the
     * extra back press in closeConfirmation.
     */
    private boolean shuttlePass;
    private ProgressDialog progressDialog;
    private AppComponent dataManager;
    private Button confirmButton;
    private String cityName;
    /**
     * Set only when a PayActivity result with code 100 is submitted. Until then
     * reportPaymentOutcome records nothing, so a plain booking failure before payment is not
     * logged as a payment result.
     */
    private boolean paymentStarted;
    /**
     * Null until applyCoupon runs. Its code goes with both booking calls, is handed to the coupon
     * screen, hides the offer badge and switches the Discount State value in
     * trackBookingScheduled.
     */
    private Coupon appliedCoupon;
    private TextView dropLocationView;
    private TextView pickupLocationView;
    private TextView couponAppliedMessage;
    private AppCompatImageView profileImage;
    private TextView applyCouponView;
    private View couponLayout;
    private ImageView couponImage;
    private TextView couponCountView;
    private ShuttleInfoResponse.StripInfo stripInfo;
    private SingleLineSnackBar stripSnackBar;
    private StrikeTextView fareAmountView;
    private View confirmationView;
    private UserProfile userInfo;
    /**
     * The CustomerSession returned by getAppConfig. It is shared app state, so the profile and
     * payment mode written here stay in effect after this fragment is gone.
     */
    private CustomerSession paymentState;
    private View titleBar;
    private View pickupDropLayout;
    /**
     * Copy of getArguments taken in onCreateView. Methods that need trip ids or fares return
     * early, or show the generic error, when it is null.
     */
    private Bundle arguments;
    private MainActivity mainActivity;
    private SharedPreferences preferences;
    private JioBalanceFetcher walletBalanceFetcher;
    private RecyclerView paymentList;
    private View paymentView;
    private PaymentModeAdapter paymentAdapter;
    private TextView paymentModeView;
    private BottomSheetDialog paymentSheet;
    private boolean cashEnabled;
    /**
     * Result of the last refreshPaymentOptions call. A list of exactly one item makes the payment
     * mode label non-clickable in updatePaymentMode.
     */
    private List<InstrumentItem> paymentInstruments;
    private InstrumentItem selectedPaymentMode;
    private ProfileItem selectedProfile;
    private TextView profileNameView;
    private boolean corporateTagged;
    /**
     * Cached wallet balances shown next to the instrument title before a fresh fetch returns.
     * olaMoneyBalance starts from the profile in onCreate; jioMoneyBalance starts at 0.0.
     */
    private double olaMoneyBalance;
    private double jioMoneyBalance;
    private boolean showCorpBalance;
    /**
     * Set by fetchOlaBalance. The next balance callback, whether it succeeds or fails, posts
     * message 1102 once and clears the flag, which reopens the payment sheet.
     */
    private boolean awaitingBalance;
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    private BookingProfileSelectionFragment profileSelectionFragment;
    private String corpReason;
    private String corpComment;
    private String corpExpenseCode;
    /**
     * Profile that was active before the last change. swapProfiles exchanges it with
     * selectedProfile, so a rejected corporate choice can be undone.
     */
    private ProfileItem previousProfile;
    private OlaMoneyBalanceLoader balanceFetcher;

    /**
     * Replaced in onCreate by initMessageHandler. The balance callbacks read this field when they
     * fire, so they use the replacement that handles 1102.
     */
    private Handler handler = new Handler();

    /**
     * Registered in onResume and cancelled in onPause. A null or empty campaign list gives a count
     * of 0, and updateCouponBadge then hides the badge; otherwise campaigns are counted against
     * the city and country from getLocationParams.
     */
    CampaignListCallback<Campaign> offersCallback = new CampaignListCallback<Campaign>() {
        @Override
        public void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> list) {
            int count = 0;
            if (list != null && list.size() > 0) {
                count = OfferMatcher.countMatching(list, getLocationParams());
            }
            updateCouponBadge(count);
        }
    };
    /**
     * Both outcomes return early when the fragment is not resumed, so no view is touched after a
     * pause. Failure still posts 1102 when a fetch was awaited, so the sheet reopens with the old
     * balance.
     */
    private BalanceLoadListener balanceCallback = new BalanceLoadListener() {
        @Override
        public void onBalanceLoaded(double balance) {
            if (!isResumed()) {
                return;
            }

            updateOlaMoneyTitle(balance);
            if (awaitingBalance) {
                Message msg = handler.obtainMessage(1102);
                handler.sendMessage(msg);
                awaitingBalance = false;
            }
        }

        @Override
        public void onFailure() {
            if (!isResumed()) {
                return;
            }

            if (awaitingBalance) {
                Message msg = handler.obtainMessage(1102);
                handler.sendMessage(msg);
                awaitingBalance = false;
            }
        }
    };
    /**
     * Only a non-null response updates the label, and only if the selected instrument is
     * JIO_MONEY. Failures are ignored, so the label keeps its previous value.
     */
    private ResultCallback jioBalanceCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            JioBalanceResponse balanceResponse = (JioBalanceResponse) response;
            if (balanceResponse != null) {
                updateJioMoneyTitle(balanceResponse.balance);
            }
        }

        @Override
        public void onFailure(Throwable cause) {

        }
    };

    /**
     * Shared result handler for bookTicket, bookPass and submitPaymentResult. It is passed in a
     * WeakReference, so it is held as a field to keep it reachable while a call is in flight.
     */
    private ResultCallback bookingStatusCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // A result arriving while the fragment is not resumed is dropped; the progress dialog
            // then stays until onDetach dismisses it.
            if (!isResumed()) {
                return;
            }

            OLog.error(TAG, "confirmBookingStatus call failed" + throwable.getMessage());
            dismissProgress();
            showErrorDialog(getString(R.string.connection_time_out_error_title),
                    getString(R.string.generic_failure_desc));
            ShuttleAnalytics.trackApiFailure("Booking create", "NA",
                    ShuttleAnalytics.getErrorCode(throwable), true,
                    getString(R.string.generic_failure_desc));

            // Records a payment failure only if a PayActivity result was already submitted
            // (paymentStarted).
            reportPaymentOutcome(false);
        }

        @Override
        public void onSuccess(Object result) {

            if (!isResumed()) {
                return;
            }
            dismissProgress();
            bookingResponse = (BookingResponse) result;
            // Only a non-null response whose status string is exactly "SUCCESS" takes this branch;
            // every other status goes to showBookingError at the bottom.
            if (bookingResponse != null && bookingResponse.getStatus().equals("SUCCESS")) {
                BookingResponse.BookingDetails bookingDetails = bookingResponse.getResponse();
                if (bookingDetails != null) {
                    OLog.debug(TAG, "Booking confirmed ");
                    // Neither srn nor sprn is positive, so no booking exists yet. A bill means
                    // payment must finish first: PayActivity opens with request code 2, and
                    // onActivityResult sends its result back into this callback. For example, srn
                    // 0 and sprn 0 with a bill opens payment, while srn 0 and sprn 7 counts as
                    // confirmed.
                    if (bookingDetails.getSrn() <= 0 && bookingDetails.getSprn() <= 0) {
                        if (bookingResponse.getResponse().bill != null) {
                            try {
                                Intent intent = new Intent(getContext(),
                                        PayActivity.class);
                                // Keeps the payment screen out of the recent apps list; the bill
                                // is passed as its string form under the "bill" extra.
                                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.putExtra("bill", bookingResponse
                                        .getResponse().bill.toString());
                                startActivityForResult(intent, 2);
                            } catch (ActivityNotFoundException ignored) {
                            }
                        } else {
                            // No ids and no bill: the booking is treated as failed, and the server
                            // header and text, if present, are shown.
                            HashMap<String, String> eventProperties = new HashMap<>();
                            eventProperties.put("status", "false");
                            eventProperties.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
                            AnalyticsTracker.trackEvent("Booking_response", eventProperties);
                            showBookingError(bookingResponse);
                            reportPaymentOutcome(false);
                        }

                    } else {
                        // Either id is positive, so the booking exists. The analytics booking_id
                        // always reports srn, even for a pass confirmed only by sprn.
                        onBookingConfirmed(bookingResponse);
                        reportPaymentOutcome(true);
                        HashMap<String, String> eventProperties = new HashMap<>();
                        eventProperties.put("status", "true");
                        eventProperties.put("booking_id",String.valueOf( bookingDetails.getSrn()));
                        eventProperties.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
                        AnalyticsTracker.trackEvent("Booking_response", eventProperties);

                    }
                } else {
                    // SUCCESS status but no details object. A generic error is shown and the API
                    // failure is logged with code 200, because the HTTP call itself succeeded.
                    HashMap<String, String> eventProperties = new HashMap<>();
                    eventProperties.put("status", "false");
                    eventProperties.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
                    AnalyticsTracker.trackEvent("Booking_response", eventProperties);
                    showErrorDialog(getString(R.string.connection_time_out_error_title),
                            getString(R.string.generic_failure_desc));
                    reportPaymentOutcome(false);
                    ShuttleAnalytics.trackApiFailure("Booking create", "NA", 200, true, getString(R.string.generic_failure_desc));
                }
            } else {
                // Non-SUCCESS status or a null response. showBookingError prefers the
                // server-provided header and text over the generic strings.
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("status", "false");
                eventProperties.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
                AnalyticsTracker.trackEvent("Booking_response", eventProperties);
                showBookingError(bookingResponse);
                reportPaymentOutcome(false);
            }
        }

    };

    /**
     * Attached only to the enter slide-up in onCreateAnimation. When that ends, the title bar
     * appears and the pickup/drop slide-down is posted to the main looper, so it starts after this
     * callback returns.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            //ignore
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            titleBar.setVisibility(View.VISIBLE);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Animation pickupDropAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown_confirmation_location_textview);
                    pickupDropLayout.startAnimation(pickupDropAnimation);
                    pickupDropLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //ignore
        }
    };

    /**
     * Maps the strip icon name to a bundled bitmap. "card", in any case, gives the card image; any
     * other value, including null, gives the cash image.
     */
    private Bitmap getPaymentIcon(String icon) {
        if ("card".equalsIgnoreCase(icon)) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.card);
        }

        return BitmapFactory.decodeResource(getResources(), R.drawable.icon_cash);
    }

    /**
     * Turns the strip action string into a numeric code and then dispatches on it. An unknown
     * string becomes -1, matches no case and does nothing. The card click listener calls this only
     * with a non-null action, because a switch on a null String throws.
     */
    private void handleStripAction(String action) {

        int actionType;
        switch (action) {
            case "self_serve":
                actionType = 0;
                break;
            case "pass_referral":
                actionType = 1;
                break;
            case "deep_link":
                actionType = 2;
                break;
            case "external_url":
                actionType = 3;
                break;
            case "buy_pass":
                actionType = 4;
                break;
            default:
                actionType = -1;
                break;
        }

        switch (actionType) {
            case 4:
                if (arguments == null) {
                    return;
                }

                // Stops saved in preferences are the default; the argument pair wins only when
                // both pickup_stop_id and drop_stop_id are present. The same rule is used in both
                // submit methods.
                int pickupId = preferences.getInt("pick_stop_id", -1);
                int dropId = preferences.getInt("drop_stop_id", -1);
                if (arguments.containsKey("pickup_stop_id") && arguments.containsKey("drop_stop_id")) {
                    pickupId = arguments.getInt("pickup_stop_id", -1);
                    dropId = arguments.getInt("drop_stop_id", -1);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("pickup_stop_id", pickupId);
                bundle.putInt("drop_stop_id", dropId);
                bundle.putString("pickup_stop_address", pickupLocationView.getText().toString());
                bundle.putString("drop_stop_address", dropLocationView.getText().toString());

                bundle.putInt("live_trip_id", arguments.getInt("live_trip_id"));
                bundle.putInt("trip_id", arguments.getInt("trip_id"));
                bundle.putBoolean("pass_flow", true);

                // Posts a TripRequestEvent carrying pass_flow true on the default EventBus, then
                // backs out of this panel so the receiver can start the pass purchase.
                ShuttleRidesActivity.TripRequestEvent tripRequestEvent = new ShuttleRidesActivity.TripRequestEvent(bundle);
                EventBus.getDefault().post(tripRequestEvent);
                getActivity().onBackPressed();

                break;
            // Deep links and external URLs are handled the same way, by an ACTION_VIEW intent. A
            // missing or empty actionUrl does nothing, and a missing handler app is only logged.
            case 2:
            case 3:
                if (stripInfo == null || !StringUtils.isNotEmpty(stripInfo.actionUrl)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(stripInfo.actionUrl));

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    OLog.logException(e, "couldn't find activity for " + intent.toString());
                }
                break;
            // Self-serve collects device and user info into a map, encodes it with
            // buildQueryString and opens the action URL with that query.
            case 0:
                if (stripInfo == null || !StringUtils.isNotEmpty(stripInfo.actionUrl)) {
                    return;
                }
                AppComponent appComponent = AppComponent.getInstance(getContext());
                HashMap<String, String> urlParams = new HashMap<>();

                SelfServeHelper tracker = new SelfServeHelper();
                tracker.addDeviceInfo(appComponent.getDataManager(), (Map) urlParams);
                tracker.addUserInfo(appComponent.getDataManager(), urlParams);

                SelfServeHelper.openSelfServeWithParams(getActivity(), stripInfo.actionUrl, false, buildQueryString(urlParams));
                break;
            // Referral opens its own activity and needs no strip URL.
            case 1:
                Intent intent1 = new Intent(getContext(), ShuttlePassReferralActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Chooses between three fare displays. The base fareText is striked_price for passes or the
     * rupee symbol plus asked_fare for tickets. A free ride uses the free-ride format. A fare that
     * formats differently from fareText shows the striked format with both values. Otherwise
     * fareText is shown plainly. For example, asked fare 50 and discount 10 give fare "40", which
     * differs, so the striked message shows 50 and 40. substring(1) drops the first character of
     * fareText.
     */
    private void updateFareText(String fare) {
        if (arguments == null) {
            return;
        }

        String fareText;
        if (shuttlePass) {
            fareText = arguments.getString("striked_price");
        } else {
            fareText = getResources().getString(R.string.rs_symbol) + String.valueOf(arguments.getInt("asked_fare", 0));
        }

        String strikedPriceMsg = getString(R.string.shuttle_striked_price);
        String freeRideMsg = getString(R.string.shuttle_striked_price_free_ride_msg);
        String freeRideText = arguments.getString("free_ride");

        if (arguments.getBoolean("is_free_ride")) {

            String freeMsg = TextUtils.isEmpty(freeRideText) ? getString(R.string.free_ride_msg) : freeRideText;
            fareAmountView.setText(String.format(freeRideMsg, fareText.substring(1), freeMsg), TextView.BufferType.SPANNABLE);
        } else if ((fare != null && !getString(R.string.rs_symbol_with_rs, fare).equalsIgnoreCase(fareText))) {

            fareAmountView.setVisibility(View.VISIBLE);
            fareAmountView.setText(String.format(strikedPriceMsg, fareText.substring(1), fare), TextView.BufferType.SPANNABLE);

        } else {
            fareAmountView.setText(fareText, null);
        }
    }

    /**
     * Null or empty input is encoded as an empty string, so a missing key or value still yields
     * "k=" instead of failing.
     */
    private String urlEncode(String s) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(s)) {
            s = "";
        }
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Books a single seat. The progress dialog is shown before the call and is dismissed only by
     * bookingStatusCallback. The profile defaults to "Personal" and the instrument type to "" when
     * nothing is selected. Without arguments no call is made and the generic error appears.
     */
    private void submitTicketBooking() {
        if (dataManager == null || preferences == null) {
            OLog.debug(TAG, "DataManager instance is null");
            return;
        }
        int pickUpId = preferences.getInt("pick_stop_id", -1);
        int dropStopId = preferences.getInt("drop_stop_id", -1);

        if (arguments != null) {

            String couponCode = appliedCoupon != null ? appliedCoupon.getCode() : null;

            if (arguments.containsKey("pickup_stop_id") && arguments.containsKey("drop_stop_id")) {
                pickUpId = arguments.getInt("pickup_stop_id", -1);
                dropStopId = arguments.getInt("drop_stop_id", -1);

            }

            showProgress();
            dataManager.getShuttleService().bookTicket(new WeakReference<ResultCallback>(bookingStatusCallback),
                    arguments.getInt("trip_id"), arguments.getInt("live_trip_id"),
                    arguments.getInt("asked_fare"),
                    pickUpId, dropStopId, corporateTagged,
                    selectedProfile != null ? selectedProfile.profile : "Personal",
                    (selectedPaymentMode != null && selectedPaymentMode.mInstrument != null && selectedPaymentMode.mInstrument.attributes != null) ?
                            selectedPaymentMode.mInstrument.attributes.type : "", corpReason, corpComment, couponCode);
        } else {
            showErrorDialog(getString(R.string.connection_time_out_error_title),
                    getString(R.string.generic_failure_desc));
        }


    }

    /**
     * Books a pass. Unlike the ticket call, it forwards the whole arguments bundle instead of
     * picking out the trip id, live trip id and fare.
     */
    private void submitPassBooking() {
        if (dataManager == null || preferences == null) {
            OLog.debug(TAG, "DataManager instance is null");
            return;
        }
        int selectedPickUpId = preferences.getInt("pick_stop_id", -1);
        int selectedDropStopId = preferences.getInt("drop_stop_id", -1);

        if (arguments != null) {

            String couponCode = appliedCoupon != null ? appliedCoupon.getCode() : null;

            if (arguments.containsKey("pickup_stop_id") && arguments.containsKey("drop_stop_id")) {
                selectedPickUpId = arguments.getInt("pickup_stop_id", -1);
                selectedDropStopId = arguments.getInt("drop_stop_id", -1);
            }

            showProgress();
            dataManager.getShuttleService().bookPass(new WeakReference<ResultCallback>(bookingStatusCallback),
                    arguments, selectedPickUpId, selectedDropStopId, corporateTagged,
                    selectedProfile != null ? selectedProfile.profile : "Personal",
                    (selectedPaymentMode != null && selectedPaymentMode.mInstrument != null && selectedPaymentMode.mInstrument.attributes != null) ?
                            selectedPaymentMode.mInstrument.attributes.type : "", corpReason, corpComment, couponCode);
        } else {
            showErrorDialog(getString(R.string.connection_time_out_error_title),
                    getString(R.string.generic_failure_desc));
        }
    }

    /**
     * Builds a synthetic instrument whose type is "ADDOM", the same action string onActionSelected
     * handles. It is appended after a separator when an OM instrument exists.
     */
    private InstrumentItem addMoreOlaMoneyInstrument() {

        String hintString = getContext().getString(R.string.add_more_ola_money);

        InstrumentAttributes attributes = new InstrumentAttributes.Builder()
                .title(hintString)
                .type("ADDOM")
                .build();

        Instrument instrument = new Instrument.Builder().attribute(attributes).build();

        return InstrumentsFactory.create(instrument);

    }

    /**
     * City and country code that campaigns are matched against when the offer badge is counted.
     */
    private HashMap<String, String> getLocationParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("city", dataManager.getCustomerProfile().getCity());
        params.put("country_code", dataManager.getAppConfig().getCountryCode());
        return params;
    }

    /**
     * Uses the profile stored in the session's selected profile details; when that is null, falls
     * back to the first entry of the session's profile order.
     */
    private ProfileItem getDefaultProfile() {
        ProfileItem profile = paymentState.mSelectedProfileDetails.profile;
        if (profile == null) {
            return (ProfileItem) paymentState.getProfileOrder().get(0);
        }

        return profile;
    }

    /**
     * Message 1102 is sent by the balance callbacks after fetchOlaBalance. performClick goes
     * through onClick's payment_mode case, which reattaches the payment view and shows the bottom
     * sheet again.
     */
    private void initMessageHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // balance refreshed after fetchOlaBalance: reopen the payment options
                if (message.what == 1102) {
                    paymentModeView.performClick();
                }
            }
        };
    }

    /**
     * The redesign_flow preference picks which tracking activity receives the booking ids; both
     * get the same extras. closeConfirmation runs whether or not the activity could be started.
     */
    private void openBookingTracking() {
        if (getActivity() != null && arguments != null) {
            Intent returnIntent;

            if (preferences.getBoolean("redesign_flow", false)) {
                returnIntent = new Intent(getActivity(), ShuttleRidesActivity.class);
            } else {
                returnIntent = new Intent(getActivity(), ShuttleTicketTrackActivity.class);
            }

            returnIntent.putExtra("srn", bookingResponse.getResponse().getSrn());
            returnIntent.putExtra("sprn", bookingResponse.getResponse().getSprn());
            returnIntent.putExtra("SHUTTLE_PASS", shuttlePass);
            returnIntent.putExtra("live_trip_id", arguments.getInt("live_trip_id"));
            returnIntent.putExtra("trip_id", arguments.getInt("trip_id"));
            returnIntent.putExtra("show_referral", bookingResponse.getResponse().showReferral);
            startActivity(returnIntent);
        }

        closeConfirmation();
    }

    /**
     * The local bundle shadows the arguments field. The picker reports back through this
     * fragment's ProfileListener methods, such as onProfileSelected and onCorpSelectionDone.
     */
    private void showProfileSelection() {

        Bundle arguments = new Bundle();
        arguments.putString("category", "shuttle");
        arguments.putBoolean("is_from_confirm", true);
        profileSelectionFragment = new BookingProfileSelectionFragment();

        profileSelectionFragment.setArguments(arguments);
        profileSelectionFragment.setProfileListener(this);

        mainActivity.showDialogFragment(profileSelectionFragment, getChildFragmentManager(), null);

    }

    /**
     * Adds the coupon screen to the parent BookingFragment's container, which requires this
     * fragment's parent to be a BookingFragment. The tag lookup keeps repeated taps from stacking
     * a second copy.
     */
    private void showApplyCoupon() {

        String couponCode = appliedCoupon != null ? appliedCoupon.getCode() : null;

        FragmentManager fragmentManager = ((BookingFragment) this.getParentFragment()).getChildFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag("apply_coupon_fragment");
        if (existingFragment == null && arguments != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            fragmentTransaction.add(R.id.auxiliary_fragment_container, ApplyCouponFragment.newShuttleFragment("shuttle", arguments.getInt("live_trip_id"), corporateTagged, couponCode, shuttlePass, arguments), "apply_coupon_fragment");
            fragmentTransaction.commit();
        }

    }

    /**
     * Anchors a tooltip with an arrow to the payment mode label. bindBookingDetails calls this
     * once per install because it stores pay_by_cash_note before calling.
     */
    private void showPayByCashNote() {
        TooltipData popupConfig = new TooltipData();
        popupConfig.id = 103;
        popupConfig.withArrow = true;
        popupConfig.anchorView = paymentModeView;
        popupConfig.text = "Now pay by cash";
        // TooltipBuilder.build shows the tooltip itself.
        new TooltipBuilder().build(getActivity(), popupConfig, null);
    }

    /**
     * Guarded so repeated submits do not show the dialog twice; progressDialog only exists after
     * onCreateView.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The badge appears only when matching offers exist and no coupon code is applied, either a
     * null coupon or one with an empty code. In every other case it is hidden.
     */
    private void updateCouponBadge(int count) {
        if (count > 0 && (appliedCoupon == null || TextUtils.isEmpty(appliedCoupon.getCode()))) {
            couponCountView.setVisibility(View.VISIBLE);
            couponCountView.setText(Integer.toString(count));

            HashMap<String, String> params = new HashMap<>();
            params.put("badge_count", Integer.toString(count));
            params.put("category_id", "shuttle");
            AnalyticsTracker.trackEvent("apply_coupon_badge_shown", params);
        } else {
            couponCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Exchanges the current and previous profiles and redraws the profile row; no payment state is
     * written here.
     */
    private void swapProfiles() {
        ProfileItem temp = previousProfile;
        previousProfile = selectedProfile;
        selectedProfile = temp;

        showProfile(selectedProfile);
    }

    /**
     * Latitude and longitude are added only when the profile has a known location; the event name
     * and keys are shared with other booking flows.
     */
    private void trackBookingCreate() {
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("booking_type", "Shuttle Ride");
        eventProperties.put("cab_category", "shuttle");
        if (dataManager.getCustomerProfile().getUserLocation() != null) {
            eventProperties.put("user_lat", String.valueOf(dataManager.getCustomerProfile().getUserLocation().getLatitude()));
            eventProperties.put("user_lng", String.valueOf(dataManager.getCustomerProfile().getUserLocation().getLongitude()));
        }
        eventProperties.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
        AnalyticsTracker.trackEvent("Booking_create", eventProperties);
    }

    /**
     * Sends the same payload under two event names through Apsalar, one fixed and one built from
     * the booking_schedule string with "shuttle".
     */
    private void trackBookingScheduled() {
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put("booking_type", "Ride now");
        eventProperties.put("cab_category", "shuttle");
        eventProperties.put("Discount State", (appliedCoupon == null) ? "No coupon" : "Coupon applied");
        eventProperties.put("City name", cityName);

        JSONObject jsonObject = new JSONObject(eventProperties);

        Apsalar.event("Booking Sheduled", jsonObject);
        Apsalar.event(getString(R.string.booking_schedule, "shuttle"), jsonObject);
    }

    /**
     * Copies the stops saved in preferences, with -1 when unset, into last_pickup and last_drop.
     * The stop ids passed in arguments are not used here.
     */
    private void saveLastStops() {
        SharedPreferences.Editor editor = preferences.edit();
        int lastPickupId = preferences.getInt("pick_stop_id", -1);
        int lastDropId = preferences.getInt("drop_stop_id", -1);

        editor.putInt("last_pickup", lastPickupId);
        editor.putInt("last_drop", lastDropId);
        editor.apply();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the given flag under SHUTTLE_UNTRACKED in default preferences; onBookingConfirmed
     * passes true.
     */
    private void setShuttleUntracked(boolean tracking) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("SHUTTLE_UNTRACKED", tracking);
        editor.apply();
    }

    /**
     * For a pass, back navigation is triggered once before the confirmation container is hidden
     * and once after; a ticket gets the single back press at the end.
     */
    public void closeConfirmation() {
        if (shuttlePass)
            getActivity().onBackPressed();

        if (getView() != null) {
            View confirmationFragmentContainer = getView().findViewById(R.id.layout_frag_confirmation);
            if (confirmationFragmentContainer != null) {
                confirmationFragmentContainer.setVisibility(View.GONE);
            }
        }
        getActivity().onBackPressed();
    }

    /**
     * The fetcher is created on first use and reused. Results go to jioBalanceCallback, which
     * touches the label only while JIO_MONEY is selected.
     */
    @Override
    public void fetchWalletBalance() {
        if (walletBalanceFetcher == null) {
            walletBalanceFetcher = new JioBalanceFetcher(getContext());
        }

        walletBalanceFetcher.fetchBalance(new WeakReference<ResultCallback>(jioBalanceCallback), "jio_balance_call");
    }

    /**
     * If the user's corporate reason or expense code is mandatory, the profile change is undone
     * and the options are rebuilt for the restored profile. Otherwise the corporate profile and
     * current mode are written to the session.
     */
    @Override
    public void onCorpSelectionDone() {
        if ("mandatory".equalsIgnoreCase(userInfo.getCorpReasonMode()) ||
                "mandatory".equalsIgnoreCase(userInfo.getCorpExpenseCodeMode())) {
            swapProfiles();
            refreshPaymentOptions(selectedProfile.profile, cashEnabled);
        } else {
            paymentState.setCorpPaymentProfile(selectedProfile);
            paymentState.setPaymentMode(selectedPaymentMode);
        }

        if (corporateTagged) {
            AnalyticsTracker.trackEvent("Corporate tagged");
        }

        if (profileSelectionFragment != null) {
            profileSelectionFragment.onProfileRefresh();
        }
    }

    /**
     * Creates a new loader on every call. Setting awaitingBalance first makes the callback reopen
     * the payment sheet when the balance arrives or fails.
     */
    @Override
    public void fetchOlaBalance() {
        awaitingBalance = true;
        new OlaMoneyBalanceLoader(getContext()).fetchBalance(new WeakReference<BalanceLoadListener>(balanceCallback));
    }

    /**
     * With both title and message empty, tracking opens immediately. Otherwise a dialog that
     * cannot be cancelled or dismissed by touching outside forces the user to press OK, which then
     * opens tracking.
     */
    public void showResultDialog(String title, String message) {
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(title)) {
            openBookingTracking();
        } else {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View messageView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(messageView)
                    .create();

            ((TextView) messageView.findViewById(R.id.item_header)).setText(title);
            ((TextView) messageView.findViewById(R.id.item_message)).setText(message);
            ((Button) messageView.findViewById(R.id.button_ok)).setText(R.string.got_it);
            messageView.findViewById(R.id.button_ok).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            openBookingTracking();
                        }
                    });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Skipped when the fragment is not resumed, so late callbacks cannot open a dialog over
     * another screen.
     */
    public void showErrorDialog(String title, String message) {
        if (!isResumed()) {
            return;
        }

        new MessageDialog(getActivity()).showAlert(title, message);
    }

    /**
     * Handles only request code 2, the PayActivity launch. Code 100 parses the payment_result JSON
     * into a string map with Gson and submits it to bookingStatusCallback, which may then confirm
     * the booking. Missing extras do nothing. Code 105 is ignored, and any other code shows the
     * transaction failure dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivity result");
        if (2 == requestCode) {
            switch (resultCode) {
                case 100:
                    String output;
                    if (data != null && data.getExtras() != null) {
                        output = data.getExtras().getString("payment_result");
                        Gson gson = new Gson();
                        Type mapType = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        Map<String, String> returnMap = gson.fromJson(output, mapType);
                        paymentStarted = true;
                        dataManager.getShuttleService().submitPaymentResult(new WeakReference<ResultCallback>(bookingStatusCallback),
                                returnMap, TAG);
                    }
                    break;
                case 105:
                    break;
                default:
                    showErrorDialog(getString(R.string.transaction_failure_header),
                            getString(R.string.transaction_failure_desc));
                    break;
            }
        }
    }

    /**
     * The host must be a MainActivity; the cast throws ClassCastException otherwise. The reference
     * is later used to show the profile picker.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    /**
     * Returns false so the caller still performs normal back handling after the cancel is
     * recorded.
     */
    @Override
    public boolean onBackPressed() {
        ShuttleAnalytics.trackCancel("user_cancel");
        return false;
    }

    @Override
    public void onClick(View v) {
        // The analytics source defaults to "reserve" when no arguments or no source value exist.
        String source = "reserve";
        if (arguments != null) {
            source = arguments.getString("source", "reserve");
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (v.getId()) {

            case R.id.apply_coupon_layout:
                showApplyCoupon();
                ShuttleAnalytics.trackCouponEvent("Shuttle_coupon_flow_entered");
                break;
            case R.id.button_shuttle_confirm:

                // Clears ALERT_CASH_SHOWN on every confirm tap, before the booking call is made.
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("ALERT_CASH_SHOWN");
                editor.apply();

                if (shuttlePass) {
                    submitPassBooking();
                    Sherlock.stopTrace("Ins Shuttle Buy a pass Continue to Confirm", null);
                    Sherlock.startTrace("Ins Shuttle Confirm to Pass available");
                    ShuttleAnalytics.trackConfirmClicked("pass", source, corporateTagged, appliedCoupon != null);
                }

                else {
                    submitTicketBooking();
                    Sherlock.stopTrace("Ins Shuttle confirm from reserve a seat", null);
                    Sherlock.startTrace("Ins Shuttle ticket from confirm");
                    Sherlock.stopTrace("Ins Shuttle ticket from category clicked", null);
                    ShuttleAnalytics.trackConfirmClicked("ticket",source, corporateTagged, appliedCoupon != null);
                }
                // Recorded for both tickets and passes, even though the event labels the booking
                // type as a ride.
                trackBookingCreate();
                break;

            case R.id.confirm_cross_button:
                getActivity().onBackPressed();
                ShuttleAnalytics.trackCancel("user_cancel");
                break;
            // The payment view is reused each time the sheet opens. A view can belong to only one
            // parent, and Android throws when a view with a parent is added again, so any previous
            // parent is removed before setContentView.
            case R.id.payment_mode:
                if (paymentView.getParent() != null) {
                    OLog.reportException(new MysteriousParentException(), "paymentView's mysterious parent : " + paymentView.getParent() + " PaymentContainer " + paymentView);
                    ((ViewGroup) paymentView.getParent()).removeView(paymentView);
                }
                if (paymentView.getParent() != null) {
                    ((ViewGroup) paymentView.getParent()).removeView(paymentView);

                }
                paymentSheet.setContentView(paymentView);
                paymentSheet.show();
                break;
            case R.id.profile:
                showProfileSelection();
                break;

        }
    }

    /**
     * Reads the app component, profile, session and preferences that every later step uses; the
     * cached wallet balance starts from the profile. The message handler is installed here, before
     * any balance callback can fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = ((OlaApp) getActivity().getApplication()).getAppComponent();
        userInfo = dataManager.getCustomerProfile();
        paymentState = dataManager.getAppConfig();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        balanceFetcher = new OlaMoneyBalanceLoader(getContext());
        olaMoneyBalance = userInfo.getOlaBalance();
        showCorpBalance = userInfo.isShowCorpBalance();

        initMessageHandler();
    }

    /**
     * On enter, the slide-up listener reveals the title and location rows after the panel lands.
     * On exit, both rows are hidden at once, before the slide-down runs.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
            slideUpAnimation.setAnimationListener(animationListener);
            return slideUpAnimation;
        } else {
            slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);
            titleBar.setVisibility(View.GONE);
            pickupDropLayout.setVisibility(View.GONE);
            return slideDownAnimation;
        }
    }

    /**
     * The coupon row starts disabled at 0.54 alpha. setupCoupon enables it for tickets with
     * COUPON_ENABLE, and setupPriceFromBundle always enables it for passes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        confirmationView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppCompatTheme))
                .inflate(R.layout.shuttle_confirmation_panel, container, false);

        paymentSheet = new BottomSheetDialog(getActivity());

        profileNameView = (TextView) confirmationView.findViewById(R.id.profile);
        profileNameView.setOnClickListener(this);
        profileImage = (AppCompatImageView) confirmationView.findViewById(R.id.profile_image);
        paymentModeView = (TextView) confirmationView.findViewById(R.id.payment_mode);
        paymentModeView.setOnClickListener(this);
        couponAppliedMessage = (TextView) confirmationView.findViewById(R.id.coupon_applied_message);
        confirmButton = (Button) confirmationView.findViewById(R.id.button_shuttle_confirm);
        couponLayout = confirmationView.findViewById(R.id.apply_coupon_layout);
        couponImage = (ImageView) confirmationView.findViewById(R.id.coupon_imv);
        couponCountView = (TextView) confirmationView.findViewById(R.id.coupon_count_tv);
        applyCouponView = (TextView) confirmationView.findViewById(R.id.apply_coupon);
        couponLayout.setEnabled(false);
        couponLayout.setOnClickListener(this);
        couponLayout.setAlpha(0.54f);
        fareAmountView = (StrikeTextView) confirmationView.findViewById(R.id.fare_amount_tv);
        confirmButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);

        ((ImageView) confirmationView.findViewById(R.id.confirm_cross_button)).setOnClickListener(this);
        pickupLocationView = (TextView) confirmationView.findViewById(R.id.confirmation_pickup_location);
        dropLocationView = (TextView) confirmationView.findViewById(R.id.confirmation_drop_location);
        titleBar = confirmationView.findViewById(R.id.framelayout_confirmation_title_bar);
        titleBar.setVisibility(View.GONE);
        pickupDropLayout = confirmationView.findViewById(R.id.confirmation_pickup_drop_location);
        pickupDropLayout.setVisibility(View.GONE);

        // payment view setup
        paymentView = inflater.inflate(R.layout.payment_mode_option_view, null);
        // The payment list lives in a separately inflated view that is placed into the bottom
        // sheet on each open. The adapter calls back into this fragment as its listener.
        paymentList = (RecyclerView) paymentView.findViewById(R.id.payment_list);

        paymentAdapter = new PaymentModeAdapter(getContext(), this, "Booking Confirm", "INR", PaymentFlowType.booking.name(), "");
        LinearLayoutManager paymentListView = new LinearLayoutManager(getContext());
        paymentList.setLayoutManager(paymentListView);
        paymentList.setAdapter(paymentAdapter);
        // end of payment view setup

        arguments = getArguments();

        // Arguments are bound after all views are found, because bindBookingDetails and the strip
        // banner write into those views.
        if (arguments != null) {
            if (arguments.containsKey("strip_info")) {

                // strip_info was wrapped with Parcels in newInstance, so it is unwrapped here; the
                // banner is skipped when the key is absent or the value is null.
                stripInfo = (ShuttleInfoResponse.StripInfo) Parcels.unwrap(arguments.getParcelable("strip_info"));
            } else {
                stripInfo = null;
            }

            if (stripInfo != null) {

                stripSnackBar = (SingleLineSnackBar) confirmationView.findViewById(R.id.up_seller_card_layout);
                stripSnackBar.setPanelClickListener(new SingleLineSnackBar.PanelClickListener() {
                    @Override
                    public void onCardClicked() {
                        if (stripInfo != null && stripInfo.action != null) {
                            handleStripAction(stripInfo.action);
                        }
                    }

                    @Override
                    public void onCardDismissed() {
                        //Nothing
                    }
                });

                Bitmap icon = getPaymentIcon(stripInfo.icon);
                stripSnackBar.setContent(stripInfo.detailsText, stripInfo.ctaText, icon);
                stripSnackBar.show(TAG);
            }
            bindBookingDetails(arguments);
        }

        return confirmationView;
    }

    /**
     * Dismisses any progress dialog still showing, for example when a booking result was dropped
     * because the fragment was not resumed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dismissProgress();
    }

    /**
     * Stops the campaign fetch so offersCallback cannot update the badge while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        CommunicationHub.cancelFetch(offersCallback);

    }

    /**
     * Refetches active campaigns for the related_offers and offers_screen pages in the shuttle
     * category on every resume; the count arrives in offersCallback.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommunicationHub.fetchCampaigns(
                new ConnectCampaignDataProvider.QueryBuilder()
                        .pages("related_offers", "offers_screen")
                        .params(java.util.Collections.singletonMap("category", "shuttle"))
                        .active(true),
                this.offersCallback,
                Campaign.class);
    }

    /**
     * Does nothing unless told the reason is mandatory. Any previously entered reason, comment or
     * expense code is prefilled, and the category is fixed to SHUTTLE.
     */
    protected void showCorpReasonScreen(boolean isCorpReasonMandatory) {
        if (isCorpReasonMandatory) {
            ScreenTracker.trackScreen(getContext(), "mandatory_ridereason_screenlaunch");
            Bundle reasonData = new Bundle();
            if (!TextUtils.isEmpty(corpReason)) {
                reasonData.putString("corp_ride_reasons", corpReason);
            }
            if (!TextUtils.isEmpty(corpComment)) {
                reasonData.putString("corp_ride_comment", corpComment);
            }
            if (!TextUtils.isEmpty(corpExpenseCode)) {
                reasonData.putString("corp_expense_code", corpExpenseCode);
            }
            reasonData.putString("corp_current_category", "SHUTTLE");
            new PaymentActionHandler((AppCompatActivity) getActivity()).handleAction("CORP_RIDE_REASON_SHOW", reasonData);
        }
    }

    /**
     * Logs a success or failure result only after a payment result has been submitted; booking
     * outcomes without payment are not reported here.
     */
    public void reportPaymentOutcome(boolean success) {
        if (paymentStarted) {
            if (success) {
                ShuttleAnalytics.trackPaymentResult(shuttlePass, "Success", "Success");
            } else {
                ShuttleAnalytics.trackPaymentResult(shuttlePass, "Failure", "Failure");
            }
        }
    }

    /**
     * A "plan" key marks a pass: shuttlePass is set and the pass price and validity are shown.
     * Otherwise, for a ticket, the coupon and fare are set up and a bus line is built from
     * whichever details exist. For example, bus_no "X1", bus_model "Mini" and seat_capacity 20
     * give the label text followed by " X1, Mini, 20 Seater".
     */
    private void bindBookingDetails(Bundle bundle) {
        TextView shuttleText = (TextView) titleBar.findViewById(R.id.tv_searchTitle);
        TextView textViewPassDetail = (TextView) confirmationView.findViewById(R.id.ride_desc_tv);
        shuttleText.setText(!TextUtils.isEmpty(bundle.getString("CONFIRM_SCREEN_HEADER")) ?
                bundle.getString("CONFIRM_SCREEN_HEADER") :
                getString(R.string.shuttle_confirmation_title_label));
        if (bundle.containsKey("plan")) {
            shuttlePass = true;
            setupPriceFromBundle(bundle);
            textViewPassDetail.setText(bundle.getString("pass_validity"));
        } else {
            setupCoupon(bundle);
            if (bundle.containsKey("bus_no") || bundle.containsKey("bus_model") || bundle.containsKey("seat_capacity")) {
                StringBuilder tripDetail = new StringBuilder(getString(R.string.live_trip_shuttle_no_text));
                if (bundle.containsKey("bus_no")) {
                    tripDetail.append(" " + bundle.getString("bus_no"));
                }
                if (bundle.containsKey("bus_model")) {
                    tripDetail.append(", " + bundle.getString("bus_model"));
                }
                if (bundle.containsKey("seat_capacity")) {
                    tripDetail.append(", " + bundle.getInt("seat_capacity"));
                }
                tripDetail.append(" Seater");
                textViewPassDetail.setText(tripDetail);
            }
        }
        cityName = bundle.getString("city", "");
        cashEnabled = bundle.getBoolean("is_cash_enabled", false);
        // When drop_address is present, addresses are read from the arguments field, which is the
        // same bundle when called from onCreateView.
        if (bundle.containsKey("drop_address")) {
            pickupLocationView.setText(arguments.getString("pick_address"));
            dropLocationView.setText(arguments.getString("drop_address"));
        } else {
            pickupLocationView.setText(bundle.getString("pickup_stop_address"));
            dropLocationView.setText(bundle.getString("drop_stop_address"));
        }

        paymentState.setBFSESelectedProfileDetails(false);

        // Without payment details in the session, the whole profile and payment panel is hidden
        // and no instruments are loaded.
        if (paymentState.getPaymentDetails() != null) {
            selectedProfile = getDefaultProfile();
            if (selectedProfile == null) {
                selectedProfile = ProfileFactory.createProfile("Personal".toLowerCase(), "Personal");
            }
            // Saved corporate reasons are restored so they are not lost, and the session's
            // corporate profile replaces the default profile.
            CorpReasons reasons = paymentState.getCorpReasons();
            if (reasons != null) {
                //retain old corp reason values if they are available
                corpReason = reasons.reason;
                corpComment = reasons.comment;
                corpExpenseCode = reasons.expenseCode;

                selectedProfile = paymentState.getCorpProfile();
            }

            profileNameView.setText(selectedProfile.title);
            profileImage.setImageDrawable(ContextCompat.getDrawable(getContext(), selectedProfile.drawable));
            profileNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_sign, 0);

            if (paymentAdapter != null) {
                refreshPaymentOptions(selectedProfile.profile, cashEnabled);
            }
        } else {
            confirmationView.findViewById(R.id.profile_payment_panel).setVisibility(View.GONE);
        }

        // The preference flag is written before the tooltip shows, so the cash note appears at
        // most once across launches.
        if (cashEnabled && !preferences.getBoolean("pay_by_cash_note", false)) {
            preferences.edit().putBoolean("pay_by_cash_note", true).apply();
            showPayByCashNote();
        }

        // Starts the initial balance fetch; the result changes the label only if an OM instrument
        // is selected. previousProfile equals selectedProfile here, so an early swap keeps the
        // same profile.
        balanceFetcher.fetchBalance(new WeakReference<BalanceLoadListener>(balanceCallback));
        previousProfile = selectedProfile;
    }

    /**
     * Shows the voucher count badge and a pluralised label only when VOUCHER_COUNT is positive; a
     * zero or missing count leaves the row unchanged.
     */
    private void showVoucherCount(Bundle bundle) {
        int couponCount = bundle.getInt("VOUCHER_COUNT", 0);
        if (couponCount > 0) {
            TextView couponCountText = (TextView) couponLayout.findViewById(R.id.coupon_count_tv);
            couponCountText.setVisibility(View.VISIBLE);
            couponCountText.setText(String.valueOf(couponCount));
            TextView applyCouponTextView = (TextView) couponLayout.findViewById(R.id.apply_coupon);
            applyCouponTextView.setText(getResources().getQuantityString(R.plurals.coupons_available_text, couponCount));
        }
    }

    /**
     * The fare passed on is asked_fare minus a positive discounted_fare. For example, 60 and 15
     * give "45", while a discount of 0 keeps "60".
     */
    private void setupCoupon(Bundle bundle) {
        boolean couponEnable = bundle.getBoolean("COUPON_ENABLE", false);
        if (couponEnable) {
            couponLayout.setEnabled(true);
            couponLayout.setAlpha(1.0f);
            showVoucherCount(bundle);
        }
        int asked_fare = bundle.getInt("asked_fare");
        String fare;
        if (bundle.getInt("discounted_fare") > 0) {
            fare = String.valueOf(asked_fare - bundle.getInt("discounted_fare"));
        } else {
            fare = String.valueOf(asked_fare);
        }
        updateFareText(fare);
    }

    /**
     * Applies only while an OM instrument is selected. The balance is cached, and the label shows
     * it truncated to an int, so 123.75 shows as 123.
     */
    private void updateOlaMoneyTitle(final double balance) {
        if (selectedPaymentMode == null || selectedPaymentMode.mInstrument == null) {
            return;
        }
        if (selectedPaymentMode.mInstrument.attributes != null) {
            if ("OM".equalsIgnoreCase(selectedPaymentMode.mInstrument.attributes.type)) {
                olaMoneyBalance = balance;
                setPaymentLabel(String.format(getContext().getString(R.string.ola_money_compact), String.valueOf((int) balance)));
            }
        }
    }

    /**
     * The caller's extra bundle is copied first, so the keys set after it override any duplicates.
     * Live trip fields are added only when the response body is non-null; otherwise the panel
     * relies on the extra bundle for fare and trip ids.
     */
    public static OlaShuttleDetailsFrag newInstance(OlaShuttleLiveTripInfoResponse bookingInfoResponse, String pickUpTitle,
                                                    String dropStopTitle, String cityName, Bundle bundle) {
        Bundle bookingInfoArgs = new Bundle();
        if (bundle != null) {
            bookingInfoArgs.putAll(bundle);
        }

        bookingInfoArgs.putString("pickup_stop_address", pickUpTitle);
        bookingInfoArgs.putString("city", cityName);
        bookingInfoArgs.putString("drop_stop_address", dropStopTitle);

        if (bookingInfoResponse.getResponse() != null) {
            OlaShuttleLiveTripInfoResponse.LiveTripInfo liveTripInfo = bookingInfoResponse.getResponse().getLiveTripInfo();
            bookingInfoArgs.putString("bus_model", liveTripInfo.getBusModel());
            bookingInfoArgs.putString("bus_no", liveTripInfo.getBusNo());
            bookingInfoArgs.putString("arrival_time", liveTripInfo.getArrivingTime());
            bookingInfoArgs.putInt("asked_fare", liveTripInfo.getTotalFare());
            bookingInfoArgs.putInt("trip_id", liveTripInfo.getTripID());
            bookingInfoArgs.putInt("live_trip_id", liveTripInfo.getLiveTripID());
            bookingInfoArgs.putString("free_ride", liveTripInfo.getFreeRideString());
            bookingInfoArgs.putBoolean("ac", liveTripInfo.isAirConditioned());
            bookingInfoArgs.putBoolean("wifi", liveTripInfo.isWifiEnabled());
            bookingInfoArgs.putInt("discounted_fare", liveTripInfo.getDiscountFare());
            bookingInfoArgs.putInt("seat_capacity", liveTripInfo.getShuttleCapacity());
            bookingInfoArgs.putString("time_unit", liveTripInfo.getTimeUnit());
            bookingInfoArgs.putInt("travel_time", liveTripInfo.getTravelTime());
            bookingInfoArgs.putBoolean("is_free_ride", liveTripInfo.isFreeRide());
            bookingInfoArgs.putBoolean("COUPON_ENABLE", liveTripInfo.isApplyCoupon());
            bookingInfoArgs.putString("day", liveTripInfo.getDay());
            bookingInfoArgs.putString("PICKUP_TIME", liveTripInfo.getPickUpTime());
            bookingInfoArgs.putParcelable("strip_info", Parcels.wrap(bookingInfoResponse.getResponse().stripInfo));
            bookingInfoArgs.putInt("VOUCHER_COUNT", bookingInfoResponse.getResponse().getVoucherCount());
            bookingInfoArgs.putString("CONFIRM_SCREEN_HEADER", bookingInfoResponse.getResponse().confirmationHeader);
            bookingInfoArgs.putBoolean("is_cash_enabled", bookingInfoResponse.getResponse().isCashEnabled);
        }
        OlaShuttleDetailsFrag olaShuttleDetailsFrag = new OlaShuttleDetailsFrag();
        olaShuttleDetailsFrag.setArguments(bookingInfoArgs);
        return olaShuttleDetailsFrag;
    }

    /**
     * A null instrument changes nothing. Corporate B2B users see the compact title plus the
     * corporate balance when showCorpBalance is set. An OM or JIO_MONEY instrument shows the
     * cached balance at once and starts a refresh. The label becomes non-clickable with a single
     * instrument or an autopaid corporate account, since there is nothing to choose.
     */
    private void updatePaymentMode(InstrumentItem instrument) {
        if (instrument != null) {
            selectedPaymentMode = instrument;
            if ("corporate".equalsIgnoreCase(selectedProfile.profile) && "B2B".equalsIgnoreCase(userInfo.getCorpUserType())) {
                String corpTitle = String.valueOf(instrument.compactTitle);
                if (showCorpBalance) {
                    corpTitle += (" " + userInfo.getOlaCorpBalance());
                }
                setPaymentLabel(corpTitle);
            } else {
                if (instrument.mInstrument.attributes != null) {
                    // fetch balance
                    if ("OM".equalsIgnoreCase(instrument.mInstrument.attributes.type)) {
                        setPaymentLabel(instrument.compactTitle + " " + olaMoneyBalance);
                        balanceFetcher.fetchBalance(new WeakReference<BalanceLoadListener>(balanceCallback));
                    } else if ("JIO_MONEY".equalsIgnoreCase(instrument.mInstrument.attributes.type)) {
                        setPaymentLabel(instrument.compactTitle + " " + jioMoneyBalance);
                        walletBalanceFetcher.fetchBalance(new WeakReference<ResultCallback>(jioBalanceCallback), "jio_balance_call");
                    } else {
                        setPaymentLabel(instrument.compactTitle);
                    }
                } else {
                    setPaymentLabel(instrument.compactTitle);
                }
            }
            if ((paymentInstruments != null && paymentInstruments.size() == 1) ||
                    ("corporate".equalsIgnoreCase(selectedProfile.profile) && "B2B".equalsIgnoreCase(userInfo.getCorpUserType()) && "autopaid".equalsIgnoreCase(userInfo.getCorpPaymentMode()))) {
                paymentModeView.setCompoundDrawablesWithIntrinsicBounds(instrument.drawableMedium, 0, 0, 0);
                paymentModeView.setClickable(false);
            } else {
                paymentModeView.setCompoundDrawablesWithIntrinsicBounds(instrument.drawableMedium, 0, R.drawable.drop_down_sign, 0);
                paymentModeView.setClickable(true);
            }
        }

    }

    /**
     * Passes always get an enabled coupon row. A leading rupee sign is removed from the price, so
     * "₹499" becomes "499" before it is compared in updateFareText.
     */
    private void setupPriceFromBundle(Bundle bundle) {
        couponLayout.setEnabled(true);
        couponLayout.setAlpha(1.0f);
        String price = bundle.getString("price");
        if (price.startsWith("₹")) {
            price = price.substring(1);
        }
        updateFareText(price);
        showVoucherCount(bundle);
    }

    /**
     * Filters the session's instruments for the profile and orders them. The instrument whose id
     * matches the saved payment mode moves to the front and sets matched. Before a match,
     * instruments whose preferredFor contains the profile also move to the front. All others are
     * appended. For example, A preferred, then B saved, then C gives B, A, C. Any OM instrument
     * adds a separator and the add-money entry at the end.
     */
    public List<InstrumentItem> loadPaymentInstruments(String profile, boolean includeCash) {
        List<InstrumentItem> sortedInstruments = new ArrayList<>();
        PaymentResponse paymentResponse = dataManager.getAppConfig().getPaymentDetails();

        InstrumentFilter filter = InstrumentFilter.builder().withContext(EntryPoint.all).withProfile(profile).build();
        Map<String, Instrument> instrumentMap = filter.filterMatching(paymentResponse != null ? paymentResponse.instruments : null);
        boolean olaMoneyAvailable = false;
        boolean matched = false;
        String instrumentId;

        if (instrumentMap != null) {
            for (Map.Entry<String, Instrument> instrumentEntry : instrumentMap.entrySet()) {

                Instrument paymentInstrument = instrumentEntry.getValue();
                instrumentId = instrumentEntry.getKey();
                if (paymentInstrument.attributes != null && "OM".equals(paymentInstrument.attributes.type)) {
                    olaMoneyAvailable = true;
                }
                // Types that toPaymentOption does not support, and CASH when cash is excluded,
                // return null and are left out of the list.
                InstrumentItem pso = toPaymentOption(paymentInstrument, includeCash);

                if (pso != null) {
                    if (dataManager.getAppConfig().getPaymentMode() != null && instrumentId.equalsIgnoreCase(dataManager.getAppConfig().getPaymentMode().mInstrument.instrumentId)) {
                        sortedInstruments.add(0, pso);
                        matched = true;
                    } else if (!matched && StringUtils.isNotEmpty(paymentInstrument.attributes.preferredFor) && paymentInstrument.attributes.preferredFor.contains(profile)) {
                        sortedInstruments.add(0, pso);
                    } else {
                        sortedInstruments.add(pso);
                    }
                }
            }
        }

        if (olaMoneyAvailable) {
            sortedInstruments.add(new SeparatorOption(null));
            sortedInstruments.add(addMoreOlaMoneyInstrument());
        }

        return sortedInstruments;
    }

    /**
     * Marks the shuttle as untracked, saves the last stops and records the scheduled event. A CASH
     * booking then shows the server title and text before tracking opens; every other mode goes
     * straight to tracking.
     */
    private void onBookingConfirmed(BookingResponse response) {
        if (response == null) {
            showErrorDialog(getString(R.string.connection_time_out_error_title),
                    getString(R.string.generic_failure_desc));
            return;
        }
        setShuttleUntracked(true);
        saveLastStops();
        trackBookingScheduled();
        if (selectedPaymentMode != null &&
                selectedPaymentMode.mInstrument != null &&
                selectedPaymentMode.mInstrument.attributes != null &&
                "CASH".equalsIgnoreCase(selectedPaymentMode.mInstrument.attributes.type)) {
            showResultDialog(response.getResponse().getTitle(), response.getResponse().getText());
        } else {
            openBookingTracking();
        }
    }

    /**
     * Resets the text colour along with the text, so every label update uses the same colour.
     */
    private void setPaymentLabel(CharSequence label) {
        paymentModeView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_56));
        paymentModeView.setText(label);
    }

    private void showProfile(ProfileItem profile) {
        profileNameView.setText(profile.title);
        profileImage.setImageDrawable(ContextCompat.getDrawable(getContext(), profile.drawable));
        profileNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_sign, 0);
    }

    /**
     * Stores the entered corporate reason, comment and expense code, passes them to an open
     * profile picker, writes the current profile and mode to the session, and redraws the payment
     * label.
     */
    @Override
    public void onCorpInfoUpdated(String corpReason, String corpComment, String corpExpenseCode) {
        this.corpReason = corpReason;
        this.corpComment = corpComment;
        this.corpExpenseCode = corpExpenseCode;
        if (profileSelectionFragment != null) {
            profileSelectionFragment.onCorpReasonsSelected(corpReason, corpComment, corpExpenseCode);
        }
        paymentState.setCorpPaymentProfile(selectedProfile);
        paymentState.setPaymentMode(selectedPaymentMode);
        updatePaymentMode(selectedPaymentMode);
    }

    /**
     * Joins URL-encoded key=value pairs with "&". The separator is added before encoding, so a
     * pair that fails to encode is skipped but leaves its "&" behind.
     */
    private String buildQueryString(Map<String, String> params) {
        StringBuilder queryString = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (queryString.length() > 0) {
                queryString.append("&");
            }

            try {
                queryString.append(String.format("%s=%s", urlEncode(entry.getKey()), urlEncode(entry.getValue())));
            } catch (UnsupportedEncodingException e) {
                OLog.warn("UTF-8 encoding not supported", e);
            }
        }

        return queryString.toString();
    }

    /**
     * Applies only while JIO_MONEY is selected. It caches the balance and shows it truncated to an
     * int, using the same compact format string as the OM label.
     */
    private void updateJioMoneyTitle(final double balance) {

        if (selectedPaymentMode == null || selectedPaymentMode.mInstrument == null) {
            return;
        }

        if (selectedPaymentMode.mInstrument.attributes != null) {
            if ("JIO_MONEY".equalsIgnoreCase(selectedPaymentMode.mInstrument.attributes.type)) {
                jioMoneyBalance = balance;
                setPaymentLabel(String.format(getContext().getString(R.string.ola_money_compact), String.valueOf((int) balance)));
            }
        }
    }

    /**
     * Uses the server header and text when they are non-empty and generic strings otherwise; the
     * failure is logged with code 200 and the shown message.
     */
    private void showBookingError(BookingResponse bookingResponse) {
        String title = getString(R.string.connection_time_out_error_title);
        String message = getString(R.string.generic_failure_desc);

        if (bookingResponse != null && StringUtils.isNotEmpty(bookingResponse.getHeader())) {
            title = bookingResponse.getHeader();
        }

        if (bookingResponse != null && StringUtils.isNotEmpty(bookingResponse.getText())) {
            message = bookingResponse.getText();
        }
        showErrorDialog(title, message);
        ShuttleAnalytics.trackApiFailure("Booking create", message, 200, true, message);
    }

    /**
     * A non-null choice is saved to the session before the label is updated. The sheet is
     * dismissed even when the choice is null.
     */
    @Override
    public void onPaymentModeSelected(InstrumentItem instrument) {
        if (instrument != null) {
            paymentState.setPaymentMode(instrument);
        }
        updatePaymentMode(instrument);
        paymentSheet.dismiss();
    }

    /**
     * An empty result shows "-- --" with no icons and leaves the previous selection in place.
     * Otherwise the adapter receives the list and the current instrument id, and the first item is
     * selected; because of the ordering in loadPaymentInstruments, that is the saved or preferred
     * instrument when one exists.
     */
    private void refreshPaymentOptions(String profile, boolean includeCash) {
        paymentInstruments = loadPaymentInstruments(profile, includeCash);

        if (paymentInstruments == null || paymentInstruments.isEmpty()) {
            setPaymentLabel("-- --");
            paymentModeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            return;
        }
        paymentAdapter.setSearchText(profile);
        paymentAdapter.setItems(paymentInstruments, PaymentUtils.getInstrumentId(selectedPaymentMode != null ? selectedPaymentMode.mInstrument : null));
        paymentAdapter.notifyDataSetChanged();

        if (paymentInstruments != null && !paymentInstruments.isEmpty()) {
            updatePaymentMode(paymentInstruments.get(0));
        }
    }

    /**
     * The details are stored in the session first, so getDefaultProfile and later screens see the
     * same choice.
     */
    @Override
    public void onProfileSelected(SelectedProfileDetails profileDetails) {
        paymentState.mSelectedProfileDetails = profileDetails;
        onProfileChanged(profileDetails.profile);

    }

    /**
     * Hides the offer badge, shows the coupon text and its upper-cased code, and re-renders the
     * fare with the coupon's discount as the comparison value.
     */
    public void applyCoupon(Coupon coupon) {
        appliedCoupon = coupon;
        couponImage.setImageResource(R.drawable.ic_coupon_applied);
        couponCountView.setVisibility(View.GONE);
        couponAppliedMessage.setText(coupon.getText());
        couponAppliedMessage.setVisibility(View.VISIBLE);
        applyCouponView.setText(appliedCoupon.getCode().toUpperCase() + " " + getString(R.string.coupon_applied));
        updateFareText(coupon.getDiscount());
        ShuttleAnalytics.trackCouponEvent("Shuttle_coupon_applied");
    }

    /**
     * A non-corporate profile is saved in the session at once; a corporate one is saved only after
     * onCorpSelectionDone or onCorpInfoUpdated. previousProfile is kept so swapProfiles can undo
     * the change, and the payment list is rebuilt for the new profile.
     */
    @Override
    public void onProfileChanged(ProfileItem profile) {
        if (!"corporate".equalsIgnoreCase(profile.profile)) {
            paymentState.setPaymentProfile(profile);
        }
        previousProfile = selectedProfile;
        selectedProfile = profile;
        corporateTagged = "corporate".equalsIgnoreCase(selectedProfile.profile);

        if (corporateTagged) {
            AnalyticsTracker.trackEvent("Corporate tagged");
        }

        showProfile(profile);
        paymentSheet.dismiss();
        refreshPaymentOptions(selectedProfile.profile, cashEnabled);
        if (!"corporate".equalsIgnoreCase(profile.profile)) {
            paymentState.setPaymentMode(selectedPaymentMode);
        }
    }

    /**
     * The sheet closes one second after any action, whether or not the action is recognised. ADDOM
     * opens the add-money flow with INR, and CORP_RIDE_REASON_SHOW opens the mandatory reason
     * screen.
     */
    @Override
    public void onActionSelected(String action, InstrumentItem instrumentWrapper) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                paymentSheet.dismiss();
            }
        }, 1000);

        switch (action) {
            case "ADDOM":
                Bundle payload = new Bundle();
                payload.putString("currency_code", "INR");
                new PaymentActionHandler((AppCompatActivity) getActivity()).handleAction(action, payload);
                break;
            case "CORP_RIDE_REASON_SHOW":
                showCorpReasonScreen(true);
                break;
        }
    }

    /**
     * Type matching ignores case because of toUpperCase. Only CORP, OM and, when cash is allowed,
     * CASH become list items; a missing type or any other type returns null.
     */
    public InstrumentItem toPaymentOption(Instrument instrument, boolean includeCash) {
        if (instrument.attributes == null || instrument.attributes.type == null) {
            return null;
        }

        switch (instrument.attributes.type.toUpperCase()) {
            case "CORP":
                return new CorpWalletItem(instrument);
            case "CASH":
                if (includeCash) {
                    return new CashInstrument(instrument);
                }
                break;
            case "OM":
                return new OlaMoneyItem(instrument);
            default:
                //Nothing to do
                break;
        }
        return null;
    }

    /**
     * These interface callbacks have no effect in this fragment.
     */
    @Override
    public void onIntEventIgnored(int type) {

    }

    @Override
    public void launchIntent(Intent intent, String defMsg) {
        // Starting intents is handed to IntentLauncher, with this fragment as the launching
        // component and defMsg as the fallback message.
        IntentLauncher.launch(this, intent, defMsg);
    }

    @Override
    public void onIntentHandled(Intent i, boolean canLaunch) {

    }

    @Override
    public void onInstrumentChanged(InstrumentItem preparedInstrumentWrapper) {

    }

    @Override
    public void onInstrumentSelected(InstrumentItem preparedInstrumentWrapper) {
        // Selection events are forwarded through InstrumentNotifier with this fragment as the
        // target; onInstrumentChanged just above has no effect.
        InstrumentNotifier.notifySelected(this, preparedInstrumentWrapper);
    }

    @Override
    public void onNoOpEvent() {

    }

    @Override
    public void onNoOpEventTwo() {

    }

    @Override
    public void onStringEventIgnored(String message) {

    }

    @Override
    public void onBooleanEventIgnored(boolean isSuccess) {

    }
}
