/*
 * Lists the outstation cabs for the pickup and drop taken from the parent BookingFragment, and
 * leads the user on to the fare confirmation screen. onCreateView requests cab options from the
 * server, and bindCabOptions turns the reply into CabItems shown by CabsAdapter. Trip type changes
 * from TripTypeSection rebuild that list in place. Leave-on and return-by open a calendar bottom
 * sheet, and a confirmed date requests cab options again. Picking a cab either opens a seats sheet
 * and billing popup, or goes straight to a ride estimate whose success pushes
 * OutstationConfirmationFragment. Most handlers read the shared fields tripType, pickupTime,
 * dropTime and cabOptionModel, so they assume the first cab options reply has already been bound.
 */
package com.lorvinor.customer.outstation.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.analytics.OutstationTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.booking.category.CategoryBookingData;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.intercity.adapters.CabsAdapter;
import com.lorvinor.customer.intercity.data.EstimateRepository;
import com.lorvinor.customer.intercity.data.OutstationViewModel;
import com.lorvinor.customer.intercity.listeners.CabCategoryListener;
import com.lorvinor.customer.intercity.listeners.SeatSelectionListener;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ParentVisibilityEvent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.outstation.model.CabItem;
import com.lorvinor.customer.outstation.model.OutstationCalendarInfo;
import com.lorvinor.customer.outstation.model.CalendarListener;
import com.lorvinor.customer.outstation.model.CalendarSelection;
import com.lorvinor.customer.outstation.model.CalendarType;
import com.lorvinor.customer.outstation.model.DropSlotsModel;
import com.lorvinor.customer.outstation.model.OutstationCabOptionModel;
import com.lorvinor.customer.outstation.model.OutstationRideEstimateResponse;
import com.lorvinor.customer.outstation.model.RideType;
import com.lorvinor.customer.outstation.model.StripInfo;
import com.lorvinor.customer.outstation.widget.SeatsWidget;
import com.lorvinor.customer.outstation.widget.TripTypeSection;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.utils.WebLauncher;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBar;
import com.lorvinor.customer.ui.widgets.searchbar.SlotSearchBarListener;
import com.lorvinor.customer.utils.DialogHelper2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import yoda.analytics.outstation.OutstationAnalyticsHelper;
import feature.datetime.calendar.TimeRangeListener;
import feature.datetime.calendar.view.CalendarViewBuilder;

import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseListener;

import yoda.model.datetime.DateTimePickerInfo;
import yoda.outstation.OutstationUtils;
import yoda.outstation.model.CabFareEstimate;
import yoda.utils.StringUtils;
import quanolor.utils.SafeExecutor;

/**
 * Acts as the listener for the search bar, the calendar sheet, back presses and time ranges, so
 * the callbacks below are called from those widgets and from the host activity rather than from
 * this class.
 */
public class OutstationCabInfoFragment extends Fragment implements SlotSearchBarListener, CalendarListener, BackPressListener, TimeRangeListener {

    /**
     * zoneId, pickupPointId and rideMode come from the arguments written by newInstance;
     * requestRideEstimate leaves zone_id and pickup_point_id out when they are -1.
     */
    private int zoneId;
    private int pickupPointId;
    /**
     * 1 maps to rideModeName "NOW" and 2 to "LATER" in onCreate; 1 also makes the trip section
     * show pickupModeText instead of a plain pickup time.
     */
    private int rideMode;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    /**
     * Epoch milliseconds; first set from the server's defaultPickupTime in bindCabOptions, then
     * changed by calendar confirmations and onTimesChanged.
     */
    private long pickupTime;
    /**
     * 0 means no return time is chosen; a two_way cab tap while this is 0 opens the return
     * calendar instead of requesting an estimate.
     */
    private long dropTime = 0;
    /**
     * Key into each cab's fareEstimates and into tripTypeMap (for example "two_way");
     * getSelectedPackage and getTripFlag read this field directly.
     */
    private String tripType;
    /**
     * Records the trip type in force when a return time was last applied; getSubCategoryAlertText
     * uses it through getDisplayDays.
     */
    private String lastTripType;
    private List<String> tripSequence;
    private Map<String, RideType> tripTypeMap;
    private List<OutstationCabOptionModel.CabModel> availableCabs;
    /**
     * The same list instance is handed to CabsAdapter, so refreshes clear and refill it in place
     * and then call notifyDataSetChanged instead of assigning a new list.
     */
    private List<CabItem> cabItems;
    private TripTypeSection tripTypeSection;
    private SearchBar searchBar;
    private OutstationViewModel viewModel;
    private OutstationTracker tracker;
    private View seatsView;
    private SeatsWidget seatsWidget;
    private DialogHelper2 popupDialog;
    private CabsAdapter cabsAdapter;
    /**
     * Stays null until the end of the first bindCabOptions call, which uses that null to tell the
     * first load from a reload.
     */
    private OutstationCabOptionModel cabOptionModel;
    /**
     * Set from every successful cab options reply before binding; updateTimePickerState and
     * onDateConfirmed read it.
     */
    private OutstationCabOptionModel cabOption;
    /**
     * Created in onActivityCreated and shared by the seats sheet and the calendar sheet, so each
     * use replaces the content and dismiss listener of the other.
     */
    private BottomSheetDialog bottomSheet;
    private NestedScrollView scrollView;
    private RecyclerView cabsRecyclerView;
    private AppComponent userSession;
    private EstimateRepository estimateRepository;
    /**
     * "0" for two_way trips and "-1" for the others, as produced by getTripFlag; sent with ride
     * estimates and passed on to the confirmation screen.
     */
    private String returnFlag = "-1";
    private String shownEta;
    /**
     * Ride-later time taken once from the deep link; used as the pickup time of the first cab
     * options request, where 0 leaves pickup_time out.
     */
    private long rideLaterTime;
    private String rideModeName;
    private BookingFragment bookingFragment;
    private Toolbar toolbar;
    private String paymentProfile;
    private String corpReason;
    private String expenseCode;
    private String subCategoryId;
    private String categoryId;

