/*
 * Lets a rider move the pickup point of a booking by dragging the map under a fixed centre pin,
 * and sends the chosen point to the booking API. The arguments supply the original pickup, its
 * address and the booking id. Camera callbacks track the dropped point (the camera target), test
 * it against a radius around the original, and switch the bottom panel between a confirm button
 * and an out-of-range panel. A main-looper handler runs panel show/hide, the enter animation and
 * the tooltip marker; camera callbacks clear its pending messages so only the latest panel state
 * takes effect. Confirming posts the update, and on success the host listener is notified and the
 * exit animation ends with a back press.
 */
package yoda.editpickup.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.geocode.callback.AddressCallback;
import com.lorvinor.customer.map.MapCallbacks;
import com.lorvinor.customer.map.MarkerAdapter;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.ui.SearchFragment;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.GeoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ixtatix.network.ResponseCallback;

import androidx.core.util.Supplier;
import yoda.analytics.AnalyticsTracker;
import core.editpickup.BookingApi;
import core.editpickup.FareEstimator;
import core.editpickup.LocationPresenter;
import yoda.editpickup.listener.DefaultAnimatorListener;
import core.editpickup.listener.PickupListener;
import yoda.editpickup.model.UpdateBookingAckResponse;
import yoda.editpickup.model.BookingUpdateRequest;
import yoda.editpickup.model.PickupLocation;
import quanolor.functional.Action;

import yoda.editpickup.maps.MapOverlay;
import yoda.editpickup.maps.RouteOverlay;
import yoda.location.LocationManager;
import yoda.utils.StringUtils;
import de.greenrobot.event.EventBus;

/**
 * The host receives results only if the attached context implements PickupListener. It must also
 * forward back presses to onBackPressed for the discard dialog and exit flow to work.
 */
