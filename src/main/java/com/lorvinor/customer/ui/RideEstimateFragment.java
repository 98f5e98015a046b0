/*
 * Requests and shows a fare estimate for one ride category between a pickup point and a drop
 * point: fare, approximate travel time, surcharge note, disclaimer and a differential fare
 * break-up list. newInstance packs the inputs into arguments, and onCreate unpacks them into
 * fields. onCreateView asks for an estimate when a drop is known. Otherwise onViewCreated opens a
 * drop search, whose result comes back through EventBus to onEvent and starts a new request.
 * fareCallback handles the estimate response and may follow it with a city fare request, handled
 * by categoryDetailsCallback; both feed carModelDetails into the break-up list. Closing posts the
 * displayed fare text in an event before the hosting activity removes the fragment.
 */
package com.lorvinor.customer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.events.FareEstimateClosedEvent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.CategoryEstimate;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.DifferentialFareBreakUpResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.RideEstimateResponse;
import com.lorvinor.customer.model.SurchargeFareData;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.search.FallBacks;
import com.lorvinor.customer.tracking.booking.CabPriceTracker;
import com.lorvinor.customer.ui.widgets.InfoDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.squareup.phrase.Phrase;
import org.parceler.Parcels;
import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

/**
 * Shows the fare estimate for the selected ride category.
 */
@SuppressWarnings("PMD.GodClass")
public class RideEstimateFragment extends Fragment implements View.OnClickListener, InfoDialog.OnDismissListener, BackPressListener {

    /**
     * Also passed as the request tag in requestFareEstimate.
     */
    public static final String TAG = RideEstimateFragment.class.getSimpleName();

    /**
     * The LocationData objects are used for price tracking, while the requests use the separate
     * coordinate, address and place id fields below; onEvent replaces those drop fields but leaves
     * dropLocation as it was unpacked.
     */
    private LocationData pickUpLocation, dropLocation;
    private String pickUpPlaceId, dropPlaceId;
    private double pickUpLat, pickUpLng;
    private String pickUpAddress;
    private String pickUpName;
    /**
     * A drop at 0,0 means no drop has been chosen yet; onCreate falls back to 0 when the arguments
     * carry no drop.
     */
    private double dropLat, dropLng;
    private String dropAddress;
    private String dropName;
    /**
     * Keys the lookup in the estimate response, the surcharge details, the request and every
     * analytics event.
     */
    private String categoryId;
    private String categoryIdList;
    private String pickupMode;
    private long pickupTime;
    private String coupon;
    /**
     * Set to -1 when the argument is absent, and sent as is with the estimate request.
     */
    private int pickupZoneId;

    private TextView pickUpAddressText, dropAddressText;
    private TextView totalFareText;
    private TextView approxTimeText;
    private TextView surchargeNoteText;
    private LinearLayout differentialPricingList;
    private RelativeLayout loadingView;
    private LinearLayout invalidDropLayout;
    private LinearLayout fareEstimateLayout;
    private TextView errorText;
    private TextView estimateDeclText;

    /**
     * Holds only the failure dialog, so onDestroyView can dismiss it; the no-internet dialog is
     * never stored here.
     */
    private AlertDialog dialog;

    private Toolbar toolbar;
    /**
     * Surcharge type, amount and fare break-up for the selected category. It may come from the
     * arguments, the session's cached surcharge data, or a city fare response, and it can become
     * null again after categoryDetailsCallback runs.
     */
    private CityBaseCarModelDetailsResponse carModelDetails;

    /**
     * Session singleton that holds the cached surcharge data and per-category rate estimates; the
     * estimate and city fare responses are written back here when estimating all categories.
     */
    private CustomerSession fareCache;
    private boolean isUpfront;

    private boolean brandedZone;

    private AppComponent appState;
    /**
     * Last estimate found for categoryId; null until the first successful response, so
     * sendCategoryAnalytics reports "NA" before then.
     */
    private CategoryEstimate rateEstimate;
    /**
     * Copied from the estimate only when it carries non-null display text; otherwise the previous
     * values stay.
     */
    private boolean surchargeApplicable;
    private String displayText;
    /**
     * Chooses the analytics screen name, whether responses are saved to the session, and whether a
     * surcharge change triggers a city fare refresh.
     */
    private boolean estimateAllCategory;

    private AddressLookupTask addressTask;
    /**
     * Set in onAttach, which runs before onCreate, so every later lifecycle method and callback
     * can use it.
     */
    private MainActivity mainActivity;
    private LatLng pickUpLatLng;

    /**
     * Besides showing the text, this clears the per-category fares held in the app config.
     */
    private void showErrorMessage(String display) {
        // Callers switch the error layout on first; the fare text is blanked so closeFragment then
        // reports an empty fare.
        errorText.setText(display);
        totalFareText.setText("");
        appState.getAppConfig().clearCategoryPriceMap();
    }

