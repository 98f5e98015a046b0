/*
 * Runs the rental booking confirmation screen inside a parent BookingFragment. It fetches a
 * pre-booking quote for the pickup point and time, lets the user pick a package (duration) and
 * then a cab category offered for it, shows fare, ETA, peak charge, fare notes and add-ons, and
 * submits the booking. Arguments built by the newInstance factories are read in onCreate, and
 * onResume starts the pre-booking fetch. The quote stored in preBookingResponse feeds the duration
 * adapter, the per-package cab list, and the surcharge and rate card values sent with the booking.
 * onDurationSelected and onCabSelected set shared fields (selectedPackage, selectedCab,
 * categoryId) that later steps read, so a package must be picked before the cab list and confirm
 * work. onConfirmClicked checks corporate ride reasons, may show a blocker sheet, and calls
 * submitBooking; the answer lands in bookingCallback and becomes reveal, retry or info-card events
 * on the parent.
 */
package com.lorvinor.customer.rental.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.apsalar.sdk.Apsalar;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.R;
import com.lorvinor.customer.RentalFareDetailsActivity;
import com.lorvinor.customer.insurance.http.AddOnApi;
import com.lorvinor.customer.addons.ui.AddOnsAdapter;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.category.panel.MapHost;
import com.lorvinor.customer.booking.category.CategoryBookingData;
import com.lorvinor.customer.corp.listeners.CorpDetailsListener;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.confirmation.BookingType;
import com.lorvinor.customer.model.booking.CrossSellRequest;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.lorvinor.customer.model.insurance.AddOnPackages;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.ui.cards.PendingPaymentActivity;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.payments.listeners.UpiResultListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSelectionListener;
import com.lorvinor.customer.paymentsheet.callbacks.PaymentEventListenerHelper;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSheetListener;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.rental.model.AvailableCabs;
import com.lorvinor.customer.rental.model.FareEstimate;
import com.lorvinor.customer.rental.model.RentalPreBookingResponse;
import com.lorvinor.customer.rental.model.TripDuration;
import com.lorvinor.customer.rental.ui.fragment.RentalRetryFragment;
import com.lorvinor.customer.rentals.data.RentalRepository;
import yoda.rearch.myrides.Helper;
import com.lorvinor.customer.retry.RetryConfig;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.tracking.InsuranceTracker;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.ActivityResultDelegate;
import com.lorvinor.customer.ui.ActivityResultListener;
import com.lorvinor.customer.ui.ApplyCouponFragment;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.PaymentResultListener;
import com.lorvinor.customer.ui.profile.SelectedProfileDetails;
import com.lorvinor.customer.ui.utils.CustomLinearLayoutManager;
import com.lorvinor.customer.ui.utils.WebLauncher;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;
import com.lorvinor.customer.utils.SharedPrefsReader;
import com.lorvinor.customer.utils.CategoryUtils;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.GeoUtils;
import com.ixtatix.progressdialog.ProgressDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ixtatix.network.ResponseCallback;

import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.communicationhub.utils.OfferMatcher;
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;

import org.json.JSONObject;
import org.parceler.Parcels;

import com.squareup.phrase.Phrase;

import yoda.analytics.Analytics;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.booking.model.RetryDetails;
import yoda.model.rental.SurchargeInfo;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.blocker.BlockerSheetTracker;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.ui.InfoCardDialog;
import yoda.utils.StringUtils;

