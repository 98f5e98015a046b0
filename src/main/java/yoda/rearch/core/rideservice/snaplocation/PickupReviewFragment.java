/*
 * Lets the user review and confirm a ride pickup on a map before booking continues, working
 * against one of two map view models chosen at each call by
 * mainActivityViewModel.isOlaMapActive(). The pickup starts from the fragment arguments or the
 * ride service mediator, after which snap points, zone pickup points, map drags and search results
 * can each replace it. Every one of these paths writes pickupViewModel.location, which is the
 * single current choice that confirmPickup publishes. Pricing and zone lookups run through
 * PickupViewModel, and their results arrive in onFareUpdateResult and onZoneStateChanged. On
 * confirm, a pickup that has moved too far opens a fare-update bottom sheet; otherwise any booking
 * consent blockers are shown before the fragment finishes with a result bundle.
 */
package yoda.rearch.core.rideservice.snaplocation;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixtatix.maps.mapslibrary.models.OlaLatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PickupReviewResponse;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.search.SearchSource;
import com.lorvinor.customer.utils.AppUtils;
import com.lorvinor.customer.utils.StringUtils;
import com.squareup.phrase.Phrase;

import daltetia.search.dashboard.DashboardPickupAddressBar;
import daltetia.zone.ZoneAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

import yoda.editpickup.listener.DefaultAnimatorListener;
import yoda.location.LocationTracker;
import yoda.nogps.NoGpsState;
import yoda.rearch.FareUpdationDialog;
import yoda.rearch.analytics.ConsentAnalytics;
import yoda.rearch.category.CustomerBookingConsentAnalytics;
import yoda.rearch.category.core.ui.BookingConsentDialog;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.search.LocationChangeNotifierAnalytics;
import yoda.rearch.core.rideservice.search.PickupZoneMapController;
import yoda.rearch.core.rideservice.search.RideSearchRepository;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.core.rideservice.search.ZoneUtils;
import yoda.rearch.core.rideservice.search.model.CategoryChoice;
import yoda.rearch.map.AnchorPosition;
import yoda.rearch.map.KeyedMarker;
import yoda.rearch.map.LocationLabel;
import yoda.rearch.map.MapMarkerView;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.MarkerViewOptions;
import yoda.rearch.map.RouteRequest;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.map.utils.MapUtils;
import yoda.rearch.map.utils.MoveResult;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.Insets;
import yoda.rearch.models.PickupPoint;
import yoda.rearch.models.PlaceFailureResponse;
import yoda.rearch.models.ScreenConfig;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.ZoneResponse;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.snaplocation.SnapLocationResponse;
import yoda.rearch.models.snaplocation.SnapLocationResult;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.model.NavResult;
import yoda.rearch.olamap.LocationPinType;
import yoda.rearch.olamap.OlaCameraState;
import yoda.rearch.olamap.OlaLatLngConversionsKt;
import yoda.rearch.olamap.OlaLatLngWithId;
import yoda.rearch.olamap.TypedLatLng;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaSnippetOptions;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;
import quanolor.functional.Action;

/**
 * Fragment that acts as the debounced click listener for its buttons, as the zone list selection
 * listener, and as the listener for both the fare-update dialog and the booking consent dialog.
 * Most map work is split into two branches: one calls olaMapViewModel and relies on
 * pendingCameraAction for completion, the other calls mapViewModel and observes a MoveResult
 * LiveData.
 */
public class PickupReviewFragment extends BaseFragment implements DebounceClickListener, ZoneAdapter.SelectionListener, FareUpdationDialog.FareUpdationListener, BookingConsentDialog.ConsentListener {

    /**
     * Tag for the straight walking polyline drawn on the olaMapViewModel path. fetchRoute removes
     * any line with this tag before it draws a new one, and hideSnapTooltip, cancelRouteAndOverlay
     * and cancelZoneRoute remove it as well.
     */
    private static final String walkingPolylineTag = "walking_polyline_" + PickupReviewFragment.class.getSimpleName();
    /**
     * Bounds read by isWithinRange. A distance under 8 m or over 200 m counts as "within range",
     * so the review-pickup flag on the address bar, which is set from !isWithinRange, is on only
     * for points between 8 m and 200 m from the user.
     */
    private float minDistanceMeters = 8f;
    private float maxDistanceMeters = 200f;
    private PickupViewModel pickupViewModel;
    private ConstraintLayout bottomLayout;
    private DashboardPickupAddressBar addressBar;
    private View currentLocationButton;
    private MapViewModel mapViewModel;
    private MarkerViewController pickupMarkerHandle;
    private String headerText = "";
    private LatLng lastDraggedLatLng = null;
    /**
     * Snap marker on the mapViewModel path that currently has selectedMarkerIcon.
     * clearSelectedMarker sets it back to defaultMarkerIcon, and clearMarkers drops the reference
     * without touching the icon.
     */
    private MapViewModel.MarkerIdResult selectedPickupMarker = null;
    private BitmapDescriptor selectedMarkerIcon;
    private BitmapDescriptor defaultMarkerIcon;
    /**
     * Snap markers keyed by the snap id as a string, filled by onMarkersLoaded. selectMarkerById
     * looks tapped marker titles up in this map, so titles and keys must use the same id text.
     */
    protected Map<String, MapViewModel.MarkerIdResult> pickupMarkersById = new HashMap<>();
    private AppCompatImageView backButton;
    private AppCompatTextView confirmButton;
    private RideServiceViewModel rideServiceViewModel;
    /**
     * Distance in meters, taken from configuration in onCreateView. isPickupMoved compares it with
     * the distance between the pricing location and the chosen pickup. When no configuration is
     * present it stays 0, and any movement at all then counts as moved.
     */
    private double pickupReviewDistance;
    /**
     * Both flags are set by onNavResult when search reports a changed pickup. pickupUpdatePending
     * makes the next zone result call loadAndMoveToPickup and is then reset. pickupChanged stops
     * snap results from being forwarded to the view model.
     */
    private boolean pickupChanged, pickupUpdatePending;
    private PickupZoneMapController zoneController;
    private TextView headerView, subHeaderView;
    private MarkerMover zoneRouteOverlay;
    private MarkerMover walkingRouteOverlay;
    private ConstraintLayout zoneLayout;
    private RecyclerView zoneRecycler;
    private ZoneAdapter zoneAdapter;
    /**
     * Location the current fare was priced for, unwrapped from the arguments. It is the reference
     * point isPickupMoved measures from, and it is never updated in this fragment.
     */
    private LocationData pricingLocation;
    private LocationData pickupLocation;
    private BottomSheetDialog bottomSheetDialog;
    private FareUpdationDialog fareDialog;
    /**
     * Configured titles, subtitles and button labels for the fare dialog. When it is null,
     * showFareSuccess and showFareFailure fall back to built-in strings.
     */
    private PickupReviewResponse fareResponse;
    private BookingConsentDialog bookingBlockerDialog;
    /**
     * Last address result received through onPickupLocationUpdate. restoreLocation shows it again
     * after the zone list collapses on a failed zone lookup.
     */
    private LocationData lastKnownLocation;
    /**
     * Pickup as it was when search was opened. It is used to put the pin back on that point when a
     * search result needs the far-pickup review, or when the layout width changes while an update
     * is pending.
     */
    private LocationData lastSearchLocation;
    private SnapLocationViewModel zoomViewModel;
    /**
     * True from startPickupReview until clearPickupSelection. While it is set, setDraggedLocation
     * and hideSnapTooltip do not draw the walking route, and confirm and current-location clicks
     * report extra far-pickup analytics.
     */
    private boolean pickupReviewActive;
    private LinearLayout currentLocationLabel;
    /**
     * Distance limit, from configuration, passed to SnapLocationHelper.findNearestSnap when a drag
     * ends outside any zone pickup point.
     */
    private double snapThreshold;
    private NewMainActivity mainActivity;
    private String serviceType;
    private int selectedPickupTypeId;
    /**
     * Tag of the selected zone list item, set in onSelectionChanged. isChooseMode compares it with
     * PickupPoint's CHOOSE value to decide whether map drags set a free location instead of
     * snapping to zone points.
     */
    private String selectedPickupType;
    private boolean coinRedemptionConsent;
    private boolean biddingApplicable;
    private List<BookingBlockerSheetData> bookingConsentData;
    private OlaMapViewModel olaMapViewModel;
    /**
     * Points built by toOlaPickupPoints, keyed by numeric snap id. selectOlaSnapPoint reads from
     * it. Entries are replaced when an id repeats and are not removed by clearMarkers.
     */
    private HashMap<Integer, OlaLatLngWithId> pickupPointsById = new HashMap<>();
    private CustomerSession customerSession;
    /**
     * Set by openSearch. Once it is set, initViewModels skips the initial snap fetch, and
     * showSnapResults redraws the snap list cached in the search repository instead of the new
     * response.
     */
    private boolean searchLaunched = false;
    private MainActivityViewModel mainActivityViewModel;
    /**
     * Becomes true once the first camera move to the pickup has settled. Before that, programmatic
     * camera movement does not move the pickup pin, so the opening animation cannot overwrite the
     * dragged location.
     */
    private boolean cameraSettled;
    /**
     * Cleared when a blocker sheet is shown and set by onFlowComplete. consentDismissListener
     * reads it to report the dismissal as an acceptance or as a plain dismissal.
     */
    private boolean bookingSheetDismissed;
    /**
     * Set on the first dismissal of a blocker sheet. Later success or error events from the
     * consent update no longer advance the dialog.
     */
    private boolean blockerDismissed;
    // Run once by the Ola map after its next programmatic camera move
    private Action pendingCameraAction = null;
    /**
     * Guard that keeps a pending camera action from being started again while it is still
     * executing.
     */
    private boolean canRunPendingAction = true;
    /**
     * Used only to hide the snap tooltip after a delay. It is separate from messageHandler, and
     * clearFragmentState clears its queue.
     */
    private Handler delayHandler = new Handler();

    /**
     * Attached to the fare-update sheet, so that closing the sheet by cancel, outside touch or the
     * negative button leads back through onBackPressed. onPositiveAction removes it first so that
     * accepting does not navigate back.
     */
    private DialogInterface.OnDismissListener backOnDismissListener = dialog -> onBackPressed();

    /**
     * Runs when a consent blocker sheet closes. If the user closed a "soft" blocker without
     * pressing its call-to-action, consent for that blocker type is recorded as refused. The
     * fragment then goes back, and the analytics event depends on whether onFlowComplete had run
     * first.
     */
    private DialogInterface.OnDismissListener consentDismissListener = dialog -> {
        blockerDismissed = true;
        if (bookingBlockerDialog != null && !bookingBlockerDialog.wasCtaClicked()) {
            BookingBlockerSheetData data = bookingBlockerDialog.getCurrentBlocker();
            if (data != null && "soft".equalsIgnoreCase(data.getBlockerType())) {
                rideServiceViewModel.updateConsent(data.getType(), false,
                        bookingBlockerDialog.mapFlowToSource("on_book_now"));
            }
        }
        onBackPressed();
        if (bookingSheetDismissed) {
            CustomerBookingConsentAnalytics.trackConsentAccepted();
        } else {
            CustomerBookingConsentAnalytics.trackConsentDismissed();
        }
    };

    /**
     * After a width change the bottom views slide back into place. Normally the pickup is reloaded
     * and the camera moves to it. While a search-changed pickup is waiting for its zone result,
     * only the pin is put back on the point that search started from.
     */
    @Override
    protected void onLayoutWidthChanged(int phase) {
        super.onLayoutWidthChanged(phase);
        showSheetFor(null);
        if (!pickupUpdatePending) {
            loadAndMoveToPickup();
        } else if (ObjectsUtils.isNotNull(lastSearchLocation)) {
            moveToPickupMarker(lastSearchLocation.mLatLng);
        }
    }

    /**
     * Called when the consent flow ends. The blocker dialog is closed through dismissSilently and
     * bookingSheetDismissed is set. Booking continues only on success; on failure the fragment
     * stays on screen.
     */
    @Override
    public void onFlowComplete(boolean success) {
        if (bookingBlockerDialog != null) {
            bookingBlockerDialog.dismissSilently();
        }
        bookingSheetDismissed = true;
        if (success) {
            proceedToBooking();
        }
    }

    @Override
    public void onConsentAccepted() {
    }

    @Override
    public void onConsentDismissed() {
    }

