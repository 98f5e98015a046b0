/*
 * A ride-safety widget that shows either a safety button or an emergency button, pulses it while
 * the session holds an SOS state for the booking, and opens bottom sheets to raise an alert or
 * call the police. bindData supplies the booking, vehicle, metadata and listener that every later
 * click path reads, so it has to run before any click is handled. Clicks are dispatched by view id
 * in deBounceOnClick to the safety, emergency, alert and police-call paths. When location is off,
 * the chosen flow is parked in pendingAction and the no-GPS prompt is raised; onLocationEnabled
 * replays it later. One BottomSheetDialog instance is reused for every sheet.
 */
package yoda.rearch.core.rideservice.safety;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ResourceIds;
import com.lorvinor.customer.app.CallPoliceCommand;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DriverRatingResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.utils.SharedPrefsReader;
import com.lorvinor.customer.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import yoda.nogps.NoGpsAnalytics;
import yoda.nogps.NoGpsState;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.rideservice.trackride.TrackRideAnalytics;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.sos.SosEventHelper;
import yoda.sos.SosService;
import yoda.sos.model.SosData;
import yoda.sos.ui.SosAlertActivity;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;
import quanolor.utils.ThreadPools;

/**
 * Both buttons and every sheet button register this object as their click listener, and
 * deBounceOnClick tells them apart by id.
 */
public class SosEmergencyLayout extends ConstraintLayout implements DebounceClickListener {
    private String bookingId;
    private String categoryId;
    private FrameLayout mainLayout;
    private AppCompatTextView emergencyText;
    private AppCompatTextView safetyText;
    private View safetyAnimFrame;
    private SosActionListener actionListener;
    /**
     * Copy of showEmergencyButton from bindData. It decides whether startPulse builds the slow
     * ripple on the safety frame or the fast fade on the emergency text.
     */
    private boolean policeButtonVisible;
    /**
     * A null value means no pulse has been built. isIdle and startPulse test it, and stopPulse
     * sets it back to null so the next start builds a fresh animator.
     */
    private ValueAnimator pulseAnimator;
    /**
     * Created on first use by showBottomSheet and then reused, so bottomSheet ends up pointing at
     * this same instance.
     */
    BottomSheetDialog sheetDialog;
    /**
     * Flow to replay once location is turned on. NA means there is nothing to replay.
     */
    private TrackRideFragment.SafetyMode pendingAction = TrackRideFragment.SafetyMode.NA;
    private TrackResponseModel.VehicleDetails vehicleDetails;
    private BottomSheetDialog bottomSheet;
    private TextView olaSafetyButton;
    private TextView currentLocationView;
    /**
     * Kept in a field because AddressResolver only receives a WeakReference. Without this strong
     * reference the lambda could be collected before the geocoder lookup returns.
     */
    private AddressResolver.LocationResultListener addressListener;
    private DataManager dataManager;
    /**
     * Assigned only in the active-SOS branch of startSafetyFlow. While it is null, sendSosAlert
     * sends nothing and the SosEventHelper logging calls are skipped.
     */
    private SosData sosData;
    /**
     * Read from styled attribute index 0 in initViews; stays null when the view is built without
     * attributes.
     */
    private yoda.rearch.core.rideservice.safety.SosEmergencyLayout.SafetyMode safetyMode;
    private SharedPrefsReader preferences;
    private DriverRatingResponse.Metadata metadata;
    private Context context;
    private TrackRideAnalytics analytics;
    private Bundle arguments;

    /**
     * The integer read from the styled attribute is used as an index into values(), so 0 maps to
     * FEEDBACK.
     */
    public enum SafetyMode {
        FEEDBACK;
    }

    // Resends the alert whenever the request fails.
    private ResponseListener<SosResponse, HttpsErrorCodes> sosCallback = new ResponseListener<SosResponse, HttpsErrorCodes>() {
        @Override
        public void onSuccess(SosResponse sosResponse) {
        }

        // The retry goes back through sendSosAlert, which rebuilds every parameter, so each
        // attempt carries the ride location at the moment it is sent.
        @Override
        public void onFailure(Throwable reason, HttpsErrorCodes error) {
            sendSosAlert();
        }
    };
    private CustomerSession sosRepository;