    /**
     * Unlike showErrorMessage, this leaves the app config prices alone and does nothing for a null
     * or empty message. fareCallback calls it with a per-category error even when the overall
     * status is SUCCESS, and updateFareViews still refills the fare text afterwards.
     */
    private void showErrorIfValid(String errorMessage) {
        if (StringUtils.isNotEmpty(errorMessage)) {
            setInvalidDropVisible(true);
            errorText.setText(errorMessage);
            totalFareText.setText("");
        }
    }

    /**
     * The error layout and the fare layout with its disclaimer are always shown in opposite
     * states.
     */
    private void setInvalidDropVisible(boolean visible) {
        if (visible) {
            invalidDropLayout.setVisibility(View.VISIBLE);
            fareEstimateLayout.setVisibility(View.GONE);
            estimateDeclText.setVisibility(View.GONE);
        } else {
            invalidDropLayout.setVisibility(View.GONE);
            fareEstimateLayout.setVisibility(View.VISIBLE);
            estimateDeclText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * pickUpLocation must be non-null because its coordinates are read directly, while a null
     * dropLocation writes no drop keys at all. Names are stored only for favourites, which is what
     * later turns the address line into "name - address". The keys must match the reads in
     * onCreate, including the mixed-case drop name key.
     */
    public static RideEstimateFragment newInstance(LocationData pickUpLocation, LocationData dropLocation, String categoryId, String pickupMode, long pickupTime,
            String coupon, CityBaseCarModelDetailsResponse carModelDetails,
            int pickupZoneId, boolean estimateAllCategory, boolean isUpfront, String categoryList,boolean brandedZone) {

        RideEstimateFragment rideEstimateFragment = new RideEstimateFragment();

        Bundle args = new Bundle();
        args.putParcelable("pick_up_location", Parcels.wrap(pickUpLocation));
        args.putDouble("pick_up_lat", pickUpLocation.getLatLng().latitude);
        args.putDouble("pick_up_lng", pickUpLocation.getLatLng().longitude);
        args.putString("pickup_address", pickUpLocation.getAddress());
        args.putString("pickup_place_id", pickUpLocation.mPlaceId);
        if (pickUpLocation.isFavourite()) {
            args.putString("pickup_name", pickUpLocation.getName());
        }
        if (dropLocation != null) {
            args.putParcelable("drop_location", Parcels.wrap(dropLocation));
            args.putDouble("drop_lat", dropLocation.getLatLng().latitude);
            args.putDouble("drop_lng", dropLocation.getLatLng().longitude);
            args.putString("drop_address", dropLocation.getAddress());
            args.putString("drop_place_id", dropLocation.mPlaceId);
            if (dropLocation.isFavourite()) {
                args.putString("drop_NAME", dropLocation.getName());
            }
        }
        args.putString("category_id", categoryId);
        args.putString("pickup_mode", pickupMode);
        args.putLong("pickup_time", pickupTime);
        args.putString("coupon", coupon);
        args.putInt("pickup_zone_id", pickupZoneId);
        args.putParcelable("surcharge_type_ride_estimate", Parcels.wrap(carModelDetails));
        args.putBoolean("estimate_all_category", estimateAllCategory);
        args.putBoolean("is_upfront", isUpfront);
        args.putString("category_id_list", categoryList);
        args.putBoolean("branded_zone",brandedZone);
        rideEstimateFragment.setArguments(args);
        return rideEstimateFragment;
    }

    @Override
    @SuppressWarnings("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are unpacked into plain fields here, and views are not touched, since they
        // only exist after onCreateView.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            pickUpLocation = (LocationData) Parcels.unwrap(bundle.getParcelable("pick_up_location"));
            dropLocation = (LocationData) Parcels.unwrap(bundle.getParcelable("drop_location"));
            pickUpLat = bundle.getDouble("pick_up_lat");
            pickUpLng = bundle.getDouble("pick_up_lng");
            pickUpAddress = bundle.getString("pickup_address");
            pickUpName = bundle.getString("pickup_name");

            // With no drop keys these defaults give 0,0 and empty strings, which onCreateView and
            // onViewCreated read as "no drop yet".
            dropLat = bundle.getDouble("drop_lat", 0d);
            dropLng = bundle.getDouble("drop_lng", 0d);
            dropAddress = bundle.getString("drop_address", "");
            dropName = bundle.getString("drop_NAME", "");

            categoryId = bundle.getString("category_id");
            pickupMode = bundle.getString("pickup_mode");
            pickupTime = bundle.getLong("pickup_time");
            coupon = bundle.getString("coupon");
            pickupZoneId = bundle.getInt("pickup_zone_id", -1);

            carModelDetails = (CityBaseCarModelDetailsResponse) Parcels.unwrap(bundle.getParcelable("surcharge_type_ride_estimate"));
            isUpfront = bundle.getBoolean("is_upfront");
            categoryIdList = bundle.getString("category_id_list");
            brandedZone = bundle.getBoolean("branded_zone");
            pickUpPlaceId = bundle.getString("pickup_place_id");
            dropPlaceId = bundle.getString("drop_place_id");
            estimateAllCategory = bundle.getBoolean("estimate_all_category");
        }
        // getActivity is non-null here, because onCreate runs while the fragment is attached.
        appState = ((OlaApp) getActivity().getApplication()).getAppComponent();
        fareCache = CustomerSession.getInstance(getContext());
        // When no details came in the arguments, the LATER pickup mode fetches them from the
        // server, while any other mode reads the session's cached surcharge data. pickupMode must
        // therefore be non-null at this point.
        if (carModelDetails == null) {
            if (pickupMode.equalsIgnoreCase("LATER")) {
                requestCityFare();
            } else {
                SurchargeFareData surchargeFareData = fareCache.getSurchargeFareData();
                if (surchargeFareData != null && surchargeFareData.getCarModels() != null) {
                    carModelDetails = surchargeFareData.getCarModels().getCategoryDetails(categoryId);
                }
            }
        }

        Analytics.trackEvent("ride estimate");
        // The screen name reported is "Booking" for an all-category estimate and "Confirmation"
        // otherwise.
        if (estimateAllCategory) {
            sendFareViewAnalytics("Booking");
        } else {
            sendFareViewAnalytics("Confirmation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ride_estimate, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        loadingView = (RelativeLayout) view.findViewById(R.id.empty_view_layout);
        // Stays visible until fareCallback hides it, including while a drop search is open.
        loadingView.setVisibility(View.VISIBLE);

        pickUpAddressText = (TextView) view.findViewById(R.id.pick_up_address_text);
        dropAddressText = (TextView) view.findViewById(R.id.drop_address_text);
        totalFareText = (TextView) view.findViewById(R.id.total_fare_text);
        approxTimeText = (TextView) view.findViewById(R.id.approx_time_text);
        surchargeNoteText = (TextView) view.findViewById(R.id.surcharge_note);

        RelativeLayout diffPricingLayout = (RelativeLayout) view.findViewById(R.id.diff_pricing_layout);
        TextView peakChargeText = (TextView) view.findViewById(R.id.peak_charge_text);
        differentialPricingList = (LinearLayout) view.findViewById(R.id.differential_pricing_list);
        invalidDropLayout = (LinearLayout) view.findViewById(R.id.invalid_drop_layout);
        errorText = (TextView) view.findViewById(R.id.error_text);
        fareEstimateLayout = (LinearLayout) view.findViewById(R.id.fare_estimate_layout);
        estimateDeclText = (TextView) view.findViewById(R.id.estimate_decl);

        dropAddressText.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        // Upfront fares use the total fare title; all others use the estimated fare title.
        this.toolbar.setTitle(getString(isUpfront ? R.string.total_fare : R.string.estimated_fare));

        // tiled edge image below the payable amount
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 2131233718);
        // Only the horizontal tile mode is set, so the bitmap repeats across the width of the edge
        // view.
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        drawable.setDither(true);
        view.findViewById(R.id.payable_amount_edge).setBackground(drawable);

        // Offline takes precedence: the no-internet dialog shows and no request is sent, even when
        // a drop exists.
        if (!com.lorvinor.customer.utils.StringUtils
                .isNetworkAvailable(mainActivity.getApplicationContext())) {
            showNoInternetDialog();
        } else if (dropLat != 0 || dropLng != 0) {
            requestFareEstimate();
        }
        return view;
    }

    @SuppressLint("CommitTransaction")
    private void closeFragment() {
        // Posts whatever the fare view currently shows, which is empty after an error or before
        // any response, so this needs the view to exist.
        EventBus.getDefault().post(new FareEstimateClosedEvent(totalFareText.getText().toString()));
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        mainActivity.prepareForRemoval(fragmentManager);
        mainActivity.removeFragment(fragmentManager.beginTransaction(), this);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller the back press was consumed by closing this fragment.
        closeFragment();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // dialog may be null when no failure was ever shown; the list wraps that single entry.
        com.lorvinor.customer.utils.StringUtils.dismissDialogs(new ArrayList<Dialog>(Arrays.asList(new AlertDialog[]{dialog})));
    }

    @Override
    public void onClick(View v) {
        // The analytics event name tells entering a first drop apart from changing an existing
        // one; both then open the search around the pickup.
        if (v.getId() == R.id.drop_address_text) {
            if (TextUtils.isEmpty(dropAddressText.getText())) {
                sendCategoryAnalytics("Enter Drop location - Ride Estimate");
            } else {
                sendCategoryAnalytics("Change Drop location - Ride Estimate");
            }

            openDropSearch(pickUpLat, pickUpLng);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the exact complement of the drop check in onCreateView, so exactly one of the
        // estimate request or the drop search starts when online.
        if (dropLat == 0 && dropLng == 0) {
            openDropSearch(pickUpLat, pickUpLng);
        }
        pickUpLatLng = new LatLng(pickUpLat, pickUpLng);
        // An AsyncTask can execute only once, so a new task is created unless the existing one is
        // still PENDING.
        if (addressTask == null || addressTask.getStatus() == AsyncTask.Status.FINISHED ||
                addressTask.getStatus() == AsyncTask.Status.RUNNING) {
            addressTask = new RideEstimateFragment.AddressLookupTask(getActivity());
        }
        // Runs for every created view; the result is applied on the main thread in onPostExecute.
        addressTask.execute(pickUpLatLng);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onDismiss() {
    }

    /**
     * As a non-static inner class it writes pickUpAddress and updates the views of the enclosing
     * fragment directly.
     */
    private class AddressLookupTask extends AsyncTask<LatLng, Void, String> {

        /**
         * The activity passed from onViewCreated, used to build the Geocoder.
         */
        Context context;

        public AddressLookupTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An address passed in the arguments takes precedence, so the geocoded text is used
            // only when none was given.
            if (TextUtils.isEmpty(pickUpAddress)) {
                pickUpAddress = s;
            }
            // Also rewrites the drop line from the current drop fields.
            updateAddressViews();
        }

        @Override
        protected String doInBackground(LatLng... params) {

            // Asks for at most one result for the pickup point.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            LatLng latLng = params[0];

            try {
                // Both an I/O failure and invalid coordinates leave addresses null, which sends
                // the lookup down the fallback path.
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException ignored) {
                ignored.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                // The first address line is used only when the address has at least two lines;
                // otherwise the first part is empty and the text starts with ", " before the
                // locality and country.
                return String.format("%s, %s, %s",
                        address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "", address.getLocality(),
                        address.getCountryName());
            } else {
                //no geocoder address, fall back to the address resolver
                String fallbackAddress = "";
                try {
                    // The resolver gets "lat,lng" built by string concatenation, for example 12.9
                    // and 77.6 give "12.9,77.6"; any exception leaves the fallback empty.
                    fallbackAddress = FallBacks.fetchFormattedAddress(latLng.latitude + "," + latLng.longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This literal text becomes the pickup address when the arguments gave none.
                return (fallbackAddress == null || fallbackAddress.isEmpty()) ? "No address found" : fallbackAddress;
            }
        }
    }

    private void updateAddressViews() {
        // A non-empty name is prefixed with " - ", for example name Home and address 12 Park St
        // show "Home - 12 Park St".
        dropAddressText.setText(TextUtils.isEmpty(dropName) ? dropAddress : (dropName + " - " + dropAddress));
        pickUpAddressText.setText(TextUtils.isEmpty(pickUpName) ? pickUpAddress : (pickUpName + " - " + pickUpAddress));
    }

    /**
     * Requires rateEstimate to be set; fareCallback assigns it just before calling this.
     */
    private void updateFareViews() {
        totalFareText.setText(rateEstimate.mFare);
        // When no travel time is present, the approximate time view keeps its previous text.
        if (!TextUtils.isEmpty(rateEstimate.mApproxTravelTime)) {
            Phrase messageFormatter = Phrase.from(getString(R.string.approx_travel_time));
            // Fills the travel_time placeholder in the localized template.
            messageFormatter.put("travel_time", rateEstimate.mApproxTravelTime);
            String approxExpectedDuration = messageFormatter.format().toString();
            approxTimeText.setText(approxExpectedDuration);
        }

        if (StringUtils.isNotEmpty(rateEstimate.mFormattedSurchargeText)) {
            surchargeNoteText.setVisibility(View.VISIBLE);
            surchargeNoteText.setText(rateEstimate.mFormattedSurchargeText);
        } else {
            surchargeNoteText.setVisibility(View.GONE);
        }

        // A note from the server replaces the default disclaimer text.
        if (StringUtils.isNotEmpty(rateEstimate.mNote)) {
            estimateDeclText.setText(rateEstimate.mNote);
        } else {
            estimateDeclText.setText(getString(R.string.ride_estimate_message));
        }
    }

    /**
     * The request receives only a weak reference, so this field keeps the callback reachable for
     * as long as the fragment is.
     */
    private ResultCallback fareCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {

            // Responses that arrive after the fragment is detached are ignored, because views and
            // the activity may already be gone.
            if (!isAdded()) {
                return;
            }

            RideEstimateResponse rideEstimate = (RideEstimateResponse) response;
            loadingView.setVisibility(View.GONE);
            // When the status is not SUCCESS, an error shows only if the response carries text;
            // with null text the loading view is simply hidden.
            if ("SUCCESS".equalsIgnoreCase(rideEstimate.status)) {
                //fetching fare estimate of the selected category id

                setInvalidDropVisible(false);
                // A SUCCESS response without an entry for this category is shown through the
                // no-internet dialog.
                CategoryEstimate mCategoryEstimate = findCategoryEstimate(rideEstimate);

                if (mCategoryEstimate != null) {
                    showErrorIfValid(mCategoryEstimate.errorMessage);
                    fareCache.setFareEstimateViewed(true);
                    if (mCategoryEstimate.mDisplayText != null) {
                        surchargeApplicable = mCategoryEstimate.mSurchargeApplicable;
                        displayText = mCategoryEstimate.mDisplayText;
                    }
                    rateEstimate = mCategoryEstimate;
                    updateFareViews();

                    // Tracked with the fare just displayed and the session's cached details for
                    // the category.
                    CabPriceTracker.track("CP fare intent", categoryId, appState.getSessionInfo(), pickUpLocation, dropLocation,
                            fareCache.getCityBaseCarModelDetails(categoryId), rateEstimate.mFare, null,
                            com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));

                    if (estimateAllCategory) {
                        fareCache.saveAllRideEstimates(rideEstimate);
                    }

                    // A city fare request follows when an all-category estimate finds the cached
                    // surcharge data changed, or when no details exist yet. For example, with no
                    // cached surcharge data hasSurchargeChanged returns true, so an all-category
                    // estimate re-fetches. Otherwise the break-up is drawn from the current
                    // details.
                    if ((hasSurchargeChanged() && estimateAllCategory) || carModelDetails == null) {
                        requestCityFare();
                    } else {
                        showBreakUpItems();
                    }
                } else {
                    showNoInternetDialog();
                }
            } else {
                if (rideEstimate.mText != null) {
                    setInvalidDropVisible(true);
                    showErrorMessage(rideEstimate.mText);
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // The same detach guard as onSuccess, since failures can also arrive late.
            if (!isAdded()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (error != null) {
                // Any non-null error must be a VolleyError, or this cast throws.
                VolleyError volleyError = (VolleyError) error;
                handleRequestError(volleyError);
            } else {
                showFailureDialog(getActivity().getString(R.string.generic_failure_desc),
                        getActivity().getString(R.string.generic_failure_header));
            }
        }
    };

    /**
     * Leaves the existing break-up list as it is.
     */
    private void onFareUnchanged() {
    }

    /**
     * Returns null when the response has no estimate map or no entry for categoryId.
     */
    private CategoryEstimate findCategoryEstimate(RideEstimateResponse rideEstimate) {
        CategoryEstimate mCategoryEstimate = null;
        Map<String, CategoryEstimate> fareEstimates = rideEstimate.fareEstimates;
        if (fareEstimates != null) {
            mCategoryEstimate = fareEstimates.get(categoryId);
        }
        return mCategoryEstimate;
    }

    private ResultCallback categoryDetailsCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object result) {
            // The same detach guard as fareCallback.
            if (!isAdded()) {
                return;
            }

            SurchargeFareData response = (SurchargeFareData) result;
            if (response != null) {
                // A null response, a non-SUCCESS status or missing car models leave both
                // carModelDetails and the list untouched.
                if (!"SUCCESS".equalsIgnoreCase(response.getStatus()) || response.getCarModels() == null) {
                    return;
                }

                if (estimateAllCategory) {
                    fareCache.setSurchargeFareData(response);
                }
                // Replaces the details even with null, and the next requestFareEstimate then sends
                // the default surcharge values.
                carModelDetails = response.getCarModels().getCategoryDetails(categoryId);

                // The list is redrawn only when there is at least one break-up entry.
                if (carModelDetails == null || carModelDetails.differentialFareBreakUp == null || carModelDetails.differentialFareBreakUp.size() <= 0) {
                    onFareUnchanged();
                } else {
                    showBreakUpItems();
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (!isAdded()) {
                return;
            }

            showFailureDialog(getActivity().getString(R.string.generic_failure_desc),
                    getActivity().getString(R.string.generic_failure_header));
        }
    };

    private void requestCityFare() {
        // Weak reference for the same reason as in requestFareEstimate; categoryDetailsCallback
        // stays reachable through its field.
        WeakReference<ResultCallback> mCityBasedRequestFareWeakRef =
                new WeakReference<ResultCallback>(categoryDetailsCallback);
        appState.requestCityBasedFare(mCityBasedRequestFareWeakRef, Double.valueOf(pickUpLat), Double.valueOf(pickUpLng),
                pickupMode, "cityBasedRequestFareTag");
    }

    /**
     * Returns true when the cached surcharge data or its car model list is missing. Otherwise each
     * cached car model is compared with the session's estimate for the same category, and the
     * result is true on the first non-null surcharge type or amount that differs. Categories
     * without an estimate, and those where neither side applies a surcharge, are skipped. With no
     * rate map at all, the result is false.
     */
    private boolean hasSurchargeChanged() {
        boolean changed = true;
        SurchargeFareData surchargeFareData = fareCache.getSurchargeFareData();
        if (surchargeFareData != null && surchargeFareData.getCarModels() != null) {
            List<CityBaseCarModelDetailsResponse> carModelDetailsList = surchargeFareData.getCarModels().getCarModelDetails();
            if (carModelDetailsList == null) {
                return changed;
            }
            HashMap<String, CategoryEstimate> categoryEstimateHashMap = fareCache.getRateEstimationMap();
            if (categoryEstimateHashMap != null) {
                for (CityBaseCarModelDetailsResponse carModelDetails1 : carModelDetailsList) {
                    CategoryEstimate categoryEstimate = categoryEstimateHashMap.get(carModelDetails1.categoryId);
                    if (categoryEstimate == null) {
                        continue;
                    }
                    // Skipped only when both sides report no surcharge; if just one side applies a
                    // surcharge, type and amount are still compared.
                    if (carModelDetails1.isSurchargeApplicable == categoryEstimate.mSurchargeApplicable && !carModelDetails1.isSurchargeApplicable) {
                        continue;
                    }
                    if (categoryEstimate.mSurchargeType != null && !categoryEstimate.mSurchargeType.equals(carModelDetails1.surchargeType)) {
                        return changed;
                    }

                    // Example: a car model amount of "1.5" against an estimate amount of "1.8"
                    // counts as changed.
                    if (categoryEstimate.mSurchargeAmount != null && !categoryEstimate.mSurchargeAmount.equals(carModelDetails1.getSurchargeAmount())) {
                        return changed;
                    }
                }
            }
            // Reached when no category differed, or when the rate map was null.
            changed = false;
        }
        return changed;
    }

    private void requestFareEstimate() {
        String surchargeType = null, surchargeAmount = null;
        if (null != carModelDetails) {
            surchargeType = carModelDetails.surchargeType;
        }
        if (null != carModelDetails) {
            surchargeAmount = carModelDetails.getSurchargeAmount();
        }
        // Missing or empty surcharge values fall back to MULTIPLIER and "1.0" before they are
        // sent.
        if (TextUtils.isEmpty(surchargeType)) {
            surchargeType = "MULTIPLIER";
        }
        if (TextUtils.isEmpty(surchargeAmount)) {
            surchargeAmount = "1.0";
        }
        WeakReference<ResultCallback> mRideEstReq = new WeakReference<ResultCallback>(fareCallback);
        // Coordinates and the pickup time are sent as strings, for example a latitude of 12.97
        // becomes "12.97".
        appState.requestRideEstimate(mRideEstReq, String.valueOf(pickUpLat), String.valueOf(pickUpLng), pickUpPlaceId,
                String.valueOf(dropLat), String.valueOf(dropLng), dropPlaceId,
                categoryId, coupon, pickupMode, String.valueOf(pickupTime), surchargeType, surchargeAmount, estimateAllCategory,
                pickupZoneId, categoryIdList,brandedZone, RideEstimateFragment.TAG);
    }

    private void showBreakUpItems() {
        if (carModelDetails != null
                && carModelDetails.differentialFareBreakUp != null) {
            // Clearing first keeps repeated calls from stacking duplicate rows.
            differentialPricingList.removeAllViews();
            for (int i = 0; i < carModelDetails.differentialFareBreakUp
                    .size(); i++) {
                DifferentialFareBreakUpResponse breakUpItem = carModelDetails.differentialFareBreakUp
                        .get(i);
                // The divider flag is false only for the last item, so three items get dividers
                // under the first two.
                View item = createBreakUpView(
                        breakUpItem,
                        i < carModelDetails.differentialFareBreakUp.size() - 1);
                if (item != null) {
                    differentialPricingList.addView(item, i);
                }
            }
        }
    }

    private View createBreakUpView(DifferentialFareBreakUpResponse breakUpItem,
                                   boolean showDivider) {
        // Returns null when the inflater service is unavailable, and that row is then skipped.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout view;

        if (inflater != null) {
            // Inflated with no parent, so the item's layout params come from the list when it is
            // added.
            view = (RelativeLayout) inflater.inflate(
                    R.layout.diff_pricing_list_item, null);
            TextView name = (TextView) view.findViewById(R.id.item_name);
            TextView value = (TextView) view.findViewById(R.id.item_value);

            name.setText(breakUpItem.mDisplayText);
            value.setText(breakUpItem.mValue);

            if (showDivider) {
                View divider = new View(getContext());
                divider.setBackgroundResource(R.drawable.ride_estimate_list_devider_bg);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelSize(
                                R.dimen.ola_grey_line_height));
                // The divider spans the row's width and is pinned to its bottom edge.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                view.addView(divider, params);
            }
            return view;
        }
        return null;
    }

    private void showNoInternetDialog() {
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        // A local dialog that is never stored in the field, so onDestroyView does not dismiss it.
        // It keeps the default cancelable setting, so back dismisses it without closing the
        // fragment.
        final AlertDialog noInternetDialog = new AlertDialog.Builder(mainActivity).setView(view).create();

        TextView headerTxt = (TextView) view.findViewById(R.id.item_header);
        TextView messageTxt = (TextView) view.findViewById(R.id.item_message);

        headerTxt.setText(getString(R.string.failure_header_uh_oh));
        messageTxt.setText(getString(R.string.no_internet_dialog_text));

        View okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
                // Closing the fragment is the only way forward offered by this dialog.
                closeFragment();
            }
        });
        noInternetDialog.show();
    }

    private void openDropSearch(double latitude, double longitude) {
        // Skipped when the fragment is detached, since the activity is needed to show the search.
        if (!isAdded()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("entry_point", "RideEstimate");
        params.put("category name", categoryId);
        params.put("Search Type", "Drop");
        Analytics.trackEvent("Location Search Load", params);
        SearchFragment.SearchArgsBuilder searchArgsBuilder = new SearchFragment.SearchArgsBuilder();
        searchArgsBuilder.setLatitude(latitude);
        searchArgsBuilder.setLongitude(longitude);
        // Passed through to the search builder unchanged.
        searchArgsBuilder.setAdapterList(new byte[]{2});
        searchArgsBuilder.setTag("DROP");
        searchArgsBuilder.setShowHomeWork(true);
        // onEvent matches this exact tag to pick out results meant for this fragment.
        searchArgsBuilder.setCallerTag("ride_estimate_request_code");
        SearchFragment searchFragment = searchArgsBuilder.build();
        mainActivity.showFragment(searchFragment);
    }

    protected void showFailureDialog(String message, String title) {
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        // Stored in the field so onDestroyView can dismiss it. A second failure dismisses and
        // replaces the earlier dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(mainActivity).setView(view).create();

        TextView headerTxt = (TextView) view.findViewById(R.id.item_header);
        TextView messageTxt = (TextView) view.findViewById(R.id.item_message);

        headerTxt.setText(title);
        messageTxt.setText(message);

        View okBtn = view.findViewById(R.id.button_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeFragment();
            }
        });
        // Not cancelable, so the OK button, which also closes the fragment, is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Received only between onResume and onPause, when this fragment is registered. A matching
     * result with an empty bundle, or with no fragment in the container, closes this screen
     * instead of updating the drop.
     */
    public void onEvent(SearchExitResult searchExitResult) {
        if (searchExitResult.getCallerTag().equalsIgnoreCase("ride_estimate_request_code")) {
            if (mainActivity.getSupportFragmentManager().findFragmentById(R.id.container) != null && !searchExitResult.getBundle().isEmpty()) {
                Bundle resultBundle = searchExitResult.getBundle();
                if (StringUtils.isNotEmpty(resultBundle.getString("search_exit_result_type"))) {
                    HashMap<String, String> locationSearch = new HashMap<>();
                    locationSearch.put("entry_point", "RideEstimate");
                    locationSearch.put("category name", categoryId);
                    locationSearch.put("search_result_type", resultBundle.getString("search_exit_result_type"));
                    // An index of -1 is left out of the event map.
                    if (resultBundle.getInt("search_exit_result_index") != -1) {
                        locationSearch.put("Search Result Index", String.valueOf(resultBundle.getInt("search_exit_result_index")));
                    }
                    HashMap<String, String> param = new HashMap<>();
                    param.put("entry_point", "RideEstimate");
                    param.put("cab_category", categoryId);
                    param.put("search_result_type", resultBundle.getString("search_exit_result_type"));
                    // The selected item is recorded only when its type is non-empty and its index
                    // is zero or more.
                    if (StringUtils.isNotEmpty(resultBundle.getString("selected_item_type")) && resultBundle.getInt("selected_item_index") >= 0) {
                        param.put("selected_item_type", resultBundle.getString("selected_item_type"));
                        param.put("selected_item_index", String.valueOf(resultBundle.getInt("selected_item_index")));
                    }
                    param.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(mainActivity));
                    param.put("Searched Text", resultBundle.getString("query_text"));
                    param.put("placeId", resultBundle.getString(" search_exit_place_id"));
                    Analytics.trackEvent("Click_search_result", param);
                }
                dropLat = resultBundle.getDouble("search_exit_latitude");
                dropLng = resultBundle.getDouble("search_exit_longitude");
                dropAddress = resultBundle.getString("search_exit_address");
                // The name is cleared so the drop line shows the plain searched address.
                dropName = "";
                dropPlaceId = resultBundle.getString(" search_exit_place_id");
                dropAddressText.setText(dropAddress);
                // Sends a new request without rechecking the network and without showing the
                // loading view again.
                requestFareEstimate();
            } else {
                closeFragment();
            }
        }
    }

    public void onPause() {
        // Unregistered before the superclass pause so no search result is delivered while paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Registered after the superclass resume, pairing with the unregister in onPause.
        EventBus.getDefault().register(this);
    }

    /**
     * Reads surcharge data from the app config instead of the session singleton. The drop is
     * reported only when both coordinates are non-zero, which is stricter than the drop check in
     * onCreateView.
     */
    private void sendFareViewAnalytics(String entryPoint) {
        HashMap<String, String> param = new HashMap<>();
        if (appState.getSessionInfo() != null) {
            Location userLocation = appState.getSessionInfo().getUserLocation();
            if (userLocation != null) {
                param.put("user_lat", String.valueOf(userLocation.getLatitude()));
                param.put("user_lng", String.valueOf(userLocation.getLongitude()));
            }
        }
        param.put("cab_category", categoryId);
        param.put("screen", entryPoint);
        param.put("pickup_lat", String.valueOf(pickUpLat));
        param.put("pickup_lng", String.valueOf(pickUpLng));
        if (dropLat != 0 && dropLng != 0) {
            param.put("drop_lat", String.valueOf(dropLat));
            param.put("drop_lng", String.valueOf(dropLng));
        }
        CityBaseCarModelDetailsResponse carModelDetail = null;
        CustomerSession config = appState.getAppConfig();
        if (config.getSurchargeFareData() != null && config.getSurchargeFareData().getCarModels() != null) {
            SurchargeFareData data = config.getSurchargeFareData();
            carModelDetail = data.getCarModels().getCategoryDetails(categoryId);
        }
        if (carModelDetail != null) {
            // An empty or missing amount is reported as "1.0", the same default that
            // requestFareEstimate sends.
            param.put("peak_multiplier", com.lorvinor.customer.utils.StringUtils.valueOrDefault(carModelDetail.getSurchargeAmount(), "1.0"));
        } else {
            param.put("peak_multiplier", "1.0");
        }
        param.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(mainActivity));
        Analytics.trackEvent("Fare_estimate_view", param);
    }