public class RentalConfirmationFragment extends Fragment implements CabAdapter.CabSelectionListener,
        DurationAdapter.DurationSelectionListener, View.OnClickListener, BackPressListener, CorpDetailsListener,
        PaymentResultListener, ActivityResultListener, AbstractRetryFragment.RetryListener,
        BookingProfileSelectionFragment.ProfileListener, AddOnsAdapter.AddOnListener, BookingBlockerSheet.Listener {
    /**
     * Tag attached to the pre-booking and booking requests; onBackPressed and onStop cancel
     * everything sent under it through userSession.cancelRequests.
     */
    private static final String TAG = RentalConfirmationFragment.class.getSimpleName();

    private View durationBackground;
    private String city;
    private View cabTypeBackground;
    private String categoryDisplayName;
    /**
     * Internal package name of the chosen duration, not its display text; onDurationSelected sets
     * it from packageTextToName, and every fare-estimate and trip-duration lookup matches against
     * it.
     */
    private String selectedPackage;
    private String categoryId;
    /**
     * Category ids offered for selectedPackage, taken from the matching trip duration in
     * loadAvailableCabs and reordered so categories with an ETA come first; it keeps its previous
     * value when no trip duration matches.
     */
    private ArrayList<String> categories;
    private boolean durationMode;
    /**
     * Set once the duration list has been faded in; durationListAnimatorListener reads it when
     * deciding whether to open the cab list.
     */
    private boolean durationShown;
    /**
     * Category id to ETA text. Seeded from the etas argument in onCreate, then replaced from the
     * parent's category data each time loadAvailableCabs runs, which can leave it null.
     * submitBooking sends the entry for the chosen category.
     */
    private HashMap<String, String> etas;
    private boolean rideNow;
    private OlaProgressBar cabProgressBar;
    private Context context;
    private ProgressBar progressBar;
    /**
     * Package names of every fare estimate of the chosen category, rebuilt by resolveSurcharge on
     * each confirm.
     */
    private List<String> packageNames;
    private LocationData pickupLocation;
    /**
     * Rate card id of the chosen cab and package, set by resolveSurcharge right before a booking
     * is submitted and also reported in the Confirm event.
     */
    private String rateCardId;
    private ProgressDialogHelper loadingDialog;
    /**
     * surchargeApplicable, surchargeType, surchargeValue, dynamicPricing and dynamicPricingLevel
     * are filled by resolveSurcharge and passed on to submitBooking; type and value become empty
     * strings when no usable surcharge applies.
     */
    private boolean surchargeApplicable;
    private DialogHelper2 alertDialog;
    private boolean dynamicPricing;
    private TextView pickupValue;
    private String surchargeType;
    private TextView durationValue;
    private String surchargeValue;
    private TextView cabDurationValue;
    private String dynamicPricingLevel;
    private TextView etaValue;
    private String instrumentType;
    private TextView cabFare;
    /**
     * Last retry action chosen. submitBooking skips showRetryFragment when it is RETRY and then
     * clears it to null.
     */
    private AbstractRetryFragment.Actions retryAction;
    private TextView applyCouponText;
    /**
     * Number of campaigns matching the current city and country code, shown on the coupon badge.
     */
    private int couponCount;
    private TextView couponBadge;
    /**
     * paymentPending and instrumentType are set from a failed booking's error body in
     * handleBookingError; the PENDING_PAYMENT retry action opens the pending payment screen only
     * when paymentPending is true.
     */
    private boolean paymentPending;
    private TextView cabHeader;
    private DialogHelper2 messageDialog;
    private ImageView cabTypeIcon;
    private AvailableCabs selectedCab;
    private LinearLayout bottomSection;
    private String packageName;
    private LinearLayout emptyCabTypeLayout;
    /**
     * Position of selectedCab in availableCabs, recomputed by showCabList; -1 when the cab is not
     * in the list.
     */
    private int selectedCabIndex;
    private LinearLayout cabTypeLayout;
    /**
     * Position of the chosen package in packageTexts; the duration list scrolls to it when its
     * animation ends.
     */
    private int selectedPackageIndex;
    private LinearLayout infoSection;
    private ValueAnimator animator;
    private BottomSheetDialog bottomSheet;
    /**
     * Value selectedPackage had before the latest onDurationSelected; showCabList reattaches the
     * cab adapter only when the two differ.
     */
    private String previousPackageName;
    private View confirmationLayout;
    private int zoneId;
    private Toolbar toolbar;
    private int pickupId;
    private PaymentPanelWidget paymentWidget;
    private BookingProfileSelectionFragment profileSelectionFragment;
    private AddOnsAdapter addOnsAdapter;
    private RelativeLayout selectDurationLayout;
    private InsuranceTracker insuranceTracker;
    private RelativeLayout durationHeaderLayout;
    private MainActivity mainActivity;
    private RelativeLayout chooseCabEmptyLayout;
    private AppCompatTextView disclaimerText;
    private RelativeLayout cabLoadingLayout;
    /**
     * Booking id handed back by the retry view. Every later submitBooking sends it, and it is an
     * empty string when the retry bundle had none.
     */
    private String oldBookingId;
    private RelativeLayout bookRideLayout;
    /**
     * True from submitBooking until bookingCallback answers. While it is set, onConfirmClicked
     * refuses a second submission and does not open the corp reason screen.
     */
    private boolean bookingInProgress;
    private RelativeLayout fareLayout;
    private AnalyticsTracker eventTracker;
    private AddOnApi addOnApi;
    private RelativeLayout cabRecyclerLayout;
    /**
     * Tells blockerDismissListener whether the blocker sheet closed because the user proceeded
     * (true) or dismissed it (false).
     */
    private boolean bookingDialogActive;
    /**
     * Used only to build AddOnApi in onAddOnOptedIn. userSession, taken from the application in
     * onCreate, serves sessions, repositories and request cancellation.
     */
    private AppComponent serviceFactory;
    private TextView peakChargeText;
    private PowerManager powerManager;
    private ConstraintLayout peakChargeLayout;
    private ViewGroup durationItemView;
    private LinearLayout addOnsLayout;
    private ViewGroup cabTypeItemView;
    private LinearLayout faresListLayout;
    private long pickUpTime;
    private RecyclerView addOnsRecyclerView;
    private AppComponent userSession;
    private Button proceedButton;
    private UserProfile userProfile;
    private RentalRepository bookingRepository;
    /**
     * Weak references to this fragment, handed to DurationAdapter and CabAdapter as their
     * selection listeners.
     */
    private WeakReference<DurationAdapter.DurationSelectionListener> cabListenerRef;
    private CustomerSession rentalProfile;
    private WeakReference<CabAdapter.CabSelectionListener> cabSelectionListenerRef;
    /**
     * packageTextToName, packageNameToText and packageTexts are rebuilt together by loadPackages
     * from the trip durations. packageTexts gives the duration list order, and the two maps
     * convert between display text and internal name.
     */
    private LinkedHashMap<String, String> packageTextToName;
    private BookingFragment bookingFragment;
    private LinkedHashMap<String, String> packageNameToText;
    /**
     * Latest pre-booking quote. It is null until the first fetch answers, and onResume fetches
     * again only while it is null; fare refreshes replace it.
     */
    private RentalPreBookingResponse preBookingResponse;
    private ArrayList<String> packageTexts;
    /**
     * corpReason, corpComment and corpExpenseCode are seeded from saved corp reasons in onCreate
     * and updated by onCorpReasonsUpdated. They are reset to empty strings before a non-corporate
     * booking.
     */
    private String corpReason;
    private RentalRetryFragment retryFragment;
    private CabAdapter cabAdapter;
    private String corpComment;
    private DurationAdapter durationAdapter;
    private String corpExpenseCode;
    private RecyclerView cabRecyclerView;
    /**
     * Payment profile name; the string corporate switches on corporate booking fields and the
     * corporate coupon mode.
     */
    private String profile;
    private RecyclerView durationRecyclerView;
    /**
     * Coupon code applied through the coupon screen. It is sent with the booking and keeps the
     * offer badge hidden while set.
     */
    private String appliedCoupon;
    private ArrayList<AvailableCabs> availableCabs = new ArrayList<>();

    /**
     * Refreshes the payment sheet content whenever the payment bottom sheet closes, so the panel
     * reflects changes made inside the sheet.
     */
    DialogInterface.OnDismissListener paymentDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (paymentWidget != null) {
                paymentWidget.refreshPaymentSheet();
            }
        }
    };

    /**
     * Handler tied to the looper of the thread that constructs the fragment, used to delay
     * delayedCabsRunnable.
     */
    private Handler handler = new Handler();

    /**
     * Receives campaigns for the related-offers pages. The count matching city and country code
     * drives the coupon badge, and onPause cancels the fetch by passing this same object.
     */
    CampaignListCallback<Campaign> relatedOffersCallbackHolder = new CampaignListCallback<Campaign>() {
        @Override
        public void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> bundles) {
            // Reset first so that a null or empty result hides the badge.
            couponCount = 0;
            if (bundles != null && bundles.size() > 0) {
                HashMap<String, String> paramsMap = buildCityParams();
                couponCount = OfferMatcher.countMatching(bundles, paramsMap);
            }
            showCouponBadge(couponCount);
        }
    };

    /**
     * Answers the instrument refetch started after an external UPI address action. The loading
     * dialog shown for that fetch is dismissed on both outcomes.
     */
    private ResultCallback paymentDetailsCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            if (!isAdded()) {
                return;
            }
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            loadingDialog.dismiss();
            InstrumentListResponse resultResponse = (InstrumentListResponse) response;
            // A null body or a FAILURE status leaves the stored payment details and the widget
            // options untouched.
            if (resultResponse != null && !"FAILURE".equalsIgnoreCase(resultResponse.status)) {
                PaymentResponse paymentResponse = resultResponse.paymentResponse;
                if (paymentResponse != null) {
                    rentalProfile.setPaymentDetails(paymentResponse);
                }
                paymentWidget.reloadPaymentOptions();
            }
        }
    };

    /**
     * Receives createBooking results. Its bookingOptions is set by submitBooking before each
     * request, so the answer knows which kind of request it belongs to.
     */
    private BookingResponseHandler bookingCallback = new BookingResponseHandler() {
        @Override
        public void onFailure(Throwable t) {
            // Ignored once the fragment is detached, because the views and parent used below are
            // no longer attached.
            if (isAdded()) {
                // Clearing the flag lets the user confirm again after a failure.
                bookingInProgress = false;
                updateInsuranceTracking(false);
                confirmationLayout.setVisibility(View.GONE);
                if (t != null) {
                    // Any non-null failure is treated as a VolleyError; a Throwable of another
                    // type would throw ClassCastException at this cast.
                    VolleyError error = (VolleyError) t;
                    // The trace started here is stopped at the end of handleBookingError.
                    Sherlock.startTrace("Http error codes parsing");
                    handleBookingError(error, bookingOptions);
                    trackBookingResponse(false, null, t.getMessage());
                } else {
                    // With no error object, a generic technical-difficulties status reveal is
                    // shown through the parent.
                    BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                    builder.setImageResId(CategoryUtils.getCategoryImage("local"));
                    builder.setCategoryId("local");
                    builder.setTitle(getString(R.string.booking_failed));
                    builder.setTitle(getString(R.string.booking_failed));
                    builder.setSubText(getString(R.string.technical_difficulties));
                    builder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                    bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL, null,
                            builder.build());
                }
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            bookingInProgress = false;
            confirmationLayout.setVisibility(View.GONE);
            TrackRideResponse trackRideResponse = (TrackRideResponse) response;
            // Status is compared ignoring case; anything other than SUCCESS goes to the error
            // reveal in the last branch.
            if (trackRideResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                String bookingId = trackRideResponse.getBooking().getBookingId();
                // Options of the request this answer belongs to: null for a first booking from
                // confirm, set for submissions coming from the retry view.
                BookingType options = this.bookingOptions;
                // Book-and-notify requests show the server's header, text and CTA text in a popup
                // rather than a status reveal.
                if (options != null && options.bookAndNotify) {
                    trackBookAndNotify(categoryDisplayName, "request_success");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("category", categoryDisplayName);
                    params.put("sub_category", categoryId);
                    BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                    builder.setImageResId(CategoryUtils.getCategoryImage(categoryId));
                    builder.setCategoryId(categoryId);
                    builder.setTitle(trackRideResponse.header);
                    builder.setSubText(trackRideResponse.text);
                    builder.setButtonText(trackRideResponse.ctaText);
                    BookingConfirmDialog.ConfirmData confirmData = builder.build();
                    bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.POPUP, (Object) trackRideResponse,
                            confirmData);
                    Analytics.trackEvent("book_and_notify_requested_popup_shown", params);
                } else {
                    RetryDetails retryDetails = trackRideResponse.retryDetails;
                    // && binds tighter than ||, so the retry flow starts when the response has
                    // retry details with non-null getDqMessages(), or when its state id maps to
                    // PAYMENT_CAPTURE_PENDING.
                    if (retryDetails != null && retryDetails.getDqMessages() != null
                            || AppState.getState(trackRideResponse.stateId) == AppState.PAYMENT_CAPTURE_PENDING) {
                        // RetryConfig wraps the response and the category; its retry mode goes to
                        // the parent along with the cross-sell fields before the retry flow
                        // starts.
                        RetryConfig.Builder retryConfigBuilder = new RetryConfig.Builder();
                        retryConfigBuilder.setResponse(trackRideResponse);
                        retryConfigBuilder.setCategoryId(categoryId);
                        RetryConfig retryConfig = retryConfigBuilder.build();
                        bookingFragment.forwardRetryDetails(trackRideResponse.crossSellCategoryId,
                                trackRideResponse.crossSellButtonText, retryConfig.getRetryMode(),
                                trackRideResponse.showSelectProTip);
                        bookingFragment.startRetryFlow(retryConfig);
                    } else {
                        // Plain confirmation: booking analytics are logged, then the reveal is
                        // chosen by ride-now, recharge screen or ride-later card info.
                        trackEvent("booking_confirmed", rideNow ? "ride_now" : "ride_later");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("booking_type", rideNow ? "Ride now" : "Ride later");
                        params.put("cab_category", categoryDisplayName);
                        params.put("Discount State", StringUtils.isNotEmpty(appliedCoupon) ? "Coupon applied" : "No coupon");
                        params.put("City name", city);
                        params.put("package", getPackageLabel());
                        JSONObject jsonObject = new JSONObject(params);
                        Apsalar.event("Booking Sheduled", jsonObject);
                        Apsalar.event(getString(R.string.booking_schedule, categoryDisplayName), jsonObject);
                        // Ride-now bookings show a confirmation reveal. A free upgrade uses the
                        // upgraded category's images, and both variants fall back to the
                        // booking_confirmed string when the header is empty.
                        if (rideNow) {
                            if (trackRideResponse.isFreeUpgrade()) {
                                String upgradeHeader = trackRideResponse.getHeader();
                                String upgradeText = trackRideResponse.getText();
                                String upgradeCategoryId = trackRideResponse.getBooking().getCategoryId();
                                BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                                builder.setImageResId(CategoryUtils.getCategoryImage(upgradeCategoryId));
                                builder.setCategoryId("local");
                                builder.setTitle(TextUtils.isEmpty(upgradeHeader) ? getString(R.string.booking_confirmed)
                                        : upgradeHeader);
                                builder.setSubText(upgradeText);
                                builder.setFlagU(true);
                                builder.setImageResId(CategoryUtils.getUpgradeImage(upgradeCategoryId));
                                bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL,
                                        (Object) trackRideResponse, builder.build());
                            } else {
                                String successHeader = trackRideResponse.getHeader();
                                String successText = trackRideResponse.getText();
                                BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                                builder.setImageResId(R.drawable.booking_success);
                                builder.setCategoryId("local");
                                builder.setTitle(TextUtils.isEmpty(successHeader) ? getString(R.string.booking_confirmed)
                                        : successHeader);
                                builder.setSubText(successText);
                                builder.hideCrossButton();
                                builder.setFlagU(true);
                                builder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                                bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL,
                                        (Object) trackRideResponse, builder.build());
                            }
                        } else if (trackRideResponse.isRechargeScreen()) {
                            if (trackRideResponse.getHeader() != null && trackRideResponse.getText() != null) {
                                BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                                builder.setImageResId(R.drawable.booking_success);
                                builder.setCategoryId("local");
                                builder.setTitle(trackRideResponse.getHeader());
                                builder.setSubText(trackRideResponse.getText());
                                builder.setButtonText(getActivity().getString(R.string.recharge));
                                builder.setFlagU(true);
                                builder.setRequestType(AbstractRetryFragment.Actions.OLA_MONEY_RECHARGE);
                                bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL,
                                        null, builder.build());
                            }
                        } else {
                            // Ride-later bookings with card info hide the retry view and show an
                            // info card whose CTA opens the card's URL. Without card info they get
                            // a plain success reveal.
                            final TrackRideResponse.RideLaterCardInfo rideLaterCardInfo = trackRideResponse.rideLaterCardInfo;
                            if (StringUtils.isNotNull(rideLaterCardInfo)) {
                                if (StringUtils.isNotNull(retryFragment)) {
                                    retryFragment.hideRetryView();
                                }
                                InfoCardDialog dialog = new InfoCardDialog(context);
                                InfoCardDialog.Data data = new InfoCardDialog.Data();
                                data.title = trackRideResponse.getHeader();
                                data.subtitle = trackRideResponse.getText();
                                data.cardHeader = rideLaterCardInfo.header;
                                data.ctaText = rideLaterCardInfo.ctaText;
                                data.ctaUrl = rideLaterCardInfo.ctaUrl;
                                data.points = rideLaterCardInfo.pointsContentList;
                                data.dismissText = context.getString(R.string.got_it);
                                data.listener = new InfoCardDialog.Listener() {
                                    @Override
                                    public void onCtaClicked() {
                                        WebLauncher.open(mainActivity, rideLaterCardInfo.ctaUrl, null);
                                    }

                                    @Override
                                    public void onDismissed() {
                                    }
                                };
                                dialog.setData(data);
                                dialog.show();
                            } else {
                                BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                                builder.setImageResId(R.drawable.booking_success);
                                builder.setCategoryId("local");
                                builder.setTitle(trackRideResponse.getHeader());
                                builder.setSubText(trackRideResponse.getText());
                                builder.setFlagU(true);
                                builder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                                bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL,
                                        null, builder.build());
                            }
                        }
                    }
                }
                // Runs for every SUCCESS branch above, including the retry and book-and-notify
                // paths.
                updateInsuranceTracking(true);
                trackBookingResponse(true, bookingId, null);
            } else {
                // Non-success status gives an error reveal with the server header and text, each
                // replaced by a local string when null.
                BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                builder.setImageResId(R.drawable.ic_status_error);
                builder.setCategoryId("local");
                builder.setTitle(trackRideResponse.getHeader() != null ? trackRideResponse.getHeader()
                        : getActivity().getString(R.string.sos_ec_header));
                builder.setSubText(trackRideResponse.getText() != null ? trackRideResponse.getText()
                        : getActivity().getString(R.string.generic_failure_desc));
                builder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL, null,
                        builder.build());
                updateInsuranceTracking(false);
                trackBookingResponse(false, null, trackRideResponse.getReason());
            }
        }
    };

    /**
     * Reports analytics when the user changes profile or instrument in the payment widget;
     * instrument clicks are handed to PaymentEventListenerHelper.
     */
    private PaymentSelectionListener profileChangeListener = new PaymentSelectionListener() {
        @Override
        public void onProfileChanged(ProfileItem instrument) {
            if (instrument != null) {
                HashMap<String, String> params = buildBaseParams();
                params.put("profile", instrument.profile);
                Analytics.trackEvent("Customer Type", params);
            }
        }

        @Override
        public void onInstrumentChanged(InstrumentItem instrumentWrapper) {
            if (instrumentWrapper != null && instrumentWrapper.mInstrument != null
                    && instrumentWrapper.mInstrument.attributes != null) {
                HashMap<String, String> params = buildBaseParams();
                params.put("type", instrumentWrapper.mInstrument.attributes.type);
                Analytics.trackEvent("Payment Mode", params);
            }
        }

        @Override
        public void onInstrumentAction(String action, InstrumentItem instrumentWrapper) {
        }

        @Override
        public void onInstrumentClicked(InstrumentItem instrumentWrapper) {
            PaymentEventListenerHelper.onInstrumentSelected(this, instrumentWrapper);
        }
    };

    /**
     * Runs 500 ms after a package change left the chosen cab unavailable, the same duration as the
     * progress animation. It swaps the loading row for the empty cab header and opens the cab
     * list.
     */
    Runnable delayedCabsRunnable = new Runnable() {
        @Override
        public void run() {
            cabLoadingLayout.setVisibility(View.GONE);
            cabProgressBar.setVisibility(View.GONE);
            emptyCabTypeLayout.setVisibility(View.GONE);
            // Progress is reset to zero so the next package change animates from the start.
            cabProgressBar.setProgressWithoutAnim(0);
            cabTypeLayout.setVisibility(View.GONE);
            chooseCabEmptyLayout.setVisibility(View.VISIBLE);
            showCabList();
        }
    };

    /**
     * End listener for duration list animations. It scrolls to the chosen package, removes
     * listeners from animator, and opens the cab list when the duration list had not yet been
     * shown and the chosen cab is still offered.
     */
    private Animator.AnimatorListener durationListAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (selectedPackageIndex >= 0) {
                durationRecyclerView.scrollToPosition(selectedPackageIndex);
            }
            if (animator != null) {
                animator.removeAllListeners();
            }
            if (durationMode && !durationShown && isSelectedCabAvailable()) {
                showCabList();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            durationRecyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Handles the first pre-booking fetch from onResume. A response counts only when its status is
     * success (any case) and isValid() holds; otherwise an error dialog is shown that closes the
     * screen on dismiss.
     */
    private ResultCallback preBookingCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            if (!isAdded()) {
                return;
            }
            hideLoader();
            if (t != null) {
                showVolleyError((VolleyError) t);
            } else {
                showErrorDialog(null, null);
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            // Stored before validation, so even an invalid response stops onResume from fetching
            // again.
            preBookingResponse = (RentalPreBookingResponse) response;
            if (preBookingResponse != null) {
                if ("success".equalsIgnoreCase(preBookingResponse.getStatus()) && preBookingResponse.isValid()) {
                    hideLoader();
                    Analytics.trackEvent("Loader Success", buildBaseParams());
                    if (durationMode) {
                        showPackageView();
                    } else {
                        showAwaitingCabs();
                    }
                } else {
                    showErrorDialog(preBookingResponse.getHeader(), preBookingResponse.getText());
                }
            } else {
                showErrorDialog(null, null);
            }
        }
    };

    /**
     * Handles quote refreshes after a profile change or an add-on opt-in or opt-out. Unlike
     * preBookingCallback it only redraws fare notes and add-ons, leaving the duration and cab
     * lists as they are.
     */
    private ResultCallback fareRefreshCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            if (!isAdded()) {
                return;
            }
            hideLoader();
            if (t != null) {
                showVolleyError((VolleyError) t);
            } else {
                showErrorDialog(null, null);
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            // Replaced even when invalid; a null answer here makes the next onResume fetch anew.
            preBookingResponse = (RentalPreBookingResponse) response;
            hideLoader();
            if (preBookingResponse != null) {
                if ("success".equalsIgnoreCase(preBookingResponse.getStatus()) && preBookingResponse.isValid()) {
                    showFareNotes();
                    showAddOns();
                    Analytics.trackEvent("Loader Success", buildBaseParams());
                } else {
                    showErrorDialog(preBookingResponse.getHeader(), preBookingResponse.getText());
                }
            } else {
                showErrorDialog(null, null);
            }
        }
    };

    /**
     * Bridges the payment widget to this screen. Sheets open in the shared bottom sheet, except
     * for the PROFILE widget type, which opens the profile selection dialog instead.
     */
    private PaymentSheetListener paymentWidgetCallbacks = new PaymentSheetListener() {
        @Override
        public void showSheet(View view) {
            if (paymentWidget.widgetType == PaymentPanelWidget.WidgetType.PROFILE) {
                openProfileSelection();
            } else {
                showBottomSheet(view, false, paymentDismissListener);
            }
        }

        @Override
        public void dismissSheet(boolean forFullWidget) {
            dismissBottomSheet();
        }

        @Override
        public void onInstrumentAction(String action, InstrumentItem instrumentWrapper) {
            // Extras for the generic action handler; addCardFlowType is null when the instrument
            // or its attributes are missing.
            Bundle bundle = new Bundle();
            bundle.putString("currency_code", rentalProfile.getCurrencyCode());
            bundle.putString("source_screen", "Rental Confirm");
            bundle.putString("flow_type", PaymentFlowType.booking.name());
            InstrumentAttributes attributes = null;
            if (instrumentWrapper != null && instrumentWrapper.mInstrument != null) {
                attributes = instrumentWrapper.mInstrument.attributes;
            }
            bundle.putString("ADD_CARD_FLOW_TYPE", attributes != null ? attributes.addCardFlowType : null);
            // The sheet is closed one second after the action, through a Handler on the calling
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissBottomSheet();
                }
            }, 1000L);

            // A switch on a String needs a non-null action; a null would throw
            // NullPointerException.
            switch (action) {
                case "CORP_RIDE_REASON_SHOW":
                    showCorpReasonScreen(true);
                    break;
                // Both external UPI address actions log an import event. When the handler reports
                // back, instruments are refetched with the loading dialog up until
                // paymentDetailsCallback dismisses it.
                case "SETUP_EXTERNAL_VPA":
                case "ADD_EXTERNAL_VPA":
                    Analytics.trackEvent("click on import VPA",
                            com.lorvinor.customer.utils.StringUtils.buildAttributes("external", "Booking Confirm"));
                    new PaymentActionHandler((AppCompatActivity) getActivity())
                            .handleVpaAction(action, null, new UpiResultListener() {
                                @Override
                                public void onResult() {
                                    userSession.getDataManager().getPaymentFetcher().fetchInstruments(paymentDetailsCallback);
                                    loadingDialog.show();
                                }
                            });
                    break;
                default:
                    new PaymentActionHandler((AppCompatActivity) getActivity()).handleAction(action, bundle);
                    break;
            }
        }

        @Override
        public void onProfileSelected(ProfileItem profileInstrument) {
            // The fare is re-quoted for the new profile only when the selected profile details ask
            // for it; the refresh answers through fareRefreshCallback.
            if (rentalProfile.mSelectedProfileDetails.shouldRefreshFare) {
                profile = profileInstrument.profile;
                showLoader();
                bookingRepository.fetchPreBooking(new WeakReference<ResultCallback>(fareRefreshCallback),
                        pickupLocation.getLatLng(), pickUpTime, corpReason, corpExpenseCode, profile, rideNow, TAG);
            }
        }
    };

    /**
     * Answers the consent update from onAddOnOptedIn. Success tracks the opt-in and re-quotes,
     * leaving the loader for fareRefreshCallback to hide. Failure hides the loader and shows the
     * server's or a generic error.
     */
    private ResponseCallback<UpdateConsentResponse, HttpsErrorCodes> addOnConsentCallback =
            new ResponseCallback<UpdateConsentResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable t, HttpsErrorCodes errorCodes) {
            // No dialog is shown once the activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            hideLoader();
            String failureReason = null;
            if (errorCodes != null) {
                failureReason = errorCodes.getText();
                showAlertDialog(errorCodes.getHeader(), errorCodes.getText());
            } else {
                showAlertDialog(getResources().getString(R.string.generic_failure_header),
                        getResources().getString(R.string.generic_failure_desc));
            }
            trackInsuranceOptIn(false, failureReason);
        }

        @Override
        public void onSuccess(UpdateConsentResponse consentResponse) {
            trackInsuranceOptIn(true, null);
            bookingRepository.fetchPreBooking(new WeakReference<ResultCallback>(fareRefreshCallback),
                    pickupLocation.getLatLng(), pickUpTime, corpReason, corpExpenseCode, profile, rideNow, TAG);
        }
    };

    /**
     * Tracks how the booking blocker sheet closed, using bookingDialogActive as set by
     * showBlockerSheet and onProceedBooking.
     */
    private DialogInterface.OnDismissListener blockerDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (bookingDialogActive) {
                BlockerSheetTracker.trackProceeded();
            } else {
                BlockerSheetTracker.trackDismissed();
            }
        }
    };

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; inputs
     * arrive through the argument Bundle built by newInstance.
     */
    public RentalConfirmationFragment() {
        new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (selectedCabIndex >= 0) {
                    cabRecyclerView.scrollToPosition(selectedCabIndex);
                }
                if (animator != null) {
                    animator.removeAllListeners();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        };
    }

    /**
     * Collapses the expanded cab list and its backdrop.
     */
    private void hideCabSelection() {
        cabRecyclerView.setVisibility(View.GONE);
        cabRecyclerLayout.setVisibility(View.GONE);
        cabTypeBackground.setVisibility(View.GONE);
    }

    /**
     * Ride-now text comes from the etas entry for the selected cab, formatted through eta_min_text
     * and then the space-dot pattern. An empty entry clears the text, and a missing map or cab
     * leaves it unchanged. Ride-later uses the quote's cabSelectionEtaText, so preBookingResponse
     * must be set.
     */
    private void updateEtaText() {
        if (rideNow) {
            if (etas != null && selectedCab != null) {
                String eta = etas.get(selectedCab.getCategoryId());
                if (StringUtils.isNotEmpty(eta)) {
                    Phrase template = Phrase.from(getString(R.string.eta_min_text));
                    template.put("eta", eta);
                    String etaText = template.format().toString();

                    template = Phrase.from(getString(R.string.space_dot_string_pattern));
                    template.put("arg_one", etaText);
                    etaValue.setText(template.format());
                } else {
                    etaValue.setText("");
                }
            }
        } else {
            Phrase template = Phrase.from(getString(R.string.space_dot_string_pattern));
            template.put("arg_one", preBookingResponse.cabSelectionEtaText);
            etaValue.setText(template.format());
        }
    }

    /**
     * Rebuilds the fare notes list from the current quote, one bullet row per note; the layout
     * stays empty when there are no notes.
     */
    private void showFareNotes() {
        faresListLayout.removeAllViews();
        if (preBookingResponse != null) {
            ArrayList<String> notes = preBookingResponse.fareDetailsNotes;
            if (notes != null && notes.size() > 0) {
                for (String note : notes) {
                    View fareNoteView = LayoutInflater.from(context).inflate(R.layout.bullet_list_item, null);
                    TextView fareNote = (TextView) fareNoteView.findViewById(R.id.itemText);
                    // getDimension returns pixels, hence COMPLEX_UNIT_PX.
                    fareNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_10sp));
                    fareNote.setTextColor(getResources().getColor(R.color.ola_text_pitch_black_86));
                    fareNote.setText(note);
                    faresListLayout.addView(fareNoteView);
                }
            }
        }
    }

    /**
     * Expands the cab list. The adapter is reattached only after a package change (compared
     * ignoring case). The highlighted row is selectedCab's position, or -1 when no cab is chosen
     * or it is not in the list.
     */
    private void showCabList() {
        if (!selectedPackage.equalsIgnoreCase(previousPackageName)) {
            cabRecyclerView.setAdapter(cabAdapter);
            cabRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        if (selectedCab != null) {
            selectedCabIndex = availableCabs.indexOf(selectedCab);
            cabAdapter.setSelectedPosition(selectedCabIndex);
        } else {
            cabAdapter.setSelectedPosition(-1);
        }
        cabRecyclerLayout.setVisibility(View.VISIBLE);
        // The backdrop takes the list's height as the list fades in.
        fadeInView(cabRecyclerView, cabTypeBackground);
    }

    private void showDurationList() {
        // Marks the list as shown before the fade so the animation end listener sees it.
        durationShown = true;
        fadeInView(durationRecyclerView, durationBackground);
    }

    /**
     * Filter parameters for OfferMatcher: the customer's city and the app's country code.
     */
    private HashMap<String, String> buildCityParams() {
        HashMap<String, String> cityParams = new HashMap<>();
        cityParams.put("city", userSession.getCustomerProfile().getCity());
        cityParams.put("country_code", userSession.getAppConfig().getCountryCode());
        return cityParams;
    }

    /**
     * A new map on every call, so callers can add their own keys without affecting each other.
     */
    private HashMap<String, String> buildBaseParams() {
        HashMap<String, String> baseParams = new HashMap<>();
        baseParams.put("cab_category", "local");
        return baseParams;
    }

    /**
     * ETAs held by the parent for the local category; null when the parent has no data for it.
     */
    private HashMap<String, String> fetchEtas() {
        CategoryBookingData stateProvider = getCategoryStateProvider("local");
        if (stateProvider != null) {
            return stateProvider.getCategoryConfig().getEtas();
        }
        return null;
    }

    /**
     * Label for analytics and the retry view. It is the packageTextToName entry keyed by
     * selectedPackage, or N/A when the map is missing or the entry is empty.
     */
    private String getPackageLabel() {
        String label = "N/A";
        if (packageTextToName != null) {
            if (StringUtils.isNotEmpty(packageTextToName.get(selectedPackage))) {
                label = packageTextToName.get(selectedPackage);
            }
        }
        return label;
    }

    private Map<String, String> getPaymentInstrument() {
        if (paymentWidget != null) {
            return paymentWidget.getPaymentInstrument();
        }
        return null;
    }

    /**
     * Empty string when there is no widget; null when the instrument map has no profile key.
     */
    private String getPaymentProfile() {
        String profile = "";
        Map<String, String> data = getPaymentInstrument();
        if (data != null) {
            profile = data.get("profile");
        }
        return profile;
    }

    private void hideLoader() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * True when a cab with the selected cab's category id (ignoring case) is in availableCabs;
     * false when nothing is selected.
     */
    private boolean isSelectedCabAvailable() {
        boolean isAvailable = false;
        if (selectedCab != null) {
            String category = selectedCab.categoryId;
            for (AvailableCabs cab : availableCabs) {
                if (category != null && category.equalsIgnoreCase(cab.categoryId)) {
                    isAvailable = true;
                    break;
                }
            }
        }
        return isAvailable;
    }

    /**
     * True when the customer config marks reason or expense code as mandatory and the matching
     * field is empty. Example: reason mode MANDATORY with corpReason empty gives true; with both
     * modes optional it is false whatever the fields hold.
     */
    private boolean isCorpMandatoryMissing() {
        String corpReasonMode = userSession.getCustomerProfile().getCorpReasonMode();
        String expenseCodeMode = userSession.getCustomerProfile().getCorpExpenseCodeMode();

        if ("mandatory".equalsIgnoreCase(corpReasonMode) && TextUtils.isEmpty(corpReason)) {
            return true;
        }

        if ("mandatory".equalsIgnoreCase(expenseCodeMode) && TextUtils.isEmpty(corpExpenseCode)) {
            return true;
        }
        return false;
    }

    private boolean isCorporateProfile() {
        // Checks the widget's current profile, not the profile field.
        return "corporate".equalsIgnoreCase(getPaymentProfile());
    }

    private boolean isPowerSaveMode() {
        // isPowerSaveMode exists from API 21, hence the version check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && powerManager != null
                && powerManager.isPowerSaveMode();
    }

    private void loadAvailableCabs() {
        // cabs that offer the selected package, ordered by category
        etas = fetchEtas();
        // Cleared in place; the same list object is reused for every package.
        if (availableCabs != null) {
            availableCabs.clear();
        }
        // The first trip duration whose package name equals selectedPackage exactly
        // (case-sensitive) supplies the categories.
        for (int i = 0; i < preBookingResponse.getTripDuration().size(); i++) {
            if (selectedPackage.equals(preBookingResponse.getTripDuration().get(i).getPackageName())) {
                categories = preBookingResponse.getTripDuration().get(i).getCategories();
                if (etas != null && etas.size() > 0) {
                    categories = sortCategoriesByEtas();
                }
                break;
            }
        }
        // Cabs are added in category order. A cab is added once per fare estimate matching the
        // package, so two matching estimates add it twice, and cabs with no estimate for the
        // package are left out.
        for (int i = 0; i < categories.size(); i++) {
            for (int j = 0; j < preBookingResponse.getAvailableCabs().size(); j++) {
                if (preBookingResponse.getAvailableCabs().get(j).getCategoryId().equals(categories.get(i))) {
                    for (int k = 0; k < preBookingResponse.getAvailableCabs().get(j).getFareEstimates().size(); k++) {
                        if (selectedPackage.equals(preBookingResponse.getAvailableCabs().get(j).getFareEstimates().get(k).getPackageName())) {
                            availableCabs.add(preBookingResponse.getAvailableCabs().get(j));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each trip duration adds its text to packageTexts in response order. A repeated text appears
     * twice in the list but maps to the last package name.
     */
    private void loadPackages() {
        packageTextToName = new LinkedHashMap<>();
        packageNameToText = new LinkedHashMap<>();
        packageTexts = new ArrayList<>();
        if (preBookingResponse != null && preBookingResponse.getTripDuration() != null) {
            for (int index = 0; index < preBookingResponse.getTripDuration().size(); index++) {
                String packageText = preBookingResponse.getTripDuration().get(index).getPackageText();
                String packageName = preBookingResponse.getTripDuration().get(index).getPackageName();
                packageTexts.add(packageText);
                packageTextToName.put(packageText, packageName);
                packageNameToText.put(packageName, packageText);
            }
        }
    }

    /**
     * Resolves rate card and surcharge for the chosen category and package. Example: cabs [A, B],
     * categoryId B, B's estimates [4hr, 8hr] and selectedPackage 8hr give position 1 and estimate
     * 1. With no match both indexes stay 0, so the first cab's first estimate is used. An empty
     * list changes nothing.
     */
    private void resolveSurcharge() {
        packageNames = new ArrayList<>();
        List<AvailableCabs> cabsList = preBookingResponse.getAvailableCabs();
        if (cabsList != null && cabsList.size() > 0) {
            int selectedCabPosition = 0;
            int selectedEstimateIndex = 0;
            for (int index = 0; index < cabsList.size(); index++) {
                if (categoryId.equals(cabsList.get(index).getCategoryId())) {
                    for (int estimateIndex = 0; estimateIndex < cabsList.get(index).getFareEstimates().size(); estimateIndex++) {
                        packageNames.add(cabsList.get(index).getFareEstimates().get(estimateIndex).getPackageName());
                        if (selectedPackage.equals(cabsList.get(index).getFareEstimates().get(estimateIndex).getPackageName())) {
                            selectedCabPosition = index;
                            selectedEstimateIndex = estimateIndex;
                        }
                    }
                }
            }
            AvailableCabs cabs = cabsList.get(selectedCabPosition);
            surchargeApplicable = cabs.getFareEstimates().get(selectedEstimateIndex).surchargeApplicable;

            SurchargeInfo surcharge = cabs.getFareEstimates().get(selectedEstimateIndex).surchargeInfo;
            // Surcharge values are sent only when applicable and both type and value are
            // non-empty. Otherwise both become empty strings, and dynamicPricingLevel keeps its
            // earlier value.
            if (surchargeApplicable && surcharge != null && StringUtils.isNotEmpty(surcharge.surchargeType)
                    && StringUtils.isNotEmpty(surcharge.surchargeValue)) {
                surchargeType = surcharge.surchargeType;
                surchargeValue = surcharge.surchargeValue;
                dynamicPricing = cabs.isDynamicPricingFlow();
                if (dynamicPricing) {
                    cabs.getDynamicPricingText();
                    dynamicPricingLevel = cabs.getDynamicPricingLevel();
                    cabs.getMin();
                    cabs.getMax();
                }
            } else {
                surchargeType = surchargeValue = "";
            }

            rateCardId = cabs.getFareEstimates().get(selectedEstimateIndex).getRateCardID();
        }
    }

    /**
     * loadAvailableCabs must run first, because reselectCab searches the freshly built list and
     * the adapter is built over it.
     */
    private void setupCabAdapter() {
        loadAvailableCabs();
        reselectCab();
        cabAdapter = new CabAdapter(cabSelectionListenerRef, etas, getActivity(), availableCabs, selectedPackage, rideNow);
    }

    private void showPackageView() {
        loadPackages();
        setupDurationAdapter();
        setupCabAdapter();
        cabRecyclerView.setAdapter(cabAdapter);
        cabRecyclerView.setItemAnimator(new DefaultItemAnimator());
        for (AvailableCabs cabs : availableCabs) {
            if (categoryId.equalsIgnoreCase(cabs.categoryId)) {
                selectedCab = cabs;
                if (cabs.getFareEstimates() != null) {
                    for (int j = 0; j < cabs.getFareEstimates().size(); j++) {
                        FareEstimate e = cabs.getFareEstimates().get(j);
                        if (e.packageName.equalsIgnoreCase(selectedPackage)) {
                            cabFare.setText(e.fares);
                            if (e.surchargeApplicable) {
                                SurchargeInfo surchargeInfo = e.surchargeInfo;
                                if (surchargeInfo != null && StringUtils.isNotEmpty(surchargeInfo.peakText)) {
                                    peakChargeLayout.setVisibility(View.VISIBLE);
                                    peakChargeText.setText(e.surchargeInfo.peakText);
                                    break;
                                }
                            }
                            peakChargeLayout.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
        }
        pickupValue.setText(StringUtils.isNotEmpty(pickupLocation.getAddress()) ? pickupLocation.getAddress() : "Pin Location");
        packageName = packageNameToText.get(selectedPackage);
        selectedPackageIndex = packageTexts.indexOf(packageName);
        bookRideLayout.setVisibility(View.VISIBLE);
        cabRecyclerView.setVisibility(View.GONE);
        cabRecyclerLayout.setVisibility(View.GONE);
        cabProgressBar.setVisibility(View.GONE);
        cabLoadingLayout.setVisibility(View.GONE);
        emptyCabTypeLayout.setVisibility(View.GONE);
        chooseCabEmptyLayout.setVisibility(View.GONE);
        durationHeaderLayout.setVisibility(View.GONE);
        selectDurationLayout.setVisibility(View.VISIBLE);
        durationValue.setText(packageName);
        if (selectedCab != null) {
            cabDurationValue.setText(selectedCab.categoryText);
        }
        bottomSection.setVisibility(View.VISIBLE);
        infoSection.setVisibility(View.VISIBLE);
        int drawable = Helper.getCabCategoryIcon(categoryId);
        cabTypeIcon.setBackgroundResource(drawable);
        proceedButton.setEnabled(true);
        setCabSelectionEnabled(true);
        updateEtaText();
    }

    /**
     * First state after a valid quote. The pickup address (or Pin Location), the duration header
     * and the empty cab row are shown, and the duration list fades in for the first pick.
     */
    private void showAwaitingCabs() {
        pickupValue.setText(StringUtils.isNotEmpty(pickupLocation.getAddress()) ? pickupLocation.getAddress() : "Pin Location");
        cabLoadingLayout.setVisibility(View.GONE);
        cabTypeLayout.setVisibility(View.GONE);
        selectDurationLayout.setVisibility(View.GONE);
        cabRecyclerView.setVisibility(View.GONE);
        cabRecyclerLayout.setVisibility(View.GONE);
        cabProgressBar.setVisibility(View.GONE);
        emptyCabTypeLayout.setVisibility(View.GONE);
        durationHeaderLayout.setVisibility(View.VISIBLE);
        chooseCabEmptyLayout.setVisibility(View.VISIBLE);
        bookRideLayout.setVisibility(View.VISIBLE);
        setupDurationAdapter();
        showDurationList();
    }

    /**
     * Rebuilds the package maps and the duration adapter over packageTexts; picks come back
     * through cabListenerRef to onDurationSelected.
     */
    private void setupDurationAdapter() {
        loadPackages();
        durationAdapter = new DurationAdapter(getActivity(), cabListenerRef, packageTexts);
        if (StringUtils.isNotEmpty(selectedPackage) && durationMode) {
            if (preBookingResponse != null && preBookingResponse.getTripDuration() != null) {
                for (int index = 0; index < preBookingResponse.getTripDuration().size(); index++) {
                    String packageName = preBookingResponse.getTripDuration().get(index).getPackageName();
                    if (StringUtils.isNotEmpty(packageName) && packageName.equalsIgnoreCase(selectedPackage)) {
                        durationAdapter.setSelectedPosition(index);
                        break;
                    }
                }
            }
        }

        durationRecyclerView.setAdapter(durationAdapter);
        durationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        durationRecyclerView.getHeight();
    }

    /**
     * Keeps the user's cab across a package change when its category is still offered, swapping in
     * the new list's object so the fares match the package. Otherwise proceed and the coupon entry
     * are disabled until a cab is picked.
     */
    private void reselectCab() {
        if (selectedCab != null) {
            String category = selectedCab.categoryId;
            for (AvailableCabs cab : availableCabs) {
                if (category != null && category.equalsIgnoreCase(cab.categoryId)) {
                    selectedCab = cab;
                    applyCabSelection();
                    proceedButton.setEnabled(true);
                    setCabSelectionEnabled(true);
                    return;
                }
            }
        }
        proceedButton.setEnabled(false);
        setCabSelectionEnabled(false);
    }

    /**
     * Stable split: categories with an ETA keep their order and come before those without.
     * Example: [a, b, c] with ETAs for c and a gives [a, c, b].
     */
    private ArrayList<String> sortCategoriesByEtas() {
        ArrayList<String> newSortedCategories = new ArrayList<>();
        ArrayList<String> newUnsortedCategories = new ArrayList<>();

        for (int index = 0; index < categories.size(); index++) {
            String category = categories.get(index);
            if (etas != null && etas.containsKey(category)) {
                newSortedCategories.add(category);
            } else {
                newUnsortedCategories.add(category);
            }
        }
        newSortedCategories.addAll(newUnsortedCategories);
        return newSortedCategories;
    }

    /**
     * Resets all three corp fields to empty strings, so earlier corporate values are not sent with
     * a non-corporate booking.
     */
    private void resetCorpFields() {
        corpReason = "";
        corpComment = "";
        corpExpenseCode = "";
    }

    /**
     * Shows the quote's add-ons in a vertical list, with this fragment as opt-in and opt-out
     * listener. With none, the section is hidden and the quote's not-available text is toasted
     * when present.
     */
    private void showAddOns() {
        if (preBookingResponse != null && preBookingResponse.addOnDetails != null
                && preBookingResponse.addOnDetails.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            addOnsAdapter = new AddOnsAdapter(preBookingResponse.addOnDetails, "rentals", this);
            addOnsRecyclerView.setLayoutManager(linearLayoutManager);
            addOnsRecyclerView.setAdapter(addOnsAdapter);
            addOnsLayout.setVisibility(View.VISIBLE);
        } else {
            addOnsLayout.setVisibility(View.GONE);
            if (preBookingResponse != null && StringUtils.isNotEmpty(preBookingResponse.addOnNotAvailableText))
                Toast.makeText(getContext(), preBookingResponse.addOnNotAvailableText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the booking profile picker as a child dialog. bfse_source is 2 for ride-later and 1
     * for ride-now. ulgp, the distance from the user's current location to the pickup, is added
     * only when a location is known.
     */
    private void openProfileSelection() {
        Bundle args = new Bundle();
        args.putString("category", "local");
        args.putBoolean("is_from_confirm", true);
        args.putBoolean("is_ride_now", rideNow);
        args.putInt("bfse_source", !rideNow ? 2 : 1);
        args.putDouble("lat", pickupLocation.getLatLng().latitude);
        args.putDouble("lng", pickupLocation.getLatLng().longitude);
        Location userLocation = userSession.getCurrentLocation();
        if (userLocation != null) {
            args.putDouble("ulgp", GeoUtils.distanceBetween(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), pickupLocation.getLatLng()));
        }

        profileSelectionFragment = new BookingProfileSelectionFragment();
        profileSelectionFragment.setArguments(args);
        profileSelectionFragment.setProfileListener(this);
        mainActivity.showDialogFragment(profileSelectionFragment, getChildFragmentManager(), null);
    }

    /**
     * Copies the cab's category into categoryId, which confirm and coupon use, and collapses the
     * list into the chosen cab row. It then shows the fare of the first estimate matching
     * selectedPackage, ignoring case.
     */
    private void applyCabSelection() {
        categoryId = selectedCab.categoryId;
        setCabSelectionEnabled(true);
        cabLoadingLayout.setVisibility(View.GONE);
        chooseCabEmptyLayout.setVisibility(View.GONE);
        cabTypeLayout.setVisibility(View.VISIBLE);
        cabRecyclerView.setVisibility(View.GONE);
        cabRecyclerLayout.setVisibility(View.GONE);
        cabDurationValue.setText(selectedCab.categoryText);
        int drawable = Helper.getCabCategoryIcon(selectedCab.getCategoryId());
        cabTypeIcon.setBackgroundResource(drawable);
        updateEtaText();

        if (selectedCab.getFareEstimates() != null) {
            for (int j = 0; j < selectedCab.getFareEstimates().size(); j++) {
                FareEstimate e = selectedCab.getFareEstimates().get(j);
                if (e.packageName.equalsIgnoreCase(selectedPackage)) {
                    cabFare.setText(e.fares);
                    // The peak strip shows only for an applicable surcharge that has peak text;
                    // every other matched case hides it. With no matching estimate, the fare and
                    // peak views keep their old state.
                    if (e.surchargeApplicable) {
                        SurchargeInfo surchargeInfo = e.surchargeInfo;
                        if (surchargeInfo != null && StringUtils.isNotEmpty(surchargeInfo.peakText)) {
                            peakChargeLayout.setVisibility(View.VISIBLE);
                            peakChargeText.setText(e.surchargeInfo.peakText);
                            return;
                        }
                    }
                    peakChargeLayout.setVisibility(View.GONE);
                    return;
                }
            }
        }
    }

    private void showLoader() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the confirmation panel down by its own height. A retry view, built from the pickup,
     * category, coupon and package label, is handed to the parent while the booking is pending.
     */
    private void showRetryFragment() {
        Bundle bundle = getArguments();
        ObjectAnimator.ofFloat(confirmationLayout, "translationY", 0.0F, confirmationLayout.getHeight()).start();
        retryFragment = RentalRetryFragment.newInstance(this, "local",
                categoryId,
                pickupLocation.getLatLng(),
                pickupLocation.getAddress(),
                null,
                AbstractRetryFragment.Source.CAB_CONFIRMATION_FRAGMENT.ordinal(),
                rideNow,
                categoryDisplayName,
                appliedCoupon,
                city,
                bundle.getString("retry_display_eta"),
                getPackageLabel());
        bookingFragment.showRetryFragment(retryFragment);
    }

    /**
     * Non-corporate profiles always pass; corporate ones pass only when no mandatory reason or
     * expense code is missing.
     */
    protected boolean canProceedBooking() {
        return !isCorporateProfile() || !isCorpMandatoryMissing();
    }

    /**
     * Fields this flow does not compute are sent as NA; eta comes from the retry_display_eta
     * argument.
     */
    public void trackConfirmClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Category selected", categoryDisplayName);
        map.put("Peak on selected", "NA");
        map.put("Category requested", "NA");
        map.put("Peak on requested", "NA");
        map.put("Upfront type", "NA");
        map.put("Category bought", categoryDisplayName);
        map.put("eta", getArguments().getString("retry_display_eta"));
        map.put("shown", "NA");
        Analytics.trackEvent("Confirm Booking Clicked", map);
    }

    /**
     * Called when the user proceeds from the blocker sheet. The flag is set before the dismiss so
     * blockerDismissListener logs proceeded. The listener is cleared afterwards so later uses of
     * the shared sheet are not logged as blocker events.
     */
    @Override
    public void onProceedBooking() {
        bookingDialogActive = true;
        dismissBottomSheet();
        bottomSheet.setOnDismissListener(null);
        submitBooking(categoryId, rateCardId, "corporate".equals(profile), corpReason,
                corpComment, corpExpenseCode, surchargeType, surchargeValue, dynamicPricingLevel, null, oldBookingId);
        bookingInProgress = true;
    }

    @Override
    public void onRefreshBalance() {
        if (paymentWidget != null) {
            paymentWidget.fetchJioBalance(true);
        }
    }

    /**
     * Profile mode is optional only when neither reason nor expense code is mandatory, otherwise
     * mandatory; an open profile picker is refreshed as well.
     */
    @Override
    public void onCorpModeChanged() {
        if (!"mandatory".equalsIgnoreCase(userProfile.getCorpReasonMode())
                && !"mandatory".equalsIgnoreCase(userProfile.getCorpExpenseCodeMode())) {
            paymentWidget.onProfileModeChanged("optional");
        } else {
            paymentWidget.onProfileModeChanged("mandatory");
        }
        if (profileSelectionFragment != null) {
            profileSelectionFragment.onProfileRefresh();
        }
    }

    @Override
    public void onDismissSheet() {
        dismissBottomSheet();
    }

    @Override
    public void onBalanceRequested() {
        if (paymentWidget != null) {
            paymentWidget.requestBalanceUpdate();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context must be a MainActivity. The parent must be a BookingFragment, whose toolbar
        // is hidden while this screen is shown; with no parent fragment the activity is finished.
        super.onAttach(context);
        this.context = context;
        mainActivity = (MainActivity) context;
        Fragment parent = getParentFragment();
        if (parent != null) {
            bookingFragment = (BookingFragment) parent;
            bookingFragment.setToolbarVisibility(View.GONE);
        } else {
            mainActivity.finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open bottom sheet consumes back by closing. Otherwise pending tagged requests are
        // cancelled and false lets the host handle back.
        Dialog dialog = bottomSheet;
        if (dialog != null && dialog.isShowing()) {
            dismissBottomSheet();
            return true;
        }
        userSession.cancelRequests(TAG);
        Analytics.trackEvent("Press back button", buildBaseParams());
        return false;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Opens fare details with the available cabs, the chosen cab and the package; selectedCab
        // must be non-null here. The event adds peak value and ride details of the matching
        // estimate when one is found.
        if (i == R.id.fare_layout) {
            Bundle param = new Bundle();
            param.putParcelable("rentals_available_cabs", Parcels.wrap(availableCabs));
            param.putParcelable("rentals_current_cab", Parcels.wrap(selectedCab));
            param.putString("rentals_current_package", selectedPackage);
            param.putString("rentals_package_name", packageName);
            param.putString("category_name", selectedCab.getCategoryText());
            Intent intent = new Intent(getActivity(), RentalFareDetailsActivity.class);
            intent.putExtra("EXTRA", param);
            getActivity().startActivity(intent);
            HashMap<String, String> eventParams = buildBaseParams();
            FareEstimate currentFareEstimate = findFareEstimate(selectedCab, selectedPackage);
            if (StringUtils.isNotNull(currentFareEstimate)) {
                SurchargeInfo surcharges = currentFareEstimate.surchargeInfo;
                if (StringUtils.isNotNull(surcharges) && currentFareEstimate.surchargeApplicable) {
                    eventParams.put("Peak Value", surcharges.surchargeValue);
                }
                eventParams.put("fare details", new Gson().toJson(currentFareEstimate.getRideDetails()));
            }
            Analytics.trackEvent("Check fare details", eventParams);

        } else if (i == R.id.cab_type_coll_layout) {
            // Tapping the chosen cab row re-opens cab selection: the row is hidden, the empty
            // header shown and the list expanded.
            proceedButton.setEnabled(true);
            setCabSelectionEnabled(true);
            cabLoadingLayout.setVisibility(View.GONE);
            cabProgressBar.setVisibility(View.GONE);
            emptyCabTypeLayout.setVisibility(View.GONE);
            cabProgressBar.setProgressWithoutAnim(0);
            cabRecyclerView.setVisibility(View.GONE);
            cabRecyclerLayout.setVisibility(View.GONE);
            selectDurationLayout.setVisibility(View.VISIBLE);
            durationValue.setText(packageName);
            cabTypeLayout.setVisibility(View.GONE);
            chooseCabEmptyLayout.setVisibility(View.VISIBLE);
            if (durationMode) {
                hideDurationList(durationListAnimatorListener);
            } else {
                hideDurationList(null);
                showCabList();
            }

        } else if (i == R.id.select_duration_coll_layout) {
            // Tapping the duration row re-opens the duration list and collapses the cab list; the
            // cab row stays visible only if the chosen cab is still offered.
            selectDurationLayout.setVisibility(View.GONE);
            cabLoadingLayout.setVisibility(View.GONE);
            if (isSelectedCabAvailable()) {
                cabTypeLayout.setVisibility(View.VISIBLE);
            } else {
                cabTypeLayout.setVisibility(View.GONE);
            }
            chooseCabEmptyLayout.setVisibility(View.GONE);
            durationHeaderLayout.setVisibility(View.VISIBLE);
            hideCabSelection();
            showDurationList();

        } else if (i == R.id.apply_coupon) {
            // categoryId is passed as the promo code argument of the coupon screen.
            openApplyCoupon(categoryId);
            Analytics.trackEvent("Apply coupon", buildBaseParams());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments from newInstance must be present; zone and pickup ids default to -1 when
        // absent.
        Bundle bundle = getArguments();
        LatLng pickLatLng = new LatLng(bundle.getDouble("PICKUP_LAT"), bundle.getDouble("PICKUP_LON"));
        pickupLocation = new LocationData(bundle.getString("PICKUP_ADDRESS"), pickLatLng);
        etas = (HashMap<String, String>) bundle.getSerializable("etas");
        city = bundle.getString("current_city");
        categoryDisplayName = bundle.getString("category_display_name");
        rideNow = bundle.getBoolean("is_ride_now");
        pickUpTime = bundle.getLong("pick_up_time");
        zoneId = bundle.getInt("zone_id", -1);
        pickupId = bundle.getInt("selected_pickup_id", -1);

        durationMode = false;
        if (durationMode) {
            selectedPackage = bundle.getString("selected_package");
            categoryId = bundle.getString("category_id");
        }

        // Session objects come from the application's component; the profile's coupon-applied flag
        // is cleared each time this screen is created.
        OlaApp app = (OlaApp) getActivity().getApplication();
        userSession = app.getAppComponent();
        rentalProfile = userSession.getAppConfig();
        userSession.getCustomerProfile().setCouponApplied(false);
        eventTracker = AnalyticsTracker.getInstance(getContext());
        bookingRepository = userSession.getRentalRepository();
        userProfile = userSession.getCustomerProfile();
        insuranceTracker = new InsuranceTracker(userProfile.getUserId());
        // Saved corp reasons, when present, seed the fields sent with the booking.
        CorpReasons corpReasonData = rentalProfile.getCorpReasons();
        if (corpReasonData != null) {
            corpReason = corpReasonData.reason;
            corpComment = corpReasonData.comment;
            corpExpenseCode = corpReasonData.expenseCode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rental_confirmation, container, false);
        serviceFactory = AppComponent.from(getContext());
        bottomSheet = new BottomSheetDialog(getActivity());
        initViews(rootView);
        // Read after initViews, which sets up the payment widget the profile comes from.
        profile = getPaymentProfile();
        if (isPowerSaveMode()) {
            durationItemView = (ViewGroup) inflater.inflate(R.layout.layout_rental_duration_item, null);
            durationItemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            cabTypeItemView = (ViewGroup) inflater.inflate(R.layout.layout_rental_cab_type_item, null);
            cabTypeItemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the toolbar hidden in onAttach.
        bookingFragment.setToolbarVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the fetch in onResume; the fetch to cancel is identified by the same holder
        // object.
        CommunicationHub.cancelFetch(relatedOffersCallbackHolder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched only while no quote is stored, so returning to the screen does not re-quote;
        // campaigns are fetched on every resume.
        if (preBookingResponse == null) {
            bookingRepository.fetchPreBooking(new WeakReference<ResultCallback>(preBookingCallback),
                    pickupLocation.getLatLng(), pickUpTime, corpReason, corpExpenseCode, profile, rideNow, TAG);
        }
        CommunicationHub.fetchCampaigns(new ConnectCampaignDataProvider.QueryBuilder().pages("related_offers", "offers_screen")
                        .params(java.util.Collections.singletonMap("category", "local")).active(true),
                relatedOffersCallbackHolder, Campaign.class);
        paymentWidget.dismissPaymentSheet();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A pre-booking cancelled here before it answered leaves preBookingResponse null, so
        // onResume asks again.
        userSession.cancelRequests(TAG);
    }

    public void dismissBottomSheet() {
        AppCompatDialog dialog = bottomSheet;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private CategoryBookingData getCategoryStateProvider(String category) {
        // The parent must be a BookingFragment.
        return ((BookingFragment) getParentFragment()).getCategoryBookingData(category);
    }

    /**
     * Returns the first trip duration whose package name equals the argument ignoring case; null
     * when none matches.
     */
    private TripDuration findTripDuration(String packageName) {
        for (TripDuration duration : preBookingResponse.getTripDuration()) {
            String durationPackageName = duration.getPackageName();
            if (StringUtils.isNotEmpty(durationPackageName) && durationPackageName.equalsIgnoreCase(packageName)) {
                return duration;
            }
        }
        return null;
    }

    private void openApplyCoupon(String promoCode) {
        FragmentManager fm = ((BookingFragment) getParentFragment()).getChildFragmentManager();
        LocationData pickUp = pickupLocation;
        Bundle bundle = new Bundle();
        bundle.putString("confirmation_address", pickUp.getAddress());
        bundle.putDouble("confirmation_latitude", pickUp.getLatLng().latitude);
        bundle.putDouble("confirmation_longitude", pickUp.getLatLng().longitude);
        // The coupon screen is added only once, found by its tag. While it is open this fragment's
        // view is hidden from accessibility, and onCouponApplied restores it.
        if (fm.findFragmentByTag("apply_coupon_fragment") == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            ft.add(R.id.auxiliary_fragment_container, ApplyCouponFragment.newConfirmationFragment("local", pickUpTime,
                    appliedCoupon, bundle, promoCode, "corporate".equals(profile), selectedPackage, false),
                    "apply_coupon_fragment");
            ft.commit();
            ViewCompat.setImportantForAccessibility(getView(), View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Shows the chosen package's advance fee note, hiding it when the text is empty or null.
     */
    private void showAdvanceFee(String advanceFee) {
        if (StringUtils.isNotEmpty(advanceFee)) {
            disclaimerText.setText(advanceFee);
            disclaimerText.setVisibility(View.VISIBLE);
        } else {
            disclaimerText.setVisibility(View.GONE);
        }
    }

    private void showCouponBadge(int couponCount) {
        // The badge and its analytics appear only with at least one matching offer and no coupon
        // applied.
        if (couponCount > 0 && TextUtils.isEmpty(appliedCoupon)) {
            couponBadge.setVisibility(View.VISIBLE);
            couponBadge.setText(String.valueOf(couponCount));
            HashMap<String, String> params = new HashMap<>();
            params.put("badge_count", Integer.toString(couponCount));
            params.put("category_id", "local");
            Analytics.trackEvent("apply_coupon_badge_shown", params);
        } else {
            couponBadge.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        // Read first, because isPowerSaveMode in onCreateView depends on it.
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Toolbar back pops the parent's child fragments directly rather than going through
        // onBackPressed.
        toolbar.setNavigationOnClickListener(v -> {
            bookingFragment.popChildFragments();
            Analytics.trackEvent("Press back button", buildBaseParams());
        });
        loadingDialog = new ProgressDialogHelper(getContext());
        confirmationLayout = rootView.findViewById(R.id.confirmation_layout);
        cabProgressBar = (OlaProgressBar) rootView.findViewById(R.id.cab_progress_bar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        emptyCabTypeLayout = (LinearLayout) rootView.findViewById(R.id.empty_cab_type_layout);
        cabTypeIcon = (ImageView) rootView.findViewById(R.id.cab_type_coll_image);
        bottomSection = (LinearLayout) rootView.findViewById(R.id.bottom_section);
        infoSection = (LinearLayout) rootView.findViewById(R.id.info_section);
        selectDurationLayout = (RelativeLayout) rootView.findViewById(R.id.select_duration_coll_layout);
        RelativeLayout durationLayout = (RelativeLayout) rootView.findViewById(R.id.duration_layout);
        cabRecyclerLayout = (RelativeLayout) rootView.findViewById(R.id.cab_recycler_view_layout);
        LinearLayout cabTypeValueCollapseLayout = (LinearLayout) rootView.findViewById(R.id.cab_type_value_coll_layout);
        selectDurationLayout.setOnClickListener(this);
        durationHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.duration_header_layout);
        chooseCabEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.choose_cab_empty_layout);
        cabLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.select_cab_loading_layout);
        fareLayout = (RelativeLayout) rootView.findViewById(R.id.fare_layout);
        peakChargeText = (TextView) rootView.findViewById(R.id.peak_charge_text);
        peakChargeLayout = (ConstraintLayout) rootView.findViewById(R.id.peak_charge_layout);
        RelativeLayout pickupDropLayout = (RelativeLayout) rootView.findViewById(R.id.pick_layout);
        fareLayout.setOnClickListener(this);
        cabTypeLayout = (LinearLayout) rootView.findViewById(R.id.cab_type_coll_layout);
        cabTypeLayout.setOnClickListener(this);
        bookRideLayout = (RelativeLayout) rootView.findViewById(R.id.book_ride_layout);
        bookRideLayout.setVisibility(View.GONE);
        addOnsLayout = (LinearLayout) rootView.findViewById(R.id.add_ons_layout);
        addOnsRecyclerView = (RecyclerView) rootView.findViewById(R.id.add_ons_recycler_view);
        addOnsLayout.setVisibility(View.GONE);
        // The progress bar stays up until a pre-booking callback hides it.
        showLoader();

        pickupValue = (TextView) rootView.findViewById(R.id.pickup_value_txt);
        durationValue = (TextView) rootView.findViewById(R.id.duration_value_coll_txt);
        cabDurationValue = (TextView) rootView.findViewById(R.id.cab_duration_value_coll_txt);
        etaValue = (TextView) rootView.findViewById(R.id.eta_value_coll_txt);
        cabFare = (TextView) rootView.findViewById(R.id.cab_fare_coll_txt);
        cabHeader = (TextView) rootView.findViewById(R.id.cab_header_txt);

        cabRecyclerView = (RecyclerView) rootView.findViewById(R.id.cab_recycler_view);
        durationRecyclerView = (RecyclerView) rootView.findViewById(R.id.duration_recycler_view);
        durationBackground = rootView.findViewById(R.id.duration_background);
        cabTypeBackground = rootView.findViewById(R.id.cab_type_background);

        cabRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), 100.0F));
        faresListLayout = (LinearLayout) rootView.findViewById(R.id.fares_list_layout);
        durationRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), 100.0F));

        cabSelectionListenerRef = new WeakReference<CabAdapter.CabSelectionListener>(this);
        cabListenerRef = new WeakReference<DurationAdapter.DurationSelectionListener>(this);

        proceedButton = (Button) rootView.findViewById(R.id.button_proceed_booking);
        applyCouponText = (TextView) rootView.findViewById(R.id.apply_coupon);
        TextView durationHeaderText = (TextView) rootView.findViewById(R.id.duration_header_txt);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmClicked(view);
            }
        });

        applyCouponText = (TextView) rootView.findViewById(R.id.apply_coupon);
        applyCouponText.setOnClickListener(this);
        couponBadge = (TextView) rootView.findViewById(R.id.apply_coupon_badge);
        disclaimerText = (AppCompatTextView) rootView.findViewById(R.id.disclaimer_txt);

        paymentWidget = (PaymentPanelWidget) rootView.findViewById(R.id.payment_widget);
        paymentWidget.setSourceScreen("Rental Confirm");
        paymentWidget.setPaymentWidgetCallbacks(paymentWidgetCallbacks);
        paymentWidget.setLaterBooking(!rideNow);
        paymentWidget.setDropActionNeeded(false);
        paymentWidget.setCabCategory("local", null);
        // The payment panel appears only when payment details are already stored; otherwise it is
        // hidden.
        if (rentalProfile.getPaymentDetails() != null) {
            paymentWidget.setupPaymentState();
        } else {
            paymentWidget.setVisibility(View.GONE);
        }
        paymentWidget.setProfileChangeListener(profileChangeListener);

        messageDialog = new DialogHelper2(getActivity());
    }

    /**
     * Message dialog whose dismissal pops the parent's child fragments, closing this screen;
     * nothing is shown while the fragment is being removed.
     */
    private void showErrorDialog(String errorTitle, String errorText) {
        if (!isRemoving()) {
            messageDialog.show(errorTitle, errorText);
            messageDialog.setDismissListener(new DialogHelper2.DismissListener() {
                @Override
                public void onDismiss() {
                    bookingFragment.popChildFragments();
                }
            });
        }
    }

    /**
     * Plain dialog with an OK button; dismissing it leaves the screen open.
     */
    private void showAlertDialog(String errorTitle, String errorText) {
        alertDialog = new DialogHelper2(getContext());
        alertDialog.show(errorTitle, errorText, getString(R.string.ok));
    }

    /**
     * Like showErrorDialog, but empty title or text is replaced by generic strings; dismissal
     * closes the screen.
     */
    private void showFailureDialog(String errorTitle, String errorText) {
        if (TextUtils.isEmpty(errorTitle)) {
            errorTitle = context.getString(R.string.generic_failure_header);
        }
        if (TextUtils.isEmpty(errorText)) {
            errorText = context.getString(R.string.generic_failure_desc);
        }
        alertDialog = new DialogHelper2(getContext());
        alertDialog.show(errorTitle, errorText);
        alertDialog.setDismissListener(new DialogHelper2.DismissListener() {
            @Override
            public void onDismiss() {
                bookingFragment.popChildFragments();
            }
        });
    }

    /**
     * Error reveal through the parent with generic fallbacks for empty values; the screen stays
     * open.
     */
    private void showStatusDialog(String errorTitle, String errorText) {
        if (TextUtils.isEmpty(errorTitle)) {
            errorTitle = context.getString(R.string.generic_failure_header);
        }
        if (TextUtils.isEmpty(errorText)) {
            errorText = context.getString(R.string.generic_failure_desc);
        }
        BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
        builder.setImageResId(R.drawable.ic_status_error);
        builder.setCategoryId("local");
        builder.setTitle(errorTitle);
        builder.setSubText(errorText);
        builder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
        bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL, null, builder.build());
    }

    private void trackBookAndNotify(String selectedCategory, String status) {
        // Screen is new when the stored shown count is 0, repeat otherwise.
        int shownCount = new SharedPrefsReader(context).readInt("book and notify layout shown");
        HashMap<String, String> params = new HashMap<>();
        params.put("category", selectedCategory);
        params.put("sub_category", categoryId);
        params.put("Screen", shownCount == 0 ? "new" : "repeat");
        params.put("status", status);
        Analytics.trackEvent("book_and_notify_clicked", params);
    }

    private void trackSubCategoryClick(String categorySelected, String packageSelected) {
        HashMap<String, String> params = new HashMap<>();
        params.put("selected_category_id", categorySelected);
        params.put("selected_package_name", packageSelected);
        Analytics.trackEvent("rental_sub_category_click", params);
        // The map is reused, so the second event carries both the old and the new key names.
        params.put("category", categorySelected);
        params.put("package", packageSelected);
        Analytics.trackEvent("rental_sub_category_click", params);
    }

    /**
     * Changes only the apply-coupon entry: orange icon, enabled and dark text, or grey icon,
     * disabled and grey text.
     */
    private void setCabSelectionEnabled(boolean enabled) {
        if (enabled) {
            applyCouponText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_orange, 0, 0, 0);
            applyCouponText.setEnabled(enabled);
            applyCouponText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_86));
        } else {
            applyCouponText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_grey, 0, 0, 0);
            applyCouponText.setEnabled(enabled);
            applyCouponText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text_dark));
        }
    }

    /**
     * Reports the insurance state of a booking outcome from the first insurance add-on. With a
     * toggle, the action follows status and the default follows defaultOptIn; without one, the
     * action is yes and the default follows insuranceApplied. Example: no insurance add-on gives
     * no, no and package NA.
     */
    private void updateInsuranceTracking(boolean status) {
        String insuranceOptAction = "no";
        String defaultOptIn = "no";
        String packageId = "NA";
        if (preBookingResponse != null && preBookingResponse.addOnDetails != null) {
            for (AddOnPackages items : preBookingResponse.addOnDetails) {
                if ("insurance".equalsIgnoreCase(items.type)) {
                    if (items.showToggle) {
                        insuranceOptAction = status ? "yes" : "no";
                        defaultOptIn = items.defaultOptIn ? "yes" : "no";
                    } else {
                        defaultOptIn = items.insuranceApplied ? "yes" : "no";
                        insuranceOptAction = "yes";
                    }
                    packageId = String.valueOf(items.packageId);
                    break;
                }
            }
        }
        // The booking profile falls back to myself when rentalProfile is null.
        insuranceTracker.trackInsurance(insuranceOptAction, defaultOptIn, status, packageId, profile,
                rentalProfile != null ? rentalProfile.getBookingProfile() : "myself");
    }

    /**
     * cabIndex indexes availableCabs as passed to CabAdapter. The list collapses into the chosen
     * row and notes and add-ons are redrawn. The event records fare, peak value, advance fee text
     * and the ETA text that applyCabSelection has just set.
     */
    @Override
    public void onCabSelected(int cabIndex) {
        bottomSection.setVisibility(View.VISIBLE);
        infoSection.setVisibility(View.VISIBLE);
        selectedCab = availableCabs.get(cabIndex);
        cabAdapter.setSelectedPosition(-1);
        applyCabSelection();
        showFareNotes();
        showAddOns();
        proceedButton.setEnabled(true);
        setCabSelectionEnabled(true);
        HashMap<String, String> eventParams = buildBaseParams();
        eventParams.put("selected_category_id", selectedCab.getCategoryId());
        FareEstimate currentFareEstimate = findFareEstimate(selectedCab, selectedPackage);
        if (StringUtils.isNotNull(currentFareEstimate)) {
            eventParams.put("displayed fare", currentFareEstimate.fares);
            SurchargeInfo surcharges = currentFareEstimate.surchargeInfo;
            if (StringUtils.isNotNull(surcharges) && currentFareEstimate.surchargeApplicable) {
                eventParams.put("Peak Value", surcharges.surchargeValue);
            }
        }
        TripDuration tripDuration = findTripDuration(selectedPackage);
        if (tripDuration != null) {
            eventParams.put("advanced fee message", tripDuration.advanceFeeText);
        }
        eventParams.put("eta", etaValue.getText().toString());
        Analytics.trackEvent("Choose cab type", eventParams);
        trackSubCategoryClick(selectedCab.getCategoryId(), selectedPackage);
    }

    /**
     * AddOnApi is built on first use. The loader stays up until addOnConsentCallback fails or the
     * quote refresh it starts answers.
     */
    @Override
    public void onAddOnOptedIn(int packageId) {
        if (addOnApi == null) {
            addOnApi = serviceFactory.getService(AddOnApi.class);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", packageId);
        params.put("user_consent", true);
        addOnApi.updateConsent(params).enqueue("v1/add_on/update_consent", addOnConsentCallback);
        showLoader();
    }

    /**
     * Called when a coupon is applied; restores the accessibility that openApplyCoupon hid.
     */
    public void onCouponApplied(String codeApplied, String message) {
        ViewCompat.setImportantForAccessibility(getView(), View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        showCouponApplied(codeApplied, message);
    }

    /**
     * Corporate profiles with a missing mandatory field open the corp reason screen. Otherwise
     * surcharge and rate card are resolved, non-corporate bookings drop corp fields, and a blocker
     * sheet for the category (or the default one) holds the submit until the user proceeds. The
     * analytics at the end run in every case.
     */
    public void onConfirmClicked(View view) {
        trackEvent("confirm_booking_click", "");
        HashMap<String, String> mapPackageId = new HashMap<>();
        mapPackageId.put("category", categoryId);
        Analytics.trackEvent("rental_confirm_clicked", mapPackageId);
        Analytics.trackEvent("rental_confirm_clicked", buildTrackingParams(rideNow ? "Ride now" : "Ride later"));

        // A tap while a booking is in flight only produces analytics.
        if (canProceedBooking() && !bookingInProgress) {
            resolveSurcharge();
            if (!"corporate".equalsIgnoreCase(profile)) {
                resetCorpFields();
            }
            if (preBookingResponse != null) {
                BookingBlockerSheetData bookingBlockerSheetData = findBlockerSheet(preBookingResponse.bookingBlockerSheetData);
                if (bookingBlockerSheetData != null) {
                    showBlockerSheet(bookingBlockerSheetData);
                    return;
                }
            }
            submitBooking(categoryId, rateCardId, "corporate".equals(profile), corpReason, corpComment,
                    corpExpenseCode, surchargeType, surchargeValue, dynamicPricingLevel, null, oldBookingId);
            bookingInProgress = true;
        } else if (!bookingInProgress) {
            showCorpReasonScreen(true);
        }
        HashMap<String, String> params = buildBaseParams();
        params.put("sub_category", categoryId);
        params.put("FareId", StringUtils.isNotEmpty(rateCardId) ? rateCardId : "");
        params.put("pickup mode", rideNow ? "Ride now" : "Ride later");
        params.put("Profile", profile);
        if (StringUtils.isNotNull(pickupLocation.getLatLng())) {
            params.put("Pickup lat", String.valueOf(pickupLocation.getLatLng().latitude));
            params.put("Pickup long", String.valueOf(pickupLocation.getLatLng().longitude));
        }
        Location userLocation = userSession.getCustomerProfile().getUserLocation();
        if (userLocation != null) {
            params.put("User lat", String.valueOf(userLocation.getLatitude()));
            params.put("User long", String.valueOf(userLocation.getLongitude()));
        }
        FareEstimate currentFareEstimate = findFareEstimate(selectedCab, selectedPackage);
        if (StringUtils.isNotNull(currentFareEstimate)) {
            params.put("fare details", currentFareEstimate.getFares());
        }
        Map<String, String> paymentInstrument = getPaymentInstrument();
        if (paymentInstrument != null && paymentInstrument.size() > 0) {
            params.put("Payment mode", new Gson().toJson(paymentInstrument));
        }
        // Ride-later pickup time is sent in seconds: pickUpTime is in milliseconds, so 90000
        // becomes 90. Ride-now sends an empty string.
        params.put("pickup time", rideNow ? "" : String.valueOf(pickUpTime / 1000L));
        Analytics.trackEvent("Confirm", params);
    }

    /**
     * Hides the badge, shows the message (or the default text) with a tick icon, and stores the
     * code for the booking.
     */
    public void showCouponApplied(String code, String message) {
        couponBadge.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(message)) {
            applyCouponText.setText(message);
        } else {
            applyCouponText.setText(getString(R.string.coupon_applied));
        }
        applyCouponText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checkbox_tick_coupon_applied, 0, 0, 0);
        appliedCoupon = code;
    }

    /**
     * Opt-out makes no consent call; it only re-quotes through fareRefreshCallback. The tracker is
     * told only when an add-on adapter exists.
     */
    @Override
    public void onAddOnOptedOut(String addOnId) {
        showLoader();
        bookingRepository.fetchPreBooking(new WeakReference<ResultCallback>(fareRefreshCallback),
                pickupLocation.getLatLng(), pickUpTime, corpReason, corpExpenseCode, profile, rideNow, TAG);
        if (addOnsAdapter != null) {
            insuranceTracker.onAddOnsRefreshed();
        }
    }

    protected void showCorpReasonScreen(boolean editMode) {
        // With editMode, opens the ride reason screen prefilled with whichever current values are
        // non-empty.
        if (editMode) {
            Analytics.trackEvent("mandatory_ridereason_screenlaunch");
            Bundle extras = new Bundle();
            if (!TextUtils.isEmpty(corpReason)) {
                extras.putString("corp_ride_reasons", corpReason);
            }
            if (!TextUtils.isEmpty(corpComment)) {
                extras.putString("corp_ride_comment", corpComment);
            }
            if (!TextUtils.isEmpty(corpExpenseCode)) {
                extras.putString("corp_expense_code", corpExpenseCode);
            }
            new PaymentActionHandler((AppCompatActivity) getActivity()).handleAction("CORP_RIDE_REASON_SHOW", extras);
        }
    }

    /**
     * packageIndex indexes packageTexts. previousPackageName is saved before selectedPackage
     * changes so showCabList can compare them; String.valueOf turns an unmapped text into the
     * string null.
     */
    @Override
    public void onDurationSelected(int packageIndex) {
        selectedPackageIndex = packageIndex;
        packageName = packageTexts.get(packageIndex);
        previousPackageName = selectedPackage;
        selectedPackage = String.valueOf(packageTextToName.get(packageName));
        cabHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.pickup_header_color));
        cabRecyclerView.setVisibility(View.GONE);
        cabRecyclerLayout.setVisibility(View.GONE);
        selectDurationLayout.setVisibility(View.VISIBLE);
        durationValue.setText(packageName);
        hideDurationList(null);
        // The cab list and selection are rebuilt for the new package before availability is
        // checked.
        setupCabAdapter();
        TripDuration tripDuration = findTripDuration(selectedPackage);
        if (tripDuration != null) {
            showAdvanceFee(tripDuration.advanceFeeText);
        }

        // When the chosen cab is not offered for the new package, a 500 ms progress animation runs
        // and delayedCabsRunnable then opens the cab list; removeCallbacks keeps quick repeated
        // picks from stacking runnables.
        if (!isSelectedCabAvailable()) {
            handler.removeCallbacks(delayedCabsRunnable);
            handler.postDelayed(delayedCabsRunnable, 500L);
            cabProgressBar.setVisibility(View.VISIBLE);
            cabLoadingLayout.setVisibility(View.VISIBLE);
            emptyCabTypeLayout.setVisibility(View.VISIBLE);
            cabProgressBar.setProgressWithDuration(100, 500);
            cabTypeLayout.setVisibility(View.GONE);
            chooseCabEmptyLayout.setVisibility(View.GONE);
        }
        durationHeaderLayout.setVisibility(View.GONE);
        HashMap<String, String> params = buildBaseParams();
        params.put("package_name", selectedPackage);
        // For analytics only: per-category fares, peak values and categories with peak text for
        // the new package, serialised to JSON.
        ArrayList<String> peakCategories = new ArrayList<>();
        HashMap<String, String> allFares = new HashMap<>();
        HashMap<String, String> peakValues = new HashMap<>();
        for (AvailableCabs cabs : availableCabs) {
            if (StringUtils.isNotNull(cabs.getFareEstimates())) {
                FareEstimate fareEstimate = findFareEstimate(cabs, selectedPackage);
                if (fareEstimate != null) {
                    String category = cabs.categoryId;
                    SurchargeInfo surcharges = fareEstimate.surchargeInfo;
                    allFares.put(category, fareEstimate.fares);
                    if (StringUtils.isNotNull(surcharges) && fareEstimate.surchargeApplicable) {
                        peakValues.put(category, surcharges.surchargeValue);
                        if (StringUtils.isNotEmpty(surcharges.peakText)) {
                            peakCategories.add(category);
                        }
                    }
                }
            }
        }
        Gson gson = new Gson();
        String peakCategoriesJson = gson.toJson(peakCategories);
        String displayedFares = gson.toJson(allFares);
        String peakValuesJson = gson.toJson(peakValues);
        String etasJson = gson.toJson(etas);
        params.put("peak categories", peakCategoriesJson);
        params.put("displayed fares", displayedFares);
        params.put("peak values", peakValuesJson);
        params.put("etas", etasJson);
        Analytics.trackEvent("Select duration", params);
    }

    /**
     * Updates the corp fields and pushes them to the open profile picker and the payment sheet.
     */
    @Override
    public void onCorpReasonsUpdated(String corpReason, String corpComment, String corpExpenseCode) {
        this.corpReason = corpReason;
        this.corpComment = corpComment;
        this.corpExpenseCode = corpExpenseCode;
        if (profileSelectionFragment != null) {
            profileSelectionFragment.onCorpReasonsSelected(corpReason, corpComment, corpExpenseCode);
        }
        if (paymentWidget != null) {
            paymentWidget.refreshPaymentSheet();
        }
    }

    private void trackEvent(String eventName, String rideType) {
        eventTracker.trackEvent(eventName, buildTrackingParams(rideType));
    }

    /**
     * Packs pickup, ETAs, timing and ids into the argument Bundle read by onCreate and
     * showRetryFragment.
     */
    public static RentalConfirmationFragment newInstance(LocationData pickupLocation, HashMap<String, String> etasMap,
                                                         String city, String categoryDisplayName,
                                                         boolean isRideNow, long pickUpTime, String retryDisplayEta,
                                                         int zoneId, int pickupId) {
        RentalConfirmationFragment rentalConfirmationFragment = new RentalConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category_display_name", categoryDisplayName);
        bundle.putString("current_city", city);
        bundle.putString("PICKUP_ADDRESS", pickupLocation.getAddress());
        bundle.putDouble("PICKUP_LAT", pickupLocation.getLatLng().latitude);
        bundle.putDouble("PICKUP_LON", pickupLocation.getLatLng().longitude);
        bundle.putString("retry_display_eta", retryDisplayEta);
        bundle.putSerializable("etas", etasMap);
        bundle.putBoolean("is_ride_now", isRideNow);
        bundle.putLong("pick_up_time", pickUpTime);
        bundle.putInt("zone_id", zoneId);
        bundle.putInt("selected_pickup_id", pickupId);
        rentalConfirmationFragment.setArguments(bundle);
        return rentalConfirmationFragment;
    }

    @Override
    public void onRetryAction(AbstractRetryFragment.Actions action, Bundle bundle) {
        // Recharge opens the recharge screen. RETRY resubmits with options and the old booking id
        // read from the retry bundle, and submitBooking then skips a new retry view.
        // PENDING_PAYMENT opens the pending payment screen only after handleBookingError saw
        // PAYMENT_PENDING.
        switch (action) {
            case OLA_MONEY_RECHARGE:
                retryAction = action;
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).launchRecharge("OM");
                }
                break;
            case RETRY: {
                retryAction = action;
                if (!"corporate".equalsIgnoreCase(profile)) {
                    resetCorpFields();
                }
                ArrayList<String> bookAnyCategoryList = bundle.getStringArrayList("book_any_categories");
                BookingType options = new BookingType();
                options.bookAny = bundle.getBoolean("book_any", false);
                options.dqBookAny = bundle.getBoolean("dq_book_any", false);
                options.bookAndNotify = bundle.getBoolean("book_and_notify", false);
                options.tryAgain = bundle.getBoolean("try_again", false);
                options.bookAnyCategoryList = bookAnyCategoryList;
                oldBookingId = bundle.getString("old_booking_id", "");
                submitBooking(categoryId, rateCardId, "corporate".equalsIgnoreCase(profile), corpReason, corpComment,
                        corpExpenseCode, surchargeType, surchargeValue, dynamicPricingLevel, options, oldBookingId);
                break;
            }
            case PENDING_PAYMENT:
                if (paymentPending) {
                    Intent intent = new Intent(getActivity(), PendingPaymentActivity.class);
                    intent.putExtra("instrument_type", instrumentType);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slideup, R.anim.noanimation);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the same arguments from a cross-sell request, adding package, category, coupon and
     * the parcelled response.
     */
    public static RentalConfirmationFragment newInstance(CrossSellRequest request) {
        RentalConfirmationFragment fragment = new RentalConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category_display_name", request.getCategoryName());
        bundle.putString("current_city", request.getCity());
        bundle.putString("PICKUP_ADDRESS", request.getPickLocation().getAddress());
        bundle.putDouble("PICKUP_LAT", request.getPickLocation().getLatLng().latitude);
        bundle.putDouble("PICKUP_LON", request.getPickLocation().getLatLng().longitude);
        bundle.putString("retry_display_eta", request.getDisplayEta());
        bundle.putParcelable("PARCEL", Parcels.wrap(request.getResponse()));
        bundle.putSerializable("etas", request.getEtas());
        bundle.putBoolean("is_ride_now", request.isRideNow());
        bundle.putLong("pick_up_time", request.getPickTime());
        bundle.putBoolean("is_cross_selled", request.isCrossSell());
        bundle.putString("selected_package", request.getPackageName());
        bundle.putString("category_id", request.getSubCategoryId());
        bundle.putString("applied_coupon", request.getCouponCode());
        bundle.putInt("zone_id", request.getZoneId());
        bundle.putInt("selected_pickup_id", request.getPickupId());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Common params: category local, sub_category the display name, and ride_type only when
     * non-empty.
     */
    private Map<String, String> buildTrackingParams(String rideType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", "local");
        params.put("sub_category", categoryDisplayName);
        if (StringUtils.isNotEmpty(rideType)) {
            params.put("ride_type", rideType);
        }
        return params;
    }

    /**
     * Category-specific sheet first, else the default entry; null when the map is null or has
     * neither key.
     */
    private BookingBlockerSheetData findBlockerSheet(HashMap<String, BookingBlockerSheetData> bookingBlockerSheetDataHashMap) {
        if (bookingBlockerSheetDataHashMap != null) {
            if (bookingBlockerSheetDataHashMap.containsKey(categoryId)) {
                return bookingBlockerSheetDataHashMap.get(categoryId);
            }
            return bookingBlockerSheetDataHashMap.get("default");
        }
        return null;
    }

    /**
     * Shows view in the shared bottom sheet, first removing it from any old parent, since a view
     * can have only one. A null listener keeps the one set before. invertBackButton true makes the
     * sheet ignore back and outside taps. A null view does nothing.
     */
    public void showBottomSheet(View view, boolean invertBackButton, DialogInterface.OnDismissListener listener) {
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (listener != null) {
                bottomSheet.setOnDismissListener(listener);
            }
            bottomSheet.setCancelable(!invertBackButton);
            bottomSheet.setCanceledOnTouchOutside(!invertBackButton);
            bottomSheet.setContentView(view);
            bottomSheet.show();
        }
    }

    /**
     * Success reloads payment options; failure shows the mapped payment error in a new dialog.
     */
    @Override
    public void onPaymentResult(Intent intent, boolean isSuccess) {
        if (paymentWidget != null) {
            if (isSuccess) {
                paymentWidget.reloadPaymentOptions();
            } else {
                alertDialog = new DialogHelper2(getContext());
                ErrorMapper.showPaymentError(intent, alertDialog, getContext());
            }
        }
    }

    /**
     * Stores the profile picked in the picker on the shared config and passes it to the payment
     * widget.
     */
    @Override
    public void onProfileSelected(SelectedProfileDetails selectedProfileDetails) {
        rentalProfile.mSelectedProfileDetails = selectedProfileDetails;
        paymentWidget.onProfileChanged(selectedProfileDetails.profile);
    }

    /**
     * bookingDialogActive is reset after showing, so closing the sheet without proceeding is
     * tracked as a dismissal.
     */
    private void showBlockerSheet(BookingBlockerSheetData bookingBlockerSheetData) {
        BookingBlockerSheet bookingBlockerSheet = new BookingBlockerSheet(getActivity(), false, bookingBlockerSheetData, this, "rental");
        bookingBlockerSheet.setup();
        BlockerSheetTracker.setSource("rental");
        BlockerSheetTracker.trackShown();
        showBottomSheet(bookingBlockerSheet.getContentView(), false, blockerDismissListener);
        bookingDialogActive = false;
        PaymentUtils.expandBottomSheet(bookingBlockerSheet.getContentView());
    }

    /**
     * Hides the duration list and its backdrop at once.
     */
    private void hideDurationList(Animator.AnimatorListener endListener) {
        durationRecyclerView.setVisibility(View.GONE);
        durationBackground.setVisibility(View.GONE);
    }

    /**
     * Fades view in over 500 ms. Once it has a height, the backdrop gets it as minimum height and
     * becomes visible. Nothing happens when either view is null.
     */
    private void fadeInView(final View view, final View requiredHeightView) {
        if (view != null && requiredHeightView != null) {
            view.setAlpha(0.0F);
            view.setVisibility(View.VISIBLE);
            ValueAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
            anim.setDuration(500L);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (view.getHeight() > 0) {
                        requiredHeightView.setMinimumHeight(view.getHeight());
                        requiredHeightView.setVisibility(View.VISIBLE);
                    }
                }
            });
            anim.start();
        }
    }

    /**
     * Ride-later time is sent in seconds, null for ride-now. preBookingResponse must be non-null
     * here for its add-ons.
     */
    private void submitBooking(String categoryId, String rateCardId, boolean isCorporate,
                               String corpReason, String corpComment, String corpExpenseCode, String surchargeType,
                               String surchargeValue, String pricingLevel, BookingType bookingOptions,
                               String oldBookingId) {
        MapHost bookingHost = (MapHost) getParentFragment();
        boolean isDeeplink = userSession.getDeeplinkInfo().isDeeplinked();
        String pickUpTimeSeconds = !rideNow ? String.valueOf(pickUpTime / 1000L) : null;
        // Options go on bookingCallback before the request, so its answer sees them.
        bookingCallback.setBookingOptions(bookingOptions);
        bookingRepository.createBooking(new WeakReference<ResultCallback>(bookingCallback),
                "local", pickupLocation.getLatLng(), rideNow, pickUpTimeSeconds,
                bookingHost.getBookingSource(), pickupLocation.getAddress(), appliedCoupon, isDeeplink,
                surchargeType, surchargeValue, isCorporate, corpReason, corpComment, corpExpenseCode,
                etas != null ? etas.get(categoryId) : null, pricingLevel, rateCardId, categoryId,
                getPaymentInstrument(), bookingOptions, zoneId, pickupId, preBookingResponse.addOnDetails,
                TAG, oldBookingId);
        trackConfirmClick();
        trackEvent("booking_create", "");
        // A retry view is shown unless this submit came from RETRY; retryAction is cleared
        // afterwards either way.
        if (AbstractRetryFragment.Actions.RETRY != retryAction) {
            showRetryFragment();
        }
        retryAction = null;
    }

    /**
     * Booking_response event: the error reason (empty when null) on failure, the booking id on
     * success.
     */
    private void trackBookingResponse(boolean status, String bookingId, String errorReason) {
        Map<String, String> params = new HashMap<>();
        params.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
        params.put("status", String.valueOf(status));
        if (!status) {
            params.put("error_reason", errorReason != null ? errorReason : "");
        } else {
            params.put("booking_id", bookingId);
        }
        Analytics.trackEvent("Booking_response", params);
    }

    /**
     * A body that parses into error codes gives a status reveal with server or local text, records
     * the payment-pending reason and instrument type, and runs force logout when flagged.
     * Book-and-notify failures without a response go to the retry view. Every other case shows a
     * generic error.
     */
    private void handleBookingError(VolleyError error, BookingType bookingOptions) {
        if (error != null && error.networkResponse != null) {
            NetworkResponse response = error.networkResponse;
            if (response.data != null) {
                // The body bytes are decoded with the platform default charset.
                String errorResponse = new String(response.data);
                HttpsErrorCodes errorCodes;
                try {
                    errorCodes = new Gson().fromJson(errorResponse, HttpsErrorCodes.class);
                } catch (JsonSyntaxException e) {
                    Sherlock.log("Http error codes parsing", error, "JSON Syntax Exception", false);
                    e.printStackTrace();
                    errorCodes = null;
                }
                if (errorCodes != null) {
                    paymentPending = "PAYMENT_PENDING".equalsIgnoreCase(errorCodes.getReason());
                    instrumentType = errorCodes.instrumentType;
                    BookingConfirmDialog.ConfirmDataBuilder builder = new BookingConfirmDialog.ConfirmDataBuilder();
                    builder.setImageResId(R.drawable.ic_status_error);
                    builder.setCategoryId("local");
                    builder.setTitle(errorCodes.getHeader() != null ? errorCodes.getHeader()
                            : getActivity().getString(R.string.sos_ec_header));
                    builder.setSubText(errorCodes.getText() != null ? errorCodes.getText()
                            : getActivity().getString(R.string.generic_failure_desc));
                    builder.setButtonText(paymentPending ? getString(R.string.got_it)
                            : getString(R.string.choose_another_ride));
                    builder.setRequestType(paymentPending ? AbstractRetryFragment.Actions.PENDING_PAYMENT
                            : AbstractRetryFragment.Actions.NO_ACTION);
                    bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL, null,
                            builder.build());
                    if (errorCodes.isForceLogout()) {
                        new ForceLogoutCommand(true).execute(getActivity());
                    }
                } else if (durationMode) {
                    showFailureDialog(null, null);
                } else {
                    showStatusDialog(null, null);
                }
            }
        } else if (bookingOptions != null && bookingOptions.bookAndNotify) {
            AbstractRetryFragment fragment = bookingFragment.getRetryFragment();
            if (fragment != null) {
                fragment.onBookAndNotifyFailed();
            }
        } else if (durationMode) {
            showFailureDialog(null, null);
        } else {
            showStatusDialog(null, null);
        }
        // Stops the trace started in bookingCallback.onFailure.
        Sherlock.stopTrace("Http error codes parsing", null);
    }

    /**
     * Parsed error codes supply title and text, which stay empty when missing. Any other case (no
     * response, no body, null parse or bad JSON) shows the dialog with empty strings. Either way
     * the dialog closes the screen on dismiss.
     */
    private void showVolleyError(VolleyError error) {
        String errorTitle = "";
        String errorText = "";
        boolean isParsed = false;
        if (error != null && error.networkResponse != null) {
            NetworkResponse response = error.networkResponse;
            if (response.data != null) {
                isParsed = true;
                String errorResponse = new String(response.data);
                try {
                    HttpsErrorCodes errorCodes = new Gson().fromJson(errorResponse, HttpsErrorCodes.class);
                    if (errorCodes != null) {
                        if (errorCodes.getHeader() != null) {
                            errorTitle = errorCodes.getHeader();
                        }
                        if (errorCodes.getText() != null) {
                            errorText = errorCodes.getText();
                        }
                        showErrorDialog(errorTitle, errorText);
                    } else {
                        isParsed = false;
                    }
                } catch (JsonSyntaxException e) {
                    isParsed = false;
                }
            }
        }
        if (!isParsed) {
            showErrorDialog(errorTitle, errorText);
        }
    }

    /**
     * Returns the first estimate whose package name matches ignoring case; null when none does or
     * the list is null.
     */
    private FareEstimate findFareEstimate(AvailableCabs cab, String selectedPackage) {
        FareEstimate fareEstimate = null;
        List<FareEstimate> estimates = cab.getFareEstimates();
        if (StringUtils.isNotNull(estimates)) {
            for (int i = 0; i < estimates.size(); i++) {
                FareEstimate estimate = estimates.get(i);
                if (selectedPackage.equalsIgnoreCase(estimate.packageName)) {
                    fareEstimate = estimate;
                    break;
                }
            }
        }
        return fareEstimate;
    }

    /**
     * Logs opt-in success or failure from the review card, with a reason only when one is given.
     */
    public void trackInsuranceOptIn(boolean isSuccess, String failureReason) {
        HashMap<String, String> map = new HashMap<>();
        map.put("status", isSuccess ? "success" : "failure");
        map.put("source", "booking_review_card");
        if (failureReason != null) {
            map.put("failure_reason", failureReason);
        }
        Analytics.trackEvent("rideinsurance_rentalride_optedin", map);
    }

    @Override
    public void onRetryCountChanged(int count) {
    }

    @Override
    public void onActivityResultReceived(Intent intent, String sourceScreen) {
        // Activity results are handled by ActivityResultDelegate with this fragment.
        ActivityResultDelegate.handle(this, intent, sourceScreen);
    }

    @Override
    public void onRetryCancelled() {
    }

    @Override
    public void onRetryDismissed() {
    }

    @Override
    public void onRetryVisibilityChanged(boolean visible) {
    }

    @Override
    public void onRetryLoadingChanged(boolean loading) {
    }

    /**
     * Booking callback that also carries the BookingType of the request it answers.
     */
    abstract static class BookingResponseHandler implements ResultCallback {
        /**
         * Options of the latest submission, null for a first confirm; the callback object is
         * shared, so a newer submit replaces them.
         */
        protected BookingType bookingOptions;

        void setBookingOptions(BookingType options) {
            bookingOptions = options;
        }
    }
}