    // 1003: address lookup timed out, 1004: search result lookup timed out
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Timeout messages are queued by requestAddressFromLocation and removed by
            // onZoneStateChanged once a result comes in. If 1003 fires first, confirm is enabled
            // again so the button is not left disabled. Runnables queued through postDelayed run
            // their own callback and never reach handleMessage.
            switch (msg.what) {
                case 1003:
                    setConfirmEnabled(true);
                    break;
                case 1004:
                    cancelSearchMessage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the result of the search screen opened by openSearch. The returned pickup replaces
     * the current one and starts a pricing request with the 1004 timeout. An address query starts
     * when the result has no display address. A changed pickup turns snapping off and marks the
     * update as pending, so the next zone result moves the camera to it.
     */
    @Override
    public void onNavResult(NavResult result) {
        super.onNavResult(result);

        if (result != null && result.resultCode == Activity.RESULT_OK) {
            Bundle data = result.data;
            if (data != null) {
                pickupLocation = Parcels.unwrap(data.getParcelable("pickup_location"));
                pickupViewModel.location = pickupLocation;
                requestLocationUpdate(1004);
                if (pickupLocation != null && TextUtils.isEmpty(pickupLocation.getDisplayAddress())) {
                    setPickupLocation(pickupLocation.mLatLng);
                }
                pickupChanged = result.data.getBoolean("is_pickup_changed");
                if (pickupChanged) {
                    pickupViewModel.snapAvailable.setValue(Boolean.FALSE);
                    pickupUpdatePending = true;
                }
            }
        }
    }

    @Override
    public void deBounceOnClick(View view) {
        // The current-location label and the floating current-location button share the same
        // handler.
        switch (view.getId()) {
            case R.id.current_location_label:
            case R.id.current_btn:
                onCurrentLocationClick();
                break;
            case R.id.btn_confirm:
                confirmPickup();
                break;
            case R.id.back_floating_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Closing the sheet here still runs backOnDismissListener when it is attached, so declining
     * the updated fare also leaves the screen.
     */
    @Override
    public void onNegativeAction() {
        bottomSheetDialog.dismiss();
    }

    @Override
    public void onPositiveAction() {
        SnapLocationAnalytics.trackAcceptFarePickupReview();
        // The dismiss listener is removed before dismiss; otherwise backOnDismissListener would
        // run onBackPressed while booking is proceeding.
        bottomSheetDialog.setOnDismissListener(null);
        bottomSheetDialog.dismiss();
        showBookingOrFinish();
    }

    /**
     * Clears the far-pickup UI, moves the camera back to a copy of the mediator pickup, and
     * finishes the fragment only after that camera move completes. When the mediator has no
     * pickup, moveCameraThenRun returns before the move and navigateBack is not called here. The
     * method still reports the back press as handled.
     */
    public boolean onBackPressed() {
        clearPickupSelection();
        Action navigateBack = this::navigateBack;
        moveCameraThenRun(copyCurrentLatLng(), true, navigateBack);
        unobserveSnap();
        return true;
    }

    /**
     * Redraws the zone pickup points for a zone response. Snap markers are cleared first, and
     * nothing more happens when the response has no zone. The selection observer is removed before
     * it is added again, so repeated zone responses do not stack observers on the same LiveData.
     * The observer uses the fragment as owner, which is why the lint warning is suppressed.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private void observeZoneChanges(ZoneResponse zoneResponse, LatLng pickupLatLng) {
        clearMarkers();
        ZoneConfig zone = zoneResponse.getZone();
        if (zone == null) return;
        zone.getZoneInfo().getId();

        zoneController.onZoneChanged(zoneResponse);
        showZoneWithPickup(zoneResponse, pickupLatLng);
        if (mainActivityViewModel.isOlaMapActive()) {
            olaMapViewModel.getSelectedZonePoint().removeObservers(this);
            olaMapViewModel.getSelectedZonePoint().observe(this, this::handleZoneSelection);
        } else {
            mapViewModel.getCameraBounds().removeObservers(this);
            mapViewModel.getCameraBounds().observe(this, this::onMarkerSelected);
        }
    }

    private void handleZoneSelection(OlaLatLngWithId point) {
        if (point != null) {
            showZoneForOlaPoint(point);
        }
    }

    /**
     * getContentIfNotHandled hands out each tap event only once, so a redelivered LiveData value
     * does not reselect a marker.
     */
    private void onMarkerSelected(Event<KeyedMarker> event) {
        if (event != null) {
            onMarkerSelectedFromMap(event.getContentIfNotHandled());
        }
    }

    /**
     * Falls back to the ride service mediator only when neither the arguments nor a previous step
     * supplied a pickup. Nothing is shown when both are null.
     */
    private void loadPickupLocation() {
        if (pickupLocation == null) {
            pickupLocation = rideServiceViewModel.getPickupMediatorLive().getValue();
        }
        if (pickupLocation != null) {
            pickupViewModel.setLocation(pickupLocation);
            setAddressText(pickupLocation.getDisplayAddress());
        }
    }

    /**
     * Moves the camera to pos and then runs action. On the olaMapViewModel path the action is
     * stored in pendingCameraAction and run by onOlaMapEvent on a later programmatic move event; a
     * null action leaves any earlier pending action in place. On the other path, onCameraIdle runs
     * it when the move finishes or is canceled. The animate flag applies to the mapViewModel path
     * only. The bottom padding equals the bottom sheet height, so the target is centered in the
     * visible area.
     */
    private void moveCameraThenRun(LatLng pos, boolean animate, Action action) {
        if (pos == null) {
            return;
        }
        if (mainActivityViewModel.isOlaMapActive()) {
            if (action != null) {
                pendingCameraAction = action;
            }
            olaMapViewModel.setPadding(20, getTopInset(), 20, bottomLayout.getHeight());
            olaMapViewModel.setBottomPadding(bottomLayout.getHeight());
            olaMapViewModel.setCameraState(new OlaCameraState.Builder().setTarget(pos).setDurationMs(300).build());
        } else {
            mapViewModel.setCameraBounds(20, getTopInset(), 20, bottomLayout.getHeight());
            mapViewModel.requestMapMoved(new MapMovedOptions.Builder().setTarget(pos).setAnimated(animate).setDuration(300).build()).observe(this, result -> onCameraIdle(action, result));
        }
    }

    /**
     * Returns a new LatLng built from the mediator value's fields, so later edits to that object
     * do not change the camera target. Returns null when the mediator has no value.
     */
    private LatLng copyCurrentLatLng() {
        LocationData locationData = rideServiceViewModel.getPickupMediatorLive().getValue();
        if (locationData == null) {
            return null;
        }
        LatLng mLatLng = locationData.mLatLng;
        return new LatLng(mLatLng.a, mLatLng.b);
    }

    /**
     * Clears the stored fare, requests a zone allocation for the current pickup, and opens the
     * updating sheet. onFareUpdateResult fills that sheet in later.
     */
    private void resetPickup() {
        pickupViewModel.updateFare(null, null);
        pickupViewModel.requestAllocation(pickupViewModel.location);
        showFareUpdatingDialog();
    }

    private void selectZoneAt(LatLng latLng) {
        olaMapViewModel.moveCameraTo(OlaLatLngConversionsKt.toOlaLatLng(latLng));
    }

    private void focusZonePoint(OlaLatLngWithId point) {
        olaMapViewModel.moveCameraTo(point.getLatLng());
    }

    /**
     * Shows blocker sheets when the arguments carried consent data. An empty or absent list goes
     * straight to booking.
     */
    private void showBookingOrFinish() {
        if (bookingConsentData != null && bookingConsentData.size() > 0) {
            List<BookingBlockerSheetData> data = bookingConsentData;
            showBookingBlocker(data);
        } else {
            proceedToBooking();
        }
    }

    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    private boolean hasPendingZoneMessage() {
        return messageHandler.hasMessages(1003);
    }

    private void cancelSearchMessage() {
        messageHandler.removeMessages(1004);
    }

    /**
     * Turns a map point into a free pickup with an empty address and starts the address query.
     * Outside choose mode it also requests pricing, which disables confirm and starts the 1003
     * timeout.
     */
    private void setLocationFromMap(LatLng location) {
        pickupViewModel.location = new LocationData("", location);

        setPickupLocationState(true);

        setPickupLocation(location);
        if (hasPickupLatLng() && !isChooseMode()) {
            requestLocationUpdate(1003);
        }
    }

    /**
     * Starts a pricing request with the given timeout code. Nothing happens when there is no
     * pickup or it has no coordinates.
     */
    private void requestLocationUpdate(int requestCode) {
        LocationData location = pickupViewModel.location;
        if (location != null && location.mLatLng != null) {
            requestAddressFromLocation(location, requestCode);
        }
    }

    /**
     * Shows the location's display address, or a substitute string when the raw address is empty,
     * and enables confirm. A null location leaves both the text and the button as they are.
     */
    private void setPickupAddress(LocationData location) {
        if (location != null) {
            pickupViewModel.setLocation(location);
            String substitute = getString(R.string.pickup_address_substitute);
            setAddressText(ObjectsUtils.hasText(location.mAddress) ? location.getDisplayAddress() : substitute);
            setConfirmEnabled(true);
        }
    }

    /**
     * Despite the name, this moves the bottom layout from its resting place down by its own
     * measured height, out of view, and then runs the callback. For example, a 600 px layout
     * animates translationY from 0 to 600 over 300 ms.
     */
    private void slideBottomViewIn(Runnable callback) {
        View bottom = this.bottomLayout;
        slideViewIn(bottom, 0, bottom.getMeasuredHeight(), callback);
    }

    private void slideViewIn(View view, int startY, float endY, Runnable callback) {
        // The start offset is applied before the animator starts so the view does not jump on the
        // first frame.
        view.setTranslationY(startY);
        ValueAnimator bottomAnimator = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        bottomAnimator.setDuration(300);
        bottomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        playAnimatorsThen(callback, bottomAnimator);
    }

    /**
     * Plays all animators together and runs the callback once when the set ends. AnimatorSet also
     * reports an end after cancel, so the callback runs in that case too.
     */
    private static void playAnimatorsThen(Runnable a, ValueAnimator... animators) {
        AnimatorSet animatorSetProxy = new AnimatorSet();
        animatorSetProxy.playTogether(animators);
        animatorSetProxy.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (a != null) {
                    a.run();
                }
            }
        });
        animatorSetProxy.start();
    }

    /**
     * Completion handler for the first camera move on the mapViewModel path. It puts the pin on
     * the user's position, starts observing snap results and marks the camera as settled. A
     * canceled move does none of this, and cameraSettled stays false.
     */
    private void onCameraFinished(MoveResult result) {
        if (result == MoveResult.FINISHED) {
            if (getUserLatLng() != null) {
                moveToPickupMarker(getUserLatLng());
            }
            observeSnapResult();
            cameraSettled = true;
        }
    }

    /**
     * For code 1003, confirm stays disabled until the zone result or the timeout arrives. The
     * older message of the same code is removed before a new one is queued, so each request
     * restarts the 10 second timer instead of adding another one.
     */
    private void requestAddressFromLocation(LocationData location, int requestCode) {
        if (1003 == requestCode) {
            setConfirmEnabled(false);
        }
        messageHandler.removeMessages(requestCode);
        messageHandler.sendEmptyMessageDelayed(requestCode, 10000);
        pickupViewModel.fetchPricing(location, getUserLatLng());
    }

    /**
     * First camera move to the pickup, at the configured zoom over 500 ms. Both paths end in the
     * same settle logic: onCameraSettled through pendingCameraAction, or onCameraFinished through
     * the MoveResult LiveData.
     */
    private void moveCameraAndListen(LatLng target) {
        if (mainActivityViewModel.isOlaMapActive()) {
            pendingCameraAction = this::onCameraSettled;
            olaMapViewModel.setPadding(20, getTopInset(), 20, bottomLayout.getHeight());
            olaMapViewModel.setBottomPadding(bottomLayout.getHeight());
            olaMapViewModel.setCameraState(new OlaCameraState.Builder().setTarget(target).setZoomLevel(getZoomLevel()).setDurationMs(500).build());
        } else {
            mapViewModel.setCameraBounds(20, getTopInset(), 20, bottomLayout.getHeight());
            MapMovedOptions initCameraMove = new MapMovedOptions.Builder().setTarget(target).setZoom(getZoomLevel()).setDuration(500).setAnimated(true).build();
            mapViewModel.requestMapMoved(initCameraMove).observe(getViewLifecycleOwner(), this::onCameraFinished);
        }
    }

    /**
     * Reloads the pickup and moves the camera to it. Nothing moves when no pickup is available.
     */
    private void loadAndMoveToPickup() {
        loadPickupLocation();

        LocationData pickup = pickupLocation;
        if (pickup != null) {
            moveCameraAndListen(pickup.mLatLng);
        }
    }

    /**
     * Counterpart of onCameraFinished for the olaMapViewModel path. The pin goes to the user's
     * device position, not the pickup, and only then are snap results observed.
     */
    private void onCameraSettled() {
        if (getUserLatLng() != null) {
            moveToPickupMarker(getUserLatLng());
        }
        observeSnapResult();

        cameraSettled = true;
    }

    /**
     * Centers the camera on a snapped location. On the mapViewModel path the pin is moved once the
     * move finishes. On the other path no completion handler is set, and programmatic move events
     * move the pin through setDraggedLocation once cameraSettled is true.
     */
    private void moveCameraToLocation(LocationData location) {
        if (mainActivityViewModel.isOlaMapActive()) {
            olaMapViewModel.setCameraState(new OlaCameraState.Builder().setTarget(location.getLatLng()).setDurationMs(500).setZoomLevel(getZoomLevel()).build());
        } else {
            MapMovedOptions request = new MapMovedOptions.Builder().setTarget(location.getLatLng()).setDuration(500).setAnimated(true).build();
            mapViewModel.requestMapMoved(request).observe(getViewLifecycleOwner(), result -> onCameraMoveFinished(location, result));
        }
    }

    private void onCameraMoveFinished(LocationData location, MoveResult result) {
        if (result == MoveResult.FINISHED) {
            setDraggedLocation(location.getLatLng());
        }
    }

    /**
     * Uses the zoom kept by the shared snap view model and falls back to 15 when it is 0 or below.
     * For example, 17.5 is used as it is, while 0 gives 15.
     */
    public float getZoomLevel() {
        return zoomViewModel.getZoom() > 0.0 ? (float) zoomViewModel.getZoom() : 15.0F;
    }