    private RelativeLayout stripContainer;
    private LinearLayout stripSubtextLayout;
    private TextView locStripText;
    private FrameLayout parentContainer;
    private OutstationCalendarInfo calendarInfo;
    private NetworkRequest<OutstationCabOptionModel, HttpsErrorCodes> cabOptionsRequest;
    private NetworkRequest<DropSlotsModel, HttpsErrorCodes> dropSlotsRequest;
    private LoadingDialog loadingHelper;
    private FrameLayout searchBarContainer;
    private TextView cabTypeText;
    private TextView tripTypeText;
    /**
     * Handles the cab options reply; a failure here ends the flow because this screen has nothing
     * to show without cab options.
     */
    private ResponseListener<OutstationCabOptionModel, HttpsErrorCodes> cabOptionsCallback =
            new ResponseListener<OutstationCabOptionModel, HttpsErrorCodes>() {
                @Override
                public void onFailure(Throwable t2, HttpsErrorCodes payLoad) {
                    loadingHelper.hide();
                    String header = getContext().getString(R.string.generic_failure_header);
                    String desc = getContext().getString(R.string.generic_failure_desc);
                    // Server-supplied reason and text replace the generic header and description
                    // only when they are non-empty.
                    if (payLoad != null) {
                        if (StringUtils.isNotEmpty(payLoad.getReason())) {
                            header = payLoad.getReason();
                        }
                        if (StringUtils.isNotEmpty(payLoad.getText())) {
                            desc = payLoad.getText();
                        }
                    }
                    // exitFlow true means dismissing the dialog presses back and leaves this
                    // screen.
                    showErrorDialog(header, desc, true);
                }

                @Override
                public void onSuccess(OutstationCabOptionModel success) {
                    loadingHelper.hide();
                    // Stored before the null check, so a null reply also clears the previously
                    // loaded options held in cabOption.
                    cabOption = success;
                    if (cabOption != null) {
                        bindCabOptions(cabOption);
                        // bindCabOptions builds items for the first available trip type; this
                        // rebuild switches them to the current tripType, which on a reload is the
                        // user's own choice.
                        refreshCabItems();
                    }
                }
            };
    /**
     * Handles the drop slots reply that must arrive before the return calendar can open.
     */
    private ResponseListener<DropSlotsModel, HttpsErrorCodes> dropSlotsCallback =
            new ResponseListener<DropSlotsModel, HttpsErrorCodes>() {
                @Override
                public void onFailure(Throwable error, HttpsErrorCodes payLoad) {
                    loadingHelper.hide();
                    // The screen may have been removed while the request was in flight; no dialog
                    // is shown then.
                    if (!isAdded()) {
                        return;
                    }

                    String header = getContext().getString(R.string.generic_failure_header);
                    String desc = getContext().getString(R.string.generic_failure_desc);

                    if (payLoad != null) {
                        if (StringUtils.isNotEmpty(payLoad.getReason())) {
                            header = payLoad.getReason();
                        }
                        if (StringUtils.isNotEmpty(payLoad.getText())) {
                            desc = payLoad.getText();
                        }
                    }
                    // exitFlow false keeps the user on the cab list after a drop slots failure.
                    showErrorDialog(header, desc, false);
                }

                @Override
                public void onSuccess(DropSlotsModel success) {
                    if (!isAdded()) {
                        loadingHelper.hide();
                        return;
                    }

                    // When the reply or its slots are not valid, no calendar opens and only the
                    // loader is hidden.
                    if (StringUtils.isValid(success) && StringUtils.isValid(success.dropSlots)) {
                        DateTimePickerInfo pickerInfo = OutstationUtils.buildPickerInfo(success.dropSlots);
                        calendarInfo = buildCalendarInfo(CalendarType.RETURN);
                        calendarInfo.returnDateTimePickerInfo = pickerInfo;
                        // An already chosen dropTime wins; otherwise the server's returnStartTime
                        // in seconds is converted, e.g. 1,700,000,000 s becomes 1,700,000,000,000
                        // ms.
                        calendarInfo.returnDateTimePickerInfo.currentTimeInMillis = (dropTime == 0) ? TimeUnit.SECONDS.toMillis(success.returnStartTime) : dropTime;
                        calendarInfo.mReturnDate = calendarInfo.returnDateTimePickerInfo.currentTimeInMillis;
                        showCalendarSheet();
                    }
                    loadingHelper.hide();
                }
            };
    /**
     * Receives taps from TripTypeSection; every branch works on the loaded cabOptionModel.
     */
    private TripTypeSection.TripTypeCallback tripTypeCallback = new TripTypeSection.TripTypeCallback() {

        @Override
        public void onReturnByClicked() {
            // The return calendar waits for the drop slots request, so it opens later from
            // dropSlotsCallback.
            onCalendarRequested(CalendarType.RETURN, "return_by_clicked");
            // true marks that the user tapped return-by, as opposed to the cab tap path which
            // passes false.
            updateTimePickerState(true);
        }

        @Override
        public void onLeaveOnClicked() {
            onCalendarRequested(CalendarType.LEAVE, "leave_on_clicked");
        }

        @Override
        public void onTripTypeSelected(String newTripType) {
            // Emptied first so the adapter's shared list is refilled below even when the type is
            // unchanged.
            cabItems.clear();

            // A real change resets the return time to the server default; when that default is 0,
            // dropTime is cleared and the return-by label is left as it was.
            if (StringUtils.differs(tripType, newTripType)) {
                dropTime = OutstationUtils.toMillis(cabOptionModel.defaultDropTime);
                if (0 != dropTime) {
                    // getTripFlag still reads the previous tripType here because tripType is
                    // assigned only after this block.
                    returnFlag = getTripFlag();
                    tripTypeSection.setReturnByTime(dropTime);
                    lastTripType = tripType;
                }
            }
            tripType = newTripType;
            // Rebuilding with the new type changes which fare package, demand text and enabled
            // state each row shows.
            cabItems.addAll(buildCabItems(availableCabs,tripType));
            updateStrips();
            cabsAdapter.notifyDataSetChanged();

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus is registered in onStart and released only here, so onEvent can still arrive
        // while the screen is stopped.
        unregisterEventBus();
        // Cancels the pending cab options request so its callback does not run after the screen
        // is destroyed.
        if (cabOptionsRequest != null) {
            cabOptionsRequest.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the hiding done in onAttach so the parent's bottom panel returns when this screen
        // goes away.
        bookingFragment.setBottomPanelVisibility(View.VISIBLE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The screen only works as a child of BookingFragment, from which it reads locations and
        // booking data.
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            bookingFragment = (BookingFragment) fragment;
            bookingFragment.setBottomPanelVisibility(View.GONE);
        } else {
            ((MainActivity) context).finish();
        }
    }

    /**
     * Packs the values that onCreate reads back under the same keys; eta may be null, in which
     * case shown_eta is not sent.
     */
    public static OutstationCabInfoFragment newInstance(int zoneId, int pickUpId, int rideModeId, String eta) {
        Bundle args = new Bundle();
        args.putInt("zone_id", zoneId);
        args.putInt("pickup_point_id", pickUpId);
        args.putInt("ride_mode", rideModeId);
        args.putString("shown_eta", eta);
        OutstationCabInfoFragment fragment = new OutstationCabInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            zoneId = args.getInt("zone_id");
            pickupPointId = args.getInt("pickup_point_id");
            rideMode = args.getInt("ride_mode");
            shownEta = args.getString("shown_eta");
        }
        // Any other rideMode leaves rideModeName null, which is then sent as pickup_mode.
        if (1 == rideMode) {
            rideModeName = "NOW";
        } else if (2 == rideMode) {
            rideModeName = "LATER";
        }

        loadingHelper = new LoadingDialog(getContext());
        estimateRepository = EstimateRepository.getInstance(AppComponent.getInstance(getContext()));

        // Pickup and drop are copied once here; later changes in the parent are not seen by this
        // screen.
        pickupLocation = ((BookingFragment) getParentFragment()).getPickupLocation();
        dropLocation = ((BookingFragment) getParentFragment()).getDropLocation();
        userSession = ((OlaApp) getActivity().getApplication()).getAppComponent();
        viewModel = userSession.createApi(OutstationViewModel.class);
        tracker = new OutstationTracker();
        // The deep-link ride-later time is consumed once: it is copied and then reset to 0 so a
        // later screen does not apply it again.
        DeepLinkInfo deepLinkInfo = userSession.getDeepLinkInfo();
        if (deepLinkInfo != null) {
            rideLaterTime = deepLinkInfo.mRideLaterTime;
            deepLinkInfo.mRideLaterTime = 0;
        }

        // Payment values are read before any request so both estimate calls can pass them.
        loadCorpInfo();
    }

    /**
     * Booking data registered under "outstation" in the parent; it supplies the continue flag and
     * the ETA map.
     */
    private CategoryBookingData getBookingDelegate() {
        return ((BookingFragment) getParentFragment()).getCategoryBookingData("outstation");
    }


    /**
     * Serialises, for analytics, one entry per available cab holding its category id and the fare
     * of each trip type key; a cab whose fareEstimates has "one_way" and "two_way" yields two fare
     * entries. Needs cabOptionModel, so it runs only after bindCabOptions.
     */
    private String buildCabOptionsPayload() {
        List<CabFareEstimate> cabs = new ArrayList<>();
        for (OutstationCabOptionModel.CabModel model : cabOptionModel.availableCabs) {
            CabFareEstimate cabFareEstimate = new CabFareEstimate();
            cabFareEstimate.categoryId = model.categoryId;
            List<CabFareEstimate.TripFare> fares = new ArrayList<>();
            for (Map.Entry<String, OutstationCabOptionModel.TripPackageModel> estimate : model.fareEstimates.entrySet()) {
                CabFareEstimate.TripFare fare = new CabFareEstimate.TripFare();
                fare.name = estimate.getKey();
                fare.fare = estimate.getValue().tripFare;
                fares.add(fare);
            }
            cabFareEstimate.fares = fares;
            cabs.add(cabFareEstimate);
        }
        return new Gson().toJson(cabs);
    }

    private boolean needsContinueHint() {
        CategoryBookingData delegate = getBookingDelegate();
        // True only when the category config has continue disabled and the ride is NOW; the orElse
        // value false is used when SafeExecutor.call gives no result.
        return SafeExecutor.call(() -> !delegate.getCategoryConfig().isContinueEnabled() && rideMode == 1).orElse(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedState) {
        View root = inflator.inflate(R.layout.outstation_pre_cab_confirmation, container, false);

        // Missing pickup or drop coordinates make an immediate request pointless, so an error
        // dialog that exits the flow is shown instead.
        if (pickupLocation == null || dropLocation == null || pickupLocation.getLatLng() == null || dropLocation.getLatLng() == null) {
            showErrorDialog(null, null, true);
        } else {
            loadingHelper.show();
            // The first request uses the deep-link ride-later time as pickup time; bindViews runs
            // after the request is started and sets up the views the reply is bound to.
            requestRideEstimate(pickupLocation.getLatLng(), dropLocation.getLatLng(), rideLaterTime, zoneId, pickupPointId, rideModeName, shownEta);
        }
        bindViews(root);
        return root;
    }

    /**
     * Copies corporate reason, expense code and payment profile from the repository's payment
     * info; any missing part stays null and is passed as null to fetchRideEstimate.
     */
    private void loadCorpInfo() {
        if (estimateRepository.getPaymentInfo() != null) {
            CorpReasons reasons = estimateRepository.getPaymentInfo().getCorpReasons();
            if (reasons != null) {
                corpReason = reasons.reason;
                expenseCode = reasons.expenseCode;
            }

            ProfileItem profileInstrument = estimateRepository.getPaymentInfo().getPaymentProfile();
            if (profileInstrument != null) {
                paymentProfile = profileInstrument.profile;
            }
        }
    }

    /**
     * Fills the page from a cab options reply; callers must have set tripTypeMap, tripSequence,
     * dropTime and cabsAdapter first, as bindCabOptions does.
     */
    private void bindPage (OutstationCabOptionModel outstationCabOptionModel)  {
        tripTypeText.setText(outstationCabOptionModel.tripSelectionTitle);
        cabTypeText.setText(outstationCabOptionModel.cabSelectionTitle);
        tripTypeSection.setRideTypeMap(tripTypeMap);
        tripTypeSection.setTripTypeSequence(tripSequence);
        // With no server default drop time the return-by slot shows a placeholder instead of a
        // time.
        if(outstationCabOptionModel.defaultDropTime!=0) {
            tripTypeSection.setReturnByTime(dropTime);
        } else {
            tripTypeSection.setDropTimePlaceholder();
        }
        if (pickupLocation != null) {
            String address = com.lorvinor.customer.utils.StringUtils.getDisplayAddress(pickupLocation, getContext().getString(R.string.pin_location));
            // Index 0 of the search bar holds the pickup address and index 1 the drop address.
            searchBar.setAddress(address, 0);
        }

        if (dropLocation != null) {
            String address = com.lorvinor.customer.utils.StringUtils.getDisplayAddress(dropLocation, getContext().getString(R.string.pin_location));
            searchBar.setAddress(address, 1);
        }
        // NOW rides show the server's pickup mode text with the time; LATER rides show just the
        // chosen pickup time.
        if (rideMode == 1) {
            tripTypeSection.setPickUpText(outstationCabOptionModel.pickupModeText, pickupTime);
        } else {
            tripTypeSection.setPickUpTime(pickupTime);
        }
        // A fresh adapter is set on every load because bindCabOptions builds a new CabsAdapter
        // each time.
        cabsRecyclerView.setAdapter(cabsAdapter);
        cabsAdapter.notifyDataSetChanged();

    }

    /**
     * False when there is no fare map or no package for the trip type, so such cabs are shown
     * disabled.
     */
    private boolean isCabEnabledFor(Map<String, OutstationCabOptionModel.TripPackageModel> fareEstimates, String tripType) {
        if (fareEstimates != null) {
            OutstationCabOptionModel.TripPackageModel model = fareEstimates.get(tripType);
            if (model != null) {
                return model.isCabEnabled;
            }
        }
        return false;
    }

    /**
     * Falls back to an empty string when the cab has no package for the trip type.
     */
    private String getCabsLeftColor(Map<String, OutstationCabOptionModel.TripPackageModel> fareEstimates, String tripType) {
        if (fareEstimates != null) {
            OutstationCabOptionModel.TripPackageModel model = fareEstimates.get(tripType);
            if (model != null) {
                return model.cabsLeftTextColor;
            }
        }
        return "";
    }

    /**
     * Same lookup as the colour, returning the cabs-left text or an empty string.
     */
    private String getCabsLeftText(Map<String, OutstationCabOptionModel.TripPackageModel> fareEstimates, String tripType) {
        if (fareEstimates != null) {
            OutstationCabOptionModel.TripPackageModel model = fareEstimates.get(tripType);
            if (model != null) {
                return model.cabsLeftText;
            }
        }
        return "";
    }

    /**
     * Uses getSelectedPackage, so the package looked up is the one for the tripType field; returns
     * its description, or an empty string when there is none.
     */
    private String getCabSubTextFor(OutstationCabOptionModel.CabModel cabModel, String tripType) {
        OutstationCabOptionModel.TripPackageModel packageModel = getSelectedPackage(cabModel.fareEstimates);
        String subText = "";
        if (packageModel != null && StringUtils.isNotEmpty(packageModel.description)) {
            subText = packageModel.description;
        }
        return subText;
    }

    /**
     * Linear search returning the first cab with a matching category id, or null when none match.
     */
    private OutstationCabOptionModel.CabModel findCabByCategory(String categoryId) {
        for (OutstationCabOptionModel.CabModel cabModel : availableCabs) {
            if (cabModel.categoryId.equals(categoryId)) {
                return cabModel;
            }
        }
        return null;
    }

    /**
     * Demand label for the trip type, or an empty string when the package is missing.
     */
    private String getDemandText(Map<String, OutstationCabOptionModel.TripPackageModel> fareEstimates, String tripType) {
        if (fareEstimates != null) {
            OutstationCabOptionModel.TripPackageModel model = fareEstimates.get(tripType);
            if (model != null) {
                return model.demandText;
            }
        }
        return "";
    }

    /**
     * Looks the package up by the tripType field, not by a parameter; null when the map is null or
     * has no entry.
     */
    private OutstationCabOptionModel.TripPackageModel getSelectedPackage(Map<String, OutstationCabOptionModel.TripPackageModel> fareEstimates) {
        return fareEstimates != null ? fareEstimates.get(tripType) : null;
    }

    /**
     * Builds the rows of the seats sheet in the order given by categoryOrder. A subcategory
     * missing from the map, or without a package for the current trip type, is skipped; e.g. order
     * ["s1","s2"] where s2 has no package gives one row for s1.
     */
    private List<CabItem> buildSubCategoryItems(OutstationCabOptionModel.CabModel cabModel) {
        List<CabItem> cabItems = new ArrayList<>();
        if (null == cabModel || null == cabModel.subCategories || !StringUtils.isValid(cabModel.categoryOrder)) {
            return cabItems;
        }

        for (String category : cabModel.categoryOrder) {
            OutstationCabOptionModel.CabModel subCategoryModel = cabModel.subCategories.get(category);
            if (null != subCategoryModel) {
                OutstationCabOptionModel.TripPackageModel tripPackageModel = getSelectedPackage(subCategoryModel.fareEstimates);
                if (null == tripPackageModel) {
                    continue;
                }
                // Each row keeps the parent category id together with its own subcategory id, so
                // onSeatSelected can find the parent and the estimate can name the seat choice.
                cabItems.add(CabItem.builder()
                        .setCategoryId(cabModel.categoryId)
                        .setSubCategoryId(subCategoryModel.categoryId)
                        .setCabText((StringUtils.isNotEmpty(subCategoryModel.carModelText)) ? subCategoryModel.carModelText : "")
                        .setFare(tripPackageModel.tripFare)
                        .build());

            }
        }
        return cabItems;
    }

    /**
     * Turns each cab model into one row for the given trip type; an invalid cab list gives an
     * empty list.
     */
    private List<CabItem> buildCabItems(List<OutstationCabOptionModel.CabModel> cabModels, String tripType) {
        List<CabItem> itemList = new ArrayList<>();
        if (!StringUtils.isValid(cabModels)) {
            return itemList;
        }
        for (OutstationCabOptionModel.CabModel cab : cabModels) {
            OutstationCabOptionModel.CabModel subCategoryCabModel;

            boolean cabEnabled ;
            String cabSubText ;
            OutstationCabOptionModel.TripPackageModel tripPackageModel;
            String fare;

            // Cabs with a subCategoryId show that subcategory's demand and cabs-left data but take
            // the fare from the parent cab's own fareEstimates.
            if (StringUtils.isNotEmpty(cab.subCategoryId)) {
                // With no subcategories at all, the cab is listed with a "not available" sub-text
                // and no fare.
                if (cab.subCategories == null || cab.subCategories.isEmpty()) {
                    String na = getString(R.string.category_not_available);
                    itemList.add(CabItem.builder()
                            .setCategoryId(cab.categoryId)
                            .setMerchandizingText(cab.merchandizingText)
                            .setCabText(cab.categoryText)
                            .setCabSubText(na)
                            .build());
                    continue;
                }
                subCategoryCabModel = cab.subCategories.get(cab.subCategoryId);
                // A subCategoryId absent from the map drops the cab from the list entirely.
                if (null == subCategoryCabModel) {
                    continue;
                }
                tripPackageModel = getSelectedPackage(cab.fareEstimates);
                // Enabled needs both an enabled package for the trip type and a package found for
                // the tripType field.
                cabEnabled = isCabEnabledFor(cab.fareEstimates, tripType) && tripPackageModel != null;

                    // Enabled shows description and subcategory text on two lines; a disabled cab
                    // flagged isEnabled shows defaultText or "not available"; otherwise the
                    // subcategory's package description is used.
                    cabSubText = cabEnabled ?
                            cab.categoryDescription + "\n" + cab.subCategoryText :
                            (cab.isEnabled) ?
                                    (StringUtils.isNotEmpty(cab.defaultText)) ? cab.defaultText : getString(R.string.category_not_available)
                                    : getCabSubTextFor(subCategoryCabModel, tripType);
                     // Empty fare when there is no package for the trip type.
                     fare = (tripPackageModel != null) ? tripPackageModel.tripFare : "";


                itemList.add(CabItem.builder()
                        .setCategoryId(cab.categoryId)
                        .setMerchandizingText(cab.merchandizingText)
                        .setCabText(cab.categoryText)
                        .setCabSubText(cabSubText)
                        .setFare(fare)
                        .setDemandText(getDemandText(subCategoryCabModel.fareEstimates, tripType))
                        .setCabsLeft(getCabsLeftText(subCategoryCabModel.fareEstimates, tripType))
                        .setIsEnable(cabEnabled)
                        .setIsMerchandise(cab.isMerchandise)
                        .setCabsLeftColor(getCabsLeftColor(subCategoryCabModel.fareEstimates, tripType))
                        .build());


            } else {
                tripPackageModel = getSelectedPackage(cab.fareEstimates);
                // Same enabled rule as the subcategory branch, applied to the cab's own fare map.
                cabEnabled = isCabEnabledFor(cab.fareEstimates, tripType)&& tripPackageModel != null;
                // cabEnabled already implies a package was found, so enabled cabs show
                // carModelText or an empty string, and disabled ones show the package description
                // from getCabSubTextFor.
                cabSubText = (cabEnabled) ? (tripPackageModel != null) ? (StringUtils.isNotEmpty(cab.carModelText)) ? cab.carModelText : "" : (StringUtils.isNotEmpty(cab.defaultText)) ? cab.defaultText : getString(R.string.category_not_available) : getCabSubTextFor(cab, tripType);
                fare = (tripPackageModel != null) ? tripPackageModel.tripFare : "";
                itemList.add(CabItem.builder()
                        .setCategoryId(cab.categoryId)
                        .setMerchandizingText(cab.merchandizingText)
                        .setCabText(cab.categoryText)
                        .setCabSubText(cabSubText)
                        .setFare(fare)
                        .setDemandText(getDemandText(cab.fareEstimates, tripType))
                        .setCabsLeft(getCabsLeftText(cab.fareEstimates, tripType))
                        .setIsEnable(cabEnabled)
                        .setIsMerchandise(cab.isMerchandise)
                        .setCabsLeftColor(getCabsLeftColor(cab.fareEstimates, tripType))
                        .build());
            }
        }
        return itemList;
    }

    private void bindViews(View root) {
        // The search bar holds this fragment only through a weak reference as its slot listener.
        searchBar = new SearchBar(new WeakReference<>(this));
        searchBar.init(getContext(), false);
        scrollView = (NestedScrollView) root.findViewById(R.id.scroll_view_container);
        tripTypeSection = (TripTypeSection) root.findViewById(R.id.trip_type_section);
        cabTypeText = (TextView) root.findViewById(R.id.cab_type_text_view);
        tripTypeText = (TextView) root.findViewById(R.id.trip_type_text_view);
        cabsRecyclerView = (RecyclerView) root.findViewById(R.id.available_cabs_recycle_view);
        // Turning off motion splitting stops two rows from taking touches at the same time.
        cabsRecyclerView.setMotionEventSplittingEnabled(false);
        // The list scrolls as part of the outer NestedScrollView instead of on its own.
        cabsRecyclerView.setNestedScrollingEnabled(false);
        searchBarContainer = (FrameLayout) root.findViewById(R.id.search_bar_container);
        searchBarContainer.addView(searchBar.getView());
        parentContainer = (FrameLayout) root.findViewById(R.id.parent_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        cabsRecyclerView.setLayoutManager(layoutManager);
        tripTypeSection.setCallbackHandler(tripTypeCallback);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The toolbar arrow runs the same back path as the device back button, including
                // onBackPressed below.
                getActivity().onBackPressed();
            }
        });
        stripContainer = (RelativeLayout) root.findViewById(R.id.strip_relative_view);
        locStripText= (TextView) root.findViewById(R.id.loc_strip_textview);
        stripSubtextLayout = (LinearLayout) root.findViewById(R.id.strip_subtext_layout);
    }


