/*
 * Shows the confirmation screen for an outstation trip estimate and turns it into either a shuttle
 * request or a cab booking. newInstance packs the estimate, trip times, locations and ids into
 * arguments. onCreate reads them into fields, and onViewCreated binds views, fills the screen and
 * reads the payment profile from the payment widget. Coupon, add-on and profile changes all
 * refetch through requestEstimate, whose callback replaces the shared estimate field and rebinds
 * the fare, add-on and fare-breakup views. The confirm path may pass through a blocker sheet, and
 * its booking results are forwarded to the parent BookingFragment. One BottomSheetDialog, one
 * loader and one error path (handleError, showErrorDialog) are shared by all of these flows.
 */
package com.lorvinor.customer.outstation.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.R;
import com.lorvinor.customer.addons.ui.AddOnsAdapter;
import com.lorvinor.customer.insurance.http.AddOnApi;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.tracking.InsuranceTracker;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.booking.source.BookingSourceInfo;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.corp.listeners.CorpDetailsListener;
import com.lorvinor.customer.intercity.adapter.AmenitiesAdapter;
import com.lorvinor.customer.intercity.adapter.BenefitsAdapter;
import com.lorvinor.customer.outstationflow.adapters.MoreInfoAdapter;
import com.lorvinor.customer.intercity.api.RideEstimateApi;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.RetryEvent;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.insurance.AddOnPackages;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.outstation.model.OutstationRideEstimateResponse;
import com.lorvinor.customer.payments.listeners.UpiResultListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSheetListener;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.ui.cards.PendingPaymentActivity;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.retry.RetryConfig;
import yoda.extensions.ScreenTracker;
import com.lorvinor.customer.shuttle.model.BookingResponse;
import com.lorvinor.customer.shuttle.model.ShuttleResponse;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.AddOnListener;
import com.lorvinor.customer.ui.ApplyCouponFragment;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.ActivityResultDelegate;
import com.lorvinor.customer.ui.ActivityResultListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.OutstationRetryFragment;
import com.lorvinor.customer.ui.PaymentResultListener;
import com.lorvinor.customer.ui.profile.SelectedProfileDetails;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.utils.WebLauncher;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.analytics.AnalyticsParams;
import com.lorvinor.customer.utils.CategoryUtils;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.communicationhub.utils.OfferMatcher;
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;
import com.squareup.phrase.Phrase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.category.core.ui.BookingBlockerSheet;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.blocker.BlockerSheetTracker;
import yoda.ui.InfoCardDialog;
import yoda.utils.StringUtils;

/**
 * Implements the listener interfaces of the retry screen, profile dialog, add-on adapter, blocker
 * sheet, payment results and corporate details, so each of those components calls back into this
 * single instance and its shared fields.
 */