    /**
     * The marker title is used as the snap id for the lookup. The address bar keeps its text when
     * nothing is found or the address is null.
     */
    private void updateAddressFromMarker(Marker marker) {
        LocationData location = pickupViewModel.findSnapLocation(marker.getTitle());
        if (location != null && location.getAddress() != null) {
            addressBar.setPickupAddressText(location.getAddress());
        }
    }

    /**
     * If the zone list is hidden, it is shown first, and the matching item is selected only after
     * the next layout pass, so the adapter has views to select. If it is already visible,
     * selection happens at once.
     */
    private void onMarkerSelectedFromMap(KeyedMarker keyedMarker) {
        Marker marker = keyedMarker != null ? keyedMarker.getMarker() : null;
        if (marker == null) {
            return;
        }
        clearPickupSelection();
        if (zoneLayout.getVisibility() != View.VISIBLE) {
            setAddressBarMargin("zone_show");
            zoneLayout.setVisibility(View.VISIBLE);
            zoneLayout.post(() -> showMarkerZone(marker));
        } else {
            zoneAdapter.selectByCode(marker.getTitle());
        }
    }

    private void showMarkerZone(Marker marker) {
        zoneAdapter.selectByCode(marker.getTitle());
    }

    /**
     * Same flow as onMarkerSelectedFromMap for points on the olaMapViewModel path, using the point
     * id as the zone code.
     */
    private void showZoneForOlaPoint(OlaLatLngWithId point) {
        if (point == null) {
            return;
        }
        clearPickupSelection();
        if (zoneLayout.getVisibility() != View.VISIBLE) {
            setAddressBarMargin("zone_show");
            zoneLayout.setVisibility(View.VISIBLE);
            zoneLayout.post(() -> zoneAdapter.selectByCode(point.getId()));
        } else {
            zoneAdapter.selectByCode(point.getId());
        }
    }

    private void updateAddressFromSearchId(String id) {
        LocationData location = pickupViewModel.findSnapLocation(id);
        if (location != null && location.getAddress() != null) {
            addressBar.setPickupAddressText(location.getAddress());
        }
    }

    private void showZoneFromSearch(CategoryChoice choice) {
        zoneAdapter.setSelectedPosition(choice.position);
    }

    /**
     * Reads the initial pickup, the pricing location, the service type, the consent data and two
     * flags from the arguments. Each key must match exactly what the caller put in the bundle. The
     * analytics event reports location accuracy as 0 when there is no device fix.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = (NewMainActivity) requireActivity();
        customerSession = BookingRepository.getInstance().getDetailsLive().getValue();
        if (getArguments() != null) {
            pickupLocation = Parcels.unwrap(getArguments().getParcelable("Pickup location"));
            pricingLocation = Parcels.unwrap(getArguments().getParcelable("Pricing location"));
            serviceType = Parcels.unwrap(getArguments().getParcelable("service_type"));
            bookingConsentData = Parcels.unwrap(getArguments().getParcelable("booking_consent_data"));
            biddingApplicable = getArguments().getBoolean("bidding_applicable", false);
            coinRedemptionConsent = getArguments().getBoolean("coin_redemeption_user_consent", false);
        }

        Location userLocation = LocationTracker.INSTANCE.currentLocation().getValue();
        SnapLocationAnalytics.trackPickupReviewShown(userLocation == null ? 0.0F : userLocation.getAccuracy());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickup_review, container, false);

        // View models are created before bindViews, because binding already sets the traffic flag
        // on both map view models.
        initViewModels();
        bindViews(view);

        applyMapPadding(mapViewModel);
        if (mainActivityViewModel.isOlaMapActive()) {
            applyOlaMapPadding(olaMapViewModel);
        }
        observeViewModels();
        if (mainActivityViewModel.isOlaMapActive()) {
            // The zone controller gets the olaMapViewModel only when that map is active; otherwise
            // it is given null.
            zoneController = new PickupZoneMapController(mainActivity, mapViewModel, olaMapViewModel);
        } else {
            zoneController = new PickupZoneMapController(mainActivity, mapViewModel, null);
        }

        selectedMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_selected);
        defaultMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_unselected);

        // Configuration is read once per view creation. Without it, pickupReviewDistance and
        // snapThreshold stay 0 and fareResponse stays null.
        ConfigurationResponse response = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (response != null) {
            pickupReviewDistance = response.pickupReviewDistance;
            fareResponse = response.pickupReviewResponse;
            snapThreshold = response.pickupReviewSnapThreshold;
        }
        return view;
    }

    /**
     * Runs the far-pickup review animation. The camera zooms on the user at 19 over 1 s. After 1 s
     * the tooltip pin appears at the pickup, after another 1 s the camera fits both points, 1.2 s
     * later it centers on the pickup, and 0.3 s after that the walking route and far tooltip
     * appear. Each step is queued on messageHandler, so onDestroyView drops any step still
     * waiting. boundsReady is false for the whole sequence and becomes true at the end.
     */
    private void startPickupReview(ScreenConfig screenConfig, LatLng pickupPos) {
        pickupReviewActive = true;

        clearMarkers();
        hideKeyboard();
        cancelZoneRoute();

        mapViewModel.getBoundsReady().setValue(new Event<>(Boolean.FALSE));
        currentLocationButton.setVisibility(View.GONE);

        ArrayList<LatLng> pathPoints = new ArrayList<>();
        LatLng userLatLng = getUserLatLng();

        if (userLatLng != null) {
            pathPoints.add(userLatLng);
        }
        pathPoints.add(pickupPos);

        if (ObjectsUtils.isNotNull(userLatLng)) {
            animateCameraZoom(userLatLng, 19.0F, 1000);
        }

        // Point slightly north of the pickup so the tooltip pin stays in view
        LatLng myMarkerOffsetLatLng = new LatLng(pickupPos.a + 0.0013498920086393088, pickupPos.b);

        // The path list holds the user position, when known, followed by the pickup. It is later
        // used for the bounds fit.
        messageHandler.postDelayed(() -> showPickupPin(pickupPos, myMarkerOffsetLatLng, pathPoints, userLatLng, screenConfig), 1000L);
    }

    /**
     * Adds a clickable tooltip pin at the pickup and keeps it as the current marker handle. The
     * old handle is timed out after the new one is requested. The handle is read straight from the
     * LiveData, so it stays null if the value has not been set yet.
     */
    private void showPickupPin(LatLng pickupPos, LatLng offsetPos, ArrayList<LatLng> pathPoints, LatLng userPos, ScreenConfig config) {
        LiveData<MarkerViewController> markerView = mapViewModel.addMarkerView(new MarkerViewOptions().setZIndex(R.layout.pickup_pin)
                .setPosition(pickupPos).setOffset(0.5F, 0.5F).setAnimate(true).setShowDelay(100L).setAnimationDuration(150L)
                .setClickable(true).setVerticalOffset(-2.15F).setAnchorPosition(AnchorPosition.BOTTOM_CENTER)
                .setViewProvider(this::buildTooltip));
        removePickupMarker();
        if (ObjectsUtils.isNotNull(markerView)) {
            pickupMarkerHandle = markerView.getValue();
        }
        if (ObjectsUtils.isNotNull(pickupMarkerHandle)) {
            mapViewModel.showMarkerView(pickupMarkerHandle);
        }
        messageHandler.postDelayed(() -> zoomToRouteBounds(offsetPos, pathPoints, pickupPos, userPos, config), 1000L);
    }

    /**
     * Hides the first tooltip pin and fits the camera around the path points. On the
     * olaMapViewModel path, moveCameraToBounds also queues a move to the offset point.
     */
    private void zoomToRouteBounds(LatLng offsetPos, ArrayList<LatLng> pathPoints, LatLng pickupPos, LatLng userPos, ScreenConfig config) {
        if (ObjectsUtils.isNotNull(pickupMarkerHandle)) {
            pickupMarkerHandle.provideView(PickupReviewFragment::hideViewImmediately);
        }
        moveCameraToBounds(offsetPos, pathPoints, 1000);
        messageHandler.postDelayed(() -> focusPickup(pickupPos, userPos, config), 1200L);
    }

    private void focusPickup(LatLng pickupPos, LatLng userPos, ScreenConfig config) {
        moveCameraTo(pickupPos);
        messageHandler.postDelayed(() -> showFarPickupPin(userPos, pickupPos, config), 300L);
    }

    /**
     * Final review step. It draws the route from the user to the pickup, replaces the pin with the
     * far-pickup tooltip, and shows the header, subheader and address from the screen config. The
     * current-location label is shown only when a GPS fix is available.
     */
    private void showFarPickupPin(LatLng userPos, LatLng pickupPos, ScreenConfig config) {
        if (ObjectsUtils.isNotNull(userPos)) {
            drawZoneRoute(userPos, pickupPos);
        }
        LiveData<MarkerViewController> markerView = mapViewModel.addMarkerView(new MarkerViewOptions().setZIndex(R.layout.pickup_pin)
                .setPosition(pickupPos).setOffset(0.5F, 0.5F).setAnimate(true).setShowDelay(100L).setAnimationDuration(150L)
                .setClickable(true).setVerticalOffset(-2.15F).setAnchorPosition(AnchorPosition.BOTTOM_CENTER)
                .setViewProvider(anchor -> buildFarPickupTooltip(config, anchor)));
        removePickupMarker();
        if (ObjectsUtils.isNotNull(markerView)) {
            pickupMarkerHandle = markerView.getValue();
        }
        if (ObjectsUtils.isNotNull(pickupMarkerHandle)) {
            mapViewModel.showMarkerView(pickupMarkerHandle);
        }
        if (config != null) {
            subHeaderView.setVisibility(View.VISIBLE);
            subHeaderView.setText(config.getSubHeader());
            headerView.setText(config.getHeader());
            setPickupAddress(pickupLocation);
            LocationChangeNotifierAnalytics.showFarScreen("pickup_review", config.getHeader());
        }
        if (!NoGpsState.INSTANCE.isNoGps(LocationTracker.INSTANCE.currentLocation().getValue())) {
            currentLocationLabel.setVisibility(View.VISIBLE);
        }
        mapViewModel.getBoundsReady().setValue(new Event<>(Boolean.TRUE));
    }

    /**
     * Remembers the current pickup so the screen can return to it, then opens search for a result
     * with request code 1004. The result comes back in onNavResult.
     */
    private void openSearch() {
        clearSelectedMarker();
        searchLaunched = true;
        lastSearchLocation = pickupViewModel.location;
        Bundle args = SearchNavigator.expandedPickupArgs(lastSearchLocation);
        args.putString("source_screen", "pickup_review_screen");
        args.putString("next_screen", "discovery_screen");
        args.putString("service_type", rideServiceViewModel.getSelectedServiceLive().getValue());
        OLog.l("Pickup review search click");
        getNavigator().navigateForResult(PickupReviewFragment.class.getName(), NavDestination.SEARCH, 1004, args);
    }

    /**
     * Draws the snap points as markers on the mapViewModel path. An empty list returns before any
     * marker is cleared. The camera-bounds observer is switched from zone selection to
     * onMarkerTapped, so a tap now selects a snap marker.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private void showSnapLocations(List<SnapLocationResult> snapLocationResults) {
        if (snapLocationResults.size() == 0) {
            return;
        }

        mapViewModel.getCameraBounds().removeObservers(this);
        clearMarkers();
        LiveData<List<MapViewModel.MarkerIdResult>> markers = mapViewModel.addMarkerIdsNow(toMapItems(snapLocationResults));
        if (markers != null) {
            markers.observeForever(results -> onMarkersLoaded(snapLocationResults, results));
        }
        mapViewModel.getCameraBounds().observe(this, this::onMarkerTapped);
    }

    /**
     * Sends snap points, with a tooltip for the selected one, to the olaMapViewModel together with
     * the selected id. The address bar and address text follow the selected point. Ids are parsed
     * with Integer.parseInt, so they must be numeric, as toOlaPickupPoints makes them.
     */
    private void showOlaSnapLocations(List<SnapLocationResult> snapLocationResults) {
        if (snapLocationResults.size() > 0) {
            clearMarkers();
            List<OlaLatLngWithId> points = toOlaPickupPoints(snapLocationResults, true);
            olaMapViewModel.setZonePickupPoints(points, String.valueOf(pickupViewModel.getSelectedIndex()));
            for (int i = 0; i < points.size(); i++) {
                OlaLatLngWithId point = points.get(i);
                if (Integer.parseInt(point.getId()) == pickupViewModel.getSelectedIndex() && pickupViewModel.showTooltip) {
                    addressBar.setReviewScreenPickup(!isWithinRange(OlaLatLngConversionsKt.toLatLng(point.getLatLng())));
                    updateAddressFromSearchId(point.getId());
                }
                if (!pickupChanged) {
                    pickupViewModel.onSnapLocationsReceived(snapLocationResults);
                } else {
                    cancelZoneRoute();
                }
            }
            olaMapViewModel.getSelectedZonePoint().observe(getViewLifecycleOwner(), this::focusZonePoint);
        }
    }

