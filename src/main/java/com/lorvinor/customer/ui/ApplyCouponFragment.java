/*
 * Lets a rider type or pick a coupon code and sends it down one of four apply paths: booking
 * confirmation, shuttle, membership package, or an existing booking. The static factories store
 * the path's inputs in the argument bundle, onCreate copies them into fields, and onCreateView
 * binds the views and listeners. In standalone mode, onResume fetches coupon, offer and fallback
 * campaign lists from CommunicationHub into the adapter; otherwise it only shows the keyboard.
 * Each apply request answers through one of four ResultCallback fields, which hide the progress
 * bar, show an inline message or an error dialog, and pass the result to the host activity through
 * OnApplyCouponListener. The host activity must implement that interface, and confirmation-page
 * instances rely on a parent BookingFragment for dismissal and for the pickup fallback.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.commhub.CommunicationHubUtils;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.AppComponent;
import yoda.rearch.category.core.coupons.CampaignViewHolder;
import yoda.rearch.category.core.coupons.CouponAdapter;
import com.lorvinor.customer.coupons.ui.adapter.CouponListDecoration;
import yoda.rearch.category.core.coupons.CouponItemViewHolder;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import yoda.rearch.models.CouponApplyResponse;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.ShuttleCouponApplyResponse;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.confirmation.ZoneData;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.select.model.SelectCouponResponse;
import com.lorvinor.customer.select.ui.SelectMembershipPaymentActivity;
import com.lorvinor.customer.shuttle.ui.OlaShuttleDetailsFrag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.models.CampaignQuery;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.squareup.phrase.Phrase;

import androidx.core.view.ViewCompat;

import yoda.utils.StringUtils;

/**
 * Serves as the click listener for the clear button, the apply button and the code field,
 * dispatching on view id in onClick.
 */
public class ApplyCouponFragment extends Fragment implements View.OnClickListener {

    /**
     * Each factory sets it on its own instance and onCreate resets it from that instance's
     * arguments.
     */
    private boolean onConfirmationPage;
    /**
     * Public and not stored in the arguments, so onCreate does not restore it; of the shown
     * factories, only newSelectInstance sets it to false. When true, bindViews builds the coupon
     * list and onResume fetches campaigns; when false, the list gets no adapter and onResume only
     * shows the keyboard and hides the progress bar.
     */
    public boolean standalone = true;
    private static final String TAG = ApplyCouponFragment.class.getSimpleName();
    private CoordinatorLayout rootLayout;
    private ImageView clearButton;
    private Button applyButton;

    private EditText codeEditText;
    private TextView incorrectCouponTitle;

    private RecyclerView recyclerView;
    private CouponAdapter couponAdapter;

    private LinearLayoutManager layoutManager;
    private AppBarLayout appBarLayout;
    /**
     * categoryId picks the shuttle path when it equals "shuttle", and scopes campaign queries and
     * analytics; the shuttle strings default to "" when their arguments are absent.
     */
    private String categoryId, subCategoryId, bookingId, shuttlePass, twoWay, passId;
    private boolean isCorpBooking;
    private Toolbar toolbar;
    private long pickUpTime;
    /**
     * Code already applied before this screen opened; prefillCoupon puts it in the field and
     * setupRecyclerView hands it to the adapter.
     */
    private String appliedCoupon;
    /**
     * The attaching activity, cast in onAttach and cleared in onDetach; while it is null, results
     * are not forwarded and logFailureResponse logs nothing.
     */
    private OnApplyCouponListener listener;
    private LinearLayout incorrectCouponLayout;
    private AlertDialog errorDialog;
    private AppComponent dataProvider;
    /**
     * Read only for confirmation-page instances, with -1 when the argument is missing; only the
     * shuttle apply call sends it.
     */
    private int liveTripId;
    /**
     * On a non-confirmation instance, a non-empty value routes applies to the membership endpoint
     * instead of the booking endpoint.
     */
    private String selectPackageId;
    /**
     * Latest lists delivered by the three campaign callbacks; each stays null until its fetch
     * answers, and updateCouponLists relies on that null to tell a pending fallback from an empty
     * one.
     */
    private ArrayList<ParsedCampaign<Campaign>> couponList;
    private ArrayList<ParsedCampaign<Campaign>> offersList;
    private ArrayList<ParsedCampaign<Campaign>> otherOffersList;
    private boolean fromTrackRide;
    private boolean isOutstation;
    private Activity activity;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    /**
     * UNSPECIFIED unless the arguments carry is_ride_now, which only newConfirmationFragment sets.
     */
    private RideType rideType;
    private String cityName;
    private ProgressBar progressBar;
    private boolean appliedFromCta; // true when the coupon was applied from a list item's CTA

    /**
     * Read with getInt, so a fragment built without a zone sends 0 for both ids.
     */
    private int zoneId;
    private int zonePickupId;
	private String shareRideType;
    private boolean brandedZone;
    private int seats;

    /**
     * Builds the membership-package variant: off the confirmation page, not from track ride, and
     * not standalone, so applies go to applySelectCoupon and no campaign list is fetched.
     */
    public static ApplyCouponFragment newSelectInstance(String packageId) {
        ApplyCouponFragment fragment = new ApplyCouponFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_on_confirmation_page", false);
        arguments.putBoolean("is_from_trackride", false);
        fragment.onConfirmationPage = false;
        arguments.putString("select_package_id", packageId);
        fragment.setArguments(arguments);
        fragment.standalone = false;
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard and dismisses the most recent error dialog together with the view, so
        // neither is left over the host screen.
        super.onDestroyView();
        com.lorvinor.customer.utils.StringUtils.hideKeyboard(getActivity());
        ArrayList<Dialog> dialogs = new ArrayList<>(Arrays.asList(errorDialog));
        com.lorvinor.customer.utils.StringUtils.dismissDialogs(dialogs);

    }