public class EditPickupFragment extends Fragment implements BackPressListener, MapCallbacks, MapReadyListener, View.OnClickListener {
    private View backButton;
    private ConstraintLayout titleContainer;
    private FrameLayout bottomPanel;
    private View pin;
    private View connector;
    private ImageView pinShadow;
    private MapController mapPresenter;
    /**
     * Booking's original pickup from the arguments. It stays null when either argument coordinate
     * is exactly 0, and then reset, range checks, the range circle and the route overlay all do
     * nothing or report out of range.
     */
    private LatLng originalLatLng;
    /**
     * Camera target, which is where the centred pin points. It is refreshed on map ready and on
     * every camera move, and it is the point that confirm sends.
     */
    private LatLng droppedLatLng;
    private RouteOverlay routeOverlay;
    private FareEstimator fareEstimator;
    private LocationPresenter locationPresenter;
    private View outsidePanel;
    private AppCompatButton confirmButton;
    private View pickupPanel;
    private TextView subTitle;
    private AppCompatButton resetButton;
    ImageView currentLocationButton;
    private RelativeLayout pickupContainer;
    /**
     * Device location from LocationManager, not the booking's pickup. It is null until a fix
     * arrives, and again whenever the observed value is null.
     */
    LatLng pickupLatLng;
    /**
     * Makes the first location emission reveal the panel and schedule the tooltip only once.
     */
    private boolean locationInitialized;
    private MapOverlay mapOverlay;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Set only when both route end points could be projected to the screen, so drawRoute retries
     * on later emissions until that succeeds.
     */
    private boolean routeDrawn;
    private Toast toast;
    /**
     * Whichever of pickupPanel, confirmButton or outsidePanel the bottom panel shows. It is set in
     * onCreateView and then only replaced, so id comparisons on it can rely on it not being null.
     */
    View activePanel;
    private Context appContext;
    private DialogHelper2 dialogHelper;
    private ConfigurationResponse configResponse;
    private ConfigurationResponse.EditPickupFlow editPickupFlow;
    private double radiusMeters = 500.0;
    private float zoomLevel = 15.0F;
    /**
     * Reported as mode_of_click with the confirm click. It is "pan" after each camera idle,
     * "search" after a search result and "pickup_from_my_location" after moving to the device
     * location.
     */
    private String clickMode = "none";
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Routes the start of the fragment's enter transition to message 2, so the view
            // drop-in animation begins as the fade-in starts.
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Set once the user confirms discard or an update succeeds. onBackPressed then returns false,
     * so the host's own back handling runs instead of the discard dialog opening again.
     */
    private boolean isExiting;
    private String pickupAddress;
    private Marker pickupMarker;
    private LoadingDialog loadingDialog;
    private BookingApi bookingApi;
    private ResponseCallback<UpdateBookingAckResponse, HttpsErrorCodes> bookingCallback = new ResponseCallback<UpdateBookingAckResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable error, HttpsErrorCodes parsedError) {
            // parsedError may be null, and then the dialog gets a null header and null text.
            String header = null;
            String text = null;
            if (parsedError != null) {
                header = parsedError.getHeader();
                text = parsedError.getText();
            }
            trackUpdateResponse(false, text);
            loadingDialog.dismiss();
            dialogHelper.showErrorDialog(header, text);
            // The route overlay locked by confirm is unlocked only when this error dialog is
            // dismissed, so dragging resumes after the user acknowledges the error.
            dialogHelper.setOnDismissAction(() -> {
                if (routeOverlay != null) {
                    routeOverlay.unlock();
                }
            });
        }

        @Override
        public void onSuccess(UpdateBookingAckResponse bookingResponse) {
            // Reports the coordinates of the LocationData read in updatePickupLocation rather than
            // droppedLatLng. The address falls back to "" if the presenter has no data by now.
            loadingDialog.dismiss();
            trackUpdateResponse(true, null);
            if (pickupListener != null && pickupLocation != null) {
                pickupListener.onPickupUpdated(
                        new LatLng(
                                pickupLocation.getLatLng().latitude,
                                pickupLocation.getLatLng().longitude
                        ),
                        (locationPresenter.getLocationData() != null ?
                                locationPresenter.getLocationData().getAddress() : ""));
            }
            // Plays the exit animation with exit=false, which marks the fragment as exiting and
            // then presses back.
            exitAfterUpdate();
        }
    };
    MarkerAdapter markerAdapter = new MarkerAdapter() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            marker.hideInfoWindow();
            marker.remove();
        }

        @Override
        public View getInfoView(Marker marker) {
            return LayoutInflater.from(getContext()).inflate(R.layout.you_are_here_tooltip, null);
        }
    };
    // 0: hide the bottom panel, 1: show it, 2: play the enter animation, 4: show the tooltip marker
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Each scheduling path removes every pending message before sending, so a hide queued
            // at drag start cancels a delayed show, and a delayed show also removes a
            // not-yet-fired tooltip message.
            switch (message.what) {
                case 0:
                    // Clearing the address first means a panel shown later displays only an
                    // address fetched after this point.
                    locationPresenter.clear();
                    hideBottomPanel();
                    break;
                case 1:
                    showBottomPanel(false);
                    break;
                case 2:
                    playEnterAnimation();
                    break;
                case 4:
                    showPickupMarker();
                    break;
                default:
                    break;
            }
        }
    };
    AddressCallback addressCallback = (s, data) -> {
        // Ignores results that arrive after the fragment is detached or that carry no data.
        if (isAdded() && data != null) {
            subTitle.setText(data.mAddress);
        }
    };
    private AppComponent appComponent;
    private String bookingId;
    private LocationData pickupLocation;
    private PickupListener pickupListener;


    /**
     * Returns a fragment with no arguments. The caller must set pick_up_lat, pick_up_lng,
     * tr_pickup_address and tr_booking_id before it is added, or originalLatLng stays null.
     */
    public static EditPickupFragment newInstance() {
        return new EditPickupFragment();
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            // appContext comes from onAttach, which runs before any transition animation is
            // requested.
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.ep_fade_in);
            animation.setAnimationListener(animationListener);
            return animation;

        } else {
            return AnimationUtils.loadAnimation(appContext, R.anim.ep_fade_out);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The listener is captured before super.onAttach, and the context is kept for onCreate,
        // which reads AppComponent from it.
        if (context instanceof PickupListener) {
            pickupListener = (PickupListener) context;
        }
        super.onAttach(context);
        this.appContext = context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on onAttach having stored appContext.
        appComponent = AppComponent.get(this.appContext);
        loadingDialog = new LoadingDialog(getContext());
        configResponse = appComponent.getConfigHolder().getConfigurationResponse();
        dialogHelper = new DialogHelper2(getContext());
        if (configResponse != null)
            editPickupFlow = configResponse.editPickupFlow;
        // getRadius() reads editPickupFlow, so it must run after the line above. It keeps the
        // 500 m default when the config has no valid radius. Every range check uses
        // a strict "<", so with a radius of 0 no point is ever in range, and getBounds collapses
        // both points onto the origin.
        radiusMeters = getRadius();
        Bundle extras = getArguments();
        double lat = 0;
        double lng = 0;
        if (extras != null) {
            // getDouble returns 0 for a missing key, so the zero check below also covers absent
            // coordinates.
            lat = extras.getDouble("pick_up_lat");
            lng = extras.getDouble("pick_up_lng");
            // String.valueOf turns a missing string into the text "null", so these two fields are
            // never null.
            pickupAddress = String.valueOf(extras.getString("tr_pickup_address"));
            bookingId = String.valueOf(extras.getString("tr_booking_id"));
            // Both coordinates must be nonzero, so a pickup exactly on the equator or the prime
            // meridian is treated as absent.
            if (lat != 0 && lng != 0) {
                originalLatLng = new LatLng(lat, lng);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_edit_pickup, container, false);
        backButton = root.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleContainer = root.findViewById(R.id.title_container);
        currentLocationButton = root.findViewById(R.id.curren_btn);
        bottomPanel = root.findViewById(R.id.bottom_panel);
        currentLocationButton.setOnClickListener(this);
        // Stays hidden until a location arrives while a panel other than the pickup panel is
        // active.
        currentLocationButton.setVisibility(View.GONE);
        outsidePanel = root.findViewById(R.id.outside_panel);
        pin = root.findViewById(R.id.pin);
        pinShadow = root.findViewById(R.id.pin_shadow);

        confirmButton = root.findViewById(R.id.confirm_btn);
        // getClickParams returns a supplier that reads clickMode each time it is called, not the
        // value clickMode has now.
        confirmButton.setOnClickListener(AnalyticsTracker.trackClick("confirm_pickup_click", getClickParams(), (v) -> onConfirmClicked()));
        pickupContainer = root.findViewById(R.id.pickup_container);
        pickupContainer.setOnClickListener(this);
        connector = root.findViewById(R.id.connector);
        mapOverlay = root.findViewById(R.id.edit_pickup_map_overlay);
        resetButton = root.findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(this);
        AppCompatTextView warningText = root.findViewById(R.id.title);
        // Configured texts replace the layout's defaults only when they are non-empty.
        if (editPickupFlow != null) {
            if (StringUtils.isNotEmpty(editPickupFlow.resetButton)) {
                resetButton.setText(editPickupFlow.resetButton);
            }
            if (StringUtils.isNotEmpty(editPickupFlow.outsideYourPickupRangeText)) {
                warningText.setText(editPickupFlow.outsideYourPickupRangeText);
            }
            if (StringUtils.isNotEmpty(editPickupFlow.confirmButton)) {
                confirmButton.setText(editPickupFlow.confirmButton);
            }
        }
        pickupPanel = root.findViewById(R.id.pickup_panel);
        subTitle = root.findViewById(R.id.sub_title);
        pickupPanel.setOnClickListener(AnalyticsTracker.trackClick("pickup_from_my_location_click", HashMap::new, (v) -> {
            cancelToast();
            moveToCurrentLocation();
        }));

        // setupMap must run before the FareEstimator is created, because that constructor takes
        // mapPresenter.
        setupMap();
        // The pickup panel starts as the active panel and stays hidden by
        // updateActivePanelVisibility until a location is known.
        activePanel = pickupPanel;
        locationPresenter = new LocationPresenter(getContext(), root);
        locationPresenter.setAddress(pickupAddress);
        fareEstimator = new FareEstimator(mapPresenter, getContext());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapOverlay.setMapPresenter(mapPresenter);
    }

    @Override
    public boolean onBackPressed() {
        // A visible search sub-fragment is closed first. After that, false is returned only while
        // exiting, which lets the host finish the back press.
        cancelToast();
        if (isSubFragmentVisible()) {
            hideSubFragment();
            return true;
        }
        if (isExiting) return false;
        showDiscardDialog();
        return true;
    }

    @Override
    public void onClick(View v) {
        cancelToast();
        switch (v.getId()) {
            case R.id.curren_btn:
                moveToCurrentLocation();
                break;
            case R.id.back_button:
                showDiscardDialog();
                break;
            case R.id.pickup_container:
                openSearch();
                break;
            case R.id.reset_btn:
                resetPickup();
            default:
                break;
        }
    }

    /**
     * Delivered by EventBus only between onResume and onPause. The first call closes the open
     * search sub-fragment. Coordinates of exactly 0 drop the result after that close.
     */
    public void onEvent(SearchExitResult searchExitResult) {
        onBackPressed();
        Bundle extra = searchExitResult.getBundle();
        if (((SearchLocationType) extra.getSerializable("search_exit_location_origin_type")) == SearchLocationType.CURRENT) {
            AnalyticsTracker.track("pickup_from_my_location_click");
        }
        double lat = extra.getDouble("search_exit_latitude");
        double lng = extra.getDouble("search_exit_longitude");
        if (lat != 0 && lng != 0) {
            clickMode = "search";
            clearAndHidePanel();
            LatLng latLng = new LatLng(lat, lng);
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            builder.target(latLng);
            // The search result is applied and the panel shown once the camera reaches the target
            // or the animation is interrupted; both end states are handled the same way.
            builder.listener((cameraState, location) -> {
                switch (cameraState) {

                    case CANCELED:
                    case FINISHED:
                        locationPresenter.applySearchResult(searchExitResult);
                        scheduleShowPanel();
                        break;
                    default:
                        break;
                }
            });
            mapPresenter.animateCamera(builder.build());
        }
    }

    private void observeCurrentLocation() {
        // Started from onMapReady after the first camera move, so droppedLatLng and the map
        // projection exist before drawRoute runs. It is bound to this fragment's lifecycle.
        LocationManager.INSTANCE.currentLocation().observe(this, location -> {
            pickupLatLng = toLatLng(location);
            // The button is shown only when a location exists and the confirm or outside panel is
            // active.
            currentLocationButton.setVisibility(isPickupPanelActive() || pickupLatLng == null ? View.GONE : View.VISIBLE);
            mapPresenter.setMyLocationEnabled(pickupLatLng != null);

            if (pickupLatLng == null && isPickupPanelActive()) {
                hideBottomPanel();
            }
            if (!routeDrawn && pickupLatLng != null) {
                drawRoute();
                locationPresenter.fetchAddress(addressCallback, pickupLatLng);
            }
            if (!locationInitialized) {
                locationInitialized = true;
                updateActivePanelVisibility();
                // Shows the tooltip marker at the device location 200 ms after the first location
                // emission.
                handler.sendEmptyMessageDelayed(4, 200);
            }
            updateRouteOverlay();
        });
    }

    private void onConfirmClicked() {
        // The overlay stays locked while the request runs and is unlocked only from the failure
        // dialog's dismiss action.
        if (routeOverlay != null)
            routeOverlay.lock();
        updatePickupLocation();
    }

    private void moveToCurrentLocation() {
        // Does nothing without a fix, or when the pin is already within 1 m of the device
        // location.
        if (pickupLatLng != null && !isAtCurrentLocation()) {
            clickMode = "pickup_from_my_location";

            // Passes no callback, so unlike onCameraIdle this does not re-enable the confirm
            // button itself.
            fetchAddress(pickupLatLng, null);

            hideBottomPanel();
            hideCurrentLocationButton();
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            builder.duration(500);
            builder.zoom(zoomLevel);
            builder.target(pickupLatLng);
            builder.listener((state, latLng) -> {
                switch (state) {

                    case CANCELED:
                    case FINISHED:
                        // Shows the panel chosen by range rather than forcing the pickup panel.
                        showBottomPanel(false);
                        break;
                    default:
                        break;
                }
            });
            mapPresenter.animateCamera(builder.build());
        }
    }

    /**
     * Needs the original pickup. It frames the radius around it, restores the booking's address
     * text, and forces the pickup panel through showBottomPanel(true).
     */
    private void resetPickup() {
        if (originalLatLng == null) return;
        hideBottomPanel();
        hideCurrentLocationButton();
        locationPresenter.clear();
        if (pickupLatLng != null) {
            // Refreshes the subtitle with the address of the device location, which the pickup
            // panel offers as an alternative.
            locationPresenter.fetchAddress(addressCallback, pickupLatLng);
        }
        List<LatLng> bounds = getBounds(originalLatLng);
        RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
        builder.duration(500);
        builder.bounds(bounds);
        // The padding of 100 is given as a number, not as a dimension resource like the one in
        // onMapReady.
        builder.padding(100);
        builder.listener((state, latLng) -> {
            switch (state) {
                case CANCELED:
                case FINISHED:
                    locationPresenter.restoreAddress(pickupAddress);
                    showBottomPanel(true);
                    break;
                default:
                    break;
            }
        });
        mapPresenter.animateCamera(builder.build());
    }

    private void removePickupMarker() {
        // The field keeps the removed marker, so a later call removes it again.
        if (pickupMarker != null) {
            pickupMarker.hideInfoWindow();
            pickupMarker.remove();
        }
    }

    private void hideSubFragment() {

        // Removes whatever fragment occupies the sub container; in this class that is the search
        // fragment added by openSearch.
        Fragment fragmentById = getChildFragmentManager().findFragmentById(R.id.sub_container);
        if (fragmentById != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slidedown, R.anim.slidedown);
            ft.remove(fragmentById);
            ft.commit();
        }
    }

    private void hideCurrentLocationButton() {
        currentLocationButton.animate().scaleX(0.0f).scaleY(0.0f).setDuration(100).start();
    }

    final boolean isPickupPanelActive() {
        // Compares ids rather than instances, so the check holds for whichever view object carries
        // the pickup panel id.
        return activePanel.getId() == R.id.pickup_panel;
    }

    final void showCurrentLocationButton() {
        // Only scales the button back to full size; its visibility is managed in
        // observeCurrentLocation.
        if (!isPickupPanelActive() && pickupLatLng != null) {
            currentLocationButton.animate().scaleX(1.0f)
                    .scaleY(1.0f).setDuration(200).start();
        }
    }

    private void setupMap() {
        MapController.MapFragmentBuilder builder = new MapController.MapFragmentBuilder();
        builder.zoom(zoomLevel);
        // originalLatLng may be null here when the arguments lacked coordinates.
        builder.target(originalLatLng);
        builder.enableGestures(true);
        builder.setMapCallbacks((MapCallbacks) this);
        builder.enableLiteMode(false);
        builder.setMapReadyListener((MapReadyListener) this);
        builder.setMarkerAdapter(markerAdapter);
        builder.attach(getChildFragmentManager(), R.id.container_map);
        mapPresenter = builder.build();
    }

    private void scheduleShowPanel() {
        // Repeated camera idle events collapse into a single panel show 100 ms after the last one.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 100);
    }

    private void openSearch() {
        SearchFragment.SearchArgsBuilder builder = new SearchFragment.SearchArgsBuilder();
        builder.setSearchType("PICKUP");
        builder.showCurrentLocation(true);
        builder.showRecents(true);
        // The search offers the current location and recent places, and its result returns through
        // onEvent.
        builder.setLocationTypes(new byte[]{2});
        SearchFragment searchFragment = builder.build();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.sub_container, searchFragment);
        ft.commit();
    }

    private void showPickupMarker() {
        if (pickupLatLng != null) {
            pickupMarker = mapPresenter.addMarker(
                    new MarkerOptions()
                            .position(pickupLatLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent)));
            if (pickupMarker != null) {
                pickupMarker.showInfoWindow();
            }
        }
    }

    private void hideBottomPanel() {
        // A running show is cancelled first, so the two slide animations never fight over
        // translationY.
        cancelPanelAnimations();
        hideAnimator = ObjectAnimator.ofFloat(bottomPanel, "translationY",
                0, bottomPanel.getHeight());
        if (hideAnimator != null) {
            hideAnimator.addListener(new DefaultAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hideCurrentLocationButton();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The active panel is also hidden on cancel, so a hide cut short by a new show
                    // still leaves the old panel gone.
                    activePanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    activePanel.setVisibility(View.GONE);
                }
            });
            hideAnimator.setInterpolator(new LinearInterpolator());
            hideAnimator.setDuration(100);
            hideAnimator.start();
        }
    }

    private void playEnterAnimation() {
        // The title, connector and pin drop in from 100 px above, and the bottom panel rises from
        // its own height, all together over 200 ms.
        ObjectAnimator animator1 =
                ObjectAnimator.ofFloat(titleContainer, "translationY", -100, 0);
        animator1.setDuration(200);

        ObjectAnimator animator2 =
                ObjectAnimator.ofFloat(bottomPanel, "translationY", bottomPanel.getHeight(), 0);
        animator2.setDuration(200);

        ObjectAnimator animator3 =
                ObjectAnimator.ofFloat(connector, "translationY", -100, 0);
        animator3.setDuration(200);

        ObjectAnimator animator4 =
                ObjectAnimator.ofFloat(pin, "translationY", -100, 0);
        animator4.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2, animator4, animator3);
        set.addListener(new DefaultAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                pinShadow.setVisibility(View.VISIBLE);
                // The toast is raised by the bottom panel's height when a location exists, so it
                // sits above the visible panel; otherwise it sits at the bottom.
                showToast(getDragPinToastText(), pickupLatLng != null ? bottomPanel.getHeight() : 0);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                titleContainer.setVisibility(View.VISIBLE);
                connector.setVisibility(View.VISIBLE);
                updateActivePanelVisibility();
                pin.setVisibility(View.VISIBLE);
            }
        });
        set.start();
    }

    private String getDragPinToastText() {
        if (editPickupFlow != null && StringUtils.isNotEmpty(editPickupFlow.dragPickupPinToast)) {
            return editPickupFlow.dragPickupPinToast;
        }
        return getString(R.string.ep_toast_msg);
    }

    private void updatePickupLocation() {
        // Returns silently when detached, when no dropped point exists, or when the presenter has
        // no address data. The loading dialog is shown only when a request is actually sent.
        if (!isAdded()) return;
        if (bookingApi == null) {
            // The API is created once and reused for later confirms.
            bookingApi = appComponent.createApi(BookingApi.class);
        }
        // Kept in a field because onSuccess reads it.
        pickupLocation = locationPresenter.getLocationData();
        if (droppedLatLng != null && pickupLocation != null) {
            loadingDialog.show();
            // Coordinates are sent as Double.toString text, e.g. 12.9716 becomes "12.9716".
            // The pickup time of the booking stays: none is sent (0).
            PickupLocation params = new PickupLocation(
                    Double.toString(droppedLatLng.latitude),
                    Double.toString(droppedLatLng.longitude),
                    pickupLocation.mAddress, 0
            );
            BookingUpdateRequest bookingUpdateRequest = new BookingUpdateRequest(
                    "update_pickup_location", com.lorvinor.customer.utils.StringUtils.emptyIfNull(bookingId), params);
            bookingApi.updateBooking(bookingUpdateRequest).enqueueWithLifecycle(
                    "v3/booking/update_booking_ack", bookingCallback, this);
        }
    }

    @Override
    public void onCameraMove() {
        // Moves before the map is ready are ignored, because the camera target and projection are
        // not usable yet.
        if (!mapPresenter.isMapReady()) return;
        // Runs on every camera frame, so the range circle and route overlay follow the pin while
        // it is dragged.
        droppedLatLng = mapPresenter.getCameraTarget();
        updateRangeCircle();
        updateRouteOverlay();
    }

    public Supplier<Map<String, String>> getClickParams() {
        return () -> {
            // A fresh map is built on each call, so the current clickMode is read each time.
            Map<String, String> params = new HashMap<>();
            params.put("mode_of_click", clickMode);
            return params;
        };
    }

    public void updateRangeCircle() {
        boolean isValid = isDroppedLocationInRange();
        if (originalLatLng != null) {
            // The estimator gets the original pickup, whether the pin is inside the radius and the
            // radius itself. Nothing happens without an original pickup.
            fareEstimator.update(originalLatLng, isValid, radiusMeters);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Search results that arrive while paused are not delivered, because the subscription
        // exists only while resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onMapReady() {
        AnalyticsTracker.trackScreen("Edit pickup");
        // This is the initial target from setupMap, normally the original pickup.
        droppedLatLng = mapPresenter.getCameraTarget();
        if (droppedLatLng != null) {
            updateRangeCircle();
            // The first frame fits the whole radius around the start point, with outer padding
            // from resources. moveCamera jumps without animating.
            List<LatLng> bounds = getBounds(droppedLatLng);
            int p = getResources().getDimensionPixelSize(R.dimen.ep_circle_outer_padding);
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            builder.bounds(bounds);
            builder.padding(p);
            builder.listener((state, latLng) -> {
                switch (state) {
                    case CANCELED:
                    case FINISHED:
                        // Location observation starts only after this first framing, so the route
                        // is drawn against the settled camera. If the target is null, observation
                        // never starts.
                        observeCurrentLocation();
                        break;
                    default:
                        break;
                }
            });
            mapPresenter.moveCamera(builder.build());
        }
    }

    @Override
    public void onCameraIdle() {
        clickMode = "pan";
        scheduleShowPanel();
        // Confirm stays disabled until the address for the new pin position resolves. If the
        // target is null, fetchAddress does nothing and confirm stays disabled.
        confirmButton.setEnabled(false);
        fetchAddress(mapPresenter.getCameraTarget(), () -> confirmButton.setEnabled(true));
    }

    @Override
    public void onCameraMoveStarted() {
        cancelToast();
        // Any drag removes the tooltip marker and queues a hide, which also clears the address.
        removePickupMarker();
        clearAndHidePanel();
    }

    private void showDiscardDialog() {
        // No clears isExiting. Yes hides the route overlay and plays the exit animation with
        // exit=true, which reports cancellation to the listener.
        DialogHelper2.DialogListener dialogListener = new DialogHelper2.DialogListener() {
            @Override
            public void onNegativeClick() {
                isExiting = false;
            }

            @Override
            public void onPositiveClick() {
                isExiting = true;
                if (routeOverlay != null) {
                    routeOverlay.hide();
                }
                playExitAnimation(true);
            }
        };
        dialogHelper.showConfirmDialog(editPickupFlow != null && StringUtils.isNotEmpty(editPickupFlow.discardPopupHeader)
                        ? editPickupFlow.discardPopupHeader
                        : getString(R.string.ep_back_header),
                editPickupFlow != null && StringUtils.isNotEmpty(editPickupFlow.discardPopupMsg)
                        ? editPickupFlow.discardPopupMsg
                        : getString(R.string.ep_back_text),
                getString(R.string.dialog_button_yes),
                getString(R.string.dialog_button_no));
        dialogHelper.setDialogListener(dialogListener);

    }

    private void clearAndHidePanel() {
        // Pending messages, including a scheduled show, are dropped so a panel cannot slide up in
        // the middle of a drag.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
    }

    private void drawRoute() {
        if (pickupLatLng != null) {
            // Each point is projected separately and looked up by its own LatLng key.
            Map<LatLng, Point> map = mapPresenter.toScreenPoints(new LatLng[]{pickupLatLng});
            Point p1 = map.get(pickupLatLng);
            Map<LatLng, Point> map1 = mapPresenter.toScreenPoints(new LatLng[]{droppedLatLng});
            Point p2 = map1.get(droppedLatLng);
            if (p1 != null && p2 != null) {
                routeDrawn = true;
                // The overlay is created once, from the device location to the pin, in screen
                // pixels; later changes go through updatePoints.
                this.routeOverlay = new RouteOverlay(appContext, p1, p2);
                mapOverlay.addView(routeOverlay);
            }
        }
    }

    private boolean isAtCurrentLocation() {
        boolean isEqual = false;
        if (pickupLatLng != null && droppedLatLng != null) {
            float[] results = new float[1];
            // Measures the pin-to-device distance in metres. For example, 0.6 m counts as the same
            // place and 1.0 m does not.
            android.location.Location.distanceBetween(droppedLatLng.latitude, droppedLatLng.longitude, pickupLatLng.latitude, pickupLatLng.longitude, results);
            if (results[0] < 1.0) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    private boolean isCurrentLocationInRange() {
        boolean isFromOrigin = false;
        if (pickupLatLng != null && originalLatLng != null) {
            float[] results = new float[1];
            android.location.Location.distanceBetween(originalLatLng.latitude, originalLatLng.longitude, pickupLatLng.latitude, pickupLatLng.longitude, results);
            // The check is strict: with the default 500 m radius, a device 499.9 m from the
            // original pickup is in range and one 500 m away is not.
            if (results[0] < radiusMeters) {
                isFromOrigin = true;
            }

        }
        return isFromOrigin;
    }

    private boolean isDroppedLocationInRange() {
        boolean isValid = false;
        if (originalLatLng != null && droppedLatLng != null) {
            float[] results = new float[1];
            android.location.Location.distanceBetween(originalLatLng.latitude, originalLatLng.longitude,
                    droppedLatLng.latitude, droppedLatLng.longitude, results);

            // Same strict test for the pin. A pin 300 m from the original with a 500 m radius
            // gives true, which selects the confirm button.
            if (results[0] < radiusMeters) {
                isValid = true;
            }
        }
        return isValid;
    }

    private boolean isSubFragmentVisible() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.sub_container);
        // Added alone is not enough; the fragment must also be visible for back to close it
        // instead of opening the discard dialog.
        return fragment != null && fragment.isAdded() && fragment.isVisible();
    }

    private void updateActivePanelVisibility() {
        // The pickup panel needs a device location to offer, so it is hidden without one; the
        // other panels are always shown here.
        if (isPickupPanelActive() && pickupLatLng == null) {
            activePanel.setVisibility(View.GONE);
        } else {
            activePanel.setVisibility(View.VISIBLE);
        }
    }

    private void updateRouteOverlay() {
        // The route is drawn only while both the device location and the pin lie within the radius
        // of the original pickup; otherwise it is hidden.
        if (isCurrentLocationInRange() && isDroppedLocationInRange()) {
            Point from = toScreenPoint(pickupLatLng);
            Point to = toScreenPoint(droppedLatLng);
            if (from != null && to != null) {
                if (routeOverlay != null) {
                    routeOverlay.updatePoints(from, to);
                }
            }
        } else {
            if (routeOverlay != null) {
                routeOverlay.hide();
            }
        }
    }

    private double getRadius() {
        // editPickupFlow was taken from configResponse in onCreate, so both paths read the same
        // radius.
        if (editPickupFlow != null && StringUtils.isValid(editPickupFlow.radius)) {
            return configResponse.editPickupFlow.radius;
        }
        return radiusMeters;
    }

    private List<LatLng> getBounds(LatLng origin) {
        List<LatLng> bounds = new ArrayList<>();
        // Points at the radius due east (bearing 90) and due west (bearing 270). With 500 m, the
        // camera fits a span 1000 m wide centred on the origin.
        bounds.add(GeoUtils.computeOffset(origin.latitude, origin.longitude, radiusMeters, 90));
        bounds.add(GeoUtils.computeOffset(origin.latitude, origin.longitude, radiusMeters, 270));
        return bounds;
    }

    private Point toScreenPoint(LatLng latLng) {
        // Returns null without a presenter or point, or when the projection map has no entry for
        // the point.
        if (mapPresenter != null && latLng != null) {
            Map<LatLng, Point> points = mapPresenter.toScreenPoints(new LatLng[]{latLng});
            return points.get(latLng);
        }
        return null;
    }

    /*Animations*/
    private void showBottomPanel(boolean moveCurrentLocation) {
        // Any running hide or show is cancelled first, so the new slide starts from a known state.
        cancelPanelAnimations();
        boolean isValid = isDroppedLocationInRange();
        // Example: a pin 300 m from the original with a 500 m radius selects the confirm button;
        // one 600 m away selects the outside panel.
        View finalPanel = isValid ? confirmButton : outsidePanel;
        final View panelToShow;
        if (moveCurrentLocation) {
            // Without a device location there is nothing to offer, so the call returns before any
            // animation.
            if (pickupLatLng == null) return;
            panelToShow = pickupPanel;
            activePanel = pickupPanel;
        } else {

            // Whether or not the ids differ, this picks a view with finalPanel's id, so in this
            // branch the pickup panel is always replaced by the range-based panel.
            panelToShow = activePanel.getId() != finalPanel.getId() ? finalPanel : activePanel;
            activePanel = panelToShow;
        }
        panelToShow.setVisibility(View.INVISIBLE);
        // Posting defers the animator until after layout, so bottomPanel.getHeight returns a
        // measured height rather than 0.
        panelToShow.post(() -> {
            showAnimator = ObjectAnimator.ofFloat(bottomPanel, "translationY",
                    bottomPanel.getHeight(),
                    0);
            if (showAnimator != null) {
                showAnimator.addListener(new PanelShowAnimatorListener(this));
                showAnimator.setInterpolator(new LinearInterpolator());
                showAnimator.setDuration(200);
                showAnimator.start();
            }
        });
    }

    private void playExitAnimation(boolean exit) {
        // The exit reverses the entry over 100 ms: the title moves up by its measured height, the
        // bottom panel moves down by its height, and the pin and connector rise 100 px.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(titleContainer, "translationY",
                0,
                -titleContainer.getMeasuredHeight());
        animator1.setDuration(100);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottomPanel, "translationY",
                0,
                bottomPanel.getHeight());
        animator2.setDuration(100);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(connector, "translationY", 0, -100);
        animator3.setDuration(100);

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(pin, "translationY", 0, -100);
        animator4.setDuration(100);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2, animator3, animator4);
        set.addListener(new DefaultAnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                titleContainer.setVisibility(View.VISIBLE);
                currentLocationButton.setVisibility(View.GONE);
                connector.setVisibility(View.GONE);
                pin.setVisibility(View.GONE);
                pinShadow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                connector.setVisibility(View.GONE);
                pin.setVisibility(View.GONE);
                pinShadow.setVisibility(View.GONE);
                activePanel.setVisibility(View.GONE);
                // exit=true is the discard path, where isExiting was already set by the dialog.
                // exit=false follows a successful update and sets it here, so the host's back
                // press is not intercepted.
                if (exit) {
                    discardAndExit();
                } else {
                    isExiting = true;
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }

        });
        set.start();
    }

    private void discardAndExit() {
        // Nothing happens when detached, and then the listener is not told about the cancellation
        // either.
        if (getActivity() != null) {
            if (pickupListener != null) {
                pickupListener.onEditPickupCancelled();
            }
            getActivity().onBackPressed();
        }
    }

    private void cancelPanelAnimations() {
        // Only a running animator is cancelled, so a finished one keeps its end state.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
    }

    private void cancelToast() {
        // The field is nulled so repeated calls do nothing until showToast creates a new toast.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private void exitAfterUpdate() {

        playExitAnimation(false);


    }

    private void showToast(String message, int offset) {
        LayoutInflater inflater =
                getActivity().getLayoutInflater();
        if (inflater != null) {
            View view = inflater.inflate(R.layout.custom_toast, null, false);
            TextView toastText = view.findViewById(R.id.toastText);
            toastText.setGravity(Gravity.CENTER);
            toastText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_regular));
            toastText.setText(message);
            toast = new Toast(getActivity().getApplicationContext());
            // The toast fills the width at the bottom and is lifted by offset pixels.
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, offset);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        }
    }

    private void fetchAddress(LatLng latLng, Action callback) {
        // A null point skips both the clear and the fetch, so the callback is not invoked.
        if (latLng != null) {
            locationPresenter.clear();
            locationPresenter.fetchAddress(callback, latLng);
        }
    }

    private void trackUpdateResponse(boolean success, String errorMessage) {
        Map<String, String> params = new HashMap<>();
        params.put("status", success ? "success" : "failure");
        if (!success) {
            // A failure without error text is still tracked, with an empty failure_text.
            params.put("failure_text", com.lorvinor.customer.utils.StringUtils.emptyIfNull(errorMessage));
        }
        AnalyticsTracker.track("update_pickup_response", params);
    }

    public LatLng toLatLng(Location l) {
        // A null location maps to null, which the observer treats as having no fix.
        if (l != null) {
            return new LatLng(l.getLatitude(), l.getLongitude());
        }
        return null;
    }
}
