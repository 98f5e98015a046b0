/*
 * Sends an SOS signal as soon as the screen opens, then lets the user call the emergency number or
 * mark themselves safe. onCreate builds SosAlertViews, wires the three buttons, fetches
 * DataManager and the current booking session, reads SosData from the intent and starts the flow.
 * Every network helper does nothing while sosData is null, so the extras must be read before
 * startSosFlow. A failed SOS send calls sendSosRequest again and a failed location report calls
 * sendSosLocation again, on each failure. alertCount is shared by sendSosRequest and its callback,
 * so every analytics event carries an attempt number.
 */
package yoda.sos.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Supplier;

import com.ixtatix.network.ResponseCallback;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.CallPoliceCommand;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.ui.BaseAppcompatActivity;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.rearch.core.rideservice.api.PushNotificationApi;
import yoda.sos.SosEventHelper;
import yoda.sos.SosService;
import yoda.sos.model.SosData;
import yoda.utils.ObjectsUtils;

public class SosAlertActivity extends BaseAppcompatActivity {

    private SosAlertViews sosAlertViews;
    private DataManager dataManager;
    private CustomerSession sosStore;
    private SosData sosData;
    private ConfigurationResponse configuration;
    /**
     * Counts SOS send attempts; sendSosRequest raises it once per call that has sosData, so the
     * first attempt is 1 and each resend after a failure adds one.
     */
    private int alertCount = 0;
    /**
     * True only when the intent carries timer_screen_shown, which the countdown screen sets before
     * opening this one; it stays false when there are no extras.
     */
    private boolean timerScreenShown;

    /**
     * Reports the location before dialling, so the report goes out even if the dialler is never
     * reached. The command is added as a lifecycle observer before call, and the call is made
     * whether or not sosData exists; only the analytics event needs it. The view argument is
     * unused and only fits the click listener signature.
     */
    private void callEmergencyNumber(View view) {
        sendSosLocation();
        CallPoliceCommand command = new CallPoliceCommand(sosStore.getSOSNumber(), getActivityResultRegistry(), this);
        getLifecycle().addObserver(command);
        command.call(this);
        if (sosData != null) {
            SosEventHelper.logPoliceCallAfterEmergency(sosData, getLastLocation());
        }
    }

    private void sendGuardianSafe() {
        Bundle extras = getIntent().getExtras();
        // Runs only for a guardian alert; request_id is put as read, so a missing extra is sent as
        // a null value. Both callback methods are empty, so a failure is not resent.
        if (extras != null && extras.getBoolean("is_guardian_activated")) {
            Map<String, String> messageReceivedString = new HashMap<>();
            messageReceivedString.put("request_id", extras.getString("request_id"));
            messageReceivedString.put("user_response", "SAFE");
            dataManager.getService(PushNotificationApi.class)
                    .sendPushNotification(messageReceivedString)
                    .enqueue("Guardian_Alert", new ResponseCallback<String, HttpsErrorCodes>() {
                        @Override
                        public void onSuccess(@NonNull String s) {

                        }

                        @Override
                        public void onFailure(@NonNull Throwable throwable, @NonNull HttpsErrorCodes httpsErrorCodes) {
                        }
                    });
        }
    }

    /**
     * booking_id and category_id are each sent only when non-empty, so with both empty the
     * deactivate call still goes out with an empty map. The result goes to voidCallback, which
     * ignores it, so unlike the SOS and location calls there is no resend.
     */
    private void sendSosCancel() {
        if (sosData != null) {
            Map<String, String> params = new HashMap<>();
            String bookingId = sosData.getBookingId();
            if (ObjectsUtils.isNotEmpty(bookingId)) {
                params.put("booking_id", bookingId);
            }

            String categoryId = sosData.getCategoryId();
            if (ObjectsUtils.isNotEmpty(categoryId)) {
                params.put("category_id", categoryId);
            }
            dataManager.getService(SosService.class)
                    .deactivateSosSignal(params)
                    .enqueue("sos_alert", voidCallback);
        }
    }

    /**
     * Returns a lambda so the params are built at click time. The suppliers are made in onCreate
     * before readIntentExtras runs, so building them then would always give booking_id and
     * state_id as N/A.
     */
    private Supplier<Map<String, String>> createParamsSupplier() {
        return () -> buildAnalyticsParams();
    }
    ////////////////////////////////////////////////
    //////////     Private helpers         /////////
    ///////////////////////////////////////////////