    /**
     * Records each loaded marker by id. The one whose id equals the selected index becomes
     * selectedPickupMarker and shows its tooltip when allowed. When search has changed the pickup,
     * the selection and route are cleared instead of forwarding the list.
     */
    private void onMarkersLoaded(List<SnapLocationResult> snapLocationResults, List<MapViewModel.MarkerIdResult> markers) {
        for (MapViewModel.MarkerIdResult result : markers) {
            pickupMarkersById.put(result.id, result);
        }
        for (int i = 0; i < markers.size(); i++) {
            MapViewModel.MarkerIdResult result = markers.get(i);
            if (String.valueOf(pickupViewModel.getSelectedIndex()).equals(result.id)) {
                selectedPickupMarker = result;
                if (pickupViewModel.showTooltip) {
                    showSnapTooltip(result);
                }
            }
            if (!pickupChanged) {
                pickupViewModel.onSnapLocationsReceived(snapLocationResults);
            } else {
                clearSelectedMarker();
                cancelZoneRoute();
            }
            if (selectedPickupMarker != null && selectedPickupMarker.marker != null) {
                addressBar.setReviewScreenPickup(!isWithinRange(selectedPickupMarker.marker.getPosition()));
                updateAddressFromMarker(selectedPickupMarker.marker);
            }
        }
    }

    /**
     * Selects the tapped marker by its title. Analytics receive "NA" when the title is empty.
     */
    private void onMarkerTapped(Event<KeyedMarker> event) {
        KeyedMarker keyedMarker = event.getContentIfNotHandled();
        if (keyedMarker != null) {
            Marker marker = keyedMarker.getMarker();
            selectMarkerById(marker.getTitle());
            SnapLocationAnalytics.trackSnapMarkerClick(ObjectsUtils.hasText(marker.getTitle()) ? marker.getTitle() : "NA");
        }
    }

    /**
     * Shows the view model's tooltip text as the marker's info window and hides it 3 s later.
     * Nothing is shown when the marker is null or the tooltip text is empty.
     */
    private void showSnapTooltip(MapViewModel.MarkerIdResult result) {
        Marker marker = result.marker;
        if (marker != null && ObjectsUtils.hasText(pickupViewModel.getTooltipText())) {
            marker.setSnippet(pickupViewModel.getTooltipText());
            marker.setTag("snap_location_marker_tag");
            marker.setInfoWindowAnchor(0.5F, 2.2F);
            marker.showInfoWindow();
            pickupViewModel.setTooltipShown(true);
            delayHandler.postDelayed(this::hideSnapTooltip, 3000L);
        }
    }

    /**
     * Hides the info window and removes the walking route on both paths. Outside the far-pickup
     * review it then draws a fresh walking route to the selected marker.
     */
    private void hideSnapTooltip() {
        if (selectedPickupMarker != null && selectedPickupMarker.marker != null) {
            pickupViewModel.setTooltipShown(false);
            selectedPickupMarker.marker.hideInfoWindow();
            if (walkingRouteOverlay != null) {
                walkingRouteOverlay.stop();
                walkingRouteOverlay = null;
            }
            if (mainActivityViewModel.isOlaMapActive()) {
                olaMapViewModel.removePolyline(walkingPolylineTag);
            }
            if (!pickupReviewActive) {
                fetchRoute(selectedPickupMarker.marker.getPosition());
            }
        }
    }

    /**
     * Returns false when there is no device location. For example, a target 5 m away gives true,
     * 50 m gives false and 350 m gives true. A maxDistanceMeters of 0 or less removes the upper
     * bound.
     */
    private boolean isWithinRange(LatLng target) {
        LatLng userPos = getUserLatLng();
        if (userPos == null) {
            return false;
        }

        float distance = MapUtils.getDistanceMeters(userPos, target);
        return distance < minDistanceMeters || (maxDistanceMeters > 0 && distance > maxDistanceMeters);
    }

    /**
     * Publishes the chosen pickup to the ride service, sends analytics and records the confirmed
     * snap index. A moved pickup slides the sheet away and shows the fare update; an unmoved one
     * goes on to blockers or booking.
     */
    private void confirmPickup() {
        if (customerSession != null) {
            customerSession.setIsUpdateLocationRequired(false);
        }
        rideServiceViewModel.getPickupLocationLive().setValue(pickupViewModel.location);
        if (pickupViewModel.location != null) {
            SearchLocationType source = pickupViewModel.location.type;
            String requestId = customerSession != null ? customerSession.getPushRequestId() : null;
            String deepLinkId = customerSession != null ? customerSession.getDeepLinkId() : null;
            String taggedLocation = pickupLocation != null ? pickupLocation.getDisplayAddress() : null;

            // The search source is found by enum name, so SearchSource needs a constant with the
            // same name as the location type; Enum.valueOf throws IllegalArgumentException
            // otherwise.
            SnapLocationAnalytics.trackPickupEntered(source != null ? SearchSource.valueOf(source.name()) : null, requestId, deepLinkId, taggedLocation);
            if (pickupReviewActive) {
                LocationChangeNotifierAnalytics.trackFarConfirmClick("pickup_review");
            }
        }
        zoomViewModel.onSnapConfirmed(pickupViewModel.getSelectedIndex());
        SnapLocationAnalytics.trackConfirmClick();
        rideServiceViewModel.setHasDiscount(true);

        boolean moved = isPickupMoved();
        SnapLocationAnalytics.trackConfirmPickupClick(moved);
        if (moved) {
            slideBottomViewIn(this::resetToPickupState);
        } else {
            showBookingOrFinish();
        }
    }

    /**
     * True when the pickup is a zone point, or lies farther from the pricing location than
     * pickupReviewDistance. For example, with a 250 m threshold, a pickup 300 m away counts as
     * moved and one 100 m away does not. It returns false when either location is null.
     */
    private boolean isPickupMoved() {
        boolean snapEvent = false;
        if (pickupViewModel.location != null && pricingLocation != null) {
            float distanceFromPickup = MapUtils.getDistanceMeters(pricingLocation.getLatLng(), pickupViewModel.location.mLatLng);
            if (SearchLocationType.ZONE_POINT.equals(pickupViewModel.location.type) ||
                    distanceFromPickup > pickupReviewDistance) {
                snapEvent = true;
            }
        }
        return snapEvent;
    }

    /**
     * Stops pricing observation, clears the fare, and saves and then clears the snap selection
     * before the result is built. The result tells the caller to open bidding details when bidding
     * applies, or allocation otherwise. The result is set before the fragment finishes.
     */
    private void proceedToBooking() {
        unobserveSnap();
        pickupViewModel.clearFare();
        pickupViewModel.saveSnapSelection();
        pickupViewModel.clearSnapSelection();
        Bundle bundle = pickupViewModel.getArguments();
        if (biddingApplicable) {
            bundle.putBoolean("navigate_to_bidding_details", true);
        } else {
            bundle.putBoolean("navigate_to_allocation", true);
        }
        completeTransactionWithData(Activity.RESULT_OK, bundle);
        getNavigator().finish(PickupReviewFragment.this);
    }

    private void navigateBack() {
        getNavigator().finish(PickupReviewFragment.this);
    }

    /**
     * Times the marker view out after 10 ms and drops the handle, so the next pin creates a new
     * view.
     */
    private void removePickupMarker() {
        if (pickupMarkerHandle != null) {
            pickupMarkerHandle.scheduleTimeout(10L);
            pickupMarkerHandle = null;
        }
    }

    /**
     * Hides the bottom views, then resets the fare and opens the updating sheet.
     */
    private void resetToPickupState() {
        hideBottomViews();
        resetPickup();
    }