    /**
     * Copies the factory arguments into fields. Without arguments, every field keeps its Java
     * default and only dataProvider is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            onConfirmationPage = arguments.getBoolean("is_on_confirmation_page");
            selectPackageId = arguments.getString("select_package_id");
            fromTrackRide = arguments.getBoolean("is_from_trackride");
            subCategoryId = arguments.getString("sub_category_id", "");
            isOutstation = arguments.getBoolean("is_outstation", false);
            cityName = arguments.getString("city_name", "");
            Bundle locationData = arguments.getBundle("location_data");
            // Pickup and drop come from one bundle, and getDouble returns 0.0 for a missing key,
            // so a bundle without drop keys gives a drop point at 0,0 rather than a null drop.
            if (locationData != null && !locationData.isEmpty()) {
                pickupLocation = new LocationData(locationData.getString("confirmation_address"),
                        new LatLng(locationData.getDouble("confirmation_latitude"),
                                locationData.getDouble("confirmation_longitude")));
                dropLocation = new LocationData(locationData.getString("confirmation_drop_address"),
                        new LatLng(locationData.getDouble("confirmation_drop_latitude"),
                                locationData.getDouble("confirmation_drop_longitude")));
            }
            // Confirmation instances need the pickup time and live trip id, while the other
            // instances need the booking id; both read applied_coupon.
            if (onConfirmationPage) {
                pickUpTime = arguments.getLong("pick_up_time");
                appliedCoupon = arguments.getString("applied_coupon");
                liveTripId = arguments.getInt("live_trip_id", -1);
            } else {
                bookingId = arguments.getString("booking_id");
                appliedCoupon = arguments.getString("applied_coupon");
            }
            isCorpBooking = arguments.getBoolean("is_corp_booking", false);
            categoryId = arguments.getString("category_id");
            shuttlePass = arguments.getString("SHUTTLE_PASS", "");
            twoWay = arguments.getString("is_two_way", "");
            passId = arguments.getString("pass_id", "");
            // containsKey separates an argument that was never sent from false; getBoolean alone
            // would read a missing key as false and report RIDE_LATER.
            if (arguments.containsKey("is_ride_now")) {
                rideType = arguments.getBoolean("is_ride_now") ? RideType.RIDE_NOW : RideType.RIDE_LATER;
            } else {
                rideType = RideType.UNSPECIFIED;
            }
            shareRideType = arguments.getString("share_ride_type");
            zoneId = arguments.getInt("zone_id");
            zonePickupId = arguments.getInt("zone_pickup_id");
            seats = arguments.getInt("seats");
            brandedZone = arguments.getBoolean("branded_zone");
        }
        // Needs the host activity's Application to be OlaApp; this component supplies the network
        // calls, user info and config used everywhere below.
        dataProvider = ((OlaApp) getActivity().getApplication()).getAppComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_apply_coupon, container, false);
        bindViews(view);
        // Prefill runs before setupListeners attaches the text watcher, so setting the text here
        // does not re-enable the apply button; it stays disabled until the user edits the code.
        prefillCoupon();
        setupListeners();
        logApplyOffer();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels in-flight requests carrying the two tags used here: "RideDetailsActivity" for
        // applyRideCoupon and TAG for the booking-coupon call.
        dataProvider.cancelRequests("RideDetailsActivity");
        dataProvider.cancelRequests(TAG);
    }

    private void prefillCoupon() {
        // Shows the clear button and keeps apply disabled, so an already-applied code is not sent
        // again without an edit.
        if (StringUtils.isValidString(appliedCoupon)) {
            codeEditText.setText(appliedCoupon); //prefill the coupon code
            showClearButton();
            disableApplyButton();
        }
    }

    private void setupRecyclerView() {
        if (recyclerView != null) {
            // The adapter receives couponItemListener, whose CTA clicks feed applyCoupon, and the
            // applied code.
            couponAdapter = new CouponAdapter(getActivity(), couponItemListener, appliedCoupon);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(couponAdapter);
            recyclerView.addItemDecoration(new CouponListDecoration(recyclerView));

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When a scroll settles with the first item fully visible, the app bar is
                    // expanded, except when the whole list fits. Example: with 3 items, first = 0
                    // and last = 2 = count - 1, so there is no expand; with 10 items and last = 4,
                    // the bar expands.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        boolean isFirstAndLastVisible = layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1 && firstCompletelyVisibleItem == 0;
                        if (firstCompletelyVisibleItem == 0 && !isFirstAndLastVisible) {
                            appBarLayout.setExpanded(true);
                        }
                    }
                }
            });
        }
    }

    private void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_button);


        incorrectCouponLayout = (LinearLayout) view.findViewById(R.id.incorrect_coupon_layout);

        clearButton = (ImageView) view.findViewById(R.id.clear_edit_text);
        recyclerView = (RecyclerView) view.findViewById(R.id.coupons_recycler_view);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        applyButton = (Button) view.findViewById(R.id.button_coupon_apply);
        codeEditText = (EditText) view.findViewById(R.id.enter_code);
        // The focus request is posted, so it runs after the current layout work instead of during
        // inflation.
        codeEditText.post(codeEditText::requestFocus);
        rootLayout = (CoordinatorLayout) view.findViewById(R.id.apply_coupon_root_layout);
        // Any change in the root's bottom edge re-checks whether the app bar must be expanded.
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom != bottom) {
                    expandAppBarIfNeeded();
                }
            }
        });
        incorrectCouponTitle = (TextView) view.findViewById(R.id.incorrect_coupon_title);
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.emptyView);

        // Only standalone instances get an adapter; in the other mode the list view stays without
        // one.
        if (standalone){
            setupRecyclerView();
        }

        // Disable dragging of the app bar once it has been laid out
        unlockAppBar();

    }

    /**
     * Dragging is turned off through a DragCallback that always returns false. The Behavior is
     * only usable after layout, so until ViewCompat reports the bar as laid out, the method
     * re-posts itself on the recycler view's queue and tries again.
     */
    private void unlockAppBar(){
        if (ViewCompat.isLaidOut(appBarLayout)) {
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)
                    ((CoordinatorLayout.LayoutParams)
                            appBarLayout.getLayoutParams()).getBehavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }else{
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    unlockAppBar();
                }
            });
        }
    }

    private void expandAppBarIfNeeded() {
        // canScrollVertically(-1) tests scrolling up and (1) tests scrolling down; the bar is
        // expanded only when the list can scroll in neither direction.
        boolean canScrollUp = recyclerView.canScrollVertically(-1);
        boolean isFirstAndLastVisible = recyclerView.canScrollVertically(1) || canScrollUp;
        if (!isFirstAndLastVisible) {
            appBarLayout.setExpanded(true);
        }
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before leaving, so it does not stay open over the previous
                // screen.
                hideKeyboard(codeEditText);
                goBack();
            }
        });
        clearButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        codeEditText.setOnClickListener(this);
        codeEditText.addTextChangedListener(codeTextWatcher);
        // On Enter, the keyboard is hidden. Returning false leaves the key event to the default
        // handling, and this listener itself never applies the code.
        codeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
                }
                return false;
            }
        });

    }

    private void goBack() {
        // Confirmation-page instances live inside BookingFragment, which removes them; the other
        // instances are left through the activity's back handling.
        if (onConfirmationPage) {
            ((BookingFragment) getParentFragment()).dismissApplyCoupon();
        } else {
            activity.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_edit_text:
                // Setting "" also fires the watcher, and the explicit calls after it also hide the
                // incorrect-coupon box, which the watcher does not touch.
                codeEditText.setText("");
                hideClearButton();
                disableApplyButton();
                hideIncorrectCouponLayout();
                break;
            case R.id.button_coupon_apply:
                // Resets the click source, so logApplyOfferResponse reports the apply button and
                // not a list CTA.
                appliedFromCta = false;
                // Only the trimmed length decides, but the untrimmed text is sent. Whitespace-only
                // input such as "  " goes to showIncorrectCoupon(false), which shows the box with
                // its title hidden.
                if (codeEditText.getText().toString().trim().length() > 0) {
                    hideIncorrectCouponLayout();
                    applyCoupon(codeEditText.getText().toString());
                    yoda.analytics.Analytics.trackEvent("apply_coupon_apply_clicked", getCategoryParams());
                } else {
                    showIncorrectCoupon(false);
                }
                break;
        }

    }


    /**
     * Skips a null view; uses the activity stored in onAttach for the system service.
     */
    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED asks for the keyboard even when the field gained focus without a touch,
            // as it does when onResume calls this.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    private void applyCoupon(String couponText) {
        // When offline, only the generic dialog appears; the progress bar is never shown, so
        // nothing has to hide it.
        if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(activity.getApplicationContext())) {
            showErrorDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        } else {
            showProgress();

            // On the confirmation page a pickup point is required: the "shuttle" category goes to
            // the shuttle endpoint, and every other category goes to the booking endpoint.
            if (onConfirmationPage) {
                if(getPickupLatLng()!=null) {
                    if ("shuttle".equals(categoryId)) {
                        applyShuttleCoupon(couponText);
                    } else {
                        // Pickup time is sent in whole seconds through integer division; for
                        // example, 90500 ms becomes "90". The TAG tag lets onStop cancel this
                        // request.
                        dataProvider.applyBookingCoupon(new WeakReference<>(couponApplyCallback), couponText, categoryId, subCategoryId,
                                String.valueOf(pickUpTime / 1000), getPickupLatLng(), dropLocation, shareRideType, zoneId, zonePickupId, seats, isCorpBooking,
                                selectPackageId, brandedZone, TAG);
                    }
                }else {
                    // With no pickup point, the progress bar is hidden at once and no request is
                    // sent.
                    hideProgress();
                }
            } else {
                // Off the confirmation page, a select package id means a membership coupon;
                // otherwise the code is applied to the existing booking.
                if(!TextUtils.isEmpty(selectPackageId)) {
                    applySelectCoupon(couponText);
                } else {
                    hideKeyboard(codeEditText);
                    applyRideCoupon(couponText);
                }
            }
        }
    }

    private void showCouponList() {
        if (recyclerView != null) {
            // Only a GONE list is made visible; an INVISIBLE list keeps its state.
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

    }

    private LatLng getPickupLatLng() {
        // Uses the pickup from the location_data argument when it was given; otherwise it asks the
        // parent BookingFragment.
        if(pickupLocation != null){
            return pickupLocation.getLatLng();
        }
        else {
            return ((BookingFragment) getParentFragment()).getPickupLatLng();
        }

    }

    private void applyRideCoupon(String couponText) {
        // The "RideDetailsActivity" tag matches the first cancelRequests call in onStop; the
        // answer goes to rideApplyCallback.
        dataProvider.applyRideCoupon(new WeakReference<>(rideApplyCallback), bookingId, couponText, categoryId, isCorpBooking, selectPackageId, "RideDetailsActivity");
    }

    private void applySelectCoupon(String couponText) {
        // A POST to "v3/lms/coupon_apply" at IMMEDIATE priority, parsed as SelectCouponResponse,
        // run through the data manager, with the answer going to membershipApplyCallback.
        RequestConfig.Builder networkRequestbuilder = new RequestConfig.Builder();
        networkRequestbuilder.setUrl("v3/lms/coupon_apply");
        networkRequestbuilder.setResponseClass(SelectCouponResponse.class);
        networkRequestbuilder.setPriority(Request.Priority.IMMEDIATE);
        networkRequestbuilder.setMethod(Request.Method.POST);
        networkRequestbuilder.setCallback(new WeakReference<ResultCallback>(membershipApplyCallback));
        networkRequestbuilder.setParams(buildSelectCouponParams(couponText));
        RequestConfig request = networkRequestbuilder.build();

        SimpleNetwork task = new SimpleNetwork(getContext(), request);
        dataProvider.getDataManager().executeRequest(task);
    }

    private Map<String, String> buildSelectCouponParams(String couponText) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", dataProvider.getUserInfo().getUserId());
        params.put("package_id", selectPackageId);
        params.put("voucher_code", couponText);
        Location location = dataProvider.getUserInfo().getUserLocation();
        // lat and lng are sent only when a user location is known; otherwise the keys are left
        // out. For example, a latitude of 12.97 is sent as "12.97".
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        return params;
    }

    private void applyShuttleCoupon(String couponText) {
        String mPickStopId, mDropStopId;
        // Stop ids come from the arguments when the factory stored drop_stop_id. Otherwise they
        // come from the default shared preferences as ints, where a missing key gives -1 and is
        // sent as "-1".
        if(getArguments().containsKey("drop_stop_id")){
            mPickStopId = getArguments().getString("pick_stop_id","");
            mDropStopId = getArguments().getString("drop_stop_id","");
        }else{
            mPickStopId = String.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("pick_stop_id", -1));
            mDropStopId = String.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("drop_stop_id", -1));
        }
        // route_id is sent as null when the factory did not copy it.
        dataProvider.getShuttleProvider().applyShuttleCoupon(new WeakReference<ResultCallback>(shuttleApplyCallback),
                couponText, liveTripId, isCorpBooking, shuttlePass, twoWay, passId, mPickStopId, mDropStopId,
                getArguments().getString("route_id",null));
    }

    /**
     * Public. The shown caller, couponApplyCallback, only runs for confirmation-page instances and
     * so takes the first branch; the else branch applies the code to the existing booking through
     * the ride endpoint.
     */
    public void onCouponApplied(String code, String couponDisplayText) {
        hideKeyboard(codeEditText);
        if (onConfirmationPage) { //on booking confirmation
            // Marks the user as having a coupon before notifying the activity and closing this
            // screen.
            dataProvider.getUserInfo().setCouponApplied(true);
            if (listener != null) {
                listener.onCouponSelected(code, couponDisplayText);
            }
            ((BookingFragment) getParentFragment()).dismissApplyCoupon();
        } else {//on ride details page
            showProgress();
            applyRideCoupon(code);
        }

    }

    private void logFailureResponse() {
        // Logs only while an activity is attached, because buildSourceParams derives the source
        // from the listener's type.
        if (listener != null) {
            HashMap<String, String> params = buildSourceParams();

            params.put("response", "failure");
            yoda.analytics.Analytics.trackEvent("Apply_offer_response", params);
        }
    }

    private void enableApplyButton() {
        applyButton.setEnabled(true);
    }

    private void disableApplyButton() {
        applyButton.setEnabled(false);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    private void hideClearButton() {
        clearButton.setVisibility(View.GONE);
    }


    /**
     * Answers booking-coupon applies from the confirmation page. The isAdded guard drops a
     * response that arrives after the fragment is removed, since getString and view updates need
     * an attached fragment.
     */
    ResultCallback couponApplyCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            if(!isAdded()){
                return;
            }
            hideProgress();
            CouponApplyResponse couponResponse = (CouponApplyResponse) response;

            // Status is compared case-insensitively: SUCCESS applies the code, FAILURE shows the
            // server's message inline, and any other status shows the generic dialog.
            if (couponResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                onCouponApplied(couponResponse.getCode(), couponResponse.getCouponDisplayText());
                logCouponAnalytics(true);
                logApplyOfferResponse(true, null, couponResponse.getCode());
            } else if (couponResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                logCouponAnalytics(false);
                showIncorrectCouponText(couponResponse);
                // Returns the list to its first item and expands the app bar before showing the
                // inline message.
                recyclerView.scrollToPosition(0);
                appBarLayout.setExpanded(true);
                showIncorrectCoupon(true);
                logApplyOfferResponse(false, couponResponse.getReason(), couponResponse.getCode());
            }else{
                logCouponAnalytics(false);
                // A status that is neither SUCCESS nor FAILURE is logged with the generic failure
                // text as its reason.
                logApplyOfferResponse(false, getString(R.string.generic_failure_desc), couponResponse.getCode());
                showErrorDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
            }

        }

        @Override
        public void onFailure(Throwable error) {
            if (!isAdded()) {
                return;
            }
            OLog.logError(error, "Failed to apply coupon");
            hideProgress();
            showErrorDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
            logCouponAnalytics(false);
            // error.getMessage() may be null, and logApplyOfferResponse then leaves out
            // error_reason.
            logApplyOfferResponse(false, error.getMessage(), "");
        }
    };



    ResultCallback shuttleApplyCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            // Logged before the isAdded check, so it is recorded even when the response is then
            // dropped.
            OLog.logInfo("Success to apply coupon");
            if (!isAdded()) {
                return;
            }
            hideProgress();
            ShuttleCouponApplyResponse couponResponse = (ShuttleCouponApplyResponse) response;

            if (couponResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                BookingFragment bookingFragment = (BookingFragment) getParentFragment();
                // The response is passed on only when the parent's sub panel holds an
                // OlaShuttleDetailsFrag; otherwise success just hides the progress bar and this
                // screen stays open.
                Fragment subPanelFragment = bookingFragment.getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
                if (subPanelFragment instanceof OlaShuttleDetailsFrag) {
                    hideKeyboard(codeEditText);
                    bookingFragment.dismissApplyCoupon();
                    ((OlaShuttleDetailsFrag) subPanelFragment).applyCoupon(couponResponse);
                }
            } else if (couponResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                // Header and text are joined through the string_space_string template into the
                // incorrect-coupon title.
                Phrase formatter = Phrase.from(getString(R.string.string_space_string));
                formatter.put("arg_one", couponResponse.getHeader());
                formatter.put("arg_two", couponResponse.getText());
                incorrectCouponTitle.setText(formatter.format());
                showIncorrectCoupon(true);
            } else {
                showErrorDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (!isAdded()) {
                return;
            }
            OLog.logError(error, "Failed to apply coupon");
            hideProgress();
            showErrorDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        }

    };

    /**
     * Answers applies to an existing booking, from applyRideCoupon. Track-ride instances send a
     * status event, while the others send "Rides Coupon Applied" only on success.
     */
    ResultCallback rideApplyCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            hideProgress();
            CouponApplyResponse couponResponse = (CouponApplyResponse) response;
            if (couponResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                if (fromTrackRide) {
                    HashMap<String, String> hashMap = new HashMap();
                    hashMap.put("status", "Success");
                    yoda.analytics.Analytics.trackEvent("Coupon applied on track ride", hashMap);
                } else {
                    yoda.analytics.Analytics.trackEvent("Rides Coupon Applied");
                }
                if (listener != null) {
                    // The activity receives the confirmed code and display text, and this fragment
                    // does not close itself here.
                    listener.onCouponSelected(couponResponse.getCode(), couponResponse.getCouponDisplayText());
                }
            } else {
                // Failure path: the track-ride failure event is sent first, then either the inline
                // message or the dialog, and then the generic failure log.
                if (fromTrackRide) {
                    HashMap<String, String> hashMap = new HashMap();
                    hashMap.put("status", "Failed");
                    yoda.analytics.Analytics.trackEvent("Coupon applied on track ride", hashMap);
                }
                if (couponResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                    showIncorrectCouponText(couponResponse);
                    recyclerView.scrollToPosition(0);
                    appBarLayout.setExpanded(true);
                    showIncorrectCoupon(true);
                } else {
                    showErrorDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
                }
                logFailureResponse();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A transport failure always shows the generic dialog and sends both the track-ride
            // and the generic failure events.
            OLog.logError(error, "CodeApplyRequest failed");
            hideProgress();
            showErrorDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
            if (fromTrackRide) {
                HashMap<String, String> hashMap = new HashMap();
                hashMap.put("status", "Failed");
                yoda.analytics.Analytics.trackEvent("Coupon applied on track ride", hashMap);
            }
            logFailureResponse();
        }

    };

    /**
     * Answers membership-package applies from applySelectCoupon. A status other than SUCCESS or
     * FAILURE only hides the progress bar.
     */
    ResultCallback membershipApplyCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            hideProgress();
            SelectCouponResponse couponResponse = (SelectCouponResponse) response;
            if (couponResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                if (listener != null) {
                    listener.onCouponSelected(couponResponse.getCode(), couponResponse.couponDisplayText);
                    // The keyboard is hidden only when a listener received the code, because the
                    // call sits inside the listener check.
                    hideKeyboard(codeEditText);
                }
            } else if (couponResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                Phrase formatter = Phrase.from(getString(R.string.string_space_string));
                formatter.put("arg_one", couponResponse.getHeader());
                formatter.put("arg_two", couponResponse.getText());
                incorrectCouponTitle.setText(formatter.format());
                showIncorrectCoupon(true);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (!isAdded()) {
                return;
            }
            hideProgress();
            showErrorDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        }
    };

    /**
     * Sends one "Apply_offer" event each time the view is created. peak_multiplier comes from the
     * surcharge details of the category and falls back to "1.0"; for example, config without
     * surcharge data gives "1.0".
     */
    private void logApplyOffer() {
        HashMap<String, String> hashMap = buildSourceParams();
        CustomerSession config = dataProvider.getConfig();
        CityBaseCarModelDetailsResponse response = null;

        if (config.getSurchargeFareData() != null && config.getSurchargeFareData().getCarModels() != null) {
            response = config.getSurchargeFareData().getCarModels().getCategoryDetails(categoryId);
        }
        if (response != null) {
            hashMap.put("peak_multiplier", com.lorvinor.customer.utils.StringUtils.valueOrDefault(response.getSurchargeAmount(), "1.0"));
        } else {
            hashMap.put("peak_multiplier", "1.0");
        }
        hashMap.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(activity));
        yoda.analytics.Analytics.trackEvent("Apply_offer", hashMap);

    }

    private void showIncorrectCoupon(boolean couponCodeInvalid) {
        // With true, the title shows the server's message; with false, as for empty input, the box
        // is shown without a title.
        incorrectCouponLayout.setVisibility(View.VISIBLE);
        incorrectCouponTitle.setVisibility(couponCodeInvalid ? View.VISIBLE : View.GONE);
    }

    private void hideIncorrectCouponLayout() {
        incorrectCouponLayout.setVisibility(View.GONE);
    }

    private void showIncorrectCouponText(CouponApplyResponse couponResponse) {
        Phrase formatter = Phrase.from(getString(R.string.string_space_string));
        formatter.put("arg_one", couponResponse.getHeader());
        formatter.put("arg_two", couponResponse.getText());
        // Uses the same header-and-text template as the shuttle and membership failures, but for
        // CouponApplyResponse.
        incorrectCouponTitle.setText(formatter.format().toString());
    }

    /**
     * Sends category events only for "outstation" and "local", matched case-insensitively; other
     * categories, or a category that is not a valid string, send nothing. Example: categoryId
     * "LOCAL" with RIDE_LATER gives the rentals event with Ride Type "Ride later".
     */
    private void logCouponAnalytics(boolean validCoupon) {
        if (StringUtils.isValidString(categoryId)) {

            String rideType = null;
            // Switches on the field through this, because the local variable above has the same
            // name.
            switch (this.rideType) {

                case RIDE_NOW:
                    rideType = "Ride now";
                    break;
                case RIDE_LATER:
                    rideType = "Ride later";
                    break;
                case UNSPECIFIED:
                    rideType = "N/A";
                    break;
            }

            HashMap<String, String> properties = new HashMap<>();
            properties.put("status", validCoupon ? "Valid Coupon" : "Invalid Coupon");
            switch (categoryId.toLowerCase()) {

                case "outstation":
                    yoda.analytics.Analytics.trackEvent("Outstation- Coupon Applied", properties);
                    break;
                case "local":
                    properties.put("Ride Type", rideType);
                    yoda.analytics.Analytics.trackEvent("Rentals- Coupon applied ", properties);
                    break;
            }

        }

    }


    /**
     * Sends both status ("true"/"false") and response ("success"/"failure"). click_source comes
     * from appliedFromCta, error_reason is added only when not null, and a null code becomes
     * null-safe.
     */
    private void logApplyOfferResponse(boolean success, String errorMessage, String couponCode) {
        HashMap<String, String> params = buildSourceParams();
        params.put("status", String.valueOf(success));
        params.put("response", success ? "success" : "failure");
        params.put("click_source", (appliedFromCta ? "apply_coupon_cta" : "apply_coupon_apply_button"));
        if (errorMessage != null) {
            params.put("error_reason", errorMessage);
        }
        params.put("coupon_code", com.lorvinor.customer.utils.StringUtils.nullSafe(couponCode));
        params.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(activity));
        yoda.analytics.Analytics.trackEvent("Apply_offer_response", params);

    }

    /**
     * Outstation rides log the fixed "outstation" as cab_category, with categoryId moved to
     * sub_category. The source comes from the listener's class and defaults to "confirmation",
     * also when the listener is null.
     */
    private HashMap<String, String> buildSourceParams() {
        HashMap<String, String> analyticsParams = new HashMap<>();
        if (isOutstation) {
            analyticsParams.put("cab_category", "outstation");
            analyticsParams.put("sub_category", categoryId);
        } else {
            analyticsParams.put("cab_category", com.lorvinor.customer.utils.StringUtils.nullSafe(categoryId));
            analyticsParams.put("sub_category", com.lorvinor.customer.utils.StringUtils.nullSafe(subCategoryId));
        }
        String source = "confirmation";
        if (listener instanceof TrackRideActivity) {
            source = "track_ride";
        } else if (listener instanceof BillingDetailsActivity) {
            source = "ride_details";
        } else if(listener instanceof SelectMembershipPaymentActivity) {
            source = "select_membership";
        }
        analyticsParams.put("source", source);
        return analyticsParams;
    }

    /**
     * Builds a track-ride instance for an existing booking; is_from_trackride true makes
     * rideApplyCallback send the track-ride events.
     */
    public static ApplyCouponFragment newTrackRideFragment(String bookingId, String category, boolean isCorpBooking, boolean isOutstation, String cityName) {
        ApplyCouponFragment fragment = new ApplyCouponFragment();
        Bundle args = new Bundle();
        args.putString("category_id", category);
        args.putString("booking_id", bookingId);
        args.putBoolean("is_on_confirmation_page", false);
        args.putBoolean("is_from_trackride", true);
        args.putBoolean("is_outstation", isOutstation);
        args.putBoolean("is_corp_booking", isCorpBooking);
        args.putString("city_name", cityName);
        fragment.setArguments(args);
        fragment.onConfirmationPage = false;
        return fragment;
    }


    /**
     * The only factory that sets is_ride_now and sub_category_id, so only these instances log a
     * real ride type.
     */
    public static ApplyCouponFragment newConfirmationFragment(String category, long pickUpTime, String appliedCoupon, Bundle locationData, String subCategory, boolean isCorpBooking,
                                                              String selectPackageId, boolean isRideNow) {
        ApplyCouponFragment fragment = new ApplyCouponFragment();
        Bundle args = new Bundle();
        args.putString("sub_category_id", subCategory);
        args.putString("category_id", category);
        args.putLong("pick_up_time", pickUpTime);
        args.putString("applied_coupon", appliedCoupon);
        args.putBoolean("is_on_confirmation_page", true);
        args.putBoolean("is_from_trackride", false);
        args.putBundle("location_data", locationData);
        args.putBoolean("is_ride_now", isRideNow);
        args.putBoolean("is_corp_booking", isCorpBooking);
        args.putString("select_package_id", selectPackageId);
        fragment.setArguments(args);
        fragment.onConfirmationPage = true;
        return fragment;
    }

	/**
	 * Zone ids are stored only when a zone is given; otherwise onCreate reads 0 for both.
	 */
	public static ApplyCouponFragment newZoneConfirmationFragment(String category, long pickUpTime, String appliedCoupon, Bundle locationData,
                                                                  ZoneData zone, int seats, boolean isCorpBooking, boolean brandedZone, String shareRideType) {
        ApplyCouponFragment fragment = new ApplyCouponFragment();
        Bundle args = new Bundle();
        args.putString("category_id", category);
        args.putLong("pick_up_time", pickUpTime);
        args.putString("applied_coupon", appliedCoupon);
        args.putBoolean("is_on_confirmation_page", true);
        args.putBoolean("is_from_trackride", false);
        args.putBoolean("is_corp_booking", isCorpBooking);
        args.putBundle("location_data", locationData);
        if (zone != null) {
            args.putInt("zone_id", zone.getZoneId());
            args.putInt("zone_pickup_id", zone.getSelectedZonePickupId());
        }
        args.putBoolean("branded_zone", brandedZone);
        args.putInt("seats", seats);
        args.putString("share_ride_type", shareRideType);
        fragment.setArguments(args);
        fragment.onConfirmationPage = true;
        return fragment;
    }


    /**
     * Same arguments as newTrackRideFragment, except is_from_trackride is false, so ride applies
     * send "Rides Coupon Applied" instead of track-ride events.
     */
    public static ApplyCouponFragment newTrackRideBookingFragment(String bookingId, String category, boolean isCorpBooking, boolean isOutstation, String cityName) {
        ApplyCouponFragment fragment = new ApplyCouponFragment();
        Bundle args = new Bundle();
        args.putString("category_id", category);
        args.putString("booking_id", bookingId);
        args.putBoolean("is_on_confirmation_page", false);
        args.putBoolean("is_from_trackride", false);
        args.putBoolean("is_outstation", isOutstation);
        args.putBoolean("is_corp_booking", isCorpBooking);
        args.putString("city_name", cityName);
        fragment.setArguments(args);
        fragment.onConfirmationPage = false;
        return fragment;
    }


    /**
     * subCount becomes category_id, so applyCoupon takes the shuttle path only when it equals
     * "shuttle". extras must be non-null, because it is read without a check.
     */
    public static ApplyCouponFragment newShuttleFragment(String subCount, int liveTripId, boolean isCorpBooking, String appliedCoupon, boolean isPass, Bundle extras) {
        ApplyCouponFragment fragment = new ApplyCouponFragment();
        Bundle args = new Bundle();
        args.putString("category_id", subCount);
        args.putBoolean("is_on_confirmation_page", true);
        args.putBoolean("is_from_trackride", false);
        args.putBoolean("is_corp_booking", isCorpBooking);
        args.putInt("live_trip_id", liveTripId);
        args.putString("is_two_way", extras.getString("two_way_booked",""));
        args.putString("pass_id", extras.getString("selected_pass_option", ""));
        args.putString("applied_coupon", appliedCoupon);
        // Route extras carry stop ids as strings. Both blocks write drop_stop_id, which
        // applyShuttleCoupon checks, and if both keys are present the int-based second block
        // overwrites the first. For example, pickup_stop_id without an int drop_stop_id gives
        // "-1".
        if(extras.containsKey("route_id")) {
            args.putString("route_id", extras.getString("route_id", ""));
            args.putString("pick_stop_id", extras.getString("pick_stop_id", ""));
            args.putString("drop_stop_id", extras.getString("drop_stop_id", ""));
        }
        if(extras.containsKey("pickup_stop_id")) {
            args.putString("pick_stop_id", String.valueOf(extras.getInt("pickup_stop_id", -1)));
            args.putString("drop_stop_id", String.valueOf(extras.getInt("drop_stop_id", -1)));
        }
        fragment.setArguments(args);
        fragment.onConfirmationPage = true;
        // Marks a pass or a single ride; onCreate reads this as shuttlePass, and it is sent with
        // the shuttle apply.
        if (isPass) {
            args.putString("SHUTTLE_PASS", "pass");
        } else {
            args.putString("SHUTTLE_PASS", "single");
        }
        return fragment;
    }

    /**
     * Each call inflates and creates a new dialog and stores it in errorDialog, which the OK
     * button and onDestroyView dismiss.
     */
    protected void showErrorDialog(String errorTitle, String errorMessage) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        errorDialog = new AlertDialog.Builder(activity).setView(container).create();

        TextView title = (TextView) container.findViewById(R.id.item_header);
        title.setText(errorTitle);
        TextView desc = (TextView) container.findViewById(R.id.item_message);
        desc.setText(errorMessage);
        View okButton = container.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    /**
     * Implemented by the host activity, which gets the accepted code and its display text.
     */
    public interface OnApplyCouponListener {
        public void onCouponSelected(String code, String couponDisplayText);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // A host that does not implement the listener fails here with a clearer message; the
        // stored activity supplies system services and the network type.
        try {
            listener = (OnApplyCouponListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OnApplyCouponListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener, so later results are not forwarded to a detached activity.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Non-standalone instances only show the keyboard. Standalone ones attach the view tracker
        // and start two queries by campaign id, paired with categoryId, with the same expired,
        // unique and city settings.
        if (!standalone) {
            showKeyboard(codeEditText);
            hideProgress();
        } else {
            recyclerView.addOnChildAttachStateChangeListener(couponMessageTracker);
            CommunicationHub.fetchCampaigns(new CampaignQuery.Builder().campaignIds("offers_screen", categoryId).expired(true).filters(buildCityParams()).unique(true), couponsCallback, Campaign.class);
            CommunicationHub.fetchCampaigns(new CampaignQuery.Builder().campaignIds("related_offers", categoryId).expired(true).filters(buildCityParams()).unique(true), relatedOffersCallback, Campaign.class);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes everything onResume started, including the fallback fetch, so each resume starts
        // from fresh queries.
        recyclerView.removeOnChildAttachStateChangeListener(couponMessageTracker);
        CommunicationHub.cancelFetch(couponsCallback);
        CommunicationHub.cancelFetch(relatedOffersCallback);
        CommunicationHub.cancelFetch(otherOffersCallback);


    }


    /**
     * Stores the coupon list. When it is empty, it asks for the fallback offers, and either way it
     * pushes all three current lists to the adapter.
     */
    CampaignListCallback<Campaign> couponsCallback = new CampaignListCallback<Campaign>() {
        @Override
        public void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> couponList) {
            // Ends its own fetch once a list arrives; the next onResume starts a new one.
            CommunicationHub.cancelFetch(couponsCallback);
            ApplyCouponFragment.this.couponList = couponList;
            if (couponList.size() > 0) {
                showCouponList();
                yoda.analytics.Analytics.trackEvent("coupons_shown", getCategoryParams());

            } else {
                loadRelatedOffers();

            }
            updateCouponLists(ApplyCouponFragment.this.couponList, ApplyCouponFragment.this.offersList, ApplyCouponFragment.this.otherOffersList);
        }
    };

    /**
     * Same handling as couponsCallback for the related-offers list; when both lists come back
     * empty, both may call loadRelatedOffers, and its isFetching check keeps it to one fallback
     * fetch.
     */
    CampaignListCallback<Campaign> relatedOffersCallback = new CampaignListCallback<Campaign>() {
        @Override
        public void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> bookingItems) {
            CommunicationHub.cancelFetch(relatedOffersCallback);
            ApplyCouponFragment.this.offersList = bookingItems;
            if (bookingItems.size() > 0) {
                showCouponList();
                yoda.analytics.Analytics.trackEvent("offers_shown", getCategoryParams());
            } else {
                loadRelatedOffers();

            }
            updateCouponLists(ApplyCouponFragment.this.couponList, ApplyCouponFragment.this.offersList, ApplyCouponFragment.this.otherOffersList);
        }
    };

    /**
     * The fallback list has no further fallback; it is stored and pushed even when empty, which is
     * what lets updateCouponLists stop waiting.
     */
    CampaignListCallback<Campaign> otherOffersCallback = new CampaignListCallback<Campaign>() {
        @Override
        public void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> otherOffers) {
            CommunicationHub.cancelFetch(otherOffersCallback);
            ApplyCouponFragment.this.otherOffersList = otherOffers;
            if (otherOffers.size() > 0) {
                showCouponList();
                yoda.analytics.Analytics.trackEvent("other_offers_shown", getCategoryParams());
            }
            updateCouponLists(ApplyCouponFragment.this.couponList, ApplyCouponFragment.this.offersList, ApplyCouponFragment.this.otherOffersList);
        }
    };

    /**
     * Once either primary list has items, every delivery updates the adapter at once, even while
     * the other lists are still null. Example: empty coupons with pending offers and other offers
     * leave the adapter unchanged until the other offers arrive.
     */
    private void updateCouponLists(ArrayList<ParsedCampaign<Campaign>> couponsList, ArrayList<ParsedCampaign<Campaign>> offersList, ArrayList<ParsedCampaign<Campaign>> otherOffersList) {
        // With no coupons and no offers, wait for the other offers before updating
        if (!StringUtils.isValidList(couponsList) && !StringUtils.isValidList(offersList)) {
            if (otherOffersList != null) {
                couponAdapter.setItems(couponsList, offersList, otherOffersList);
            }
        } else {
            couponAdapter.setItems(couponsList, offersList, otherOffersList);
        }

    }

    private void loadRelatedOffers() {
        // Queries by request types and a view tag rather than campaign ids, and only when the
        // adapter asks for related offers.
        if (couponAdapter.shouldShowRelatedOffers() && !CommunicationHub.isFetching(otherOffersCallback)) {
            CommunicationHub.fetchCampaigns(new CampaignQuery.Builder().requestTypes("offers_screen", "related_offers").viewTags(categoryId)
                    .unique(true)
                    .filters(buildCityParams())
                    .expired(true), otherOffersCallback, Campaign.class);
        }
    }

    private HashMap<String, String> buildCityParams() {
        HashMap<String, String> cityParams = new HashMap<>();
        // The city argument wins over the config city, and it is uppercased: "delhi" becomes
        // "DELHI", with the country code added. With neither city valid, the map is empty.
        String currentCity = StringUtils.isValidString(cityName) ? cityName : dataProvider.getConfig().getCurrentCity();
        if (StringUtils.isValidString(currentCity)) {
            cityParams.put("city", currentCity.toUpperCase());
            cityParams.put("country_code", dataProvider.getConfig().getCountryCode());
        }
        return cityParams;
    }


    /**
     * Handles the apply and info buttons on list cards.
     */
    CouponItemViewHolder.CouponItemListener couponItemListener = new CouponItemViewHolder.CouponItemListener() {
        @Override
        public void onApplyClick(CampaignViewHolder holder, String couponMsg, ParsedCampaign<Campaign> card) {
            // Set before the request, so logApplyOfferResponse reports the list CTA as the source.
            appliedFromCta = true;

            // Setting the text fires the watcher, which enables apply and shows clear; the code is
            // then read back from the field and applied.
            codeEditText.setText(couponMsg);
            hideIncorrectCouponLayout();
            applyCoupon(codeEditText.getText().toString());
            yoda.analytics.Analytics.trackEvent("apply_coupon_cta_clicked", addCategoryParam(CommunicationHubUtils.buildParams(card)));
        }

        @Override
        public void onInfoClick(ParsedCampaign<Campaign> card) {
            yoda.analytics.Analytics.trackEvent("apply_coupon_more_details_viewed", addCategoryParam(CommunicationHubUtils.buildParams(card)));

        }

    };
    /**
     * Drives the clear and apply controls from the field's length only; any character, even a
     * space, enables apply.
     */
    private final TextWatcher codeTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field hides clear and disables apply; any other length does the reverse.
            if (s.length() == 0) {
                hideClearButton();
                disableApplyButton();
            } else {
                showClearButton();
                enableApplyButton();
            }
        }
    };

    /**
     * Sends a view event for each list card that attaches to the window. Only the four listed view
     * types are tracked, and every attached child is cast to CampaignViewHolder.
     */
    private RecyclerView.OnChildAttachStateChangeListener couponMessageTracker = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            int position = ((CampaignViewHolder) recyclerView.getChildViewHolder(view)).getAdapterPosition();
            int type = recyclerView.getAdapter().getItemViewType(position);

            switch (type) {
                case 0:
                case 1:
                case 6:
                case 7:
                    CouponAdapter couponAdapter = (CouponAdapter) recyclerView.getAdapter();
                    ParsedCampaign<Campaign> couponMsg = null;
                    // Position 0 is treated as a non-card row and coupons as positions 1 to n.
                    // With 3 coupons and 2 offers, positions 1 to 3 map to coupons 0 to 2,
                    // position 4 maps to nothing, and positions 5 and 6 map to offers 0 and 1
                    // through position - (3 + 2).
                    if (couponAdapter.getCoupons() != null && couponAdapter.getCoupons().size() > 0 && position > 0 && position - 1 < couponAdapter.getCoupons().size()) {
                        couponMsg = couponAdapter.getCoupons().get(position - 1);
                    } else if (couponAdapter.getOffers() != null && couponAdapter.getCoupons() != null && couponAdapter.getCoupons().size() == 0 && couponAdapter.getOffers().size() > 0 && position > 0 && position - 1 < couponAdapter.getOffers().size()) {
                        couponMsg = couponAdapter.getOffers().get(position - 1);
                    } else if (couponAdapter.getOffers() != null && couponAdapter.getCoupons() != null && couponAdapter.getOffers().size() == 0 && couponAdapter.getCoupons().size() == 0 && couponAdapter.getOtherOffers() != null && couponAdapter.getOtherOffers().size() > 0 && position > 0 && position - 1 < couponAdapter.getOtherOffers().size()) {
                        couponMsg = couponAdapter.getOtherOffers().get(position - 1);
                    } else if (couponAdapter.getOffers() != null && couponAdapter.getCoupons() != null && couponAdapter.getOffers().size() > 0 && couponAdapter.getCoupons().size() > 0 && position > couponAdapter.getCoupons().size() + 1 && position < couponAdapter.getCoupons().size() + 2 + couponAdapter.getOffers().size()) {
                        couponMsg = couponAdapter.getOffers().get(position - (couponAdapter.getCoupons().size() + 2));

                    }
                    if (couponMsg != null) {
                        yoda.analytics.Analytics.trackEvent("apply_coupon_message_viewed", addCategoryParam(CommunicationHubUtils.buildParams(couponMsg)));
                    }
                    break;
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private HashMap<String, String> getCategoryParams() {
        // Gives a new map holding only category_id.
        return addCategoryParam(null);
    }

    /**
     * Adds category_id to the map it is given and returns that same map, or creates a new one for
     * null; the value may be null.
     */
    private HashMap<String, String> addCategoryParam(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("category_id", categoryId);
        return params;
    }

    /**
     * Maps to the labels used in logCouponAnalytics: "Ride now", "Ride later" and "N/A".
     */
    private enum RideType {
        RIDE_NOW, RIDE_LATER, UNSPECIFIED
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When accessibility is on, it sends a content-changed event and then posts focus to the
        // code field, so the field gets focus as soon as the screen opens.
        AccessibilityUtils.runIfAccessibilityEnabled(() -> AccessibilityUtils.getAccessibilityManager(view.getContext()).sendAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)));
        AccessibilityUtils.postFocusEvent(codeEditText);
    }
}