    private void sendCategoryAnalytics(String eventName) {
        HashMap<String, String> param = new HashMap<>();
        // Falls back to "NA" before the first successful estimate.
        param.put("cab_category", rateEstimate != null ? rateEstimate.mCarCategory : "NA");
        Analytics.trackEvent(eventName, param);
    }

    private void handleRequestError(VolleyError volleyError) {
        // Without an HTTP response, the generic failure dialog shows.
        if (volleyError == null || volleyError.networkResponse == null) {
            showFailureDialog(getActivity().getString(R.string.generic_failure_desc), getActivity().getString(R.string.generic_failure_header));
            return;
        }
        // A response with no body shows nothing further, beyond the loading view the caller has
        // already hidden.
        if (volleyError.networkResponse.data == null) {
            return;
        }
        // The body is decoded with the platform default charset before being parsed as JSON.
        String responseString = new String(volleyError.networkResponse.data);
        HttpsErrorCodes httpsErrorCodes = null;
        try {
            // Gson returns null for an empty body, and a syntax error also leaves this null; both
            // lead to the generic dialog.
            httpsErrorCodes = new Gson().fromJson(responseString, HttpsErrorCodes.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (httpsErrorCodes == null || !StringUtils.isNotEmpty(httpsErrorCodes.getText())) {
            showFailureDialog(getActivity().getString(R.string.generic_failure_desc), getActivity().getString(R.string.generic_failure_header));
        } else {
            setInvalidDropVisible(true);
            showErrorMessage(httpsErrorCodes.getText());
            // The server text is shown first, and only then is a forced logout carried out if the
            // response asks for one.
            if (httpsErrorCodes.isForceLogout()) {
                new ForceLogoutCommand(true).execute(getActivity());
            }
        }

    }
}