    private void hideBottomViews() {
        bottomLayout.setVisibility(View.GONE);
        currentLocationButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    /**
     * All observers use the view lifecycle, so they stop with the view. EventObserver wrappers
     * deliver each event only once.
     */
    private void observeViewModels() {
        mapViewModel.getMapEvents().observe(getViewLifecycleOwner(), new EventObserver<LocationLabel>(this::onMapEvent));
        olaMapViewModel.getEvents().observe(getViewLifecycleOwner(), new EventObserver<TypedLatLng>(this::onOlaMapEvent));
        pickupViewModel.getCurrentLocationLiveData().observe(getViewLifecycleOwner(), new EventObserver<LocationData>(this::onPickupLocationUpdate));
        rideServiceViewModel.getDeviceLocation().observe(getViewLifecycleOwner(), this::onLocationUpdate);
        pickupViewModel.getPricingLiveData().observe(getViewLifecycleOwner(), this::onFareUpdateResult);
        pickupViewModel.getAllocationLiveData().observe(getViewLifecycleOwner(), this::onZoneStateChanged);
        rideServiceViewModel.getBlockerSheetEvent().observe(getViewLifecycleOwner(), new EventObserver<BasicResponse2>(this::onBookingSuccess));
        rideServiceViewModel.getBlockerErrorEvent().observe(getViewLifecycleOwner(), new EventObserver<HttpsErrorCodes>(this::onBookingError));
        NoGpsState.INSTANCE.getGpsEnabledData().observe(getViewLifecycleOwner(), this::onGpsChanged);
    }

    /**
     * Drag handling for the mapViewModel path. A drag start shows the loading text and disables
     * confirm. A gesture drag moves the pin and highlights the zone point under it. Programmatic
     * moves update the pin only after the first camera move has settled. A drag end decides the
     * final pickup in onDragEnd.
     */
    private void onMapEvent(LocationLabel event) {
        LatLng mapCenter = event.position;
        String mapState = event.label;

        switch (mapState) {
            case "drag_start":
                if (mapCenter != null) {
                    setAddressText(getResources().getString(R.string.getting_location_text));
                    setPickupLocationState(true);
                    setDraggedLocation(mapCenter);
                    setConfirmEnabled(false);
                    clearPickupSelection();
                }
                break;
            case "drag_end":
                clearSelectedMarker();
                if (mapCenter != null) {
                    onDragEnd(mapCenter);
                }
                break;
            case "dragging_gesture":
                if (mapCenter != null) {
                    setPickupLocationState(true);
                    setDraggedLocation(mapCenter);
                }
                resolveZoneForPoint(event.position);
                clearPickupSelection();
                break;
            case "dragging_programmatic":
                if (cameraSettled && mapCenter != null) {
                    setDraggedLocation(mapCenter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same states as onMapEvent for the olaMapViewModel path, with one addition. A programmatic
     * move event also runs pendingCameraAction once, and it is set to null right after execute. An
     * action must therefore not register a new pending action, because that one would be erased.
     */
    private void onOlaMapEvent(TypedLatLng event) {
        LatLng mapCenter = OlaLatLngConversionsKt.toLatLng(event.getLatLng());
        String mapState = event.getType();

        switch (mapState) {
            case "drag_start":
                if (mapCenter != null) {
                    setAddressText(getResources().getString(R.string.getting_location_text));
                    setPickupLocationState(true);
                    setDraggedLocation(mapCenter);
                    setConfirmEnabled(false);
                    clearPickupSelection();
                }
                break;
            case "drag_end":
                if (mapCenter != null) {
                    onOlaDragEnd(mapCenter);
                }
                break;
            case "dragging_gesture":
                if (mapCenter != null) {
                    setPickupLocationState(true);
                    setDraggedLocation(mapCenter);
                }
                resolveZoneForPoint(mapCenter);
                clearPickupSelection();
                break;
            case "dragging_programmatic": {
                if (cameraSettled && mapCenter != null) {
                    setDraggedLocation(mapCenter);
                }
                Action action = pendingCameraAction;
                if (action != null && canRunPendingAction) {
                    canRunPendingAction = false;
                    action.execute();
                    pendingCameraAction = null;
                    canRunPendingAction = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Chooses the final pickup after a drag on the mapViewModel path, in this order. The nearest
     * zone pickup point is used when there is one, and the zone list is selected. Otherwise the
     * nearest snap point within snapThreshold is selected. Otherwise the map center becomes a free
     * pickup, with an address query and pricing under the 1003 timeout.
     */
    private void onDragEnd(LatLng mapCenter) {
        pickupViewModel.snapAvailable.setValue(Boolean.FALSE);
        clearSelectedMarker();

        addressBar.setReviewScreenPickup(!isWithinRange(mapCenter));
        CategoryChoice result = ZoneUtils.nearestPickupPoint(mapCenter, zoneController.getZone());
        if (result != null) {
            if (zoneLayout.getVisibility() != View.VISIBLE) {
                setAddressBarMargin("zone_show");

                zoneLayout.setVisibility(View.VISIBLE);
                zoneRecycler.setVisibility(View.VISIBLE);
                ValueAnimator posAnimator = ValueAnimator.ofInt(0, zoneLayout.getHeight());
                posAnimator.setInterpolator(new LinearInterpolator());
                posAnimator.setDuration(800L);
                posAnimator.addUpdateListener(this::updateZoneHeightAnim);
                // Selection waits 200 ms so the list, shown just before, has been laid out.
                zoneLayout.postDelayed(() -> showZoneFromSearch(result), 200);
            } else {
                zoneAdapter.setSelectedPosition(result.position);
            }

            setPickupLocationState(false);
            setConfirmEnabled(true);
        } else {
            SnapLocationResult snapLocationResult = SnapLocationHelper.findNearestSnap(mapCenter, rideServiceViewModel.getSearchRepo().getSnapLocations(), snapThreshold);
            if (snapLocationResult != null) {
                selectMarkerById(String.valueOf(snapLocationResult.getId()));

                setConfirmEnabled(true);
            } else {
                pickupViewModel.location = new LocationData("", mapCenter);

                setPickupLocationState(true);

                setPickupLocation(mapCenter);
                if (hasPickupLatLng()) {
                    requestLocationUpdate(1003);
                }
            }
        }
    }

    /**
     * Same choice as onDragEnd, except that in choose mode the map center is taken as a free
     * pickup at once, without snapping to zone or snap points.
     */
    private void onOlaDragEnd(LatLng mapCenter) {
        pickupViewModel.snapAvailable.setValue(Boolean.FALSE);
        clearSelectedMarker();

        addressBar.setReviewScreenPickup(!isWithinRange(mapCenter));
        if (isChooseMode()) {
            setLocationFromMap(mapCenter);
        } else {
            CategoryChoice result = ZoneUtils.nearestPickupPoint(mapCenter, zoneController.getZone());
            if (result != null) {
                if (zoneLayout.getVisibility() != View.VISIBLE) {
                    setAddressBarMargin("zone_show");

                    zoneLayout.setVisibility(View.VISIBLE);
                    zoneRecycler.setVisibility(View.VISIBLE);
                    ValueAnimator posAnimator = ValueAnimator.ofInt(0, zoneLayout.getHeight());
                    posAnimator.setInterpolator(new LinearInterpolator());
                    posAnimator.setDuration(800L);
                    posAnimator.addUpdateListener(this::updateZoneHeightAnim);
                    zoneLayout.postDelayed(() -> showZoneFromSearch(result), 200);
                } else {
                    zoneAdapter.setSelectedPosition(result.position);
                }

                setPickupLocationState(false);
                setConfirmEnabled(true);
            } else {
                SnapLocationResult snapLocationResult = SnapLocationHelper.findNearestSnap(mapCenter, rideServiceViewModel.getSearchRepo().getSnapLocations(), snapThreshold);
                if (snapLocationResult != null) {
                    selectMarkerById(String.valueOf(snapLocationResult.getId()));
                    setConfirmEnabled(true);
                } else {
                    setLocationFromMap(mapCenter);
                }
            }
        }
    }

    private void updateZoneHeightAnim(ValueAnimator animator) {
        zoneLayout.getLayoutParams().height = (Integer) animator.getAnimatedValue();
        zoneLayout.setLayoutParams(zoneRecycler.getLayoutParams());
    }

    /**
     * Keeps the queued pin's handle so later moves reposition it instead of creating a new marker
     * view.
     */
    private void setPickupMarker(MarkerViewController controller) {
        pickupMarkerHandle = controller;
        controller.measureView();
    }

    private void setWalkingRoute(MarkerMover route) {
        walkingRouteOverlay = route;
    }

    /**
     * True only when a current pickup exists and it has coordinates.
     */
    private boolean hasPickupLatLng() {
        return pickupViewModel.location != null && pickupViewModel.location.mLatLng != null;
    }

    private boolean hasPendingSearchMessage() {
        return messageHandler.hasMessages(1004);
    }

    /**
     * Plain 300 ms camera move with no completion handling on either path.
     */
    private void moveCameraTo(LatLng latLng) {
        if (mainActivityViewModel.isOlaMapActive()) {
            olaMapViewModel.setCameraState(new OlaCameraState.Builder().setTarget(latLng).setDurationMs(300).build());
        } else {
            MapMovedOptions request = new MapMovedOptions.Builder().setTarget(latLng).setAnimated(true).setDuration(300).build();
            mapViewModel.requestMapMoved(request);
        }
    }

    private void animateCameraWithZoom(LatLng target) {
        olaMapViewModel.setCameraState(new OlaCameraState.Builder().setTarget(target).setZoomLevel(getZoomLevel()).setDurationMs(500).build());
    }

    private void moveCameraToMarker(Marker marker) {
        if (marker != null) {
            mapViewModel.requestMapMoved(new MapMovedOptions.Builder().setTarget(marker.getPosition()).setAnimated(true).setDuration(500).build());
        }
    }

    /**
     * Moves and zooms in a single step on whichever map is active.
     */
    private void animateCameraZoom(LatLng target, float zoom, int durationMs) {
        if (mainActivityViewModel.isOlaMapActive()) {
            olaMapViewModel.setCameraState(new OlaCameraState.Builder().setTarget(target).setDurationMs(durationMs).setZoomLevel(zoom).build());
        } else {
            mapViewModel.requestMapMoved(new MapMovedOptions.Builder().setTarget(target).setAnimated(true).setDuration(durationMs).setZoom(zoom).build());
        }
    }

    /**
     * On the olaMapViewModel path the camera fits the points, and a centering move to target is
     * queued for the next programmatic move event. On the other path, target, bounds and a 20 dp
     * padding go in one request.
     */
    private void moveCameraToBounds(LatLng target, List<LatLng> points, int durationMs) {
        if (mainActivityViewModel.isOlaMapActive()) {
            pendingCameraAction = () -> selectZoneAt(target);
            olaMapViewModel.setCameraState(new OlaCameraState.Builder().setBounds(points).setDurationMs(durationMs).build());
        } else {
            mapViewModel.requestMapMoved(new MapMovedOptions.Builder().setTarget(target).setBounds(points)
                    .setPadding((int) StringUtils.dpToPx(20.0F)).setAnimated(true).setDuration(durationMs).build());
        }
    }

    /**
     * Moves the pin to the map center. A walking route is drawn there only when no snap tooltip is
     * showing and the far-pickup review is not active. A null center is stored and ignored.
     */
    private void setDraggedLocation(LatLng mapCenter) {
        lastDraggedLatLng = mapCenter;
        if (mapCenter != null) {
            if (!pickupViewModel.tooltipShown && !pickupReviewActive) {
                fetchRoute(mapCenter);
            }
            moveToPickupMarker(mapCenter);
        }
    }

    /**
     * The olaMapViewModel path shows its floating pickup pin. On the other path, the first call
     * queues a marker view and later calls move it. The current-location button is updated in both
     * cases.
     */
    private void moveToPickupMarker(LatLng position) {
        if (mainActivityViewModel.isOlaMapActive()) {
            olaMapViewModel.showFloatingPin(position, LocationPinType.PICKUP);
        } else {
            if (pickupMarkerHandle == null) {
                LiveData<MarkerViewController> data = mapViewModel.addMarkerViewQueued(new MarkerViewOptions().setZIndex(R.layout.pickup_pin).setPosition(position).setOffset(0.5f, 0.5f));

                if (data != null) {
                    data.observe(getViewLifecycleOwner(), this::setPickupMarker);
                }
            } else {
                pickupMarkerHandle.setPosition(position);
            }
        }

        updateCurrentLocationButton(position);
    }

    /**
     * The button is shown only with a GPS fix, a position, and a pickup that is not of the CURRENT
     * type; in every other case it is hidden.
     */
    private void updateCurrentLocationButton(LatLng position) {
        Location location = LocationTracker.INSTANCE.currentLocation().getValue();
        if (!NoGpsState.INSTANCE.isNoGps(location) && position != null) {
            if (pickupLocation != null && !SearchLocationType.CURRENT.equals(pickupLocation.type)) {
                currentLocationButton.setVisibility(View.VISIBLE);
                return;
            }
        }
        currentLocationButton.setVisibility(View.GONE);
    }

    /**
     * Confirm stays disabled until an address result or a timeout path enables it again.
     */
    private void setPickupLocation(LatLng pos) {
        setConfirmEnabled(false);
        pickupViewModel.startAddressQuery(pos);
    }

    private void setPickupLocationState(boolean fetching) {
        addressBar.setAddressLoadingState(fetching);
    }

    /**
     * Clears the loading state before setting text, so the address bar never shows a spinner
     * together with a final address.
     */
    private void setAddressText(String displayAddress) {
        setPickupLocationState(false);
        addressBar.setPickupAddressText(displayAddress);
    }

    /**
     * Builds a new LatLng from the device location each time. Returns null before the first fix.
     */
    private LatLng getUserLatLng() {
        Location userLocate = rideServiceViewModel.getDeviceLocation().getValue();
        if (userLocate == null) {
            return null;
        }
        return new LatLng(userLocate.getLatitude(), userLocate.getLongitude());
    }

    /**
     * Draws the walking route from the user to target. On the olaMapViewModel path the old line is
     * removed and a straight two-point line is drawn only within 200 m; beyond that no line
     * remains. On the other path the first call requests a route overlay with a 200 m limit, and
     * later calls move the existing overlay.
     */
    private void fetchRoute(LatLng target) {
        LatLng source = getUserLatLng();
        if (source == null) {
            return;
        }

        float distanceMeters = MapUtils.getDistanceMeters(source, target);

        if (mainActivityViewModel.isOlaMapActive()) {
            olaMapViewModel.removePolyline(walkingPolylineTag);

            if (distanceMeters <= 200.0F) {
                ArrayList<LatLng> points = new ArrayList<>(2);
                points.add(source);
                points.add(target);

                olaMapViewModel.addPolyline(walkingPolylineTag, points, true);
            }
        } else {
            if (walkingRouteOverlay == null) {
                LiveData<MarkerMover> route = mapViewModel.addRoute(new RouteRequest(source, target, true, distanceMeters, 200.0F));
                if (route != null) {
                    route.observe(getViewLifecycleOwner(), this::setWalkingRoute);
                }
            } else {
                walkingRouteOverlay.moveMarker(source, target, distanceMeters);
            }
        }
    }

    /**
     * Route from the user to the far pickup, requested with a 0 limit and an extra flag. Later
     * calls move the existing overlay instead of adding another one.
     */
    private void drawZoneRoute(LatLng source, LatLng target) {
        float distanceMeters = MapUtils.getDistanceMeters(source, target);
        if (zoneRouteOverlay == null) {
            LiveData<MarkerMover> route = mapViewModel.addRoute(new RouteRequest(source, target, true, distanceMeters, 0.0F, true));
            if (route != null) {
                route.observe(getViewLifecycleOwner(), this::setZoneRoute);
            }
        } else {
            zoneRouteOverlay.moveMarker(source, target, distanceMeters);
        }
    }

    /**
     * Shows the display address, or the substitute string when the location is null or has no raw
     * address.
     */
    private void setAddressFromData(LocationData location) {
        if (location != null && ObjectsUtils.hasText(location.mAddress)) {
            setAddressText(location.getDisplayAddress());
        } else {
            setAddressText(getString(R.string.pickup_address_substitute));
        }
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.back_floating_button);
        backButton.setOnClickListener(this);

        currentLocationButton = view.findViewById(R.id.current_btn);
        currentLocationButton.setOnClickListener(this);

        AccessibilityUtils.setAccessibilityDescriptionRes(backButton, R.string.accessibility_back_button);
        AccessibilityUtils.setAccessibilityDescriptionRes(currentLocationButton, R.string.acc_move_to_current_location);

        bottomLayout = view.findViewById(R.id.bottom_layout);
        addressBar = view.findViewById(com.razorpay.R.id.search_bar);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // The traffic flag from app settings is applied to both map view models, whichever map is
        // active.
        if (AppUtils.isTrafficLayerEnabled(OlaApp.appContext)) {
            mapViewModel.getTrafficEnabled().setValue(Boolean.TRUE);
            olaMapViewModel.setEnabled(true);
        } else {
            mapViewModel.getTrafficEnabled().setValue(Boolean.FALSE);
            olaMapViewModel.setEnabled(false);
        }

        addressBar.setCallback(this::openSearch);
        headerView = view.findViewById(R.id.header);
        subHeaderView = view.findViewById(R.id.sub_header);

        zoneRecycler = view.findViewById(R.id.rv_zone);
        zoneLayout = view.findViewById(R.id.zone_layout);
        // Item animations are turned off, so selection changes redraw rows at once.
        zoneAdapter = new ZoneAdapter(this);
        zoneRecycler.setAdapter(zoneAdapter);
        zoneRecycler.setItemAnimator(null);

        // One bottom sheet is reused for the fare dialog; showBottomSheet swaps its content.
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.bottomSheetDialogStyle);

        currentLocationLabel = view.findViewById(R.id.current_location_label);
        currentLocationLabel.setOnClickListener(this);

        headerText = getString(R.string.pickup_review_header);
    }

    /**
     * Tooltip view for the first review pin, with the fixed current-location message.
     */
    private View buildTooltip(MapMarkerView markerView) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.snap_location_tooltip_template, null);
        ConstraintLayout layMap = view.findViewById(R.id.linear_root);
        layMap.setPadding(0, -8, 0, 0);

        AppCompatTextView tooltip = view.findViewById(R.id.tooltip_message);
        tooltip.setText(getContext().getString(R.string.current_location_tooltip));
        tooltip.setTextAppearance(getContext(), R.style.body_medium_14_black);
        tooltip.setTextColor(getResources().getColor(com.razorpay.R.color.white));
        tooltip.setPadding((int) getResources().getDimension(R.dimen.dk_margin_8), (int) getResources().getDimension(R.dimen.dk_margin_3), (int) getResources().getDimension(R.dimen.dk_margin_9), (int) getResources().getDimension(R.dimen.dk_margin_5));
        return view;
    }

    private View buildFarPickupTooltip(ScreenConfig config, MapMarkerView markerView) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.snap_location_tooltip_template, null);
        ConstraintLayout layMap = view.findViewById(R.id.linear_root);
        layMap.setPadding(0, -8, 0, 0);

        AppCompatTextView tooltip = view.findViewById(R.id.tooltip_message);
        tooltip.setTextAppearance(getContext(), R.style.body_medium_14_black);
        tooltip.setTextColor(getResources().getColor(com.razorpay.R.color.white));
        // Walking ETA is shown only when it is below the configured threshold
        if (ObjectsUtils.isNotNull(config) && ObjectsUtils.isNotNull(config.getEta()) && ObjectsUtils.isNotNull(config.getEtaThreshold())
                && config.getEta().intValue() < config.getEtaThreshold().intValue()) {
            // For example, an eta of 4 with a threshold of 10 shows the eta, a space and the walk
            // text, with a walking icon. An eta of 12, or a missing value, shows the default
            // far-away text.
            tooltip.setText(Phrase.from(getString(R.string.string_space_string))
                    .put("arg_one", config.getEta().intValue())
                    .put("arg_two", getContext().getString(R.string.faraway_location_tooltip_walk))
                    .format());
            tooltip.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_walking_man_white_small), null, null, null);
            tooltip.setPadding((int) getResources().getDimension(R.dimen.dk_margin_8), (int) getResources().getDimension(R.dimen.dk_margin_5), (int) getResources().getDimension(R.dimen.dk_margin_11), (int) getResources().getDimension(R.dimen.dk_margin_5));
        } else {
            tooltip.setText(getContext().getString(R.string.faraway_location_tooltip_default));
            tooltip.setPadding((int) getResources().getDimension(R.dimen.dk_margin_8), (int) getResources().getDimension(R.dimen.dk_margin_3), (int) getResources().getDimension(R.dimen.dk_margin_9), (int) getResources().getDimension(R.dimen.dk_margin_5));
        }
        return view;
    }

    /**
     * Only the selected snap id gets a tooltip, with the text padded by one space on each side;
     * every other id gets null. The id must parse as an integer.
     */
    private OlaSnippetOptions buildSnapTooltip(String snapId) {
        if (Integer.parseInt(snapId) == pickupViewModel.getSelectedIndex()) {
            return new OlaSnippetOptions.OlaSnippetOptionsBuilder(" " + pickupViewModel.getTooltipText() + " ")
                    .setTextColor(getResources().getString(R.color.dk_white))
                    .setRadius(20.0F).setTextSize(12.0F)
                    .setBackgroundColor(getResources().getString(R.color.ola_pitch_black))
                    .setStrokeColor(getResources().getString(R.color.color_3D000000))
                    .setStrokeWidth(1.0F).setPosition(com.ixtatix.maps.mapslibrary.manager.AnchorPosition.BOTTOM).build();
        }
        return null;
    }

    private void onLocationUpdate(Location location) {
    }

    /**
     * A TRUE value turns traffic off on both maps; null or FALSE turns it on.
     */
    private void onGpsChanged(Boolean noGps) {
        if (noGps != null && noGps) {
            mapViewModel.getTrafficEnabled().setValue(Boolean.FALSE);
            olaMapViewModel.setEnabled(false);
        } else {
            mapViewModel.getTrafficEnabled().setValue(Boolean.TRUE);
            olaMapViewModel.setEnabled(true);
        }
    }

    private void initViewModels() {
        // The ride service, map and main activity view models are shared through the activity,
        // while the pickup view model belongs to this fragment and is built from the current
        // arguments.
        rideServiceViewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        pickupViewModel = ViewModelProviders.of(this, new PickupViewModelFactory(rideServiceViewModel, getArguments())).get(PickupViewModel.class);
        mapViewModel = ViewModelProviders.of(requireActivity()).get(MapViewModel.class);
        olaMapViewModel = ViewModelProviders.of(requireActivity()).get(OlaMapViewModel.class);
        mainActivityViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);

        // Snap points are requested only with a device fix and before any search has been opened.
        // The category id is empty when there is no booking data.
        if (getUserLatLng() != null && !searchLaunched) {
            String categoryId = pickupViewModel.getBookingData() != null ? pickupViewModel.getBookingData().getCategoryId() : "";
            pickupViewModel.fetchSnapLocations(getUserLatLng(), categoryId);
        }
        // The factory is used only when the activity has no SnapLocationViewModel yet; otherwise
        // the existing instance, with its zoom, is returned.
        zoomViewModel = ViewModelProviders.of(requireActivity(), new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new SnapLocationViewModel(rideServiceViewModel);
            }
        }).get(SnapLocationViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Top padding equal to the inset keeps the fragment's views below the area reported by the
        // discovery insets.
        applyTopPadding();
        if (mainActivityViewModel.isOlaMapActive()) {
            olaMapViewModel.setPadding(0, 0, 0, 0);
        }
    }

    private void applyTopPadding() {
        getView().setPadding(0, getTopInset(), 0, 0);
        getView().requestLayout();
    }

    /**
     * Returns 0 before the view models exist or while no insets have been published.
     */
    private int getTopInset() {
        if (rideServiceViewModel == null) {
            return 0;
        }
        Insets insets = rideServiceViewModel.getDiscoveryLive().getValue();
        return insets != null ? insets.top : 0;
    }

    /**
     * Copies a zone pickup point into a list row. The point id becomes the code used for marker
     * selection.
     */
    private ZoneAdapter.PickupPointItem toPickupPointItem(PickupPoint pickupPoint) {
        ZoneAdapter.PickupPointItem pickupItem = new ZoneAdapter.PickupPointItem();
        pickupItem.subtitle = pickupPoint.getEta();
        pickupItem.title = pickupPoint.getName();
        pickupItem.code = pickupPoint.getId();
        pickupItem.latitude = pickupPoint.getLat();
        pickupItem.longitude = pickupPoint.getLng();
        return pickupItem;
    }

    /**
     * Builds map points with numeric string ids and records each one in pickupPointsById for later
     * selection. The tooltip is added only when asked for and only on the selected id.
     */
    private List<OlaLatLngWithId> toOlaPickupPoints(List<SnapLocationResult> results, boolean withTooltip) {
        List<OlaLatLngWithId> points = new ArrayList<>();
        for (SnapLocationResult result : results) {
            OlaLatLngWithId point = new OlaLatLngWithId(String.valueOf(result.getId()), new OlaLatLng(result.getLat(), result.getLng(), 0.0),
                    withTooltip ? buildSnapTooltip(String.valueOf(result.getId())) : null);
            pickupPointsById.put(result.getId(), point);
            points.add(point);
        }
        return points;
    }

    /**
     * Builds one marker per snap result. The selected index gets the selected icon and every other
     * result the default icon. The result id, as a string, is the key that onMarkersLoaded
     * matches.
     */
    private List<MapViewModel.MarkerItem> toMapItems(List<SnapLocationResult> results) {
        List<MapViewModel.MarkerItem> items = new ArrayList<>();
        if (!results.isEmpty()) {
            for (SnapLocationResult result : results) {
                MarkerOptions options = new MarkerOptions().b(0.5F, 0.5F)
                        .n(result.getId() == pickupViewModel.getSelectedIndex() ? selectedMarkerIcon : defaultMarkerIcon)
                        .t(String.valueOf(result.getId()))
                        .r(new LatLng(result.getLat(), result.getLng()));
                items.add(new MapViewModel.MarkerItem(String.valueOf(result.getId()), options));
            }
        }
        return items;
    }

    /**
     * A response without a zone resets the controller and collapses the list. When the pickup
     * already sits near a zone pickup point, the pending address query is canceled so its result
     * cannot replace the zone choice. A visible list is rebuilt at once; a hidden one is shown
     * first and rebuilt after layout.
     */
    private void showZoneDetails(ZoneResponse data) {
        if (data == null || data.getZone() == null) {
            zoneController.reset();
            setAddressBarMargin("zone_hide");
            zoneLayout.setVisibility(View.GONE);
            return;
        }
        if (pickupViewModel.location != null) {
            LatLng latLng = pickupViewModel.location.getLatLng();
            if (latLng != null && zoneController.getZone() != null && ZoneUtils.nearestPickupPointInZone(latLng, zoneController.getZone()) != null) {
                pickupViewModel.cancelPendingQuery();
            }
        }
        if (zoneLayout.getVisibility() == View.VISIBLE) {
            observeZoneChanges(data, getCurrentPickupLatLng());
        } else {
            setAddressBarMargin("zone_show");
            zoneLayout.setVisibility(View.VISIBLE);
            zoneRecycler.setVisibility(View.VISIBLE);
            zoneLayout.post(() -> updateZoneView(data));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Messages are removed before the state is cleared, so no queued review step or timeout
        // runs against a destroyed view.
        messageHandler.removeCallbacksAndMessages(null);
        clearFragmentState();
    }

    /**
     * Hides the review pin, releases the zone route, and puts the default header back. It also
     * ends the far-pickup review state.
     */
    private void clearPickupSelection() {
        if (pickupMarkerHandle != null) {
            pickupMarkerHandle.provideView(PickupReviewFragment::hideView);
        }
        if (zoneRouteOverlay != null) {
            zoneRouteOverlay.setSpeed(150);
            zoneRouteOverlay = null;
        }
        currentLocationLabel.setVisibility(View.GONE);
        subHeaderView.setVisibility(View.GONE);
        headerView.setText(headerText);
        currentLocationLabel.setVisibility(View.GONE);
        pickupReviewActive = false;
    }

    private static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    private static void hideViewImmediately(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Detaches the remaining observers. The allocation value is cleared as well, so a zone result
     * from this screen is not handed to the next observer.
     */
    private void unobserveAll() {
        rideServiceViewModel.getDeviceLocation().removeObservers(this);
        pickupViewModel.getCurrentLocationLiveData().removeObservers(this);
        pickupViewModel.getAllocationLiveData().removeObservers(this);
        pickupViewModel.getAllocationLiveData().setValue(null);
        mapViewModel.getCameraBounds().removeObservers(this);
        rideServiceViewModel.getBlockerSheetEvent().removeObservers(this);
        rideServiceViewModel.getBlockerErrorEvent().removeObservers(this);
        NoGpsState.INSTANCE.getGpsEnabledData().removeObservers(this);
    }

    /**
     * Stops pricing updates and clears the last pricing value, so a later observer does not
     * receive a stale fare.
     */
    private void unobserveSnap() {
        pickupViewModel.getPricingLiveData().removeObservers(this);
        pickupViewModel.getPricingLiveData().setValue(null);
        pickupViewModel.stopObserving();
    }

    private void observeSnapResult() {
        pickupViewModel.snapResultLiveData.observe(getViewLifecycleOwner(), this::onSnapResult);
    }

    /**
     * On success the snap points are drawn and the camera moves to the view model's chosen
     * location. On failure the stored pickup is reloaded, the pin is placed on it without
     * snap-to-road, and the bottom views slide back in.
     */
    private void onSnapResult(Resource<SnapLocationResponse, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "SUCCESS":
                    showSnapResults(resource);
                    pickupLocation = pickupViewModel.location;
                    if (pickupLocation != null) {
                        addressBar.setSnapToRoadPoint(true);
                        moveCameraToLocation(pickupLocation);
                    }
                    break;
                case "FAILURE":
                    loadPickupLocation();
                    if (pickupLocation != null) {
                        setDraggedLocation(pickupLocation.mLatLng);
                        addressBar.setSnapToRoadPoint(false);
                    }
                    showSheetFor(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After a search, the snap list cached in the repository is drawn again. Otherwise, a
     * non-empty result marks snapping as available if that was still unset, selects the first
     * result, draws the list and caches it.
     */
    private void showSnapResults(Resource<SnapLocationResponse, HttpsErrorCodes> resource) {
        RideSearchRepository searchRepo = rideServiceViewModel.getSearchRepo();
        if (searchLaunched && searchRepo.getSnapLocations() != null) {
            if (mainActivityViewModel.isOlaMapActive()) {
                showOlaSnapLocations(searchRepo.getSnapLocations());
            } else {
                showSnapLocations(searchRepo.getSnapLocations());
            }
        } else if (resource != null && resource.getData() != null) {
            List<SnapLocationResult> results = resource.getData().getResults();
            if (ObjectsUtils.hasItems(results)) {
                if (pickupViewModel.snapAvailable.getValue() == null) {
                    pickupViewModel.snapAvailable.setValue(Boolean.TRUE);
                }
                pickupViewModel.setSelectedIndex(results.get(0).getId());
                if (mainActivityViewModel.isOlaMapActive()) {
                    showOlaSnapLocations(results);
                } else {
                    showSnapLocations(results);
                }
                searchRepo.setSnapLocations(results);
            }
        }
    }

    /**
     * Selects a snap point on the olaMapViewModel path: the zone highlight, view model selection,
     * address text, pin and a zoomed camera move. Unknown ids do nothing beyond turning snapping
     * off.
     */
    private void selectOlaSnapPoint(String snapId) {
        pickupViewModel.snapAvailable.setValue(Boolean.FALSE);
        OlaLatLngWithId point = pickupPointsById.get(Integer.parseInt(snapId));
        if (point != null) {
            olaMapViewModel.selectZone(snapId);
            pickupViewModel.selectSnapLocation(snapId);
            pickupViewModel.setSelectedIndex(Integer.parseInt(snapId));
            addressBar.setReviewScreenPickup(true);
            updateAddressFromSearchId(snapId);
            moveToPickupMarker(OlaLatLngConversionsKt.toLatLng(point.getLatLng()));
            animateCameraWithZoom(OlaLatLngConversionsKt.toLatLng(point.getLatLng()));
        }
    }

    /**
     * On the mapViewModel path, selection changes only when nothing is selected, or when a numeric
     * id differs from the current one. For example, with "3" selected, "3" does nothing and "5"
     * switches. If setting the icon throws IllegalArgumentException, that marker is dropped from
     * pickupMarkersById.
     */
    private void selectMarkerById(String snapId) {
        if (ObjectsUtils.hasText(snapId)) {
            clearPickupSelection();
            if (mainActivityViewModel.isOlaMapActive()) {
                selectOlaSnapPoint(snapId);
                return;
            }
            if (selectedPickupMarker == null || TextUtils.isDigitsOnly(snapId) && !snapId.equals(selectedPickupMarker.id)) {
                pickupViewModel.snapAvailable.setValue(Boolean.FALSE);
                MapViewModel.MarkerIdResult result = pickupMarkersById.get(snapId);
                if (result != null) {
                    Marker marker = result.marker;
                    if (marker != null) {
                        clearSelectedMarker();
                        selectedPickupMarker = result;
                        Marker selected = result.marker;
                        if (selected != null) {
                            pickupViewModel.selectSnapLocation(selected.getTitle());
                            pickupViewModel.setSelectedIndex(Integer.parseInt(selected.getTitle()));
                            addressBar.setReviewScreenPickup(true);
                            updateAddressFromMarker(selected);
                            moveToPickupMarker(selected.getPosition());
                            moveCameraToMarker(selected);
                            try {
                                marker.setIcon(selectedMarkerIcon);
                            } catch (IllegalArgumentException e) {
                                pickupMarkersById.remove(selectedPickupMarker.id);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the pickup to the device position. The walking route and snap selection are cleared,
     * the camera recenters, and the point becomes a CURRENT-type pickup with pricing under the
     * 1003 timeout and a new address query. After the camera settles the button hides and any zone
     * point there is chosen.
     */
    private void onCurrentLocationClick() {
        SnapLocationAnalytics.trackCurrentLocationClick();
        pickupViewModel.snapAvailable.setValue(Boolean.FALSE);
        if (pickupReviewActive) {
            LocationChangeNotifierAnalytics.showFarCurrentLocation("pickup_review");
        }
        cancelRouteAndOverlay();
        clearSelectedMarker();
        addressBar.setReviewScreenPickup(false);
        LatLng userLatLng = getUserLatLng();
        if (mainActivityViewModel.isOlaMapActive()) {
            pendingCameraAction = () -> onCurrentLocationCameraSettled(userLatLng);
            olaMapViewModel.setCameraState(new OlaCameraState.Builder().setTarget(userLatLng).setDurationMs(300).setZoomLevel(getZoomLevel()).build());
        } else {
            mapViewModel.requestMapMoved(new MapMovedOptions.Builder().setDuration(300).setTarget(userLatLng).setZoom(getZoomLevel()).build())
                    .observe(this, result -> onCurrentLocationCameraSettled(userLatLng));
        }
        clearPickupSelection();
        LocationData currentLocation = new LocationData("", userLatLng, SearchLocationType.CURRENT);
        if (currentLocation.getLatLng() != null) {
            requestAddressFromLocation(currentLocation, 1003);
        }
        pickupViewModel.setLocation(currentLocation);
        setPickupLocationState(true);
        setPickupLocation(currentLocation.mLatLng);
    }

    private void onCurrentLocationCameraSettled(LatLng userLatLng) {
        currentLocationButton.setVisibility(View.GONE);
        resolveZoneForPoint(userLatLng);
    }

    /**
     * When a zone pickup point is nearest to the point, it becomes the pickup with its name as the
     * address, and true is returned. Otherwise the zone marker is deselected and false is
     * returned.
     */
    private boolean resolveZoneForPoint(LatLng point) {
        CategoryChoice choice = ZoneUtils.nearestPickupPoint(point, zoneController.getZone());
        PickupPoint pickupPoint = choice != null ? choice.category : null;
        if (pickupPoint != null) {
            zoneController.selectMarker(pickupPoint.getId());
            pickupViewModel.setLocation(new LocationData(pickupPoint.getName(), new LatLng(pickupPoint.getLat(), pickupPoint.getLng())));
            setAddressText(pickupPoint.getName());
            return true;
        }
        zoneController.deselectMarker();
        return false;
    }

    private boolean isChooseMode() {
        return selectedPickupType != null && selectedPickupType.equalsIgnoreCase(PickupPoint.Companion.getCHOOSE());
    }

    /**
     * Stores every address result. It is shown only while the zone list is hidden or in choose
     * mode, so a selected zone point's name is not replaced.
     */
    private void onPickupLocationUpdate(LocationData location) {
        lastKnownLocation = location;
        pickupLocation = location;
        if (zoneLayout.getVisibility() != View.VISIBLE || isChooseMode()) {
            setPickupAddress(location);
            updateCurrentLocationButton(location.getLatLng());
        }
    }

    /**
     * On success the fare id and text are stored and the dialog shows either the fare or a
     * failure. Fare text is worked out only while the sheet is showing and booking data exists.
     * The coin text is preferred when coin consent was given and that text is present. The bidding
     * flag is refreshed from pricing.
     */
    private void onFareUpdateResult(Resource<PricingResponseData, HttpsErrorCodes> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.state) {
            case "SUCCESS": {
                PricingResponseData pricing = resource.getData();
                if (pricing != null) {
                    String fareId = pickupViewModel.getFareId(pricing);
                    BookingData bookingData = pickupViewModel.getBookingData();
                    String fareText;
                    if (bottomSheetDialog.isShowing() && bookingData != null) {
                        CategoryFare fare = pickupViewModel.getFareDetail(bookingData.getCategoryId(), pricing);
                        if (fare != null) {
                            if (coinRedemptionConsent && ObjectsUtils.hasText(fare.getFareTextWithCoins())) {
                                fareText = fare.getFareTextWithCoins();
                            } else {
                                fareText = fare.getFareText();
                            }
                        } else {
                            fareText = "";
                        }
                    } else {
                        fareText = "";
                    }
                    if (bookingData != null) {
                        biddingApplicable = pickupViewModel.isBiddingEnabled(bookingData.getCategoryId(), pricing);
                    }
                    pickupViewModel.updateFare(fareId, fareText);
                    if (ObjectsUtils.hasText(fareText)) {
                        showFareSuccess(fareText);
                    } else {
                        showFareFailure();
                    }
                } else {
                    showFareFailure();
                }
                break;
            }
            case "FAILURE":
                showFareFailure();
                break;
            default:
                break;
        }
    }

    /**
     * For example, "Your updated fare is between <fare>" with "100-120" gives "Your updated fare
     * is between 100-120". An empty fare leaves the template unchanged.
     */
    private String formatFareText(String template, String fareText) {
        return ObjectsUtils.hasText(fareText) ? template.replace("<fare>", fareText) : template;
    }

    /**
     * Updates the dialog only while the sheet is showing. The built-in title, subtitle and button
     * text are replaced by each configured value that is present, and only the first configured
     * button label is used. The stored fare is cleared with it.
     */
    private void showFareFailure() {
        if (bottomSheetDialog.isShowing()) {
            String ctaText = getString(R.string.ride_schedule_got_it);
            String title = "We couldn't fetch the updated fare";
            String subTitle = "There was a technical error. Please try again.";
            if (fareResponse != null) {
                PickupReviewResponse.PickupReviewFailure failure = fareResponse.getFailure();
                if (failure != null) {
                    if (ObjectsUtils.hasText(failure.getTitle())) {
                        title = failure.getTitle();
                    }
                    if (ObjectsUtils.hasText(failure.getSubTitle())) {
                        subTitle = failure.getSubTitle();
                    }
                    List<String> cta = failure.getCta();
                    if (ObjectsUtils.hasItems(cta)) {
                        ctaText = cta.get(0);
                    }
                }
            }
            if (fareDialog != null) {
                fareDialog.setImageVisible(true);
                pickupViewModel.clearFare();
                fareDialog.setImageResource(R.drawable.icr_failure_dialog_image_shadow);
                fareDialog.setTitle(title);
                fareDialog.setFailureText(ctaText);
                fareDialog.setSubtitle(subTitle);
                fareDialog.setLoaderVisible(false);
                SnapLocationAnalytics.trackFareUpdateFailed();
            }
        }
    }

    /**
     * Configured labels, when present, replace the defaults. The first button label is the cancel
     * text and the second, if there is one, the accept text.
     */
    private void showFareSuccess(String fareText) {
        String acceptText = getString(R.string.accept_fare);
        String cancelText = getString(R.string.cancel);
        String title = "Your updated fare is between <fare>";
        String subTitle = "This revised fare is based on your new pickup location";
        if (fareResponse != null) {
            PickupReviewResponse.PickupReviewSuccess success = fareResponse.getSuccess();
            if (success != null) {
                if (ObjectsUtils.hasText(success.getTitle())) {
                    title = success.getTitle();
                }
                if (ObjectsUtils.hasText(success.getSubTitle())) {
                    subTitle = success.getSubTitle();
                }
                List<String> cta = success.getCta();
                if (ObjectsUtils.hasItems(cta)) {
                    cancelText = cta.get(0);
                    if (cta.size() > 1) {
                        acceptText = cta.get(1);
                    }
                }
            }
        }
        if (fareDialog != null) {
            fareDialog.setTitle(formatFareText(title, fareText));
            fareDialog.setSubtitle(subTitle);
            fareDialog.setPositiveText(acceptText);
            fareDialog.setPositiveEnabled(true);
            fareDialog.setNegativeText(cancelText);
            fareDialog.setSecondaryButtonVisible(true);
            fareDialog.setImageVisible(true);
            fareDialog.setImageResource(R.drawable.icr_success_fare_image_shadow);
            SnapLocationAnalytics.trackFareUpdateShown(pickupViewModel.getFareCategory(), fareText);
        }
    }

    /**
     * Creates the dialog in its loading form with both buttons hidden, moves its view into the
     * shared bottom sheet and expands it. Dismissing the sheet leads back through
     * backOnDismissListener.
     */
    private void showFareUpdatingDialog() {
        fareDialog = new FareUpdationDialog(requireContext(), this, "Updating your pickup point", "", "", "", null);
        fareDialog.show();
        fareDialog.setPrimaryButtonVisible(false);
        fareDialog.setSecondaryButtonVisible(false);
        View view = fareDialog.getView();
        showBottomSheet(view, false, backOnDismissListener);
        PaymentUtils.expandBottomSheet(view);
    }

    private void showBottomSheet(View view, boolean blocking, DialogInterface.OnDismissListener listener) {
        // A view can have only one parent, so it is detached from its old parent before it becomes
        // the sheet's content.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        bottomSheetDialog.setOnDismissListener(listener);
        bottomSheetDialog.setContentView(view);
        // A blocking sheet cannot be closed by an outside touch or the back key; a non-blocking
        // one can.
        bottomSheetDialog.setCanceledOnTouchOutside(!blocking);
        bottomSheetDialog.setCancelable(!blocking);
        bottomSheetDialog.show();
    }

    /**
     * Shows the consent dialog for the selected service, passing an empty service name when none
     * is set. bookingSheetDismissed is cleared so that a later close without a completed flow is
     * reported as a dismissal.
     */
    private void showBookingBlocker(List<BookingBlockerSheetData> data) {
        String service = rideServiceViewModel.getSelectedServiceLive().getValue();
        BookingConsentDialog dialog = new BookingConsentDialog(getActivity(), true, data, this, rideServiceViewModel,
                !ObjectsUtils.hasText(service) ? "" : service, "on_book_now");
        bookingBlockerDialog = dialog;
        dialog.show();
        bookingBlockerDialog.showDialog(consentDismissListener);
        bookingSheetDismissed = false;
    }

    /**
     * Moves the blocker dialog to its next step after a successful consent update, unless the
     * sheet has already been closed.
     */
    private void onBookingSuccess(BasicResponse2 response) {
        if (bookingBlockerDialog != null && !blockerDismissed) {
            bookingBlockerDialog.resetButtons();
            bookingBlockerDialog.advanceOrFinish(true);
            ConsentAnalytics.trackConsentUpdate("SUCCESS", "on_book_now");
        }
    }

    /**
     * Shows the server message, or a generic one, and then moves the dialog on with a failure,
     * unless the sheet has already been closed.
     */
    private void onBookingError(HttpsErrorCodes codes) {
        String message = ObjectsUtils.hasText(codes.getText()) ? codes.getText()
                : getString(R.string.generic_failure_desc);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        if (bookingBlockerDialog != null && !blockerDismissed) {
            bookingBlockerDialog.resetButtons();
            bookingBlockerDialog.advanceOrFinish(false);
            ConsentAnalytics.trackConsentUpdate("FAILURE", "on_book_now");
        }
    }

    /**
     * Slides the bottom sheet, the zone list and the current-location button up together from 312
     * dp below into place over 300 ms, then runs the action if there is one.
     */
    private void showSheetFor(Action action) {
        float offset = StringUtils.dpToPx(312.0F);
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(bottomLayout, "translationY", offset, 0.0F));
        animators.add(ObjectAnimator.ofFloat(zoneLayout, "translationY", offset, 0.0F));
        animators.add(ObjectAnimator.ofFloat(currentLocationButton, "translationY", offset, 0.0F));
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(300L);
        set.playTogether(animators);
        set.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (action != null) {
                    action.execute();
                }
            }
        });
        set.start();
    }

    /**
     * Animates the zone list height between two values over 200 ms. The final visibility is
     * applied to the list and its container at the end, and then endAction runs.
     */
    private void animateZoneHeight(int from, int to, int visibility, Runnable endAction) {
        ViewGroup.LayoutParams params = zoneLayout.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(200L);
        animator.addUpdateListener(valueAnimator -> applyZoneHeight(params, valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                zoneRecycler.setVisibility(visibility);
                zoneLayout.setVisibility(visibility);
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        animator.start();
    }

    private void applyZoneHeight(ViewGroup.LayoutParams params, ValueAnimator animator) {
        params.height = (Integer) animator.getAnimatedValue();
        zoneLayout.setLayoutParams(params);
    }

    /**
     * Hides the keyboard only when some view in the activity has focus.
     */
    private void hideKeyboard() {
        View currentFocus = mainActivity.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Handles zone allocation results. On success a pending search update moves the camera, the
     * waiting timeout is removed (1003 before 1004), and the zone is shown. On failure the zone
     * list collapses and the saved address returns. A failed search result opens the far-pickup
     * review only when the server enables the new pickup UI and the pickup is a GOOGLE-type place
     * or an update is pending. Both outcomes end with confirm enabled and the loading state
     * cleared.
     */
    private void onZoneStateChanged(Resource<ZoneResponse, PlaceFailureResponse> resource) {
        if (resource == null) {
            return;
        }
        clearPickupSelection();
        switch (resource.state) {
            case "SUCCESS":
                if (pickupUpdatePending) {
                    loadAndMoveToPickup();
                }
                pickupUpdatePending = false;
                if (hasPendingZoneMessage()) {
                    messageHandler.removeMessages(1003);
                } else if (hasPendingSearchMessage()) {
                    cancelSearchMessage();
                }
                if (resource.getData() != null) {
                    showZoneDetails(resource.getData());
                }
                setPickupLocationState(false);
                setConfirmEnabled(true);
                break;
            case "FAILURE":
                if (zoneLayout.getVisibility() == View.VISIBLE) {
                    setAddressBarMargin("zone_hide");
                    animateZoneHeight(zoneLayout.getHeight(), 0, View.GONE, this::restoreLocation);
                }
                if (hasPendingZoneMessage()) {
                    if (pickupUpdatePending) {
                        loadAndMoveToPickup();
                    }
                    messageHandler.removeMessages(1003);
                } else if (hasPendingSearchMessage()) {
                    PlaceFailureResponse failure = resource.getError();
                    LocationData location = pickupViewModel.location;
                    if (location != null) {
                        // && binds tighter than ||. For example, a GOOGLE-type pickup with a
                        // failure that enables the new UI skips this branch and starts the review.
                        // A failure without that flag only reloads the pickup, and only when an
                        // update is pending.
                        if (!SearchLocationType.GOOGLE.equals(location.type) && !pickupUpdatePending || failure == null
                                || !failure.getNewPickupUiEnabled()) {
                            if (pickupUpdatePending) {
                                loadAndMoveToPickup();
                            }
                        } else {
                            if (ObjectsUtils.isNotNull(lastSearchLocation)) {
                                moveToPickupMarker(lastSearchLocation.mLatLng);
                                setAddressText(lastSearchLocation.mAddress);
                            }
                            startPickupReview(failure.getScreenConfig(), pickupViewModel.location.mLatLng);
                        }
                    }
                    cancelSearchMessage();
                }
                setConfirmEnabled(true);
                setPickupLocationState(false);
                pickupUpdatePending = false;
                break;
            default:
                break;
        }
    }

    /**
     * Removes every snap marker from the map, empties the id map and clears the selection
     * reference.
     */
    private void clearMarkers() {
        if (pickupMarkersById.size() > 0) {
            for (MapViewModel.MarkerIdResult result : pickupMarkersById.values()) {
                Marker marker = result.marker;
                if (marker != null) {
                    marker.remove();
                }
            }
            pickupMarkersById.clear();
        }
        selectedPickupMarker = null;
    }

    /**
     * Hides any showing tooltip, which also removes the walking route, then restores the default
     * icon.
     */
    private void clearSelectedMarker() {
        if (selectedPickupMarker != null && selectedPickupMarker.marker != null) {
            if (pickupViewModel.tooltipShown) {
                hideSnapTooltip();
            }
            selectedPickupMarker.marker.setIcon(defaultMarkerIcon);
            selectedPickupMarker = null;
        }
    }

    /**
     * Clears the pickup, pins, routes, zone state, observers and markers, then empties the tooltip
     * handler's queue.
     */
    private void clearFragmentState() {
        pickupLocation = null;
        clearPickupSelection();
        removeMarkerDelayed();
        cancelZoneRoute();
        clearZoneState();
        unobserveAll();
        clearMarkers();
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Drops the walking route overlay after setting its speed to 0, and removes the walking
     * polyline on the olaMapViewModel path.
     */
    private void cancelRouteAndOverlay() {
        if (walkingRouteOverlay != null) {
            walkingRouteOverlay.setSpeed(0);
            walkingRouteOverlay = null;
        }
        if (mainActivityViewModel.isOlaMapActive()) {
            olaMapViewModel.removePolyline(walkingPolylineTag);
        }
    }

    private void setZoneRoute(MarkerMover zoneRouteOverlay) {
        this.zoneRouteOverlay = zoneRouteOverlay;
    }

    /**
     * Stops listening for zone marker taps and clears the controller's zone and selection.
     */
    private void clearZoneState() {
        mapViewModel.getCameraBounds().removeObservers(this);
        zoneController.reset();
        zoneController.clearSelection();
    }

    /**
     * Acts on walkingRouteOverlay, not zoneRouteOverlay, which clearPickupSelection releases. It
     * sets speed 150 before dropping the overlay and removes the walking polyline.
     */
    private void cancelZoneRoute() {
        if (walkingRouteOverlay != null) {
            walkingRouteOverlay.setSpeed(150);
            walkingRouteOverlay = null;
        }
        if (mainActivityViewModel.isOlaMapActive()) {
            olaMapViewModel.removePolyline(walkingPolylineTag);
        }
    }

    /**
     * Shows the last address result once a pickup exists. setPickupAddress ignores a null
     * lastKnownLocation.
     */
    private void restoreLocation() {
        if (pickupViewModel.location != null) {
            setPickupAddress(lastKnownLocation);
        }
    }

    /**
     * Runs the action for a finished or a canceled camera move, so navigation after onBackPressed
     * still happens when the move is interrupted.
     */
    private static void onCameraIdle(Action action, MoveResult result) {
        if ((result.equals(MoveResult.FINISHED) || result.equals(MoveResult.CANCELED)) && (action != null)) {
            action.execute();
        }
    }

    private LatLng getCurrentPickupLatLng() {
        return pickupViewModel.location != null ? pickupViewModel.location.mLatLng : null;
    }

    /**
     * "zone_hide" gives a 20 dp bottom margin and any other state gives 0, so the address bar sits
     * right on top of a visible zone list.
     */
    private void setAddressBarMargin(String zoneState) {
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) addressBar.getLayoutParams();
        int bottomMargin = "zone_hide".equalsIgnoreCase(zoneState) ? (int) getResources().getDimension(R.dimen.dk_margin_20) : 0;
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
        addressBar.setLayoutParams(params);
    }

    private void updateZoneView(ZoneResponse data) {
        observeZoneChanges(data, getCurrentPickupLatLng());
    }

    /**
     * Same as removePickupMarker but with a 150 ms timeout.
     */
    private void removeMarkerDelayed() {
        if (pickupMarkerHandle != null) {
            pickupMarkerHandle.scheduleTimeout(150L);
            pickupMarkerHandle = null;
        }
    }

    // Scrolls the zone list so the neighbour of the selected item is visible
    private void scrollZoneListNear(int position) {
        // Trace: when the item at index 1 is selected, the list scrolls to index 0. For any other
        // position it scrolls to position + 1 if that exists, and to the last item otherwise. For
        // example, with 5 items, position 2 scrolls to 3 and position 4 stays at 4.
        int target = zoneAdapter.getItemCount() - 1;
        int previous = position - 1;
        if (previous == 0) {
            if (previous < 0) {
                target = 0;
            } else {
                target = previous;
            }
        } else {
            int next = position + 1;
            if (next <= target) {
                target = next;
            }
        }
        zoneRecycler.smoothScrollToPosition(target);
    }

    /**
     * When the user is inside the zone, the camera frame covers every pickup point plus the user;
     * otherwise it covers the controller's zone points. Points spread wider than 200 m are fitted
     * as bounds around the selected point; closer ones get a zoom on it. The index must be valid
     * for the zone's pickup points.
     */
    private void moveCameraToZone(ZoneConfig zone, int index) {
        ArrayList<LatLng> points = new ArrayList<>();
        LatLng userLatLng = getUserLatLng();
        if (userLatLng != null && ZoneUtils.isInsideZone(userLatLng, zone)) {
            for (PickupPoint pickupPoint : zone.getPickupPoints()) {
                points.add(new LatLng(pickupPoint.getLat(), pickupPoint.getLng()));
            }
            points.add(userLatLng);
        } else {
            points = zoneController.getZoneLatLngs();
        }
        PickupPoint selected = zone.getPickupPoints().get(index);
        LatLng target = new LatLng(selected.getLat(), selected.getLng());
        if (MapUtils.maxPairwiseDistance(points) > 200.0) {
            moveCameraToBounds(target, points, 300);
        } else {
            animateCameraZoom(target, zoneController.getZoomLevel(), 300);
        }
    }

    /**
     * Records the selected item's tag and order. The zone marker is highlighted unless in choose
     * mode, where it is deselected. The item becomes the pickup, and the camera moves to it only
     * on request and outside choose mode. The list scrolls near the item after 200 ms.
     */
    @Override
    public void onSelectionChanged(int position, int previousPosition, boolean moveCamera) {
        ZoneAdapter.PickupPointItem item = zoneAdapter.getSelectedItem();
        if (item != null) {
            selectedPickupType = item.tag;
            selectedPickupTypeId = item.order;
            if (isChooseMode()) {
                zoneController.deselectMarker();
            } else {
                zoneController.setSelectedPickupId(item.code);
                zoneController.refresh();
            }
            updatePickupFromItem(item);
            if (moveCamera && !isChooseMode()) {
                moveCameraTo(new LatLng(item.latitude, item.longitude));
            }
            zoneLayout.postDelayed(() -> scrollZoneListNear(position), 200L);
        }
    }

    /**
     * Builds the pickup from the item's coordinates and title together with the zone's name, id
     * and outstation flag. Nothing changes when the controller has no zone. A null item only
     * clears the marker selection.
     */
    public void updatePickupFromItem(ZoneAdapter.PickupPointItem item) {
        if (item == null) {
            zoneController.deselectMarker();
            return;
        }
        ZoneConfig zone = zoneController.getZone();
        if (zone != null) {
            LocationData location = new LocationData(zone.getZoneInfo().getName(),
                    new LatLng(item.latitude.doubleValue(), item.longitude.doubleValue()), item.title,
                    String.valueOf(zone.getZoneInfo().getId()), item.code, zone.getZoneInfo().getAsapOutstationZone());
            if (!isChooseMode()) {
                zoneController.selectMarker(item.code);
            }
            pickupViewModel.setLocation(location);
            setPickupLocationState(false);
            setAddressFromData(location);
        }
    }

    /**
     * Fills the zone list and picks the starting selection. When no pickup position is given, the
     * user's position is used. If the pickup lies inside the zone, the nearest point wins;
     * otherwise the preferred point is used. For example, with points A, B, C and B preferred, the
     * index is 1; a pickup inside the zone nearest C gives 2.
     */
    public void showZoneWithPickup(ZoneResponse zoneResponse, LatLng pickupLatLng) {
        ZoneConfig zone = zoneResponse.getZone();
        if (zone != null) {
            List<ZoneAdapter.PickupPointItem> items = new ArrayList<>();
            if (pickupLatLng == null) {
                pickupLatLng = getUserLatLng();
            }
            // Default to the zone's preferred pickup point
            int selectedIndex = 0;
            for (int i = 0; i < zone.getPickupPoints().size(); i++) {
                if (zone.getPickupPoints().get(i).getId().equals(zone.getPrefPickupPoint().getId())) {
                    selectedIndex = i;
                    break;
                }
            }
            if (pickupLatLng != null && ZoneUtils.isInsideZone(pickupLatLng, zone)) {
                CategoryChoice choice = ZoneUtils.nearestPickupPointInZone(pickupLatLng, zone);
                if (choice != null) {
                    selectedIndex = choice.position;
                }
            }
            for (PickupPoint pickupPoint : zone.getPickupPoints()) {
                items.add(toPickupPointItem(pickupPoint));
            }
            items.get(selectedIndex).isDefault = true;
            zoneAdapter.setItems(items, selectedIndex);
            moveCameraToZone(zone, selectedIndex);
        }
    }

    /**
     * Builds the fragment's PickupViewModel from the shared ride service view model and the
     * arguments. Because the fragment is the owner, this runs only when the fragment has no
     * instance yet.
     */
    private class PickupViewModelFactory implements ViewModelProvider.Factory {

        RideServiceViewModel rideServiceViewModel;
        Bundle arguments;

        public PickupViewModelFactory(RideServiceViewModel viewModel, Bundle bundle) {
            rideServiceViewModel = viewModel;
            arguments = bundle;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new PickupViewModel(PickupReviewFragment.this.getContext(), rideServiceViewModel, arguments);
        }
    }
}