    /**
     * bottomSheet is created in onActivityCreated, so this must not run before that.
     */
    public void dismissBottomSheet() {
        if (bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Redraws the info strips for the current trip type. The location strip is keyed by the trip
     * flag, so two_way reads entry "0" and other types "-1".
     */
    private void updateStrips() {
        String flag = getTripFlag();
        //Location strip
        if (null != flag && null != cabOptionModel.stripInfo && cabOptionModel.stripInfo.containsKey(flag)) {
            locStripText.setVisibility(View.VISIBLE);
            stripContainer.setVisibility(View.VISIBLE);
            locStripText.setText(cabOptionModel.stripInfo.get(flag).text);
        } else {
            locStripText.setVisibility(View.GONE);
            stripContainer.setVisibility(View.GONE);
        }

        //subtext strip
        if (null != cabOptionModel.stripSubtext && cabOptionModel.stripSubtext.size()>0  ) {
            // Subtext rows keep the container visible even when the location strip is hidden.
            stripContainer.setVisibility(View.VISIBLE);

            // Child 0 is kept and the rows added by earlier calls are removed, so repeated calls
            // do not stack rows; with one fixed child and three rows the count goes from 4 to 1
            // and back to 4.
            if(stripSubtextLayout.getChildCount() >1)
                stripSubtextLayout.removeViews(1,stripSubtextLayout.getChildCount()-1);
            View row;
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(int i=0;i<cabOptionModel.stripSubtext.size();i++) {
                row = inflater.inflate(R.layout.layout_strip, null);
                AppCompatTextView text = (AppCompatTextView)row.findViewById(R.id.strip_text);
                text.setText(cabOptionModel.stripSubtext.get(i).text);
                ImageView infoLink = (AppCompatImageView) row.findViewById(R.id.info_link);
                if(StringUtils.isNotEmpty(cabOptionModel.stripSubtext.get(i).url)){
                    infoLink.setVisibility(View.VISIBLE);
                    // The row index is stored as the tag so the click reads the url from the
                    // current model when it happens.
                    infoLink.setTag(i);
                    infoLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            if (index >=0) {
                                String url = cabOptionModel.stripSubtext.get(index).url;
                                WebLauncher.open(getContext(), url, null);
                            }
                        }
                    });
                } else {
                    infoLink.setVisibility(View.GONE);
                }
                stripSubtextLayout.addView(row);
            }
        } else {
            // With no subtext, every child is removed, including the first one the branch above
            // keeps.
            stripSubtextLayout.removeAllViews();
        }
    }

    /**
     * Rebuilds the list for the current trip type in place and logs the screen-shown event with
     * the fare payload; needs cabOptionModel set.
     */
    private void refreshCabItems() {
        cabItems.clear();
        cabItems.addAll(buildCabItems(availableCabs,tripType));
        cabsAdapter.notifyDataSetChanged();
        updateStrips();

        trackCabScreen("cab_option_screen_shown", buildCabOptionsPayload());
    }

    /**
     * Shows any view in the shared bottom sheet. The flag is inverted: passing false makes the
     * sheet cancelable by back and by outside touch.
     */
    public void showBottomSheet(View view, boolean cancelableOnTouch, DialogInterface.OnDismissListener dismissListener) {
        if (view == null || !isAdded()) {
            return;
        }
        // A view can have only one parent, so it is detached from its previous one before becoming
        // the sheet content.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        bottomSheet.setOnDismissListener(dismissListener);
        bottomSheet.setContentView(view);
        bottomSheet.setCanceledOnTouchOutside(!cancelableOnTouch);
        bottomSheet.setCancelable(!cancelableOnTouch);
        bottomSheet.show();
    }

    /**
     * Links the seats widget to this screen: it shows the seats sheet and turns a seat choice into
     * a ride estimate.
     */
    private SeatSelectionListener seatSelectionListener = new SeatSelectionListener() {
        @Override
        public void onSeatsViewReady(View view) {
            showBottomSheet(view, false,null);
        }

        @Override
        public void onSeatSelected(final CabItem cabItem) {
            dismissBottomSheet();
            trackSeatSelection("seats_selected", cabItem.getCabText());
            // Each cab model with the matching category id gets a billing alert whose dismissal
            // starts the estimate.
            for (OutstationCabOptionModel.CabModel cabModel : cabOptionModel.availableCabs) {
                if (!cabModel.categoryId.equals(cabItem.getCategoryId())) {
                    continue;
                }
                popupDialog = new DialogHelper2(getContext());
                final OutstationCabOptionModel.CabModel selectedCabModel = cabModel;
                popupDialog.showAlert(cabModel.alertText, getSubCategoryAlertText(cabItem.getSubCategoryId(), cabModel.subCategories), getString(R.string.got_it));
                Sherlock.logEvent("billing_popup_shown");
                popupDialog.setDismissListener(new DialogHelper2.DismissListener() {
                    @Override
                    public void onDismiss() {
                        Sherlock.logEvent("billing_popup_got_it");
                        if (dropLocation == null) {
                            return;
                        }
                        // A cab without subcategories stops here, so the estimate below is
                        // requested only for seat-based cabs.
                        if (selectedCabModel.subCategories == null) {
                            return;
                        }

                        loadingHelper.show();
                        categoryId = selectedCabModel.categoryId;
                        subCategoryId = cabItem.getSubCategoryId();
                        returnFlag = getTripFlag();
                        // Only two_way trips send a duration, the difference between dropTime and
                        // pickupTime passed through toSeconds; other trips pass null.
                        String rideEstimateTimeHours = "two_way".equalsIgnoreCase(tripType) ? String.valueOf(com.lorvinor.customer.utils.StringUtils.toSeconds(dropTime - pickupTime)) : null;
                        // estimateCallback handles the reply and opens the confirmation screen
                        // with the categoryId and subCategoryId set just above.
                        estimateRepository.fetchRideEstimate(estimateCallback, pickupLocation.getLatLng(), dropLocation.getLatLng(), returnFlag, categoryId, pickupTime, subCategoryId, null,
                                paymentProfile, zoneId, pickupPointId, rideModeName, corpReason, expenseCode, rideEstimateTimeHours);
                    }
                });
            }
        }
    };


    /**
     * Logs the chosen seat row's text under a single attribute.
     */
    private void trackSeatSelection(String event, String value) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("seats_selected_item_value", value);
        Sherlock.logEvent(event, dataMap);
    }

    // For "others" trips this is the trip length in whole days
    private String getDisplayDays(String lastType) {
        // For example a 172,800,000 ms gap gives "2"; other types such as "one_way" are returned
        // as they are, and null stays null.
        if ("others".equalsIgnoreCase(lastType)) {
            return String.valueOf((int) (dropTime - pickupTime) / 86400000);
        }
        return lastType;
    }

    /**
     * Returns null unless getDisplayDays gives a non-empty value and a subcategory map exists;
     * returns an empty string when the subcategory has no package for the current trip type, else
     * its alertSubText.
     */
    private String getSubCategoryAlertText(String subCategoryId, Map<String, OutstationCabOptionModel.CabModel> subCategory) {
        if (StringUtils.isNotEmpty(getDisplayDays(lastTripType)) && null != subCategory) {
            OutstationCabOptionModel.CabModel model = subCategory.get(subCategoryId);
            if (null != model && null != model.fareEstimates) {
                OutstationCabOptionModel.TripPackageModel tripPackageModel = model.fareEstimates.get(tripType);
                return (null != tripPackageModel) ? tripPackageModel.alertSubText : "";
            }
        }
        return null;
    }

    /**
     * Handles a tap on a cab row; the three outcomes are the return calendar, the seats sheet, or
     * a direct estimate.
     */
    public CabCategoryListener cabCategoryListener = new CabCategoryListener() {
        @Override
        public void onCategorySelected(CabItem cabItem) {
            // A round trip cannot be priced without a return time, so the return calendar is
            // requested first and the tap goes no further.
            if (tripType.equals("two_way") && dropTime == 0) {
                onCalendarRequested(CalendarType.RETURN, "category_selected");
                updateTimePickerState(false);
                return;
            }


            final OutstationCabOptionModel.CabModel cab = findCabByCategory(cabItem.getCategoryId());
            // Cabs with subcategories open the seats sheet; the estimate then starts from
            // onSeatSelected.
            if (cab != null && cab.subCategories != null && !cab.subCategories.isEmpty()) {
                Sherlock.logEvent("seats_shown");
                seatsWidget = new SeatsWidget(getContext(), buildSubCategoryItems(cab), seatSelectionListener);
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    seatsWidget.inflate(inflater);
                    seatsView = seatsWidget.getView();
                    seatsWidget.setTitle(cab.cabCategorySelectionTitle);
                    seatSelectionListener.onSeatsViewReady(seatsView);
                }
                return;
            }

            if (cab!=null && StringUtils.isNotEmpty(cab.categoryId)) {

                // Without a drop location no estimate is requested and no loader is shown.
                if (dropLocation == null) {
                    return;
                }
                loadingHelper.show();
                trackSubCategorySelected("sub_category_selected", cab.categoryId);
                categoryId = cab.categoryId;
                returnFlag = getTripFlag();
                // Same duration rule as the seat path: only two_way sends the dropTime minus
                // pickupTime difference.
                String rideEstimateTimeHours = "two_way".equalsIgnoreCase(tripType) ? String.valueOf(com.lorvinor.customer.utils.StringUtils.toSeconds(dropTime - pickupTime)) : null;
                estimateRepository.fetchRideEstimate(estimateCallback, pickupLocation.getLatLng(), dropLocation.getLatLng(), returnFlag, categoryId, pickupTime, null, null,
                        paymentProfile, zoneId, pickupPointId, rideModeName, corpReason, expenseCode, rideEstimateTimeHours);
            }
        }
    };

    /**
     * "0" for two_way and "-1" for every other trip type; used both as the return flag and as the
     * key into stripInfo.
     */
    private String getTripFlag() {
        return tripType.equalsIgnoreCase("two_way") ? "0" : "-1";
    }

    /**
     * Receives the ride estimate started from a cab or seat choice.
     */
    ResultCallback estimateCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            loadingHelper.hide();
            if (!isAdded()) {
                return;
            }
            // The error is cast to VolleyError; exitFlow false keeps the cab list open after the
            // dialog.
            handleRequestError((VolleyError) error, false);
        }

        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            OutstationRideEstimateResponse rideEstimateResponse = (OutstationRideEstimateResponse) response;
            loadingHelper.hide();
            if (dropLocation == null) {
                return;
            }

            // The confirmation screen goes on the back stack, so back returns to this list.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            transaction.addToBackStack(null);

            OutstationConfirmationFragment outstationConfirmationFragment = OutstationConfirmationFragment.newInstance(rideEstimateResponse,
                    pickupTime, dropTime, tripType, pickupLocation, dropLocation, categoryId,subCategoryId,
                    returnFlag, zoneId, pickupPointId, rideMode);
            // While the confirmation screen covers this one, this view is hidden from
            // accessibility services; its dismiss action makes it visible to them again.
            outstationConfirmationFragment.setDismissAction(() -> ViewCompat.setImportantForAccessibility(getView(), View.IMPORTANT_FOR_ACCESSIBILITY_YES));
            ((MainActivity) getActivity()).addFragment(transaction, R.id.container_sub_panel, outstationConfirmationFragment, null);
            ViewCompat.setImportantForAccessibility(getView(), View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    };

    /**
     * No action is needed for slot changes from the search bar.
     */
    @Override
    public void onSlotChanged(int position) {

    }

    /**
     * Clearing the search bar is ignored on this screen.
     */
    @Override
    public void onSearchCleared() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sheet needs the activity, so it is created here; sheet helpers called before this
        // point find it null.
        bottomSheet = new BottomSheetDialog(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onDestroy, not with onStop.
        registerEventBus();
    }

    @Override
    public void onStop() {
        // Leaves the bus registered; it is released only in onDestroy.
        super.onStop();
    }

    /**
     * The isRegistered guard keeps repeated onStart calls from registering the fragment twice.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Fare is added only for a non-empty payload, and pickup or drop fields only for a valid
     * location with coordinates.
     */
    private void trackCabScreen(String eventType, String payLoad) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("cab_category", "outstation");
        if (StringUtils.isNotEmpty(payLoad)) {
            dataMap.put("Fare", payLoad);
        }
        if (StringUtils.isValid(pickupLocation) && pickupLocation.getLatLng() != null) {
            dataMap.put("Pickup", pickupLocation.mAddress);
            dataMap.put("pickup_lat", String.valueOf(pickupLocation.getLatLng().latitude));
            dataMap.put("pickup_lng", String.valueOf(pickupLocation.getLatLng().longitude));
        }
        if (StringUtils.isValid(dropLocation) && dropLocation.getLatLng() != null) {
            dataMap.put("Drop", dropLocation.mAddress);
            dataMap.put("drop_lat", String.valueOf(dropLocation.getLatLng().latitude));
            dataMap.put("drop_lng", String.valueOf(dropLocation.getLatLng().longitude));
        }
        Sherlock.logEvent(eventType, dataMap);
    }

    /**
     * Sends three events. The last two share one map, and the Analytics copy also carries the
     * subcategory under "category".
     */
    private void trackSubCategorySelected(String event, String subCategory) {
        Map<String, String> analyticsAttributes = new HashMap<>();
        analyticsAttributes.put("cab_category", "outstation");
        analyticsAttributes.put("new_billing_flow", String.valueOf(true));
        analyticsAttributes.put("sub_category", subCategory);
        analyticsAttributes.put("trip_type", tripType);
        // Pickup fields are read without null checks, unlike the drop fields below.
        analyticsAttributes.put("Pickup", pickupLocation.mAddress);
        analyticsAttributes.put("pickup_lat", String.valueOf(pickupLocation.getLatLng().latitude));
        analyticsAttributes.put("pickup_lng", String.valueOf(pickupLocation.getLatLng().longitude));
        if (StringUtils.isValid(dropLocation)) {
            analyticsAttributes.put("Drop", dropLocation.mAddress);
            analyticsAttributes.put("drop_lat", String.valueOf(dropLocation.getLatLng().latitude));
            analyticsAttributes.put("drop_lng", String.valueOf(dropLocation.getLatLng().longitude));
        }
        analyticsAttributes.put("pickup_time", String.valueOf(pickupTime));
        Sherlock.logEvent(event, analyticsAttributes);
        Map<String, String> subCategoryAttributes = new HashMap<>();
        subCategoryAttributes.put("sub_category", subCategory);
        subCategoryAttributes.put("trip_type", tripType);
        Sherlock.logEvent("outstation_subcategory_selected", subCategoryAttributes);
        subCategoryAttributes.put("category", subCategory);
        Analytics.trackEvent("outstation_subcategory_selected", subCategoryAttributes);
    }

    /**
     * Logs the return picker as shown only when the server gave no default drop time; the check
     * runs through SafeExecutor.run because cabOption may still be null.
     */
    private void updateTimePickerState(boolean clicked) {
        SafeExecutor.run(() -> {
            if (cabOption.defaultDropTime == 0) {
                tracker.trackReturnPickerShown(clicked);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // An open sheet takes the back press for itself and only closes.
        if (bottomSheet.isShowing()) {
            dismissBottomSheet();
            return true;
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                // Logs the back event only when this screen is the one in the sub panel and the
                // back stack has entries.
                if (fragmentManager.findFragmentById(R.id.container_sub_panel) instanceof OutstationCabInfoFragment) {
                    trackCabScreen("cab_option_back_pressed", null);
                }
            }
            // false lets the host go on with its own back handling.
            return false;
        }
    }

    /**
     * Builds the calendar view from calendarInfo, which is passed as JSON in the bundle, and shows
     * it in the shared bottom sheet; does nothing when calendarInfo or the built view is not
     * valid.
     */
    private void showCalendarSheet() {
        if (StringUtils.isValid(calendarInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("calender_info", new Gson().toJson(calendarInfo));
            CalendarViewBuilder calendarFragment = new CalendarViewBuilder();
            calendarFragment.setContext(getContext());
            calendarFragment.setArguments(bundle);
            calendarFragment.setAppComponent(userSession);
            calendarFragment.setListener(this);
            View view = calendarFragment.build().getView();

            if (StringUtils.isValid(view)) {
                if (!StringUtils.isValid(bottomSheet)) {
                    bottomSheet = new BottomSheetDialog(getActivity());
                }

                // Replaces any dismiss listener left by the seats sheet so that closing the
                // calendar logs the selected ride type.
                bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        OutstationAnalyticsHelper.trackCalendarDismissed(calendarInfo.mSelectedRideType);
                    }
                });
                // Only the calendar layout is taken out of the built view, after being detached
                // from its parent, and used as the sheet content.
                LinearLayout container = (LinearLayout) view.findViewById(R.id.layout_outstation_calendar);
                if (container.getParent() != null) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
                bottomSheet.setContentView(container);
                bottomSheet.show();
                // The sheet's own parent view exists only once content is set, so the expand step
                // comes after show.
                BottomSheetBehavior.from((View) container.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
                OutstationAnalyticsHelper.trackCalendarShown(calendarInfo.mSelectedRideType, String.valueOf(calendarInfo.mCalendarType));
            }
        }
    }

    /**
     * LEAVE opens at once using the loaded pickup slots; RETURN first needs drop slots from the
     * server. Any other value does nothing.
     */
    private void onCalendarRequested(CalendarType calenderType, String event) {
        if (StringUtils.isValid(calenderType)) {
            switch (calenderType) {
                case LEAVE:
                    calendarInfo = buildCalendarInfo(calenderType);
                    // The leave picker starts at the currently chosen pickup time.
                    calendarInfo.pickupDateTimePickerInfo.currentTimeInMillis = pickupTime;
                    showCalendarSheet();
                    break;
                case RETURN:
                    loadingHelper.show();
                    // The pickup time is sent in seconds, e.g. 1,700,000,000,000 ms becomes
                    // 1,700,000,000; dropSlotsCallback opens the calendar when slots arrive.
                    requestDropSlots(TimeUnit.MILLISECONDS.toSeconds(pickupTime), cabOptionModel.minTripTime);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the calendar model from the loaded cabOptionModel; server times go through
     * OutstationUtils.toMillis, and the pickup picker is always built from the pickup slots.
     */
    private OutstationCalendarInfo buildCalendarInfo(CalendarType calendarType) {
        OutstationCalendarInfo info = new OutstationCalendarInfo();
        info.pickupSlots = cabOptionModel.pickupSlots;
        info.mLeaveDate = pickupTime;
        info.mDefaultPickupDate = OutstationUtils.toMillis(cabOptionModel.defaultPickupTime);
        info.mDefaultReturnDate = OutstationUtils.toMillis(cabOptionModel.defaultDropTime);
        info.mCalenderStartDate = OutstationUtils.toMillis(cabOptionModel.calenderStartTime);
        info.mRideMode = rideModeName;
        info.mCalendarType = calendarType;
        info.mSelectedRideType = tripType;
        info.mCabCategory = "outstation";
        info.minTripTime = cabOptionModel.minTripTime;
        info.pickupDateTimePickerInfo = OutstationUtils.buildPickerInfo(cabOptionModel.pickupSlots);
        return info;

    }

    /**
     * pickupTime is in seconds here, unlike the millisecond fields; the request is kept in
     * dropSlotsRequest and its reply goes to dropSlotsCallback.
     */
    public void requestDropSlots(long pickupTime, int minTripTime) {
        UserProfile userProfile = UserProfile.getInstance(getContext());
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userProfile.getUserId());
        params.put("pickup_time", String.valueOf(pickupTime));
        params.put("minimum_trip_time", String.valueOf(minTripTime));
        dropSlotsRequest = viewModel.fetchDropSlots(params);
        dropSlotsRequest.execute("v4/ola_outstation/drop_slots", this.dropSlotsCallback);
    }

    /**
     * Empty header or description fall back to the generic failure strings, so callers may pass
     * null for both.
     */
    private void showErrorDialog(String header, String desc, boolean exitFlow) {
        if (TextUtils.isEmpty(header)) {
            header = getContext().getString(R.string.generic_failure_header);
        }
        if (TextUtils.isEmpty(desc)) {
            desc = getContext().getString(R.string.generic_failure_desc);
        }
        popupDialog = new DialogHelper2(getContext());
        popupDialog.show(header, desc);
        // Only when exitFlow is set does dismissal log and press back to leave the screen.
        popupDialog.setDismissListener(new DialogHelper2.DismissListener() {
            @Override
            public void onDismiss() {
                if (exitFlow) {
                    trackCabScreen("cab_option_failure_clicked", null);
                    ComponentActivity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            }
        });
        // The failure event is logged as soon as the dialog is shown, whether or not the flow is
        // left.
        trackCabScreen("cab_option_failure", null);
    }

    /**
     * A 0 argument leaves that time as it was; a pickup later than a non-zero drop is rejected
     * before any field changes, e.g. pickup 10,000 with drop 5,000 returns at once.
     */
    @Override
    public void onTimesChanged(long pickUpTime,long dropTime) {
        dismissBottomSheet();
        if (dropTime != 0) {
            if (pickUpTime > dropTime) {
                return;
            }
            this.dropTime = dropTime;
        }
        if (pickUpTime != 0) {
            this.pickupTime = pickUpTime;
        }

        loadingHelper.show();
        if (StringUtils.isValid(pickupLocation) && StringUtils.isValid(dropLocation)) {
            // Requests cab options again for the new pickup time; the reply rebinds the whole
            // list.
            requestRideEstimate(pickupLocation.getLatLng(), dropLocation.getLatLng(), pickupTime, zoneId, pickupPointId, rideModeName, shownEta);
        }


    }

    @Override
    public void onDateConfirmed(CalendarSelection calendarSelection, CalendarType calenderState) {
        if (calendarSelection == null) {
            return;
        }

        // Only a RETURN confirmation takes the return date into dropTime.
        if (calenderState == CalendarType.RETURN) {
            if (calendarSelection.getReturnDate() != null) {
                dropTime = calendarSelection.getReturnDate().getTime();
            }
        }

        if (dropLocation != null && calendarSelection.getLeaveDate() != null) {
            loadingHelper.show();
            // The leave date is passed straight to the request, since pickupTime is updated only
            // on the next lines.
            requestRideEstimate(pickupLocation.getLatLng(), dropLocation.getLatLng(), calendarSelection.getLeaveDate().getTime(), zoneId, pickupPointId, rideModeName,shownEta);
        }

        if (calendarSelection.getLeaveDate() != null) {
            pickupTime = calendarSelection.getLeaveDate().getTime();
        }
        // Same pickup label rule as bindPage, but it reads pickupModeText from cabOption.
        if (rideMode == 1) {
            tripTypeSection.setPickUpText(cabOption.pickupModeText, pickupTime);
        } else {
            tripTypeSection.setPickUpTime(pickupTime);
        }
        // After a return date the trip section shows it, lastTripType records the current type,
        // and the rows are rebuilt for it.
        if (calenderState == CalendarType.RETURN) {
            tripTypeSection.setReturnByTime(dropTime);
            lastTripType = tripType;
            cabItems.clear();
            cabItems.addAll(buildCabItems(availableCabs,tripType));
            cabsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered by EventBus while registered; shows or hides the whole layout when the parent
     * asks.
     */
    public void onEvent(ParentVisibilityEvent event) {
        if (event != null) {
            parentContainer.setVisibility(event.canShowParent ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the first type in the sequence whose RideType is marked available, e.g.
     * ["one_way","two_way"] with one_way unavailable gives "two_way"; gives an empty string when
     * none qualify or the inputs are invalid.
     */
    private String findAvailableRideType(List<String> sequence, Map<String, RideType> availabilityMap) {
        String rideType = "";
        if (!StringUtils.isValid(sequence) || availabilityMap == null) {
            return rideType;
        }
        for (String type : sequence) {
            RideType rType = availabilityMap.get(type);
            if (rType != null && rType.isAvailable) {
                rideType = type;
                break;
            }
        }
        return rideType;
    }

    /**
     * Binds a cab options reply. Every load resets pickup and drop times to the server defaults
     * and builds a new adapter, while the trip type is chosen only on the first load.
     */
    private void bindCabOptions(OutstationCabOptionModel outstationCabOptionModel) {
        scrollView.setVisibility(View.VISIBLE);
        tripSequence = outstationCabOptionModel.tripDisplaySequence;
        tripTypeMap = outstationCabOptionModel.tripTypes;
        availableCabs = outstationCabOptionModel.availableCabs;
        // Items are built for the first available trip type; refreshCabItems later rebuilds them
        // for tripType.
        cabItems = buildCabItems(availableCabs,findAvailableRideType(tripSequence, tripTypeMap));
        pickupTime = OutstationUtils.toMillis(outstationCabOptionModel.defaultPickupTime);
        dropTime = OutstationUtils.toMillis(outstationCabOptionModel.defaultDropTime);
        cabsAdapter = new CabsAdapter(getActivity(), cabItems, cabCategoryListener);
        HashMap<String, String> etas = getEtaMap();
        cabsAdapter.setEtaInfo(etas, needsContinueHint());
        bindPage(outstationCabOptionModel);
        // cabOptionModel is still the previous reply here, so null marks the first load; reloads
        // keep the user's trip type.
        if (cabOptionModel == null) {
            tripTypeSection.setRideMode(rideMode == 1);
            tripSequence = outstationCabOptionModel.tripDisplaySequence;
            tripTypeMap = outstationCabOptionModel.tripTypes;
            tripType = findAvailableRideType(tripSequence, tripTypeMap);
            tripTypeSection.setupTripTypes();
            if (0 != outstationCabOptionModel.defaultDropTime) {
                // A server default drop time counts as a return already chosen for this trip type.
                lastTripType = tripType;
            }
        }
        // Assigned last so the first-load check above sees the old value.
        cabOptionModel = outstationCabOptionModel;
        if (needsContinueHint() && etas != null) {
            tracker.trackEtas(etas);
        }
    }

    /**
     * Picks the dialog text for a failed ride estimate: no connection gets its own message,
     * otherwise the error body is parsed as HttpsErrorCodes JSON.
     */
    private void handleRequestError(VolleyError error, boolean exitFlow) {
        if (error != null) {
            if (error instanceof com.android.volley.NoConnectionError) {
                showErrorDialog(getContext().getString(R.string.unable_to_connect),
                        getContext().getString(R.string.no_internet_msg), exitFlow);
                return;
            }
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                byte[] data = networkResponse.data;
                if (data != null) {
                    String body = new String(data);
                    HttpsErrorCodes errorCodes;
                    try {
                        errorCodes = new Gson().fromJson(body, HttpsErrorCodes.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        errorCodes = null;
                    }
                    if (errorCodes != null) {
                        showErrorDialog(errorCodes.getHeader(), errorCodes.getText(), exitFlow);
                        // The error dialog is still shown before the logout runs.
                        if (errorCodes.isForceLogout()) {
                            new ForceLogoutCommand(true).execute(getContext());
                        }
                        return;
                    }
                }
            }
        }
        showErrorDialog(null, null, exitFlow);
    }


    /**
     * Builds the cab options query; the rideLaterTime argument is the pickup time in milliseconds,
     * and 0 leaves pickup_time out.
     */
    private void requestRideEstimate(LatLng latLng, LatLng dLatLng, long rideLaterTime, int zoneId, int pickUpPointId, String rideModeName,String shownEta) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userSession.getUserProfile().getUserId());
        params.put("pickuplat", String.valueOf(latLng.latitude));
        params.put("pickup_mode", rideModeName);
        params.put("pickuplon", String.valueOf(latLng.longitude));
        params.put("droplon", String.valueOf(dLatLng.longitude));
        params.put("droplat", String.valueOf(dLatLng.latitude));
        if(shownEta!=null) {
            params.put("shown_eta", shownEta);
        }
        if (rideLaterTime != 0) {
            params.put("pickup_time", String.valueOf(com.lorvinor.customer.utils.StringUtils.toSeconds(rideLaterTime)));
        }
        // -1 leaves zone_id out; pickup_point_id follows the same rule below.
        if (zoneId != -1) {
            params.put("zone_id", String.valueOf(zoneId));
        }
        if (pickUpPointId != -1) {
            params.put("pickup_point_id", String.valueOf(pickUpPointId));
        }
        params.put("outstation_new_billing_flow", String.valueOf(true));
       // Two-way trips always send ride_estimate_time_hrs: 0 with no drop time, or the gap since
       // the pickup time passed through toSeconds, e.g. a gap of 86,400,000 ms.
       if ("two_way".equalsIgnoreCase(tripType)) {
            long rideEstimateTime = 0;
            if (dropTime != 0) {
                rideEstimateTime = com.lorvinor.customer.utils.StringUtils.toSeconds(dropTime - rideLaterTime);
            }
            params.put("ride_estimate_time_hrs", String.valueOf(rideEstimateTime));
        }


        // Kept in a field so onDestroy can cancel it.
        cabOptionsRequest = viewModel.fetchCabOptions(params);
        cabOptionsRequest.execute("v4/ola_outstation/cab_options", this.cabOptionsCallback);
    }

    /**
     * Per-category ETAs from the booking config, or null when SafeExecutor.call gives no result;
     * null also skips trackEtas in bindCabOptions.
     */
    private HashMap<String, String> getEtaMap() {
        CategoryBookingData delegate = getBookingDelegate();
        return SafeExecutor.call(() -> delegate.getCategoryConfig().getEtas()).orElse(null);
    }

}