    /**
     * This is the constructor used for XML inflation. sos_emergency_view is attached to this
     * layout, and the views are only wired when the inflater service is returned.
     */
    public SosEmergencyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            initViews(inflater.inflate(R.layout.sos_emergency_view, this, true), attrs, context);
        }
    }

    /**
     * The context is cached here because the safety flow and the police call later start
     * activities and check its type. The TypedArray is recycled in finally, so it is released even
     * if the enum lookup throws.
     */
    private void initViews(View view, AttributeSet attrs, Context context) {
        this.context = context;
        this.mainLayout = (FrameLayout) view.findViewById(R.id.sos_emergency_main_layout);
        this.emergencyText = (AppCompatTextView) view.findViewById(R.id.tv_emergency);
        this.emergencyText.setOnClickListener(this);
        this.safetyText = (AppCompatTextView) view.findViewById(R.id.tv_safety);
        this.safetyText.setOnClickListener(this);
        this.safetyAnimFrame = view.findViewById(R.id.ride_safety_anim_frame);
        this.dataManager = DataManager.getInstance(context);
        this.sosRepository = CustomerSession.getInstance(context);
        this.preferences = new SharedPrefsReader(getContext());
        this.analytics = new TrackRideAnalytics();
        this.arguments = new Bundle();
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.sosEmergencyLayoutAttrs, 0, 0);
            try {
                this.safetyMode = SafetyMode.values()[ta.getInt(0, 0)];
            } finally {
                ta.recycle();
            }
        }
    }

    /**
     * When showEmergencyButton is true, the safety text is shown and the emergency text is hidden;
     * when it is false, the reverse happens. Guardian metadata then syncs the session's SOS state
     * for the booking. Finally, a pulse is started if the session already reports that state.
     */
    public void bindData(boolean showEmergencyButton, TrackResponseModel.VehicleDetails vehicleDetails, String bookingId, String categoryId, SosActionListener actionListener, DriverRatingResponse.Metadata metadata) {
        this.vehicleDetails = vehicleDetails;
        this.bookingId = bookingId;
        this.categoryId = categoryId;
        this.actionListener = actionListener;
        this.policeButtonVisible = showEmergencyButton;
        this.metadata = metadata;
        this.mainLayout.setVisibility(View.VISIBLE);
        if (showEmergencyButton) {
            this.emergencyText.setVisibility(View.GONE);
            this.safetyText.setVisibility(View.VISIBLE);
        } else {
            this.safetyText.setVisibility(View.GONE);
            this.emergencyText.setVisibility(View.VISIBLE);
        }
        // Same as metadata != null && guardianEnabled && isSafetyEnabled != null. For example,
        // isSafetyEnabled TRUE marks the booking alerted, FALSE deactivates it, and a null value
        // leaves the session untouched.
        if (!(metadata == null || !metadata.guardianEnabled || metadata.isSafetyEnabled == null)) {
            if (metadata.isSafetyEnabled.booleanValue()) {
                this.sosRepository.setSosAlerted(bookingId);
            } else {
                this.sosRepository.setSosDeactivated(bookingId);
            }
        }
        // mainLayout was just made visible, so this reduces to "no animator yet". A second
        // bindData therefore does not rebuild a pulse that is already running.
        if (isIdle()) {
            activateIfSosActive(false);
        }
    }

    private static void onPoliceSheetDismiss(DialogInterface dialog) {
    }

    private static void onSafetySheetDismiss(DialogInterface dialogInterface) {
    }

    /**
     * Update listener of the fast pulse. The text alpha swings between 1.0 and 0.2.
     */
    private void applyFadeAlpha(ValueAnimator animation) {
        float animatedValue = ((Float) animation.getAnimatedValue()).floatValue();
        this.emergencyText.setAlpha(animatedValue);
    }

    /**
     * Makes the frame visible on every frame. stopPulse later uses that visibility to tell which
     * pulse ran.
     */
    private void applyPulseFrame(ValueAnimator animation) {
        float animatedValue = ((Float) animation.getAnimatedValue()).floatValue();
        this.safetyAnimFrame.setVisibility(View.VISIBLE);
        this.safetyAnimFrame.setAlpha(animatedValue);
    }

    private void onSupportClicked(View view) {
        this.actionListener.openSupport();
    }

    /**
     * Latitude and longitude come from the current ride's user location and are left out when it
     * is null. Empty booking or category ids are also left out. The request is enqueued under the
     * sos_alert tag with sosCallback.
     */
    private void sendSosAlert() {
        if (this.sosData != null) {
            Map<String, String> params = new HashMap<>();
            Location location = this.dataManager.getCurrentRide().getUserLocation();
            params.put("user_id", this.dataManager.getCurrentRide().getUserId());
            if (location != null) {
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lng", String.valueOf(location.getLongitude()));
            }
            if (ObjectsUtils.isNotEmpty(this.bookingId)) {
                params.put("booking_id", this.bookingId);
            }
            if (ObjectsUtils.isNotEmpty(this.categoryId)) {
                params.put("category_id", this.categoryId);
            }
            this.dataManager.getService(SosService.class).informPolice(params).enqueue("sos_alert", this.sosCallback);
        }
    }

    /**
     * Builds the animator but does not start it. -1 is ValueAnimator.INFINITE and mode 2 is
     * REVERSE, so each 520 ms leg fades 1.0 to 0.2 and the next fades back, giving a 1040 ms
     * cycle.
     */
    private void startFastPulse() {
        this.pulseAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 0.2f});
        this.pulseAnimator.setDuration(520);
        this.pulseAnimator.setInterpolator(new LinearInterpolator());
        this.pulseAnimator.setRepeatCount(-1);
        this.pulseAnimator.setRepeatMode(2);
        this.pulseAnimator.addUpdateListener(animation -> SosEmergencyLayout.this.applyFadeAlpha(animation));
    }

    /**
     * Mode 1 is RESTART, so every 1000 ms the frame alpha jumps back to 0.6 and fades to 0. This
     * gives a repeating ripple rather than a back-and-forth fade.
     */
    private void startSlowPulse() {
        this.pulseAnimator = ValueAnimator.ofFloat(new float[]{0.6f, 0.0f});
        this.pulseAnimator.setDuration(1000);
        this.pulseAnimator.setInterpolator(new LinearInterpolator());
        this.pulseAnimator.setRepeatCount(-1);
        this.pulseAnimator.setRepeatMode(1);
        this.pulseAnimator.addUpdateListener(animation -> SosEmergencyLayout.this.applyPulseFrame(animation));
    }

    /**
     * Fills the shared arguments bundle and hands it to the listener's SOS flow. state_id falls
     * back to "feedback" when there is no metadata. Because the bundle is a field, keys such as
     * request_id put by an earlier call remain unless they are overwritten.
     */
    private void raiseSosAlert(View view) {
        boolean hasEmergencyContact = hasEmergencyContacts();
        this.arguments.putString("arg_source", BookingAllocationFragment.ScreenType.TRACK_RIDE_SCREEN.name());
        this.arguments.putString("category_id", this.categoryId);
        this.arguments.putString("booking_id", this.bookingId);
        this.arguments.putString("state_id", this.metadata != null ? this.metadata.bookingState : "feedback");
        if (!(this.metadata == null || !this.metadata.guardianEnabled || this.metadata.guardianDetails == null)) {
            this.arguments.putString("request_id", this.metadata.guardianDetails.getRequestId());
        }
        if (this.arguments != null) {
            this.arguments.putBoolean("has_emergency_contacts", hasEmergencyContact);
            this.arguments.putBoolean("notify_contacts", true);
            this.actionListener.launchSosFlow(view, this.arguments);
            if (this.sosData != null) {
                SosEventHelper.logNeedHelpSwiped(this.sosData, true, hasEmergencyContact, getUserLocation());
            }
        }
    }

    /**
     * The event is dropped when DataManager has no location, since both coordinates are sent as
     * strings.
     */
    private void trackSosEvent(String eventName) {
        Location location = getUserLocation();
        if (ObjectsUtils.isNonNull(location)) {
            this.analytics.trackRideEvent(eventName, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), true);
        }
    }

    /**
     * This reads DataManager's own location, not the current ride's user location that
     * sendSosAlert uses.
     */
    private Location getUserLocation() {
        return this.dataManager.getLocation();
    }

    /**
     * First records the event and sends the alert, which goes out only if sosData is set. The
     * police call itself needs the wrapped base context to be an AppCompatActivity, because
     * CallPoliceCommand takes its activity result registry. Any other context only logs a warning.
     */
    private void callPoliceDirect(View view) {
        trackSosEvent("call_police_direct_clicked");
        sendSosAlert();
        if (this.context instanceof ContextWrapper) {
            if (((ContextWrapper) this.context).getBaseContext() instanceof AppCompatActivity) {
                ComponentActivity activity = (AppCompatActivity) ((ContextWrapper) this.context).getBaseContext();
                CallPoliceCommand call = new CallPoliceCommand(this.sosRepository.getSOSNumber(), activity.getActivityResultRegistry(), this.context);
                // The command is registered with the activity lifecycle before call() runs.
                activity.getLifecycle().addObserver(call);
                call.call(getContext());
                if (this.sosData != null) {
                    SosEventHelper.logPoliceCallAfterEmergency(this.sosData, getUserLocation());
                    return;
                }
                return;
            }
            OLog.warn("context not instance of AppCompatActivity in call police");
            return;
        }
        OLog.warn("context not instance of ContextWrapper in call police");
    }

    /**
     * True only while the layout is shown and no pulse animator exists.
     */
    private boolean isIdle() {
        return this.mainLayout.getVisibility() == View.VISIBLE && this.pulseAnimator == null;
    }

    /**
     * The CTA defaults to the get_support string and the body text to empty. A configured
     * tripSummarySos.sosSupport replaces both values. An empty body text hides the text view, and
     * the CTA opens support through the listener.
     */
    private void setSupportLayout(View contentView) {
        View supportLayout = contentView.findViewById(R.id.safety_support_layout);
        supportLayout.setVisibility(View.VISIBLE);
        AppCompatTextView text = (AppCompatTextView) supportLayout.findViewById(R.id.support_text);
        AppCompatTextView ctaView = (AppCompatTextView) supportLayout.findViewById(R.id.support_cta_view);
        String ctaText = getResources().getString(R.string.get_support);
        String supportText = "";
        ConfigurationResponse configurationResponse = this.sosRepository.getConfigurationResponse();
        if (configurationResponse != null) {
            ConfigurationResponse.TripSummarySos tripSummarySos = configurationResponse.tripSummarySos;
            if (!(tripSummarySos == null || tripSummarySos.sosSupport == null)) {
                ConfigurationResponse.SosSupport sosSupport = tripSummarySos.sosSupport;
                supportText = sosSupport.text;
                ctaText = sosSupport.ctaText;
            }
        }
        if (ObjectsUtils.isNotEmpty(supportText)) {
            text.setText(supportText);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
        ctaView.setText(ctaText);
        ctaView.setOnClickListener(view -> SosEmergencyLayout.this.onSupportClicked(view));
    }

    /**
     * Closes whichever sheet is currently open. Since every sheet shares one dialog, this is the
     * only dismissal needed before new content is shown.
     */
    private void dismissSheet() {
        if (ObjectsUtils.isNonNull(this.bottomSheet)) {
            this.bottomSheet.dismiss();
        }
    }

    /**
     * Any non-null state stored in the session for the booking id counts as active.
     */
    public boolean isSosActive() {
        return this.sosRepository.getSosState(this.bookingId) != null;
    }

    /**
     * The open sheet is dismissed first because the same dialog instance is about to receive new
     * content. The vehicle line reads like "color model • plate". The address is resolved through
     * the Geocoder on the thread pool and falls back to the booking_address_not_found string; no
     * lookup runs without a location. Cancel returns to the safety flow, and the call button goes
     * to callPoliceDirect.
     */
    private void showContactPoliceSheet() {
        LatLng latLng;
        dismissSheet();
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_contact_police, null, false);
        TextView carDesc = contentView.findViewById(R.id.car_description);
        ImageView carImage = contentView.findViewById(R.id.car_image);
        if (this.vehicleDetails != null) {
            carDesc.setText(this.vehicleDetails.getColor() + " " + this.vehicleDetails.getCarModel() + " • " + this.vehicleDetails.getLicenseNumberText());
            GlideHelper.withContext(contentView.getContext()).load(this.vehicleDetails.getImgUrl()).into(carImage);
        }
        Location userLocation = getUserLocation();
        if (userLocation != null) {
            latLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        } else {
            latLng = null;
        }
        if (latLng != null) {
            this.currentLocationView = contentView.findViewById(R.id.current_location);
            AddressResolver.LocationResultListener listener = (addressText, data) -> SosEmergencyLayout.this.updateAddress(addressText, data);
            this.addressListener = listener;
            ThreadPools.INSTANCE.post("queryAddress", new AddressResolver(new Geocoder(getContext(), Locale.getDefault()), latLng, this.context.getResources().getString(R.string.booking_address_not_found), new WeakReference<AddressResolver.LocationResultListener>(listener)));
        }
        ((TextView) contentView.findViewById(com.razorpay.R.id.cancel_action)).setOnClickListener(this);
        TextView callPoliceAction = (TextView) contentView.findViewById(R.id.call_police_action);
        callPoliceAction.setText(this.sosRepository.getSOSText());
        callPoliceAction.setOnClickListener(this);
        this.bottomSheet = showBottomSheet(contentView, -1);
        this.bottomSheet.setOnDismissListener(dialog -> onPoliceSheetDismiss(dialog));
        this.bottomSheet.show();
    }

    /**
     * addressText is ignored; only data.mAddress is shown. Nothing changes when data is null or
     * the police sheet has not set the view.
     */
    private void updateAddress(String addressText, LocationData data) {
        if (!(data == null || this.currentLocationView == null)) {
            this.currentLocationView.setText(data.mAddress);
        }
    }

    /**
     * With location on and an SOS already active, SosAlertActivity opens directly. The same extras
     * also build sosData, so later alerts and event logs have data to work with. Otherwise the
     * emergency sheet offers the safety-contact and police options, with the emergency options
     * hidden and the support block shown. With location off, SAFETY is parked and the no-GPS
     * prompt is raised.
     */
    private void startSafetyFlow() {
        String orderState;
        if (StringUtils.isLocationEnabled(OlaApp.appContext)) {
            if (this.metadata != null) {
                orderState = this.metadata.bookingState;
            } else {
                orderState = "feedback";
            }
            if (isSosActive()) {
                Intent intent = new Intent(getContext(), SosAlertActivity.class);
                intent.putExtra("arg_source", "feedback");
                intent.putExtra("category_id", this.categoryId);
                intent.putExtra("booking_id", this.bookingId);
                intent.putExtra("state_id", orderState);
                this.sosData = new SosData(intent.getExtras());
                this.context.startActivity(intent);
                // The slide-up transition can only be applied when the cached context is itself an
                // Activity.
                if (this.context instanceof Activity) {
                    ((Activity) this.context).overridePendingTransition(R.anim.slide_in_up, R.anim.noanimation);
                    return;
                }
                return;
            }
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.emergency_bottom_sheet, null, false);
            this.bottomSheet = showBottomSheet(contentView, -1);
            this.bottomSheet.setOnDismissListener(dialog -> onSafetySheetDismiss(dialog));
            this.olaSafetyButton = (TextView) contentView.findViewById(R.id.contact_ola_safety);
            this.olaSafetyButton.setOnClickListener(this);
            TextView contactPolice = (TextView) contentView.findViewById(R.id.contact_police);
            if (ObjectsUtils.isNotEmpty(this.sosRepository.getSOSText())) {
                contactPolice.setText(this.sosRepository.getSOSText());
            }
            contactPolice.setOnClickListener(this);
            contentView.findViewById(R.id.emergency_options_layout).setVisibility(View.GONE);
            setSupportLayout(contentView);
            this.bottomSheet.show();
            return;
        }
        this.pendingAction = TrackRideFragment.SafetyMode.SAFETY;
        NoGpsAnalytics.trackSosSafetyClick(SosEmergencyLayout.class.getName());
        NoGpsState.INSTANCE.getLocationValidData().setValue(Boolean.TRUE);
    }

    /**
     * With location on, the listener handles the emergency flow. Otherwise EMERGENCY is parked
     * until onLocationEnabled replays it.
     */
    private void startEmergencyFlow() {
        if (StringUtils.isLocationEnabled(OlaApp.appContext)) {
            this.actionListener.openEmergencyFlow();
            return;
        }
        this.pendingAction = TrackRideFragment.SafetyMode.EMERGENCY;
        NoGpsAnalytics.trackSosEmergencyClick(SosEmergencyLayout.class.getName());
        NoGpsState.INSTANCE.getLocationValidData().setValue(Boolean.TRUE);
    }

    /**
     * setContentView must come before BottomSheetBehavior.from, because the behavior belongs to
     * the container the dialog wraps around the content. A height of -1 keeps the default peek
     * height. Hideable false prevents the sheet from being dragged away, so it closes by touching
     * outside or by dismiss.
     */
    private BottomSheetDialog showBottomSheet(View content, int height) {
        if (this.sheetDialog == null) {
            this.sheetDialog = new BottomSheetDialog(this.context, R.style.bottomSheetDialogStyle);
        }
        this.sheetDialog.setContentView(content);
        this.sheetDialog.setCanceledOnTouchOutside(true);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) content.getParent());
        if (height != -1) {
            behavior.setPeekHeight(height);
        }
        behavior.setHideable(false);
        return this.sheetDialog;
    }

    /**
     * Any stored count above zero counts as having contacts.
     */
    private boolean hasEmergencyContacts() {
        return this.preferences.readInt("emergency_contact_count") > 0;
    }

    /**
     * Null or false is ignored. pendingAction is read and reset before the replay, so a replay
     * that finds location off again can park its action without that being overwritten with NA.
     * With NA, neither case matches and only the prompt data is cleared.
     */
    public void onLocationEnabled(Boolean enabled) {
        if (enabled != null && enabled.booleanValue()) {
            OLog.debug("*** NO GPS onLocationEnabled on feedback");
            TrackRideFragment.SafetyMode action = this.pendingAction;
            this.pendingAction = TrackRideFragment.SafetyMode.NA;
            switch (action) {
                case SAFETY:
                    startSafetyFlow();
                    break;
                case EMERGENCY:
                    startEmergencyFlow();
                    break;
            }
            NoGpsState.INSTANCE.getPromptData().setValue(null);
        }
    }

    /**
     * An animator that already exists is just restarted, keeping its kind and backgrounds.
     * Otherwise the kind is chosen from policeButtonVisible: the slow frame ripple, with the
     * activated safety background when isEmergencyButton is set, or the fast text fade. isActive
     * also closes any open sheet.
     */
    public void startPulse(boolean isActive, boolean isEmergencyButton) {
        if (this.pulseAnimator != null) {
            this.pulseAnimator.start();
            return;
        }
        if (this.policeButtonVisible) {
            if (isEmergencyButton) {
                this.safetyText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_emergency_activated));
                this.safetyAnimFrame.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_emergency_animation));
            } else {
                this.safetyAnimFrame.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_emergency_animation_blue));
            }
            if (this.pulseAnimator == null) {
                startSlowPulse();
            }
        } else if (this.pulseAnimator == null) {
            startFastPulse();
        }
        if (this.pulseAnimator != null) {
            this.pulseAnimator.start();
        }
        if (isActive) {
            dismissSheet();
        }
    }

    /**
     * Clears the listeners and nulls the animator so the next startPulse builds a new one. A
     * visible frame means the slow ripple ran, so the safety background is restored and the frame
     * is hidden. Otherwise the emergency text alpha is reset to 1.0, because the fade may have
     * stopped mid-way.
     */
    public void stopPulse() {
        if (this.pulseAnimator != null) {
            this.pulseAnimator.cancel();
            this.pulseAnimator.end();
            this.pulseAnimator.removeUpdateListener(null);
            this.pulseAnimator.removeAllUpdateListeners();
            this.pulseAnimator = null;
            if (this.safetyAnimFrame.getVisibility() == View.VISIBLE) {
                this.safetyText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_emergency_voilet));
                this.safetyAnimFrame.setVisibility(View.INVISIBLE);
                return;
            }
            this.emergencyText.setAlpha(1.0f);
        }
    }

    /**
     * The parameter is passed as startPulse's isActive, and isEmergencyButton is always true here.
     * For example, bindData's call with false pulses with the activated backgrounds but closes no
     * sheet.
     */
    public boolean activateIfSosActive(boolean isEmergencyButton) {
        if (!isSosActive()) {
            return false;
        }
        startPulse(isEmergencyButton, true);
        return true;
    }

    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            // Cancel on the police sheet closes it and goes back to the safety sheet.
            case com.razorpay.R.id.cancel_action:
                trackSosEvent("call_police_direct_cancel_clicked");
                dismissSheet();
                startSafetyFlow();
                return;
            case R.id.call_police_action:
                callPoliceDirect(v);
                return;
            // The safety-contact option on the safety sheet raises the alert through the listener.
            case R.id.contact_ola_safety:
                trackSosEvent("swiped_to_raise_alert");
                raiseSosAlert(v);
                return;
            case R.id.contact_police:
                trackSosEvent("112_emergency_assistance_clicked");
                showContactPoliceSheet();
                return;
            // Both button cases start their flow before tracking the click event.
            case R.id.tv_emergency:
                startEmergencyFlow();
                trackSosEvent("emergency_click");
                return;
            case R.id.tv_safety:
                startSafetyFlow();
                trackSosEvent("safety_button_clicked");
                return;
            default:
                return;
        }
    }

    /**
     * Supplied through bindData. Every click path that reaches these methods assumes bindData has
     * already set the listener.
     */
    public interface SosActionListener {
        void launchSosFlow(View view, Bundle args);

        void openSupport();

        void openEmergencyFlow();
    }
}