public class OutstationConfirmationFragment extends Fragment implements View.OnClickListener, BackPressListener,
        CorpDetailsListener, AddOnListener, PaymentResultListener, ActivityResultListener, AbstractRetryFragment.RetryListener,
        BookingProfileSelectionFragment.ProfileListener, AddOnsAdapter.AddOnListener, BookingBlockerSheet.Listener {

    private static final String TAG = OutstationConfirmationFragment.class.getName();
    private boolean bookingInProgress;
    /**
     * These three are filled by handleError from a parsed error body. They are read later, when
     * the error dialog closes or the retry screen sends PENDING_PAYMENT, to decide whether
     * PendingPaymentActivity opens and what it receives.
     */
    private boolean pendingPayment;
    private String instrumentType;
    /**
     * The corporate values start from the session's CorpReasons and change through
     * onCorpReasonsUpdated, profile switches and clearCorpReasons. buildBookingParams adds each
     * one only when it is non-empty, while the estimate request passes reason and expense code as
     * they are.
     */
    private String currencyCode, corpReason, corpComment, corpExpenseCode;
    /**
     * Holds the last action sent by the retry screen. Once it is RETRY, startBooking keeps the
     * loader up and does not open another retry screen.
     */
    private AbstractRetryFragment.Actions lastAction;
    private View confirmationLayout;
    private TextView seeFareDetailsText, perKmText, kmDetailsText, totalEstimateText,
            supportFaqText, applyCouponView, couponBadge;
    private TextView leaveText, leaveTimeText, returnText, returnTimeText, categoryNameText, cabTypesText,
            pickupLocationText, dropLocationText, noteTextView, noteSubTextView;

    private TextView cancellationText;
    private ImageView cabImage;
    LinearLayout returnLayout;
    private RecyclerView benefitsRecycler, addOnsRecycler;
    private RecyclerView bookingInfoRecycler, amenitiesRecycler;
    private NestedScrollView fareDetailsScroll;
    /**
     * Created lazily by setupFareBreakup and set back to null by estimateCallback, so the breakup
     * list is rebuilt from each new estimate instead of showing the old one.
     */
    private MoreInfoAdapter fareBreakupAdapter;
    private AmenitiesAdapter amenitiesAdapter;
    private AddOnsAdapter addOnsAdapter;
    private LinearLayout noteLayout, kmDetailsLayout;
    private ImageView cancellationInfoIcon;
    private LinearLayout cancellationLayout;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    /**
     * Starts as the estimate passed to newInstance and is replaced by every non-null refetch in
     * estimateCallback, so booking params, fare views and tracking all read the latest rate card
     * and fare.
     */
    private OutstationRideEstimateResponse estimate;
    private AnalyticsTracker analyticsTracker;
    private InsuranceTracker bookingAnalytics;
    private MainActivity mainActivity;
    /**
     * A single dialog reused for both the blocker sheet and the payment sheet. showConfirmSheet
     * swaps its content view, and handleBack closes it before anything else.
     */
    private BottomSheetDialog bottomSheet;
    private BenefitsAdapter benefitsAdapter;
    private DialogHelper2 infoDialog;
    private Toolbar toolbar;
    private PaymentPanelWidget paymentWidget;
    private UserProfile userSession;
    private CustomerSession bookingSession;
    private BookingFragment bookingFragment;
    private RideEstimateApi rideEstimateApi;
    private LoadingDialog loader;
    /**
     * Passed unchanged to the estimate, shuttle and coupon requests. buildBookingParams does not
     * use it and writes its own no_of_days value by trip type.
     */
    private String noOfDays;
    /**
     * Both are sent in seconds (com.lorvinor.customer.utils.StringUtils.toSeconds). For two_way trips their difference is sent as
     * the estimate hours.
     */
    private long pickUpTime, returnTime;
    /**
     * Compared case-insensitively with "two_way" and "one_way". Only two_way adds a trip duration
     * to the estimate and booking requests.
     */
    public String tripType;
    private String subCategoryId, categoryId;
    /**
     * The coupon code in force. It is null until a coupon is applied, set by applyCoupon and
     * emptied by resetCoupon. It is sent with estimate, booking and retry requests, and while it
     * is non-empty the offers badge stays hidden.
     */
    private String customCode;

    /**
     * Both ids default to -1 when the arguments lack them, and buildBookingParams leaves a -1 id
     * out of the booking body.
     */
    private int zoneId;
    private int pickupPointId;
    private LinearLayout addOnsLayout;
    /**
     * Add-on packages of the current estimate, or null when it has none. setupAddOns reassigns it
     * on every bind, and it is read for the consent data and for insurance tracking.
     */
    private ArrayList<AddOnPackages> addOnPackages;
    /**
     * A value of 1 means a ride now ("NOW", "ride_now", is_ride_now). Every other value, including
     * the default 0, is handled as a later ride.
     */
    private int rideMode;
    private AppComponent appComponent;
    /**
     * The payment profile read from the widget's instrument map, or "" when none is known. It is
     * replaced on a profile switch and compared with "corporate" before a retry.
     */
    String profile;
    /**
     * Set by showRetryFragment. The ride-later card branch of rideBookingCallback hides its view
     * before showing the card dialog.
     */
    private OutstationRetryFragment retryFragment;
    /**
     * Read by confirmDismissListener to tell a proceed from a plain dismissal of the blocker
     * sheet.
     */
    private boolean sheetConfirmed;
    /**
     * Kept after showProfileSelection so that later corporate-reason and corporate-option changes
     * can be forwarded to the open dialog.
     */
    private BookingProfileSelectionFragment profileSelectionFragment;
    /**
     * Created on the first add-on opt-in and reused for later ones.
     */
    private AddOnApi outstationApi;
    /**
     * A second component reference, taken from the context in onViewCreated. Here it is used only
     * to create the add-on API, while appComponent from onCreate serves everything else.
     */
    private AppComponent appComponentProvider;
    /**
     * Optional hook set by the host through setDismissAction. handleBack runs it just before this
     * fragment is popped from the parent's stack.
     */
    private Runnable dismissAction;

    /**
     * Puts every input into the argument bundle, wrapping the estimate and both locations with
     * Parceler, so the values survive fragment re-creation. onCreate reads them back under the
     * same keys.
     */
    public static OutstationConfirmationFragment newInstance(OutstationRideEstimateResponse response, long pickUpTime, long returnTime,
                                                             String tripType,
                                                             LocationData pickup,
                                                             LocationData drop,
                                                             String categoryId,
                                                             String subCategoryId,
                                                             String noOfDays,
                                                             int zoneId,
                                                             int pickupPointId,
                                                             int rideMode) {
        OutstationConfirmationFragment confirmationFragment = new OutstationConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelable("PARCEL", Parcels.wrap(response));
        args.putLong("pick_up_time", pickUpTime);
        args.putLong("return_time", returnTime);
        args.putString("trip_type", tripType);
        args.putParcelable("drop_data", Parcels.wrap(drop));
        args.putParcelable("pickup_data", Parcels.wrap(pickup));
        args.putString("category_id", categoryId);
        args.putString("sub_category_id", subCategoryId);
        args.putString("no_of_days", noOfDays);
        args.putInt("zone_id", zoneId);
        args.putInt("pickup_point_id", pickupPointId);
        args.putInt("ride_mode", rideMode);
        confirmationFragment.setArguments(args);
        return confirmationFragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why every
     * input travels in the arguments.
     */
    public OutstationConfirmationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        OlaApp olaApp = (OlaApp) getActivity().getApplication();
        appComponent = olaApp.getAppComponent();
        // Each new confirmation screen starts with no coupon applied on the shared customer
        // profile. resetCoupon clears the same flag later.
        appComponent.getCustomerProfile().setCouponApplied(false);

        userSession = UserProfile.getInstance(getContext());
        bookingSession = appComponent.getAppConfig();
        analyticsTracker = AnalyticsTracker.getInstance(getContext());
        rideEstimateApi = new RideEstimateApi(getContext());
        estimate = Parcels.unwrap(args.getParcelable("PARCEL"));
        pickupLocation = Parcels.unwrap(args.getParcelable("pickup_data"));
        dropLocation = Parcels.unwrap(args.getParcelable("drop_data"));
        categoryId = args.getString("category_id");
        subCategoryId = args.getString("sub_category_id");
        noOfDays = args.getString("no_of_days");
        pickUpTime = args.getLong("pick_up_time");
        returnTime = args.getLong("return_time");
        tripType = args.getString("trip_type");
        // -1 marks a missing zone or pickup point. A missing ride_mode reads as 0, which the code
        // handles as a later ride.
        zoneId = args.getInt("zone_id", -1);
        pickupPointId = args.getInt("pickup_point_id", -1);
        rideMode = args.getInt("ride_mode");
        bookingAnalytics = new InsuranceTracker(userSession.getUserId());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.outstation_cab_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appComponentProvider = AppComponent.from(getContext());
        // bindViews must run first. It creates the loader, the sheet and the payment widget that
        // getPaymentProfile reads, and the views that populateEstimate and bindEstimate fill.
        bindViews(view);
        populateEstimate();
        // Sent with each estimate refetch and checked before a retry. It stays "" when the widget
        // has no instrument map yet.
        profile = getPaymentProfile();
        getPaymentType();
        // Corporate fields start from the session copy, so a reason chosen before this screen
        // opened is sent with this booking.
        CorpReasons corpReasons = bookingSession.getCorpReasons();
        if (corpReasons != null) {
            corpReason = corpReasons.reason;
            corpComment = corpReasons.comment;
            corpExpenseCode = corpReasons.expenseCode;
        }
        // Requires a non-null estimate, because bindEstimate reads its fields without checking.
        bindEstimate();
        trackConfirmationShown();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity and the parent must be a BookingFragment, or the casts
        // throw ClassCastException. With no parent fragment the activity is finished, because
        // booking, coupon, retry and reveal events all go through that parent.
        mainActivity = (MainActivity) context;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            bookingFragment = (BookingFragment) parentFragment;
        } else {
            mainActivity.finish();
        }
    }


    void bindViews(View view) {
        // The loader and the shared sheet are created here, so every later show or dismiss depends
        // on bindViews having run.
        loader = new LoadingDialog(getContext());
        bottomSheet = new BottomSheetDialog(mainActivity);
        confirmationLayout = view.findViewById(R.id.confirmation_layout);
        leaveText = (TextView) view.findViewById(R.id.leave_text_view);
        leaveTimeText = (TextView) view.findViewById(R.id.leave_time_text_view);
        returnText = (TextView) view.findViewById(R.id.return_text_view);
        returnTimeText = (TextView) view.findViewById(R.id.return_time_text_view);
        categoryNameText = (TextView) view.findViewById(R.id.category_name_text_view);
        cabTypesText = (TextView) view.findViewById(R.id.cab_types_text_view);
        pickupLocationText = (TextView) view.findViewById(R.id.tr_pick_outstation_location);
        dropLocationText = (TextView) view.findViewById(R.id.tr_drop_outstation_location);
        noteLayout = (LinearLayout) view.findViewById(R.id.note_layout);
        noteTextView = (TextView) view.findViewById(R.id.note_text_view);
        noteSubTextView = (TextView) view.findViewById(R.id.note_sub_text_view);
        cabImage = (ImageView) view.findViewById(R.id.cab_image_view);
        cancellationInfoIcon = (ImageView) view.findViewById(R.id.cancellation_info);
        cancellationLayout = (LinearLayout) view.findViewById(R.id.cancellation_layout);
        cancellationText = (TextView) view.findViewById(R.id.cancellation_text);
        leaveTimeText.setOnClickListener(this);
        returnTimeText.setOnClickListener(this);
        returnLayout = (LinearLayout) view.findViewById(R.id.return_layout);
        view.findViewById(R.id.button_proceed_booking).setOnClickListener(new ConfirmBookingClickListener(this));
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        applyCouponView = (TextView) view.findViewById(R.id.apply_coupon);
        applyCouponView.setOnClickListener(this);
        couponBadge = (TextView) view.findViewById(R.id.apply_coupon_badge);

        paymentWidget = (PaymentPanelWidget) view.findViewById(R.id.payment_widget);

        // With a subcategory, the widget gets (categoryId, subCategoryId). Without one, categoryId
        // becomes the subcategory under "outstation". The analytics helpers below use the same
        // split.
        if (StringUtils.isNotEmpty(subCategoryId)) {
            paymentWidget.setCabCategory(categoryId, subCategoryId);
        } else {
            paymentWidget.setCabCategory("outstation", categoryId);
        }
        // disable payment option and apply coupon for shuttle
        if (estimate != null && "shuttle_outstation".equalsIgnoreCase(estimate.categoryId)) {
            paymentWidget.setVisibility(View.GONE);
            applyCouponView.setVisibility(View.GONE);
        } else {
            paymentWidget.setSourceScreen("Outstation Confirm");
            paymentWidget.setPaymentWidgetCallbacks(paymentWidgetCallbacks);

            // The widget is set up only when the session already holds payment details; otherwise
            // it is hidden.
            if (bookingSession.getPaymentDetails() != null) {
                paymentWidget.setupPaymentState();
            } else {
                paymentWidget.setVisibility(View.GONE);
            }
        }
        kmDetailsText = (TextView) view.findViewById(R.id.km_details_txt);
        seeFareDetailsText = (TextView) view.findViewById(R.id.see_fare_details_txt);
        seeFareDetailsText.setOnClickListener(this);
        perKmText = (TextView) view.findViewById(R.id.km_txt);

        TextView currencySymbolTxt = (TextView) view.findViewById(R.id.currency_symbol);
        currencySymbolTxt.setText(bookingSession.getCurrencySymbol());

        TextView currencySymbolTxtBig = (TextView) view.findViewById(R.id.currency_symbol_big);
        currencySymbolTxtBig.setText(bookingSession.getCurrencySymbol());

        totalEstimateText = (TextView) view.findViewById(R.id.total_estimate_txt);
        benefitsRecycler = (RecyclerView) view.findViewById(R.id.benefits_recycler_view);
        benefitsRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        benefitsRecycler.setNestedScrollingEnabled(false);
        kmDetailsLayout = (LinearLayout) view.findViewById(R.id.km_details_layout);
        supportFaqText = (TextView) view.findViewById(R.id.support_faq_txt);
        bookingInfoRecycler = (RecyclerView) view.findViewById(R.id.booking_info_recycler_view);
        fareDetailsScroll = (NestedScrollView) view.findViewById(R.id.fare_details_scrollview);
        amenitiesRecycler = (RecyclerView) view.findViewById(R.id.amenities_list_panel);
        addOnsRecycler = (RecyclerView) view.findViewById(R.id.add_ons_recycler_view);
        addOnsLayout = (LinearLayout) view.findViewById(R.id.add_ons_layout);
        supportFaqText.setOnClickListener(this);
        // These three read the estimate from the arguments. setupAddOns runs again from
        // bindEstimate after every refetch.
        setupBenefits();
        setupFeatures();
        setupAddOns();
    }

    /**
     * Entry point for the confirm button. A booking blocker sheet, when the estimate carries one,
     * takes the place of the booking. The booking then starts only from onProceedBooking.
     */
    public void onConfirmClicked(View v) {
        if (estimate != null) {
            // The blocker is chosen per category by getBlockerSheetData. A null result means there
            // is no blocker and the booking goes ahead at once.
            BookingBlockerSheetData sheetData = getBlockerSheetData(estimate.bookingBlockerSheetData);
            if (sheetData != null) {
                showBlockerSheet(sheetData);
                return;
            }
        }
        confirmBooking();
    }

    /**
     * Looks up the sheet for estimate.categoryId and falls back to the "default" entry. For
     * example, a map holding only "default" gives that sheet to every category. A map holding
     * neither key returns null, so no sheet is shown.
     */
    private BookingBlockerSheetData getBlockerSheetData(HashMap<String, BookingBlockerSheetData> bookingBlockerSheetData) {
        if (bookingBlockerSheetData != null) {
            if (bookingBlockerSheetData.containsKey(estimate.categoryId)) {
                return bookingBlockerSheetData.get(estimate.categoryId);
            } else {
                return bookingBlockerSheetData.get("default");
            }
        }
        return null;
    }

    private void showBlockerSheet(BookingBlockerSheetData sheetData) {
        // The sheet gets this fragment as its listener, so its proceed and dismiss actions arrive
        // in onProceedBooking and onDismissSheet.
        BookingBlockerSheet blockerSheet = new BookingBlockerSheet(getActivity(), false, sheetData, this, "outstation");
        blockerSheet.bind();
        BlockerSheetTracker.setSource("outstation");
        BlockerSheetTracker.trackShown();
        // Passing false makes the sheet cancelable by back press and outside touch. The dismiss
        // listener records whether the user proceeded.
        showConfirmSheet(blockerSheet.getContentView(), false, confirmDismissListener);
        // Reset after showing, so a dismissal counts as "dismissed" unless onProceedBooking sets
        // this first.
        sheetConfirmed = false;
        PaymentUtils.expandBottomSheet(blockerSheet.getContentView());
    }

    /**
     * Shuttle estimates are tracked under their own category with subCategoryId and go to
     * requestShuttleQuote. Every other estimate is tracked under "outstation" with categoryId and
     * goes to startBooking with no retry request. estimate.categoryId is read directly, so
     * estimate must not be null.
     */
    private void confirmBooking() {
        if ("shuttle_outstation".equalsIgnoreCase(estimate.categoryId)) {
            trackSubCategoryEvent("Confirm Booking Clicked",
                    estimate.categoryId, subCategoryId);
            trackConfirmClicked(estimate.categoryId, subCategoryId);
            trackBookingCreate("confirm_booking_click", estimate.categoryId, subCategoryId, "");
            trackBookingStart();
            requestShuttleQuote();
        } else {
            trackSubCategoryEvent("Confirm Booking Clicked", "outstation",
                    categoryId);
            trackConfirmClicked("outstation", categoryId);
            trackBookingCreate("confirm_booking_click", "outstation", categoryId, "");
            trackBookingStart();
            startBooking(null);
        }
    }

    public void onCouponApplied(String applyCouponCode, String msg) {
        // Makes this screen reachable by accessibility services again. openApplyCoupon hid it
        // while the coupon screen covered it.
        ViewCompat.setImportantForAccessibility(getView(), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        applyCoupon(applyCouponCode, msg);
    }

    /**
     * A non-empty server message replaces the local "coupon applied" text; otherwise the code is
     * shortened into that template. The code is stored before requestEstimate so that the refetch
     * applies it.
     */
    public void applyCoupon(String applyCouponCode, String msg) {
        // The offers badge is hidden because a coupon is now in force. showCouponBadge keeps it
        // hidden while customCode is non-empty.
        couponBadge.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(msg)) {
            applyCouponView.setText(msg);
        } else {
            Phrase formatter = Phrase.from(getString(R.string.coupon_applied_with_code));
            formatter.put("coupon_code", shortenAddress(applyCouponCode));
            applyCouponView.setText(formatter.format());
        }
        applyCouponView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.confirm_box_coupon, 0, 0, 0);
        customCode = applyCouponCode;
        requestEstimate();
    }

    /**
     * Clears the shared applied flag and the code, restores the default label, then refetches so
     * the fare no longer includes the coupon. It is called when the payment profile switches.
     */
    private void resetCoupon() {
        appComponent.getCustomerProfile().setCouponApplied(false);
        applyCouponView.setText(getString(R.string.text_apply_coupon));
        applyCouponView.setCompoundDrawablesWithIntrinsicBounds(2131231782, 0, 0, 0);
        customCode = "";
        requestEstimate();
    }

    @Override
    public void onAddOnOptedIn(int packageId) {
        if (outstationApi == null) {
            outstationApi = appComponentProvider.createApi(AddOnApi.class);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", packageId);
        params.put("user_consent", true);
        outstationApi.updateConsent(params).enqueue("v1/add_on/update_consent", insuranceCallback);
        loader.show();
    }


    /**
     * Keeps strings of up to 10 characters as they are. A longer string becomes its first 9
     * characters plus "...", so "SUMMERSALE50" (12 characters) becomes "SUMMERSAL...". It is used
     * on coupon codes in applyCoupon.
     */
    private String shortenAddress(String address) {
        if (address.length() > 10) {
            address = address.substring(0, 9).concat("...");
        }
        return address;
    }

    /**
     * The same event map goes to both Analytics and Sherlock, using the category split from
     * bindViews.
     */
    private void trackCouponClick(String event) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("source", "confirmation");
        if (TextUtils.isEmpty(subCategoryId)) {
            eventMap.put("sub_category", categoryId);
            eventMap.put("cab_category", "outstation");
        } else {
            eventMap.put("sub_category", subCategoryId);
            eventMap.put("cab_category", categoryId);
        }

        Analytics.trackEvent(event, eventMap);
        Sherlock.logEvent("apply_coupon_clicked", eventMap);
    }

    /**
     * Opens the coupon screen in the parent's auxiliary container. It passes the pickup and, when
     * present, the drop address and coordinates, plus the pickup time, current code, trip days and
     * whether the profile is corporate. The parent must be a BookingFragment.
     */
    private void openApplyCoupon(String cabType) {
        FragmentManager fm = ((BookingFragment) getParentFragment()).getChildFragmentManager();
        LocationData pickup = pickupLocation;
        Bundle confirmationData = new Bundle();
        confirmationData.putString("confirmation_address", pickup.getAddress());
        confirmationData.putDouble("confirmation_latitude", pickup.getLatLng().latitude);
        confirmationData.putDouble("confirmation_longitude", pickup.getLatLng().longitude);
        if (dropLocation != null && dropLocation.getLatLng() != null) {
            confirmationData.putString("confirmation_drop_address", dropLocation.getAddress());
            confirmationData.putDouble("confirmation_drop_latitude", dropLocation.getLatLng().latitude);
            confirmationData.putDouble("confirmation_drop_longitude", dropLocation.getLatLng().longitude);
        }
        // The tag check stops a second tap from stacking another coupon screen while one is
        // already open.
        Fragment fragment = fm.findFragmentByTag("apply_coupon_fragment");
        if (fragment == null) {
            boolean isCorporateBooking = "corporate".equals(getPaymentProfile());
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            transaction.add(R.id.auxiliary_fragment_container,
                    ApplyCouponFragment.newConfirmationFragment("outstation",
                            pickUpTime, customCode,
                            confirmationData, cabType, isCorporateBooking, noOfDays, false), "apply_coupon_fragment");
            transaction.commit();
            // Hides this screen and its children from accessibility while the coupon screen is on
            // top. onCouponApplied restores it.
            ViewCompat.setImportantForAccessibility(getView(), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }


    /**
     * Always reports "outstation" with categoryId, whatever the subcategory.
     */
    private void trackEvent(String event) {
        Map<String, String> payload = new HashMap<>();
        payload.put("cab_category", "outstation");
        payload.put("sub_category", categoryId);
        Analytics.trackEvent(event, payload);
    }

    /**
     * Refetches the estimate with the current coupon, profile, corporate values and pickup point.
     * It runs after a coupon change, a profile switch, an add-on consent success and an add-on
     * opt-out. The loader shown here is closed by estimateCallback.
     */
    private void requestEstimate() {
        // A rideMode of 1 sends "NOW"; any other value sends "LATER", the same mapping
        // buildBookingParams uses.
        String pickupMode = rideMode == 1 ? "NOW" : "LATER";
        loader.show();
        String estimateHours = null;
        // Only two_way trips send an estimate duration: the gap between return and pickup time,
        // in seconds (com.lorvinor.customer.utils.StringUtils.toSeconds). Other trip types send null.
        if ("two_way".equalsIgnoreCase(tripType)) {
            long time = pickUpTime;
            long ourTime = returnTime;
            estimateHours = String.valueOf(com.lorvinor.customer.utils.StringUtils.toSeconds((ourTime - time)));
        }
        // Both pickup and drop are dereferenced here, so both must have been passed in with a
        // LatLng.
        rideEstimateApi.fetchEstimate(estimateCallback, pickupLocation.getLatLng(),
                dropLocation.getLatLng(),
                noOfDays, categoryId,
                pickUpTime, subCategoryId,
                customCode, profile, zoneId, pickupPointId, pickupMode, corpReason, corpExpenseCode, estimateHours);
    }

    private ResultCallback estimateCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable e) {
            // A late result is dropped once the fragment is detached. The error is cast to
            // VolleyError for handleError.
            if (!isAdded()) return;
            loader.dismiss();
            VolleyError volleyError = (VolleyError) e;
            handleError(volleyError);
        }

        @Override
        public void onSuccess(Object data) {
            // A null response only closes the loader, and the previous estimate stays on screen.
            OutstationRideEstimateResponse response = (OutstationRideEstimateResponse) data;
            loader.dismiss();
            if (response != null) {
                estimate = response;
                // Clearing the adapter makes setupFareBreakup rebuild the breakup from the new
                // estimate when bindEstimate refreshes an open breakup.
                fareBreakupAdapter = null;
                bindEstimate();
            }
        }
    };

    /**
     * Requests a shuttle booking with the estimate's rate card. The pickup time is converted with
     * toSeconds and sent as a string. bookingCallback is held by a field, so the WeakReference
     * stays reachable while this fragment is alive.
     */
    private void requestShuttleQuote() {
        loader.show();
        rideEstimateApi.requestShuttleBooking(
                new WeakReference<ResultCallback>(bookingCallback),
                String.valueOf(com.lorvinor.customer.utils.StringUtils.toSeconds(pickUpTime)),
                pickupLocation.getLatLng(),
                dropLocation.getLatLng(),
                estimate.rateCardId,
                noOfDays,
                false, null);
    }

    @Override
    public void onCorpReasonsUpdated(String reason, String comment, String expenseCode) {
        corpReason = reason;
        corpComment = comment;
        corpExpenseCode = expenseCode;
        if (profileSelectionFragment != null) {
            profileSelectionFragment.onCorpReasonsSelected(reason, comment, expenseCode);
        }
        if (paymentWidget != null) {
            paymentWidget.refreshPaymentSheet();
        }
    }

    @Override
    public void onAddOnChanged(int addOnTotal) {

    }

    @Override
    public void onBookingStateChanged(boolean isReady) {

    }

    @Override
    public void onPaymentRefresh() {
        if (paymentWidget != null) {
            paymentWidget.reloadPaymentOptions();
        }
    }

    @Override
    public void onPaymentReset() {
        if (paymentWidget != null) {
            paymentWidget.reset();
        }
    }

    @Override
    public void onTripChanged() {

    }

    @Override
    public void onCouponReset() {

    }

    @Override
    public void onAddOnRequested(boolean isOpen) {

    }

    @Override
    public void onPaymentResult(Intent data, boolean isSuccess) {
        if (paymentWidget != null) {
            if (isSuccess)
                paymentWidget.reloadPaymentOptions();
            else
                ErrorMapper.showPaymentError(data, infoDialog = new DialogHelper2(getContext()), getContext());
        }
    }

    @Override
    public void onActivityResultReceived(Intent data, String requestType) {
        // Hands the result to ActivityResultDelegate together with this fragment, which dispatches
        // on requestType.
        ActivityResultDelegate.handle(this, data, requestType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OLog.log(TAG, "Outstation Shuttle onActivity result called:");
        if (2 == requestCode) {
            switch (resultCode) {
                case 100: {
                    if (data != null && data.getExtras() != null) {
                        String jsonresponse = data.getExtras().getString("payment_result");
                        Gson gson = new Gson();
                        Map<String, String> paymentMap = gson.fromJson(jsonresponse, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        trackShuttlePayment(true);
                        loader.show();
                        appComponent.getShuttleService().submitPaymentResult(new WeakReference<ResultCallback>(paymentCallback), paymentMap, "shuttle_outstation");
                        break;
                    }
                }
                case 105: {
                    break;
                }
                default: {
                    showMessage(getString(R.string.transaction_failure_header), getString(R.string.transaction_failure_desc));
                }
            }
        }
    }

    private void trackShuttlePayment(boolean result) {
        Sherlock.logEvent("Shuttle_outstation_load_pay", java.util.Collections.singletonMap("status", result ? "Success" : "Failure"));
    }

    /**
     * With no subcategory, categoryId is reported as sub_category under "outstation"; otherwise
     * the pair shifts one level down, as in trackCouponClick.
     */
    private void trackBookingResponseStatus(final String bookingId, boolean status) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("status", String.valueOf(status));
        eventMap.put("booking_id", com.lorvinor.customer.utils.StringUtils.nullToNA(bookingId));
        eventMap.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
        if (TextUtils.isEmpty(subCategoryId)) {
            eventMap.put("sub_category", categoryId);
            eventMap.put("cab_category", "outstation");
        } else {
            eventMap.put("sub_category", subCategoryId);
            eventMap.put("cab_category", categoryId);
        }
        Analytics.trackEvent("Booking_response", eventMap);
    }

    private ResultCallback bookingCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable e) {
            if (!isAdded()) return;
            trackBookingResponseStatus("", false);
            loader.dismiss();
            Sherlock.logEvent("Outstation_Shuttle_confirmation", java.util.Collections.singletonMap("status", "Failure"));
            VolleyError volleyError = (VolleyError) e;
            handleError(volleyError);
        }

        @Override
        public void onSuccess(Object data) {
            if (!isAdded()) return;
            loader.dismiss();
            String header = getActivity().getString(R.string.sorry_header);
            String message = getActivity().getString(R.string.something_went_wrong);
            BookingResponse bookingResponse = (BookingResponse) data;
            // The server's title and text replace the default sorry message only when both are
            // non-empty.
            if (bookingResponse != null && bookingResponse.getResponse() != null) {
                BookingResponse.BookingDetails response = bookingResponse.getResponse();
                if (StringUtils.isNotEmpty(response.getTitle()) && StringUtils.isNotEmpty(response.getText())) {
                    header = response.getTitle();
                    message = response.getText();
                }
                // SUCCESS with a positive getSrn() shows the message and logs success with that
                // value as the booking id. SUCCESS with no positive value but a bill opens
                // PayActivity, whose result returns to onActivityResult with request code 2.
                // SUCCESS with neither only closes the loader.
                if ("SUCCESS".equals(bookingResponse.getStatus())) {
                    if (response.getSrn() > 0) {
                        showMessage(header, message);
                        Sherlock.logEvent("Outstation_Shuttle_confirmation", java.util.Collections.singletonMap("status", "Success"));
                        trackBookingResponseStatus(String.valueOf(response.getSrn()), true);
                    } else {
                        if (response.bill != null) {
                            try {
                                Intent intent = new Intent(getContext(), PayActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.putExtra("bill", response.bill.toString());
                                startActivityForResult(intent, 2);
                            } catch (ActivityNotFoundException ignored) {
                            }

                        }
                    }
                } else {
                    trackBookingResponseStatus("", false);
                    Sherlock.logEvent("Outstation_Shuttle_confirmation", java.util.Collections.singletonMap("status", "Failure"));
                    showMessage(header, message);
                }
            } else {

                showMessage(header, message);
            }
        }
    };

    /**
     * Shows the server's header and text only when the status is SUCCESS, getSrn() is positive and
     * both strings are non-empty. Every other response, including null, ends in the generic sorry
     * message.
     */
    private ResultCallback paymentCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable e) {
            if (!isAdded()) return;
            loader.dismiss();
            VolleyError volleyError = (VolleyError) e;
            handleError(volleyError);
        }

        @Override
        public void onSuccess(Object data) {
            if (!isAdded()) return;
            loader.dismiss();
            ShuttleResponse outstationResponse = (ShuttleResponse) data;
            if (outstationResponse != null && outstationResponse.getResponse() != null) {
                if ("SUCCESS".equals(outstationResponse.getStatus())) {
                    if (outstationResponse.getResponse().getSrn() > 0) {
                        if (StringUtils.isNotEmpty(outstationResponse.getResponse().header)
                                && StringUtils.isNotEmpty(outstationResponse.getResponse().getText())) {
                            showMessage(outstationResponse.getResponse().header, outstationResponse.getResponse().getText());
                            return;
                        }
                    }
                }
            }
            showMessage(getString(R.string.sorry_header), getString(R.string.something_went_wrong));
        }
    };

    @Override
    public boolean onBackPressed() {
        EventBus.getDefault().post(new RetryEvent(true));
        handleBack(true);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Handles the views registered with this listener in bindViews, populateEstimate and
        // setupCancellation. The confirm button and the toolbar have their own listeners.
        switch (v.getId()) {
            case R.id.see_fare_details_txt: {
                toggleFareDetails(false);
                break;
            }
            case R.id.support_faq_txt: {
                openFaq();
                break;
            }
            case R.id.cancellation_info: {
                showCancellationInfo();
                break;
            }
            case R.id.apply_coupon: {
                trackCouponClick("Apply Coupon Clicked");
                openApplyCoupon(categoryId);
                break;
            }
            // This listener is registered only when the estimate had alert details at the time
            // populateEstimate ran.
            case R.id.note_text_view: {
                infoDialog = new DialogHelper2(getContext());
                infoDialog.show(estimate.note.alertDetails.headerText,
                        estimate.note.alertDetails.detailText,
                        getString(R.string.got_it));
                break;
            }
            default:
                break;
        }
    }


    /**
     * A missing location or user position is reported as "NA". The payment-mode entry depends on
     * the widget, which bindViews sets before onViewCreated calls this method.
     */
    private void trackConfirmationShown() {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("trip_type", tripType);
        eventMap.put("pickup_time", String.valueOf(pickUpTime));

        if (TextUtils.isEmpty(subCategoryId)) {
            eventMap.put("cab_category", "outstation");
            eventMap.put("sub_category", com.lorvinor.customer.utils.StringUtils.nullToNA(categoryId));
        } else {
            eventMap.put("cab_category", com.lorvinor.customer.utils.StringUtils.nullToNA(categoryId));
            eventMap.put("sub_category", com.lorvinor.customer.utils.StringUtils.nullToNA(subCategoryId));
        }

        if (pickupLocation != null) {
            eventMap.put("pickup_lat", String.valueOf(pickupLocation.getLatLng().latitude));
            eventMap.put("pickup_lng", String.valueOf(pickupLocation.getLatLng().longitude));
            eventMap.put("Pickup", pickupLocation.mAddress);
        } else {
            eventMap.put("pickup_lat", "NA");
            eventMap.put("pickup_lng", "NA");
            eventMap.put("Pickup", "NA");
        }

        if (dropLocation != null) {
            eventMap.put("Drop", dropLocation.mAddress);
            eventMap.put("drop_lat", String.valueOf(dropLocation.getLatLng().latitude));
            eventMap.put("drop_lng", String.valueOf(dropLocation.getLatLng().longitude));
        } else {
            eventMap.put("drop_lat", "NA");
            eventMap.put("drop_lng", "NA");
            eventMap.put("Drop", "NA");
        }
        if (userSession != null && userSession.getUserLocation() != null) {
            eventMap.put("user_lat", String.valueOf(userSession.getUserLocation().getLatitude()));
            eventMap.put("user_lng", String.valueOf(userSession.getUserLocation().getLongitude()));
        } else {
            eventMap.put("user_lat", "NA");
            eventMap.put("user_lng", "NA");
        }
        if (paymentWidget != null) {
            eventMap.put("payment option visible", com.lorvinor.customer.utils.StringUtils.nullToNA(paymentWidget.getSelectedPaymentMode()));
        }
        Analytics.trackEvent("Confirmation Panel Shown", eventMap);
    }

    /**
     * Tags the event with old_flow or new_flow from the current estimate, since the two flows show
     * the breakup differently.
     */
    private void trackFareBreakup() {
        Map<String, String> payload = new HashMap<>();
        payload.put("fare_details_flow", isOldFlow() ? "old_flow" : "new_flow");
        payload.put("cab_category", "outstation");
        payload.put("sub_category", categoryId);
        Analytics.trackEvent("fare_breakup", payload);
    }

    /**
     * Fills the parts of the screen that the estimate refetch does not redraw: addresses with
     * accessibility labels, cab image and names, travel times, the note and cancellation text. It
     * runs once from onViewCreated, and fare fields are left to bindEstimate.
     */
    void populateEstimate() {
        if (pickupLocation != null) {
            pickupLocationText.setText(pickupLocation.getAddress());
            pickupLocationText.setContentDescription(mainActivity.getString(R.string.pickup_at) + pickupLocation.getAddress());
        }
        if (dropLocation != null) {
            dropLocationText.setText(dropLocation.getAddress());
            dropLocationText.setContentDescription(mainActivity.getString(R.string.drop_at) + dropLocation.getAddress());
        }

        if (estimate != null) {
            if (StringUtils.isNotEmpty(estimate.categoryId)) {
                cabImage.setImageResource(CategoryUtils.getCategoryImage(estimate.categoryId));
            }
            categoryNameText.setText(estimate.categoryText);
            cabTypesText.setText(estimate.carModelText);
            if (StringUtils.isPresent(estimate.travelDetails)) {
                // Two or more travel entries fill the leave and return rows from the first two. A
                // single entry fills the leave row and hides the return row.
                if (estimate.travelDetails.size() > 1) {
                    leaveText.setText(estimate.travelDetails.get(0).text);
                    leaveTimeText.setText(estimate.travelDetails.get(0).value);
                    returnText.setText(estimate.travelDetails.get(1).text);
                    returnTimeText.setText(estimate.travelDetails.get(1).value);
                } else if (estimate.travelDetails.size() == 1) {
                    leaveText.setText(estimate.travelDetails.get(0).text);
                    leaveTimeText.setText(estimate.travelDetails.get(0).value);
                    returnLayout.setVisibility(View.GONE);
                }
            }
            // The note becomes tappable, with an info icon, only when it carries alert details.
            // Without a note the whole note block is hidden.
            if (estimate.note != null) {
                noteTextView.setText(estimate.note.noteText);
                noteSubTextView.setText(estimate.note.noteSubtext);
                if (estimate.note.alertDetails != null) {
                    noteTextView.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, in.dortarix.hypersdkreact.R.drawable.info_icon, 0);
                    noteTextView.setOnClickListener(this);
                }
            } else {
                noteLayout.setVisibility(View.GONE);
            }
            setupCancellation();
        }
    }

    /**
     * Rebinds the fare views. It runs at view creation and after every refetched estimate. The
     * per-km row is shown only when perKmFare is non-null.
     */
    private void bindEstimate() {
        kmDetailsText.setText(estimate.stripText);
        totalEstimateText.setText(estimate.outstationFareEstimate);
        if (estimate.perKmFare != null) {
            kmDetailsLayout.setVisibility(View.VISIBLE);
            perKmText.setText(estimate.perKmFare);
        } else {
            kmDetailsLayout.setVisibility(View.GONE);
        }
        setupAddOns();
        // true marks a rebind. In the new flow this refreshes an open breakup instead of toggling
        // it; in the old flow the breakup fragment is replaced again.
        toggleFareDetails(true);
    }

    /**
     * In the old flow, each call replaces the child container with an OutstationMoreInfoFragment
     * and adds a back-stack entry, which handleBack pops before leaving this screen. In the new
     * flow, a tap toggles the inline scroll view, and a rebind refreshes it only while it is
     * visible.
     */
    private void toggleFareDetails(boolean isFromBinding) {
        if (isOldFlow()) {
            trackFareBreakup();
            FragmentManager mFragmentManager = getChildFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            // Opening uses no animation, and the pop animations apply when handleBack removes the
            // breakup.
            mFragmentTransaction.setCustomAnimations(0, 0, R.anim.slideup, R.anim.slidedown);
            mFragmentTransaction.replace(R.id.fare_info_container, OutstationMoreInfoFragment.
                    newInstance(estimate.fareBreakupDetails, isOldFlow()));
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        } else {
            if (isFromBinding) {
                if (fareDetailsScroll.getVisibility() == View.VISIBLE) {
                    showFareDetails();
                }
            } else {
                if (fareDetailsScroll.getVisibility() == View.GONE) {
                    showFareDetails();
                } else {
                    seeFareDetailsText.setText(R.string.see_fare_details);
                    fareDetailsScroll.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the breakup list if needed and switches the link text to "hide", so the next tap
     * closes it.
     */
    private void showFareDetails() {
        trackFareBreakup();
        setupFareBreakup();
        seeFareDetailsText.setText(R.string.hide_fare_details);
        fareDetailsScroll.setVisibility(View.VISIBLE);
    }

    /**
     * The icon that calls this is visible only when setupCancellation found both the header and
     * the description non-empty.
     */
    private void showCancellationInfo() {
        String header;
        String detail;
        trackEvent("cancellation_info_clicked");
        infoDialog = new DialogHelper2(getContext());
        header = estimate.cancellationheader;
        detail = estimate.cancellationDescription;
        infoDialog.show(header, detail, getString(R.string.got_it));
    }

    /**
     * The click is tracked even when the estimate has no FAQ link, in which case nothing opens.
     */
    private void openFaq() {
        trackEvent("outstation_faq_clicked");
        if (StringUtils.isNotEmpty(estimate.faqLink)) {
            WebLauncher.open(getActivity(), estimate.faqLink, null);
        }
    }

    /**
     * Builds the list only once per estimate. It does nothing while an adapter exists or when the
     * estimate has no breakup details.
     */
    private void setupFareBreakup() {
        if (estimate.fareBreakupDetails != null && fareBreakupAdapter == null) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            bookingInfoRecycler.setLayoutManager(llm);
            fareBreakupAdapter = new MoreInfoAdapter(estimate.fareBreakupDetails, isOldFlow());
            bookingInfoRecycler.setAdapter(fareBreakupAdapter);
        }
    }

    /**
     * Shows a horizontal amenities list when the estimate has features, using the merchandise base
     * URL; otherwise the list is hidden.
     */
    private void setupFeatures() {
        if (estimate != null && estimate.features != null && estimate.features.size() > 0) {
            amenitiesRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            amenitiesAdapter = new AmenitiesAdapter(getContext(), estimate.features, estimate.merchandiseBaseUrl);
            amenitiesRecycler.setLayoutManager(linearLayout);
            amenitiesRecycler.setAdapter(amenitiesAdapter);
        } else {
            amenitiesRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the estimate's benefits list directly, so the estimate from the arguments must not be
     * null.
     */
    private void setupBenefits() {
        benefitsAdapter = new BenefitsAdapter(getContext(), estimate.benefitsList);
        benefitsRecycler.setAdapter(benefitsAdapter);
        benefitsRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The cancellation row appears only with cancellation text, and its info icon only when both
     * the header and the description are present.
     */
    private void setupCancellation() {
        if (StringUtils.isNotEmpty(estimate.cancellationText)) {
            cancellationLayout.setVisibility(View.VISIBLE);
            cancellationText.setText(estimate.cancellationText);
            if (StringUtils.isNotEmpty(estimate.cancellationheader)
                    && StringUtils.isNotEmpty(estimate.cancellationDescription)) {
                cancellationInfoIcon.setVisibility(View.VISIBLE);
                cancellationInfoIcon.setOnClickListener(this);
            } else {
                cancellationInfoIcon.setVisibility(View.GONE);
            }
        } else {
            cancellationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads "type" from the widget's instrument map. A missing map or key gives "" instead of
     * null. getPaymentProfile does the same with the "profile" key.
     */
    private String getPaymentType() {
        Map<String, String> instrument = getPaymentInstrumentMap();
        String type;
        if (instrument != null) {
            type = instrument.get("type");
        } else {
            type = "";
        }
        return type != null ? type : "";
    }

    private String getPaymentProfile() {
        Map<String, String> instrument = getPaymentInstrumentMap();
        String profile;
        if (instrument != null) {
            profile = instrument.get("profile");
        } else {
            profile = "";
        }
        return profile != null ? profile : "";
    }

    /**
     * Returns null until bindViews has set the widget.
     */
    private Map<String, String> getPaymentInstrumentMap() {
        return paymentWidget != null ? paymentWidget.getPaymentInstrument() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunicationHub.fetchCampaigns(new ConnectCampaignDataProvider.QueryBuilder()
                .pages("related_offers", "offers_screen")
                .params(java.util.Collections.singletonMap("category", "outstation"))
                .active(true), relatedOffersCallback, Campaign.class);

        paymentWidget.refreshInstruments();
    }

    @Override
    public void onPause() {
        super.onPause();
        CommunicationHub.cancelFetch(relatedOffersCallback);
    }

    /**
     * Pickup and drop must both be non-null with a LatLng. User coordinates are added only when
     * the customer profile knows the location.
     */
    private void trackBookingStart() {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("booking_type", "NA");
        if (TextUtils.isEmpty(subCategoryId)) {
            eventMap.put("sub_category", categoryId);
            eventMap.put("cab_category", "outstation");
        } else {
            eventMap.put("sub_category", subCategoryId);
            eventMap.put("cab_category", categoryId);
        }
        // User coordinates here come from the customer profile on appComponent, while pickup and
        // drop come from the arguments.
        if (appComponent.getCustomerProfile().getUserLocation() != null) {
            eventMap.put("user_lat", String.valueOf(appComponent.getCustomerProfile().getUserLocation().getLatitude()));
            eventMap.put("user_lng", String.valueOf(appComponent.getCustomerProfile().getUserLocation().getLongitude()));
        }
        eventMap.put("trip_type", tripType);
        eventMap.put("pickup_lat", String.valueOf(pickupLocation.getLatLng().latitude));
        eventMap.put("pickup_lng", String.valueOf(pickupLocation.getLatLng().longitude));
        eventMap.put("Pickup", pickupLocation.mAddress);
        eventMap.put("Drop", dropLocation.mAddress);
        eventMap.put("drop_lat", String.valueOf(dropLocation.getLatLng().latitude));
        eventMap.put("drop_lng", String.valueOf(dropLocation.getLatLng().longitude));
        eventMap.put("pickup_time", String.valueOf(pickUpTime));
        eventMap.put("new_billing_flow", String.valueOf(true));
        eventMap.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(mainActivity));
        eventMap.put("App Path", com.lorvinor.customer.utils.StringUtils.appFilePath(mainActivity));
        Analytics.trackEvent("Booking_create", eventMap);
    }

    private void trackSubCategoryEvent(String eventName, String category, String subCategory) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("cab_category", category);
        eventMap.put("sub_category", subCategory);
        Analytics.trackEvent(eventName, eventMap);
    }

    /**
     * Replaces infoDialog with a new dialog that has an OK button. Unlike showMessage and
     * showErrorDialog, it adds no dismiss action.
     */
    private void showAlertDialog(String header, String message) {
        infoDialog = new DialogHelper2(getContext());
        infoDialog.show(header, message, getString(R.string.ok));
    }

    /**
     * On dismiss, this asks the host activity's popup controller for the "BMR" popup. The cast
     * requires the host to still be a MainActivity at that moment.
     */
    private void showMessage(String header, String message) {
        infoDialog = new DialogHelper2(getContext());
        infoDialog.show(header, message);
        infoDialog.setOnDismissListener(new DialogHelper2.DismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) getActivity()).getPopupController().showPopup("BMR");
            }
        });
    }

    /**
     * The "category" key is put after the Sherlock call, so moving that line earlier would change
     * what Sherlock receives. Analytics gets the map with all three keys.
     */
    private void trackConfirmClicked(String category, String subCategory) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("cab_category", category);
        eventMap.put("sub_category", subCategory);
        Sherlock.logEvent("outstation_confirm_clicked", eventMap);
        eventMap.put("category", subCategory);
        Analytics.trackEvent("outstation_confirm_clicked", eventMap);
    }

    /**
     * Goes back one level at a time. An open sheet closes first, then a child fragment from the
     * old fare-breakup flow. Only after that does dismissAction run and this fragment leave the
     * parent's stack. sendEvent controls only tracking, and nothing happens once the fragment is
     * detached.
     */
    public void handleBack(boolean sendEvent) {
        if (isAdded()) {
            if (bottomSheet.isShowing()) {
                dismissSheet();
            } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                if (sendEvent) trackEvent("fare_breakup_back");
            } else {
                if (dismissAction != null)
                    dismissAction.run();
                getFragmentManager().popBackStack();
                if (sendEvent) trackEvent("confirm_booking_back");
            }
        }
    }

    /**
     * Opens the corporate ride-reason screen, prefilled with whichever current values are
     * non-empty. It does nothing when isFromBook is false.
     */
    protected void showCorpReasons(boolean isFromBook) {
        if (isFromBook) {
            ScreenTracker.trackScreen(mainActivity, "mandatory_ridereason_screenlaunch");
            Bundle bundle = new Bundle();
            bundle.putString("currency_code", bookingSession.getCurrencyCode());
            if (!TextUtils.isEmpty(corpReason)) {
                bundle.putString("corp_ride_reasons", corpReason);
            }
            if (!TextUtils.isEmpty(corpComment)) {
                bundle.putString("corp_ride_comment", corpComment);
            }
            if (!TextUtils.isEmpty(corpExpenseCode)) {
                bundle.putString("corp_expense_code", corpExpenseCode);
            }
            new PaymentActionHandler(mainActivity).handleAction("CORP_RIDE_REASON_SHOW", bundle);
        }
    }

    public void setDismissAction(Runnable dismissAction) {
        this.dismissAction = dismissAction;
    }

    /**
     * A ResultCallback with an extra hook that startBooking calls right after sending a booking.
     * The base implementation is empty, and a subclass may override it to see the retry request.
     */
    abstract static class RetryCallback implements ResultCallback {
        void onRetryRequested(BookingRequest request) {
        }
    }

    /**
     * A view can have only one parent, so the content is first removed from any earlier container.
     * The dismiss listener is replaced only when one is given; otherwise the previous one stays.
     * dismissable is inverted: false makes the sheet cancelable, true blocks back press and
     * outside touch. A null view shows nothing.
     */
    public void showConfirmSheet(View contentView, boolean dismissable, DialogInterface.OnDismissListener listener) {

        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }

            if (listener != null)
                bottomSheet.setOnDismissListener(listener);
            bottomSheet.setCancelable(!dismissable);
            bottomSheet.setCanceledOnTouchOutside(!dismissable);
            bottomSheet.setContentView(contentView);
            bottomSheet.show();
        }
    }

    public void dismissSheet() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    @Override
    public void onProceedBooking() {
        sheetConfirmed = true;
        dismissSheet();
        bottomSheet.setOnDismissListener(null);
        confirmBooking();
    }

    @Override
    public void onDismissSheet() {
        dismissSheet();
    }

    private DialogInterface.OnDismissListener confirmDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (sheetConfirmed) {
                BlockerSheetTracker.trackProceeded();
            } else {
                BlockerSheetTracker.trackDismissed();
            }
        }
    };

    // Reports the state of the first insurance add-on, or "NA"/"no" when there is none.
    private void trackInsuranceOptIn(boolean isSuccess) {

        String insuranceId = "NA";
        String toggleVisible = "no";
        String insuranceState = "no";
        AddOnPackages addOnPackages;
        if (this.addOnPackages != null) {
            Iterator<AddOnPackages> iterator = this.addOnPackages.iterator();
            while (iterator.hasNext()) {
                addOnPackages = iterator.next();
                // Only the first package of type "insurance" counts. With a toggle, visibility
                // follows isSuccess and the state is its default opt-in. Without a toggle, the
                // toggle is reported as visible and the state is whether insurance is already
                // applied.
                if ("insurance".equalsIgnoreCase(addOnPackages.type)) {
                    if (addOnPackages.showToggle) {
                        toggleVisible = isSuccess ? "yes" : "no";
                        insuranceState = addOnPackages.defaultOptIn ? "yes" : "no";
                    } else {
                        toggleVisible = "yes";
                        insuranceState = addOnPackages.insuranceApplied ? "yes" : "no";
                    }
                    insuranceId = String.valueOf(addOnPackages.packageId);
                    break;
                }
            }
        }
        // Falls back to the "myself" booking profile when there is no session.
        bookingAnalytics.trackInsurance(toggleVisible, insuranceState, isSuccess, insuranceId, profile, bookingSession != null ? bookingSession.getBookingProfile() : "myself");
    }

    /**
     * An empty add-on list is treated like a missing one, so callers only ever get null or a
     * non-empty list.
     */
    private ArrayList<AddOnPackages> getAddOnDetails() {
        if (estimate != null && estimate.addOnDetails != null && estimate.addOnDetails.size() > 0) {
            return estimate.addOnDetails;
        }
        return null;
    }

    /**
     * Rebuilds the adapter on every call, so it always reflects the current estimate. With no
     * add-ons the section is hidden, and any not-applicable text appears as a toast each time this
     * runs.
     */
    private void setupAddOns() {
        addOnPackages = getAddOnDetails();
        if (addOnPackages != null) {
            addOnsLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
            addOnsAdapter = new AddOnsAdapter(addOnPackages, "outstation", this);
            addOnsRecycler.setLayoutManager(layoutManager);
            addOnsRecycler.setAdapter(addOnsAdapter);
        } else {
            addOnsLayout.setVisibility(View.GONE);
            if (estimate != null && StringUtils.isNotEmpty(estimate.addOnNotApplicableText)) {
                Toast.makeText(getContext(), estimate.addOnNotApplicableText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAddOnOptedOut(String message) {
        requestEstimate();
        if (addOnsAdapter != null) {
            bookingAnalytics.onAddOnsRefreshed();
        }
    }

    /**
     * Supplies the current city and country to OfferMatcher.countMatching, which filters the
     * loaded offers by them.
     */
    private HashMap<String, String> buildCityCountryParams() {
        HashMap<String, String> cityCountryParams = new HashMap<>();
        cityCountryParams.put("city", appComponent.getAppConfig().getCurrentCity());
        cityCountryParams.put("country_code", appComponent.getAppConfig().getCountryCode());
        return cityCountryParams;
    }

    /**
     * Builds the booking body from the common request params plus trip, location, device, payment,
     * corporate, add-on and search-source fields. Most numbers are sent as strings. pickup_time is
     * put as the number toSeconds returns, while ride_estimate_time_hrs is that result's string
     * form.
     */
    private JSONObject buildBookingParams() {
        JSONObject bookingData = new JSONObject(AnalyticsParams.getCommonRequestParams());
        try {
            bookingData.put("category_id", "outstation");
            bookingData.put("user_id", userSession.getUserId());
            bookingData.put("lat", String.valueOf(pickupLocation.getLatLng().latitude));
            bookingData.put("lng", String.valueOf(pickupLocation.getLatLng().longitude));
            bookingData.put("outstation_new_billing_flow", String.valueOf(true));

            // two_way sends the return-minus-pickup gap and no_of_days "0". one_way sends "-1".
            // Any other trip type sends no no_of_days at all.
            if ("two_way".equalsIgnoreCase(tripType)) {
                bookingData.put("ride_estimate_time_hrs", String.valueOf(com.lorvinor.customer.utils.StringUtils.toSeconds(returnTime - pickUpTime)));
                bookingData.put("no_of_days", "0");
            } else if ("one_way".equalsIgnoreCase(tripType)) {
                bookingData.put("no_of_days", "-1");
            }
            bookingData.put("rate_card_id", estimate.rateCardId);
            bookingData.put("sub_category", estimate.categoryId);
            Location location = userSession.getUserLocation();
            if (location != null) {
                bookingData.put("accuracy", String.valueOf(location.getAccuracy()));
                bookingData.put("speed", String.valueOf(location.getSpeed()));
                bookingData.put("altitude", String.valueOf(location.getAltitude()));
                bookingData.put("fix_time", String.valueOf(location.getTime()));
                bookingData.put("user_lat", String.valueOf(location.getLatitude()));
                bookingData.put("user_lng", String.valueOf(location.getLongitude()));
            } else {
                // Without a device location, the user coordinates are "0.0" and the accuracy,
                // speed, altitude and fix-time keys are left out.
                bookingData.put("user_lat", "0.0");
                bookingData.put("user_lng", "0.0");
            }

            if (rideMode == 1) {
                bookingData.put("pickup_mode", "NOW");
            } else {
                bookingData.put("pickup_mode", "LATER");
            }

            bookingData.put("pickup_time", com.lorvinor.customer.utils.StringUtils.toSeconds(pickUpTime));
            bookingData.put("drop_lat", String.valueOf(dropLocation.getLatLng().latitude));
            bookingData.put("drop_lng", String.valueOf(dropLocation.getLatLng().longitude));
            // Reads the location type from the parent BookingFragment, which onAttach stored.
            bookingData.put("location_type", bookingFragment.getLocationType());
            if (StringUtils.isNotEmpty(dropLocation.getAddress())) {
                bookingData.put("drop_address", dropLocation.getAddress());
            }
            if (StringUtils.isNotEmpty(pickupLocation.getAddress())) {
                bookingData.put("address", pickupLocation.getAddress());
            }
            bookingData.put("surcharge_type", estimate.surchargeType);
            bookingData.put("surcharge_value", estimate.surchargeAmount);
            DeviceInfo deviceInfo = appComponent.getDeviceInfo();
            bookingData.put("device_id", DeviceInfo.getDeviceId());
            bookingData.put("device_model", DeviceInfo.device_model);
            bookingData.put("loc_mode", com.lorvinor.customer.utils.StringUtils.getLocationMode(getContext()));
            bookingData.put("rooted", String.valueOf(deviceInfo.isRooted()));
            bookingData.put("dynamic_pricing_level", estimate.dynamicPricingLevel);

            if (StringUtils.isNotEmpty(corpReason)) {
                bookingData.put("corp_ride_reasons", corpReason);
            }
            if (StringUtils.isNotEmpty(corpComment)) {
                bookingData.put("corp_ride_comment", corpComment);
            }
            if (StringUtils.isNotEmpty(corpExpenseCode)) {
                bookingData.put("corp_expense_code", corpExpenseCode);
            }
            // The whole instrument map is sent as preferred_instrument when the widget has a
            // non-empty one.
            if (getPaymentInstrumentMap() != null && getPaymentInstrumentMap().size() > 0) {
                bookingData.put("preferred_instrument", new JSONObject(getPaymentInstrumentMap()));
            }
            if (StringUtils.isNotEmpty(estimate.outstationFareEstimate)) {
                bookingData.put("outstation_estimate", estimate.outstationFareEstimate);
            }
            bookingData.put("bfse_enabled", userSession.isBFSEEnabled());
            // Only toggleable packages report consent, each with its default opt-in value. For
            // example, package A (toggle, opt-in true) and package B (no toggle) give
            // [{package_id: A, user_consent: true}]. The array is sent, possibly empty, whenever
            // the estimate has add-ons.
            if (addOnPackages != null && addOnPackages.size() > 0) {
                JSONArray consentsArray = new JSONArray();
                for (AddOnPackages packages : addOnPackages) {
                    if (packages.showToggle) {
                        JSONObject addOnObject = new JSONObject();
                        addOnObject.put("package_id", packages.packageId);
                        addOnObject.put("user_consent", packages.defaultOptIn);
                        consentsArray.put(addOnObject);
                    }
                }
                bookingData.put("consent_data", consentsArray);
            }
            // Place types are sent only when the search source was the GOOGLE type and types
            // exist, capped at the first five: seven types send types one to five, as a JSON array
            // string. placeId is added only in this case.
            String[] placeTypes = bookingFragment.getPlaceTypes();
            if (bookingFragment.getSearchLocationTypeOrdinal() == SearchLocationType.GOOGLE.ordinal()
                    && placeTypes != null && placeTypes.length > 0) {
                List<String> places = Arrays.asList(placeTypes);
                if (places.size() > 5) {
                    places = places.subList(0, 5);
                }
                if (StringUtils.isNotEmpty(bookingFragment.getPlaceId())) {
                    bookingData.put("placeId", bookingFragment.getPlaceId());
                }
                JSONArray types = new JSONArray(places);
                bookingData.put("types", types.toString());
            }

            // custom_code is sent whenever it is not null, which includes the empty string left by
            // resetCoupon.
            if (customCode != null) {
                bookingData.put("custom_code", customCode);
            }

            // The UTM source and affiliate id are added only for a deep-linked session that
            // carries them.
            DeepLinkInfo deepLinkInfo = appComponent.getDeepLinkInfo();
            if (appComponent.getDeepLinkInfo().isDeeplinked() && deepLinkInfo.getUtmSource() != null) {
                bookingData.put("utm_source", deepLinkInfo.getUtmSource());
            }
            if (deepLinkInfo.isDeeplinked() && StringUtils.isNotEmpty(deepLinkInfo.getAffiliateUid())) {
                bookingData.put("affiliate_uid", deepLinkInfo.getAffiliateUid());
            }
            // Adds drop-source ids according to how the drop was chosen. Other types, and a null
            // type, add nothing.
            if (dropLocation.getType() != null) {
                switch (dropLocation.getType()) {
                    case GOOGLE:
                        if (StringUtils.isNotEmpty(dropLocation.mPlaceId)) {
                            bookingData.put("drop_google_place_id", dropLocation.mPlaceId);
                        }
                        break;
                    case FAVOURITES:
                        if (StringUtils.isNotEmpty(dropLocation.mId)) {
                            bookingData.put("drop_favourite_id", dropLocation.mId);
                        }
                        break;
                    case RECENTS:
                        if (StringUtils.isNotEmpty(dropLocation.mRecentType)) {
                            bookingData.put("drop_suggestion_result_type", dropLocation.mRecentType);
                        }
                        if (StringUtils.isNotEmpty(dropLocation.mUid)) {
                            bookingData.put("drop_suggestion_result_id", dropLocation.mUid);
                        }
                        if (StringUtils.isNotEmpty(dropLocation.mScore)) {
                            bookingData.put("drop_suggestion_result_score", dropLocation.mScore);
                        }
                        if (StringUtils.isNotEmpty(dropLocation.mApiVersion)) {
                            bookingData.put("drop_suggestion_api_version", dropLocation.mApiVersion);
                        }
                        break;
                    default:
                        break;
                }
            }

            // -1 is the default from onCreate, so a missing zone or pickup point is left out.
            if (zoneId != -1) {
                bookingData.put("zone_id", String.valueOf(zoneId));
            }

            if (pickupPointId != -1) {
                bookingData.put("pickup_point_id", String.valueOf(pickupPointId));
            }
        } catch (JSONException ignored) {
        }
        // A JSONException stops the filling, and the fields put so far are still returned.
        return bookingData;
    }

    /**
     * Reports the new flow while there is no estimate.
     */
    private boolean isOldFlow() {
        return estimate != null && estimate.oldFlow;
    }

    /**
     * Opens the booking profile dialog as a child of this fragment with the category, ride mode,
     * booking source and pickup coordinates. The dialog is kept in profileSelectionFragment for
     * later refreshes.
     */
    private void showProfileSelection() {
        BookingSourceInfo sourceInfo = ((BookingFragment) getParentFragment()).getSourceInfo("outstation");
        Bundle args = new Bundle();
        args.putString("category", categoryId);
        args.putBoolean("is_from_confirm", true);
        args.putBoolean("is_ride_now", rideMode == 1);
        // The source value is 3 when the parent provides no source info.
        args.putInt("bfse_source", sourceInfo != null ? sourceInfo.source : 3);
        args.putDouble("lat", pickupLocation.getLatLng().latitude);
        args.putDouble("lng", pickupLocation.getLatLng().longitude);

        // The "ulgp" entry holds GeoUtils.distance from the last known location to the pickup, and
        // is left out when no location is known.
        Location location = appComponent.getLastLocation();
        if (location != null) {
            args.putDouble("ulgp", GeoUtils.distance(location, pickupLocation.getLatLng()));
        }

        profileSelectionFragment = new BookingProfileSelectionFragment();
        profileSelectionFragment.setArguments(args);
        // set listener
        profileSelectionFragment.setProfileListener(this);
        mainActivity.showDialogFragment(profileSelectionFragment, getChildFragmentManager(), null);
    }

    /**
     * Attached when the payment sheet opens, so closing the shared dialog also tells the widget
     * that its sheet is gone.
     */
    DialogInterface.OnDismissListener paymentDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (paymentWidget != null) {
                paymentWidget.dismissPaymentSheet();
            }
        }
    };

    /**
     * Connects the payment widget to this fragment. Sheet requests go to the shared dialog,
     * instrument actions go to payment handlers, and a profile switch resets the coupon.
     */
    private PaymentSheetListener paymentWidgetCallbacks = new PaymentSheetListener() {
        @Override
        public void showSheet(View view) {
            // A PROFILE widget opens the profile selection dialog instead of the shared sheet.
            if (paymentWidget.widgetType == PaymentPanelWidget.WidgetType.PROFILE) {
                showProfileSelection();
            } else {
                showConfirmSheet(view, false, paymentDismissListener);
            }
        }

        @Override
        public void dismissSheet(boolean hide) {
            OutstationConfirmationFragment.this.dismissSheet();
        }

        @Override
        public void onInstrumentAction(String action, InstrumentItem instrumentWrapper) {
            Bundle bundle = new Bundle();
            bundle.putString("currency_code", bookingSession.getCurrencyCode());
            bundle.putString("source_screen", "Outstation Confirm");
            bundle.putString("flow_type", PaymentFlowType.booking.name());
            InstrumentAttributes attributes = null;
            if (instrumentWrapper != null && instrumentWrapper.mInstrument != null) {
                attributes = instrumentWrapper.mInstrument.attributes;
            }
            bundle.putString("ADD_CARD_FLOW_TYPE", attributes != null ? attributes.addCardFlowType : null);
            // The sheet closes one second after the action starts, through a Handler on the
            // calling thread's looper, not before the action.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OutstationConfirmationFragment.this.dismissSheet();
                }
            }, 1000L);
            // CORP_RIDE_REASON_SHOW opens the corporate reason screen. The VPA actions refetch
            // instruments once the UPI flow reports a result, with the loader up until
            // paymentStatusCallback closes it. Every other action goes to PaymentActionHandler
            // with the bundle built above.
            switch (action) {
                case "CORP_RIDE_REASON_SHOW":
                    showCorpReasons(true);
                    break;
                case "SETUP_EXTERNAL_VPA":
                case "ADD_EXTERNAL_VPA":
                    Analytics.trackEvent("click on import VPA", com.lorvinor.customer.utils.StringUtils.buildSourceParams("external", "Booking Confirm"));
                    new PaymentActionHandler(mainActivity).handleVpaAction(action, null, new UpiResultListener() {
                        @Override
                        public void onResult() {
                            appComponent.getPaymentManager().fetchInstruments(paymentStatusCallback);
                            loader.show();
                        }
                    });
                    break;
                default:
                    new PaymentActionHandler(mainActivity).handleAction(action, bundle);
                    break;
            }
        }

        @Override
        public void onProfileSelected(ProfileItem profileInstrument) {
            if (bookingSession.mSelectedProfileDetails.profileSwitched) {
                profile = profileInstrument.profile;
                CorpReasons corpReasons = bookingSession.getCorpReasons();
                if (corpReasons != null) {
                    corpReason = corpReasons.reason;
                    corpComment = corpReasons.comment;
                    corpExpenseCode = corpReasons.expenseCode;
                }
                resetCoupon();
            }
        }
    };

    CampaignListCallback<Campaign> relatedOffersCallback = new CampaignListCallback<Campaign>() {
        @Override
        public void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> list) {
            // A null or empty list gives a count of 0, which hides the badge.
            int count = 0;
            if (list != null && list.size() > 0) {
                count = OfferMatcher.countMatching(list, buildCityCountryParams());
            }

            showCouponBadge(count);
        }
    };

    private void showCouponBadge(int count) {
        // For example, 3 matching offers with no coupon code show "3" and log the badge event. An
        // applied code, or 0 offers, hides the badge.
        if (count > 0 && TextUtils.isEmpty(customCode)) {
            couponBadge.setVisibility(View.VISIBLE);
            couponBadge.setText(String.valueOf(count));
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("badge_count", Integer.toString(count));
            eventMap.put("category_id", "outstation");
            Analytics.trackEvent("apply_coupon_badge_shown", eventMap);
        } else {
            couponBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProfileSelected(SelectedProfileDetails profileDetails) {
        bookingSession.mSelectedProfileDetails = profileDetails;
        paymentWidget.onProfileChanged(profileDetails.profile);
    }

    /**
     * Result of the add-on consent request in onAddOnOptedIn.
     */
    private ResponseCallback<UpdateConsentResponse, HttpsErrorCodes> insuranceCallback = new ResponseCallback<UpdateConsentResponse, HttpsErrorCodes>() {

        @Override
        public void onFailure(Throwable error, HttpsErrorCodes errorObject) {
            // Runs only while the fragment is added and the activity is not finishing. The
            // server's header and text are shown when the error body has them, and the text is
            // also logged as the failure reason.
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                loader.dismiss();
                String errorReason = null;
                if (errorObject != null) {
                    errorReason = errorObject.getText();
                    showAlertDialog(errorObject.getHeader(), errorObject.getText());
                } else {
                    showAlertDialog(getResources().getString(R.string.generic_failure_header), getResources().getString(R.string.generic_failure_desc));
                }
                // This is the public two-argument overload, which logs the opt-in event. The
                // one-argument overload reports through InsuranceTracker after a booking result.
                trackInsuranceOptIn(false, errorReason);
            }
        }

        @Override
        public void onSuccess(UpdateConsentResponse insuranceResponse) {
            // The refetch brings in the estimate with the consent applied and takes over the
            // loader shown in onAddOnOptedIn.
            trackInsuranceOptIn(true, null);
            requestEstimate();
        }
    };

    public void onCorpOptionsChanged() {
        // If either the corporate reason mode or the expense-code mode is "mandatory", the
        // widget's profile mode becomes mandatory; otherwise it is optional. An open profile
        // dialog is refreshed as well.
        if ("mandatory".equalsIgnoreCase(userSession.getCorpReasonMode())
                || "mandatory".equalsIgnoreCase(userSession.getCorpExpenseCodeMode())) {
            paymentWidget.onProfileModeChanged("mandatory");
        } else {
            paymentWidget.onProfileModeChanged("optional");
        }
        if (profileSelectionFragment != null) {
            profileSelectionFragment.onProfileRefresh();
        }
    }

    /**
     * Sends one cab booking at a time: bookingInProgress blocks repeats until rideBookingCallback
     * clears it. On a first attempt, the loader is swapped for the retry screen while the request
     * runs. After a RETRY from that screen, the loader stays up and no new retry screen is
     * created.
     */
    private void startBooking(BookingRequest request) {
        if (!bookingInProgress) {
            loader.show();
            trackBookingCreate("booking_create", "outstation", categoryId, "");
            rideEstimateApi.createBooking(rideBookingCallback, buildBookingParams());
            // The request reaches the callback only through this hook; the body always comes from
            // buildBookingParams.
            rideBookingCallback.onRetryRequested(request);
            bookingInProgress = true;
            if (AbstractRetryFragment.Actions.RETRY != lastAction) {
                loader.dismiss();
                showRetryFragment();
            }
        }
    }

    /**
     * failure_reason is added only when the reason is non-null.
     */
    public void trackInsuranceOptIn(boolean isSuccess, String reason) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("status", isSuccess ? "success" : "failure");
        eventMap.put("source", "booking_review_card");
        if (reason != null) {
            eventMap.put("failure_reason", reason);
        }
        Analytics.trackEvent("rideinsurance_outstation_optedin", eventMap);
    }

    /**
     * Handles the cab booking result. Screens are forwarded to the parent BookingFragment as
     * reveal events or a retry flow, and bookingInProgress is cleared in both outcomes.
     */
    private RetryCallback rideBookingCallback = new RetryCallback() {
        @Override
        public void onSuccess(Object data) {
            if (!isAdded()) return;
            bookingInProgress = false;
            loader.dismiss();
            final TrackRideResponse rideResponse = (TrackRideResponse) data;
            if (rideResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                final String bookingId = rideResponse.getBooking().getBookingId();

                // Java precedence groups this as (retryDetails present with non-null
                // getDqMessages()) or a PAYMENT_CAPTURE_PENDING state. Either case sends the
                // response into the parent's retry flow instead of a confirmation.
                if (rideResponse.retryDetails != null && rideResponse.retryDetails.getDqMessages() != null
                        || AppState.getState(rideResponse.stateId) == AppState.PAYMENT_CAPTURE_PENDING) {
                    final RetryConfig.RetryConfigBuilder builder = new RetryConfig.RetryConfigBuilder();
                    builder.setResponse(rideResponse);
                    builder.setSubCategory(subCategoryId);
                    RetryConfig retryConfig = builder.build();
                    bookingFragment.forwardRetryDetails(rideResponse.crossSellCategoryId, rideResponse.crossSellButtonText, retryConfig.getRetryInfo(), rideResponse.showSelectProTip);
                    bookingFragment.startRetryFlow(retryConfig);
                } else {
                    // A ride-now booking shows a reveal: the upgrade template with the upgraded
                    // category's image when isFreeUpgrade(), otherwise the success template. A
                    // missing header falls back to the booking-confirmed string.
                    String rideType = rideMode == 1 ? "ride_now" : "ride_later";
                    trackBookingCreate("booking_confirmed", "outstation", categoryId, rideType);
                    if (rideMode == 1) {
                        if (rideResponse.isFreeUpgrade()) {
                            String header = rideResponse.getHeader();
                            String text = rideResponse.getText();
                            String category_id = rideResponse.getBooking().getCategoryId();
                            BookingConfirmDialog.ConfirmDataBuilder dataBuilder = new BookingConfirmDialog.ConfirmDataBuilder();
                            dataBuilder.setImageResId(CategoryUtils.getUpgradeImage(category_id));
                            dataBuilder.setFlagU(true);
                            dataBuilder.setCategoryId("outstation");
                            dataBuilder.setTitle(TextUtils.isEmpty(header) ? getString(R.string.booking_confirmed) : header);
                            dataBuilder.setSubText(text);
                            bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL, rideResponse,
                                    dataBuilder.build());
                        } else {
                            String header = rideResponse.getHeader();
                            String text = rideResponse.getText();
                            BookingConfirmDialog.ConfirmDataBuilder dataBuilder = new BookingConfirmDialog.ConfirmDataBuilder();
                            dataBuilder.setImageResId(R.drawable.booking_success);
                            dataBuilder.setCategoryId("outstation");
                            dataBuilder.setTitle(TextUtils.isEmpty(header) ? getString(R.string.booking_confirmed) : header);
                            dataBuilder.setSubText(text);
                            dataBuilder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                            bookingFragment.forwardRevealEvent(
                                    AbstractRetryFragment.RevealEvent.STATUS_REVEAL, rideResponse, dataBuilder.build());
                        }
                    } else {
                        // A ride-later booking has three outcomes: a recharge prompt with a
                        // recharge button (only when header and text are both present), a card
                        // dialog when rideLaterCardInfo is present, or the success reveal.
                        if (rideResponse.isRechargeScreen()) {
                            if (rideResponse.getHeader() != null && rideResponse.getText() != null) {
                                BookingConfirmDialog.ConfirmDataBuilder dataBuilder = new BookingConfirmDialog.ConfirmDataBuilder();
                                dataBuilder.setImageResId(R.drawable.booking_success);
                                dataBuilder.setCategoryId("outstation");
                                dataBuilder.setTitle(rideResponse.getHeader());
                                dataBuilder.setSubText(rideResponse.getText());
                                dataBuilder.setButtonText(OutstationConfirmationFragment.this.getActivity().getString(R.string.recharge));
                                dataBuilder.setRequestType(AbstractRetryFragment.Actions.OLA_MONEY_RECHARGE);
                                bookingFragment.forwardRevealEvent(
                                        AbstractRetryFragment.RevealEvent.STATUS_REVEAL, null, dataBuilder.build());
                            }
                        } else {
                            final TrackRideResponse.RideLaterCardInfo cardInfo = rideResponse.rideLaterCardInfo;
                            if (StringUtils.isPresent(cardInfo)) {
                                // retryFragment is the screen that showRetryFragment opened on the
                                // first attempt. It is hidden before the card dialog appears.
                                retryFragment.hideRetryView();
                                InfoCardDialog pointsDialog = new InfoCardDialog(getContext());
                                InfoCardDialog.Data content = new InfoCardDialog.Data();
                                content.title = rideResponse.getHeader();
                                content.subtitle = rideResponse.getText();
                                content.cardHeader = cardInfo.header;
                                content.ctaText = cardInfo.ctaText;
                                content.ctaUrl = cardInfo.ctaUrl;
                                content.points = cardInfo.pointsContentList;
                                content.dismissText = getString(R.string.got_it);
                                content.listener = new InfoCardDialog.Listener() {
                                    @Override
                                    public void onCtaClicked() {
                                        WebLauncher.open(mainActivity, cardInfo.ctaUrl, null);
                                    }

                                    @Override
                                    public void onDismissed() {
                                    }
                                };
                                pointsDialog.setData(content);
                                pointsDialog.show();
                            } else {
                                BookingConfirmDialog.ConfirmDataBuilder dataBuilder = new BookingConfirmDialog.ConfirmDataBuilder();
                                dataBuilder.setImageResId(R.drawable.booking_success);
                                dataBuilder.setCategoryId("outstation");
                                dataBuilder.setTitle(rideResponse.getHeader());
                                dataBuilder.setSubText(rideResponse.getText());
                                dataBuilder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                                bookingFragment.forwardRevealEvent(
                                        AbstractRetryFragment.RevealEvent.STATUS_REVEAL, null, dataBuilder.build());
                            }
                        }
                    }
                }
                // The success path and the failure path both report the insurance state through
                // the one-argument overload and log Booking_response.
                trackInsuranceOptIn(true);
                trackBookingResponse(true, bookingId, null);

            } else {
                // A non-SUCCESS status shows the error template, falling back to local strings for
                // a missing header or text.
                BookingConfirmDialog.ConfirmDataBuilder dataBuilder = new BookingConfirmDialog.ConfirmDataBuilder();
                dataBuilder.setImageResId(R.drawable.error);
                dataBuilder.setCategoryId("outstation");
                dataBuilder.setTitle(rideResponse.getHeader() != null ?
                        rideResponse.getHeader() :
                        getActivity().getString(R.string.sos_ec_header));
                dataBuilder.setSubText(rideResponse.getText() != null ?
                        rideResponse.getText() :
                        getActivity().getString(R.string.generic_failure_desc));
                dataBuilder.setTemplateType(BookingConfirmDialog.TemplateType.SUCCESS_ERROR);
                bookingFragment.forwardRevealEvent(AbstractRetryFragment.RevealEvent.STATUS_REVEAL,
                        null,
                        dataBuilder.build());

                trackInsuranceOptIn(false);
                trackBookingResponse(false, null, rideResponse.getReason());

            }
        }

        @Override
        public void onFailure(Throwable error) {
            VolleyError event = (VolleyError) error;
            if (!isAdded()) return;
            bookingInProgress = false;
            trackBookingResponseStatus("", false);
            trackInsuranceOptIn(false);
            loader.dismiss();
            handleError(event);
        }
    };

    /**
     * The result of the instrument refetch after a UPI action. Any response not marked FAILURE
     * updates the session payment details when present and reloads the widget.
     */
    private ResultCallback paymentStatusCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            if (!isAdded()) return;
            loader.dismiss();
            InstrumentListResponse paymentResultResponse = (InstrumentListResponse) data;
            if (paymentResultResponse != null && !"FAILURE".equalsIgnoreCase(paymentResultResponse.status)) {
                PaymentResponse paymentResponse = paymentResultResponse.paymentResponse;
                if (paymentResponse != null) {
                    bookingSession.setPaymentDetails(paymentResponse);
                }
                paymentWidget.reloadPaymentOptions();
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (!isAdded()) return;
            loader.dismiss();
            VolleyError cause = (VolleyError) e;

            handleError(cause);
        }
    };

    /**
     * Shows an error dialog for a volley failure: a no-connection dialog,
     * the server's error message when one can be parsed, or a generic message.
     */
    private void handleError(VolleyError cause) {
        if (cause != null) {
            if (cause instanceof com.android.volley.NoConnectionError) {
                String noNetworkHeader = getActivity().getString(R.string.unable_to_connect);
                String noNetworkText = getActivity().getString(R.string.no_internet_msg);
                showErrorDialog(noNetworkHeader, noNetworkText);
                return;
            }
            NetworkResponse networkResponse = cause.networkResponse;
            if ((networkResponse != null) && (networkResponse.data != null)) {
                final String json = new String(networkResponse.data);
                HttpsErrorCodes errorCodes = null;
                try {
                    errorCodes = new Gson().fromJson(json, HttpsErrorCodes.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (errorCodes != null) {
                    // These three fields outlive the dialog: showErrorDialog's dismiss and the
                    // retry screen's PENDING_PAYMENT action read them. A body that Gson cannot
                    // parse goes to the generic dialog instead.
                    pendingPayment = "PAYMENT_PENDING".equalsIgnoreCase(errorCodes.getReason());
                    instrumentType = errorCodes.instrumentType;
                    currencyCode = errorCodes.currencyCode;
                    showErrorDialog(
                            errorCodes.getHeader() != null ? errorCodes.getHeader() : getContext().getString(R.string.sos_ec_header),
                            errorCodes.getText() != null ? errorCodes.getText() : getContext().getString(R.string.generic_failure_desc));
                    // The forced logout starts after the error dialog is shown.
                    if (errorCodes.isForceLogout()) {
                        new ForceLogoutCommand(true).execute(getContext());
                    }
                    return;
                }
            }
        }
        showErrorDialog(null, null);
    }

    /**
     * An empty header or message falls back to the generic failure strings. On dismiss, the parent
     * refreshes its retry screen, and a pending payment flagged by handleError opens
     * PendingPaymentActivity with the instrument type and currency.
     */
    public void showErrorDialog(String header, String message) {
        String errorHead = TextUtils.isEmpty(header) ? getContext().getString(R.string.generic_failure_header) : header;
        String errorDesc = TextUtils.isEmpty(message) ? getContext().getString(R.string.generic_failure_desc) : message;
        infoDialog = new DialogHelper2(getContext());
        infoDialog.show(errorHead, errorDesc);
        infoDialog.setOnDismissListener(new DialogHelper2.DismissListener() {
            @Override
            public void onDismiss() {
                bookingFragment.refreshRetryFragment();
                if (pendingPayment) {
                    Intent intent = new Intent(getActivity(), PendingPaymentActivity.class);
                    intent.putExtra("instrument_type", instrumentType);
                    intent.putExtra("currency_code", currencyCode);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slideup, R.anim.noanimation);
                }
            }
        });
    }


    /**
     * Goes through AnalyticsTracker instead of Analytics. ride_type is added only for a non-empty
     * type, which happens for a confirmed booking.
     */
    private void trackBookingCreate(String eventName, String category, String subCategory, String type) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("category", category);
        eventMap.put("sub_category", subCategory);
        if (StringUtils.isNotEmpty(type)) {
            eventMap.put("ride_type", type);
        }
        analyticsTracker.trackEvent(eventName, eventMap);
    }

    /**
     * Slides the confirmation layout down by its own height, so it moves off screen below the
     * retry screen.
     */
    private void showRetryFragment() {
        ObjectAnimator
                .ofFloat(confirmationLayout, "translationY", 0.0f, confirmationLayout.getHeight())
                .start();
        // The false event marks the retry screen as open; onBackPressed posts the true
        // counterpart.
        EventBus.getDefault().post(new RetryEvent(false));
        String filterCategory = this.categoryId;
        LatLng pickupLatLng = pickupLocation.getLatLng();
        String pickupAddress = pickupLocation != null ? pickupLocation.getAddress() : null;
        String dropAddress = dropLocation != null ? dropLocation.getAddress() : null;
        retryFragment = OutstationRetryFragment.newInstance(this, filterCategory, pickupLatLng, pickupAddress, dropAddress,
                AbstractRetryFragment.Source.CAB_CONFIRMATION_FRAGMENT.ordinal(), rideMode == 1, categoryId, customCode, null, null);
        bookingFragment.showRetryFragment(retryFragment);
    }

    @Override
    public void onRetryAction(AbstractRetryFragment.Actions action, Bundle data) {
        // RETRY builds a request with the try_again flag (false when absent), clears corporate
        // values for a corporate profile, tracks under the same category split as confirmBooking
        // and books again through startBooking.
        switch (action) {
            case RETRY:
                lastAction = action;
                // Clearing the values makes the next booking body leave out the corporate keys,
                // because buildBookingParams skips empty values.
                if ("corporate".equalsIgnoreCase(profile)) {
                    clearCorpReasons();
                }
                BookingRequest request = new BookingRequest();
                request.tryAgain = data.getBoolean("try_again", false);
                if ("shuttle_outstation".equalsIgnoreCase(estimate.categoryId)) {
                    trackSubCategoryEvent("Retry Booking Clicked",
                            estimate.categoryId, subCategoryId);
                } else {
                    trackSubCategoryEvent("Retry Booking Clicked", "outstation",
                            categoryId);
                }
                startBooking(request);
                break;
            // Records the action and asks the host activity to launch recharge with "OM".
            case OLA_MONEY_RECHARGE:
                lastAction = action;
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).launchRecharge("OM");
                }
                break;
            // Opens the pending-payment screen only when the last parsed error flagged
            // PAYMENT_PENDING. Only the instrument type is passed here.
            case PENDING_PAYMENT:
                if (pendingPayment) {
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
     * Sets empty strings, not null, so buildBookingParams leaves all three keys out and TextUtils
     * checks treat them as absent.
     */
    private void clearCorpReasons() {
        corpReason = "";
        corpComment = "";
        corpExpenseCode = "";
    }

    /**
     * On failure, error_reason is sent as an empty string; on success, the booking id is sent
     * instead.
     */
    private void trackBookingResponse(boolean status, String bookingId, String reason) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(getActivity()));
        eventMap.put("status", String.valueOf(status));
        if (!status) {
            eventMap.put("error_reason", "");
        } else {
            eventMap.put("booking_id", bookingId);
        }

        Analytics.trackEvent("Booking_response", eventMap);
    }
}