    private void readIntentExtras() {
        // Without extras sosData stays null, every send helper becomes a no-op and
        // timerScreenShown stays false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sosData = new SosData(extras);
            timerScreenShown = extras.getBoolean("timer_screen_shown");
        }
    }

    private Location getLastLocation() {
        return dataManager.getLocation();
    }

    /**
     * Both IDs fall back to N/A when sosData is null, and lat/lng are added only when DataManager
     * has a location, so the map holds two or four entries.
     */
    private Map buildAnalyticsParams() {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", sosData != null ? sosData.getBookingId() : "N/A");
        params.put("state_id", sosData != null ? String.valueOf(sosData.getStateId()) : "N/A");
        putLocation(params, getLastLocation());
        return params;
    }

    /**
     * Takes the position and user_id from the current ride rather than from getLastLocation.
     * lat/lng are left out when that location is null; a failed call comes back through
     * locationCallback, which calls this method again.
     */
    private void sendSosLocation() {
        if (sosData != null) {
            Map<String, String> params = new HashMap<>();
            Location location = dataManager.getCurrentRide().getUserLocation();
            params.put("user_id", dataManager.getCurrentRide().getUserId());

            if (location != null) {
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lng", String.valueOf(location.getLongitude()));
            }
            String bookingId = sosData.getBookingId();
            if (ObjectsUtils.isNotEmpty(bookingId)) {
                params.put("booking_id", bookingId);
            }

            String categoryId = sosData.getCategoryId();
            if (ObjectsUtils.isNotEmpty(categoryId)) {
                params.put("category_id", categoryId);
            }

            dataManager.getService(SosService.class)
                    .informPolice(params)
                    .enqueue("sos_alert", locationCallback);
        }
    }

    private void putLocation(Map<String, String> params, Location location) {
        if (ObjectsUtils.isNonNull(location)) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
    }

    /**
     * Carries the fullest payload: accuracy and fix_time travel with lat/lng when a ride location
     * exists, alert_contacts reflects shouldNotifyContacts after startSosFlow may have forced it
     * true, and action is always call_ec.
     */
    private void sendSosRequest() {
        if (sosData != null) {
            OLog.log("sendSosRequest");
            Map<String, String> params = new HashMap<>();
            Location location = dataManager.getCurrentRide().getUserLocation();
            params.put("user_id", dataManager.getCurrentRide().getUserId());

            if (location != null) {
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lng", String.valueOf(location.getLongitude()));
                params.put("accuracy", String.valueOf(location.getAccuracy()));
                params.put("fix_time", String.valueOf(location.getTime()));
            }

            String source = sosData.getSource();
            if (ObjectsUtils.isNotEmpty(source)) {
                params.put("source", source);
            }

            String categoryId = sosData.getCategoryId();
            if (ObjectsUtils.isNotEmpty(categoryId)) {
                params.put("category_id", categoryId);
            }

            String bookingId = sosData.getBookingId();
            if (ObjectsUtils.isNotEmpty(bookingId)) {
                params.put("booking_id", bookingId);
            }

            params.put("alert_contacts", String.valueOf(sosData.shouldNotifyContacts()));
            params.put("action", "call_ec");

            // enqueueWithLifecycle ties the call to this activity, unlike the plain enqueue used
            // for cancel and location.
            dataManager.getService(SosService.class)
                    .sendSosSignal(params)
                    .enqueueWithLifecycle("sos_alert", sendSosCallback, this);

            // The counter is raised after the call is queued; each failure that resends raises it
            // again.
            alertCount++;
            SosEventHelper.logAlertServiceCalled(sosData, alertCount, timerScreenShown, getLastLocation());
        }
    }

    /**
     * Failure logs before it resends, so the FAILURE event carries the count of the attempt that
     * failed: the first attempt failing is logged with alertCount 1.
     */
    private ResponseCallback<SosResponse, HttpsErrorCodes> sendSosCallback = new ResponseCallback<SosResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(@NonNull Throwable throwable, @NonNull HttpsErrorCodes httpsErrorCodes) {
            if (sosData != null) {
                SosEventHelper.logAlertTriggered(sosData, "FAILURE", alertCount, throwable, getLastLocation());
            }
            // Resends on every failure, so a second failed attempt is logged with alertCount 2, a
            // third with 3.
            sendSosRequest();
        }

        @Override
        public void onSuccessHandled(SosResponse sosResponse) {
            if (sosData != null) {
                sosStore.setSosAlerted(sosData.getBookingId());
                SosEventHelper.logAlertTriggered(sosData, "SUCCESS", alertCount, null, getLastLocation());
            }
        }

        @Override
        public void onSuccess(SosResponse sosResponse) {
            // Only the view change and the api_success event are skipped while finishing, since
            // the screen is going away.
            if (isFinishing()) {
                return;
            }
            sosAlertViews.setState("alerted");
            if (sosData != null) {
                SosEventHelper.logAlertTriggered(sosData, "api_success", alertCount, null, getLastLocation());
            }
        }
    };

    /**
     * The views take the contacts flag from the intent before the stored state can force it true.
     * Example: the intent says false and the stored state is trying_with_ec; the request then
     * sends alert_contacts true and the session stores true, while the alerted text still reads
     * without contacts. The trying state is set after the request is queued.
     */
    private void startSosFlow() {
        if (sosData != null) {
            sosAlertViews.setNotifyContacts(sosData.shouldNotifyContacts());
            if ("trying_with_ec".equals(sosStore.getSosState(sosData.getBookingId()))) {
                sosData.setNotifyContacts(true);
            }
            sendSosRequest();
            sosStore.setSosAlerting(sosData.getBookingId(), sosData.shouldNotifyContacts());
            sosAlertViews.setState("trying");
        }
    }

    /**
     * Success is ignored; a failure resends the location through sendSosLocation.
     */
    private ResponseListener<SosResponse, HttpsErrorCodes> locationCallback = new ResponseListener<SosResponse, HttpsErrorCodes>() {
        @Override
        public void onSuccess(SosResponse sosResponse) {
        }

        @Override
        public void onFailure(@NonNull Throwable throwable, @NonNull HttpsErrorCodes httpsErrorCodes) {
            sendSosLocation();
        }
    };

    private ResponseListener<Void, Void> voidCallback = new ResponseListener<Void, Void>() {
        @Override
        public void onSuccess(@NonNull Void aVoid) {
        }

        @Override
        public void onFailure(@NonNull Throwable throwable, Void aVoid) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_alert);

        // The views are built before dataManager is set, so nothing they run during setup may
        // reach this activity's DataManager fields.
        sosAlertViews = new SosAlertViews(findViewById(com.razorpay.R.id.parent), this);
        sosAlertViews.startEntryAnimation();

        sosAlertViews.getCallPoliceButton().setOnClickListener(this::callEmergencyNumber);

        sosAlertViews.getCloseButton().setOnClickListener(new Analytics.TrackedClickListener("emergency_activated_exit_cross_clicked", createParamsSupplier()) {
            @Override
            public void onTrackedClick(View v) {
                // Closing uses the normal back path, leaving the SOS active: no cancel is sent and
                // the stored state is untouched.
                SosAlertActivity.this.onBackPressed();
            }
        });

        sosAlertViews.getSafeButton().setOnClickListener(new Analytics.TrackedClickListener("i_am_safe_now_clicked", createParamsSupplier()) {
            @Override
            public void onTrackedClick(View v) {
                // The toast is built on the application context so it can still show after
                // onBackPressed closes this activity. The cancel, the guardian reply and the
                // stored deactivation follow in that order.
                onBackPressed();
                View layout = getLayoutInflater().inflate(R.layout.custom_toast, null, false);
                TextView toastMessage = layout.findViewById(R.id.toastText);
                toastMessage.setHeight(getResources().getDimensionPixelSize(R.dimen.margin_56));
                toastMessage.setText(getString(R.string.sos_marked_safe));
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, getResources().getDimensionPixelSize(R.dimen.margin_16));
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
                sendSosCancel();
                sendGuardianSafe();
                if (sosData != null) {
                    sosStore.setSosDeactivated(sosData.getBookingId());
                }
            }
        });
        // Moves accessibility focus and hover to the call button so screen readers land on it
        // first.
        AccessibilityUtils.postFocusEvent(sosAlertViews.getCallPoliceButton());
        AccessibilityUtils.postHoverEvent(sosAlertViews.getCallPoliceButton());
        dataManager = DataManager.getInstance(this);
        sosStore = dataManager.getCurrentBooking();
        configuration = dataManager.getCurrentBooking().getConfigurationResponse();
        readIntentExtras(); //Initialization should be before sending SOS request
        startSosFlow();
    }

}
