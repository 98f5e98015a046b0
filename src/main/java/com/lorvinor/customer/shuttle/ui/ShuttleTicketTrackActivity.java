/*
 * Shows one shuttle booking or pass as two swipeable pages, a ticket page and a live-track page,
 * kept in step with a TabHost whose tabs have no content of their own. On creation it reads the
 * booking numbers from the launching intent and builds the pages. It then asks the shuttle
 * requester for bottom-sheet flags, which decide which action buttons and overflow-menu entries
 * are usable. Each server call (cancel booking, cancel pass, reschedule, reset QR, fetch schedule,
 * download QR) reports to its own ResultCallback field, and every callback that changes the UI
 * first checks whether the activity is finishing. The two fragments push state back through the
 * listener methods, which set shared fields that the buttons and menu read later: cancel flags,
 * share text, QR URL and pickup location.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Telephony;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.shuttle.model.GeoPoint;
import com.lorvinor.customer.shuttle.model.ShuttleBottomSheetResponse;
import com.lorvinor.customer.shuttle.model.ShuttleCancelResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePickupResponse;
import com.lorvinor.customer.shuttle.model.ShuttleResetResponse;
import com.lorvinor.customer.shuttle.model.ShuttleScheduleResponse;
import com.lorvinor.customer.ui.RideSummaryCityTaxiActivity;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;
import yoda.analytics.Analytics;
import yoda.utils.StringUtils;
import yoda.utils.intent.IntentLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the tab, page and cancel-dialog listeners as well as both fragments' listener
 * interfaces, so the fragments and the dialog call straight back into this activity.
 */
public class ShuttleTicketTrackActivity extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, CancelBookingDialog.CancelBookingListener, ShuttleTrackFragment.ShuttleTrackListener, View.OnClickListener, ShuttleTicketFragment.TicketListener {

    private static final String TAG = ShuttleTicketTrackActivity.class.getSimpleName();
    /**
     * Array order fixes the page index (0 ticket, 1 track), and its length is the pager's page
     * count.
     */
    private static final String[] TAB_TITLES = new String[]{
            "YOUR TICKET",
            "TRACK RIDE"
    };

    /**
     * Assigned only when the pager adapter builds page 1, so it stays null until then.
     */
    private ShuttleTrackFragment trackFragment;
    private LinearLayout rateStarLayout;
    private LinearLayout rescheduleLayout;
    private LinearLayout directionLayout;
    private LinearLayout saveQrLayout;
    private CancelBookingDialog cancelDialog;
    /**
     * Null until the overflow popup has been opened once; after that it points at the last popup's
     * item.
     */
    private MenuItem cancelRideMenuItem;
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate after initViews; every server request goes through its shuttle requester.
     */
    private AppComponent rideService;
    private TabHost tabHost;
    private Toolbar toolbar;
    private Typeface typeface;
    private TextView tab1, tab2;
    private TextView notificationBar;
    private ViewPager viewPager;
    private TicketPagerAdapter pagerAdapter;
    private ShuttleTicketFragment ticketFragment;
    private GeoPoint pickUpLocation;
    private MenuItem cancelPassMenuItem;

    /**
     * Defaults to -1 when the extra is missing, and to 0 when the intent has no extras at all.
     */
    private int tripId;
    private int liveTripId;
    /**
     * Read from the sprn extra; getInt gives 0 when it is absent.
     */
    private int secondaryRideNumber;
    /**
     * Read from the srn extra; it is the booking id sent with cancel, reschedule, feedback and
     * renew.
     */
    private int rideNumber;
    /**
     * isCancelAllowed is read each time the overflow popup opens, so changing it affects the next
     * popup.
     */
    private boolean hasStarted, isCancelAllowed = false;
    /**
     * Supplied by a fragment through setCancelReasons; it stays null until then, and the cancel
     * dialog then gets no reasons argument.
     */
    private ArrayList<String> cancelReasons;
    /**
     * shareText comes from setShareText and qrCodeUrl from setButtonEnabled; the share action and
     * the save-QR button read them.
     */
    private String shareText, qrCodeUrl;
    /**
     * Optional header and text for the cancel-pass confirmation, taken from the bottom-sheet
     * reply.
     */
    private ShuttleBottomSheetResponse.MessageData cancelPassMessage;
    private boolean isCancelPassAllowed = false;
    private boolean isFromRideDetails = false;
    private boolean isShuttlePass;
    /**
     * Makes the track-launch analytics event fire at most once per activity instance.
     */
    private boolean trackLaunchLogged;
    /**
     * Kept in the server's order so a picker row position indexes it directly.
     */
    private List<ShuttleScheduleResponse.ScheduleSlot> rescheduleOptions;

    /**
     * Held in a field so showTimePicker can tell whether a picker is already showing.
     */
    AlertDialog timePickerDialog;

    // Cancel Booking Requester
    private final ResultCallback cancelBookingCallback = new ResultCallback() {
        // Transport failure of cancelBooking: the progress is dismissed and a timeout dialog opens
        // whose OK re-enables tracking; analytics gets the code from getErrorCode.
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            showOkDialog(getString(R.string.connection_time_out_error_title),
                    getString(R.string.connection_time_out_error_desc), true);
            ShuttleAnalytics.trackApiFailure("Cancel booking", "NA",
                    ShuttleAnalytics.getErrorCode(error), true, getString(R.string.generic_failure_desc));
        }

        @Override
        public void onSuccess(Object response) {
            // Once the activity is finishing the reply is dropped, so no dialog is built on a
            // closing window.
            if (isFinishing()) {
                return;
            }
            ShuttleCancelResponse messageResponse = (ShuttleCancelResponse) response;
            dismissProgress();
            String cancelText2 = getString(R.string.connection_time_out_error_title);
            String cancelText1 = getString(R.string.generic_failure_desc);
            // Three outcomes: SUCCESS, a body with another status, or no body. The last two show a
            // dialog and log analytics with a fixed 200, which keeps them apart from the transport
            // errors logged in onFailure.
            if (messageResponse != null) {
                if ("SUCCESS".equalsIgnoreCase(messageResponse.getStatus())) {
                    // For a pass with a message body, tracking is switched off while the server
                    // title and text show, and the dialog's OK switches it back on; otherwise
                    // tracking is re-enabled at once.
                    if (isShuttlePass && messageResponse.response != null) {
                        String title = messageResponse.response.title;
                        String desc = messageResponse.response.text;
                        setTrackEnabled(false);
                        showOkDialog(title, desc, true);
                    } else {
                        setTrackEnabled(true);
                    }
                } else {
                    // Server header and text replace the defaults only when non-empty; e.g. header
                    // "" and text "Too late" give the default title with body "Too late".
                    if (StringUtils.isNotEmpty(messageResponse.getHeader())) {
                        cancelText2 = messageResponse.getHeader();
                    }
                    if (StringUtils.isNotEmpty(messageResponse.getText())) {
                        cancelText1 = messageResponse.getText();
                    }
                    showOkDialog(cancelText2, cancelText1, false);
                    ShuttleAnalytics.trackApiFailure("Cancel booking", cancelText1, 200, true, cancelText1);
                }
            } else {
                showOkDialog(cancelText2, cancelText1, false);
                ShuttleAnalytics.trackApiFailure("Cancel booking", "NA", 200, true, cancelText1);
            }
        }
    };

    // Cancel Pass Requester
    private final ResultCallback cancelPassCallback = new ResultCallback() {
        // Same failure handling as cancelBookingCallback, reported under the pass-cancel analytics
        // name.
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            showOkDialog(getString(R.string.connection_time_out_error_title),
                    getString(R.string.connection_time_out_error_desc), true);
            ShuttleAnalytics.trackApiFailure("Cancel Pass booking", "NA",
                    ShuttleAnalytics.getErrorCode(error), true, getString(R.string.generic_failure_desc));
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            ShuttleCancelResponse messageResponse = (ShuttleCancelResponse) response;
            dismissProgress();
            String cancelText2 = getString(R.string.connection_time_out_error_title);
            String cancelText1 = getString(R.string.generic_failure_desc);
            if (messageResponse != null) {
                // Unlike booking cancellation, a successful pass cancel shows no dialog and only
                // re-enables tracking.
                if ("SUCCESS".equalsIgnoreCase(messageResponse.getStatus())) {
                    setTrackEnabled(true);
                } else {
                    if (StringUtils.isNotEmpty(messageResponse.getHeader())) {
                        cancelText2 = messageResponse.getHeader();
                    }
                    if (StringUtils.isNotEmpty(messageResponse.getText())) {
                        cancelText1 = messageResponse.getText();
                    }
                    showOkDialog(cancelText2, cancelText1, false);
                    ShuttleAnalytics.trackApiFailure("Cancel Pass booking", cancelText1, 200, true, cancelText1);
                }
            } else {
                showOkDialog(cancelText2, cancelText1, false);
                ShuttleAnalytics.trackApiFailure("Cancel Pass booking", "NA", 200, true, cancelText1);
            }
        }
    };

    // reschedule Requester
    private final ResultCallback rescheduleCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // Failure is only logged and reported; nothing in the UI changes, and there is no
            // finishing check here.
            OLog.log("mRescheduleRequester failed " + ShuttleAnalytics.getErrorCode(error));
            ShuttleAnalytics.trackRequestFailure("Reschedule", ShuttleAnalytics.getErrorCode(error));
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            OLog.log("mRescheduleRequester Success");
            ShuttlePickupResponse messageResponse = (ShuttlePickupResponse) response;
            // Only a SUCCESS status with a body applies the new time; otherwise a server toast is
            // preferred over a dialog.
            if ("SUCCESS".equals(messageResponse.status) && messageResponse.getResponse() != null) {
                applyReschedule(messageResponse);
                ShuttleAnalytics.trackRescheduleAction("rescheduled");
            } else if (StringUtils.isNotEmpty(messageResponse.getToast())) {
                showToast(messageResponse.getToast());
            } else {
                String title = StringUtils.isNotEmpty(messageResponse.getHeader()) ? messageResponse.getHeader() :
                        getResources().getString(R.string.error_generic_ofd_title);
                showOkDialog(title, messageResponse.getText(), false);
                ShuttleAnalytics.trackApiFailure("Reschedule", messageResponse.getReason(), 200, true,
                        messageResponse.getText());
            }
        }
    };

    // Reset qr code Requester
    private final ResultCallback resetQrCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.log("mResetQRCodeRequester failed " + ShuttleAnalytics.getErrorCode(error));
            ShuttleAnalytics.trackRequestFailure("Shuttle Reset QR Code", ShuttleAnalytics.getErrorCode(error));
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            OLog.log("mResetQRCodeRequester Success");
            ShuttleResetResponse messageResponse = (ShuttleResetResponse) response;
            // After a successful reset the ticket fragment refetches the ticket and then the QR
            // image; the optional server message shows as a toast.
            if ("SUCCESS".equals(messageResponse.getStatus()) && messageResponse.getResponse() != null) {
                ticketFragment.fetchTicket();
                ticketFragment.fetchQrCode();
                if (StringUtils.isNotEmpty(messageResponse.getResponse().getMsg())) {
                    showToast(messageResponse.getResponse().getMsg());
                }
            } else if (StringUtils.isNotEmpty(messageResponse.getToast())) {
                showToast(messageResponse.getToast());
            } else {
                String title = StringUtils.isNotEmpty(messageResponse.getHeader()) ? messageResponse.getHeader() :
                        getResources().getString(R.string.error_generic_ofd_title);
                showOkDialog(title, messageResponse.getText(), false);
                ShuttleAnalytics.trackApiFailure("Shuttle Reset QR Code", messageResponse.getReason(), 200, true,
                        messageResponse.getText());
            }
        }
    };

    // Bottom sheet Requester
    private final ResultCallback bottomSheetCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // A failed fetch leaves the onCreate defaults in place: share and reset in the menu,
            // renew hidden, and cancel entries hidden unless a fragment enabled them.
            OLog.log("mBottomSheetInfoRequester failed " + ShuttleAnalytics.getErrorCode(error));
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            OLog.log("mBottomSheetInfoRequester Success");
            ShuttleBottomSheetResponse messageResponse = (ShuttleBottomSheetResponse) response;
            // Button flags and the cancel-pass message are taken together. A pickup location here
            // and one from showPickupLocation both just assign the field, so the later one wins.
            if (messageResponse != null && messageResponse.isValid()) {
                if (messageResponse.getResponse().getButtons() != null) {
                    applyActionFlags(messageResponse.getResponse().getButtons());
                    cancelPassMessage = messageResponse.getResponse().msgData;
                }
                if (messageResponse.getResponse().getPickUpLocation() != null) {
                    pickUpLocation = messageResponse.getResponse().getPickUpLocation();
                }
            }
        }
    };


    // Schedule get Requester
    private final ResultCallback scheduleCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.log("mScheduleGetRequester failed " + ShuttleAnalytics.getErrorCode(error));
            ShuttleAnalytics.trackRequestFailure("Schedule For Reschedule", ShuttleAnalytics.getErrorCode(error));
            // The reschedule button was disabled on tap; it is re-enabled here unless the activity
            // is finishing.
            if (!isFinishing()) {
                rescheduleLayout.setEnabled(true);
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            OLog.log("mScheduleGetRequester Success");
            ShuttleScheduleResponse messageResponse = (ShuttleScheduleResponse) response;
            // SUCCESS with at least one slot opens the picker, and FAILURE shows a toast or
            // dialog. Any other status, or SUCCESS with no slots, shows nothing and only
            // re-enables the button.
            if ("SUCCESS".equals(messageResponse.getStatus())
                    && messageResponse.getResponse() != null
                    && messageResponse.getResponse().size() > 0) {
                rescheduleOptions = messageResponse.getResponse();
                // Labels are copied in list order; e.g. slots at 7:30 and 8:00 give timeList
                // ["7:30","8:00"], and tapping row 1 reschedules to the 8:00 slot's trip.
                String[] timeList = new String[messageResponse.getResponse().size()];
                int i = 0;
                for (ShuttleScheduleResponse.ScheduleSlot slot : rescheduleOptions) {
                    timeList[i++] = slot.getTime();
                }
                showTimePicker(timeList);
            } else if ("FAILURE".equals(messageResponse.getStatus())) {
                if (StringUtils.isNotEmpty(messageResponse.getToast())) {
                    showToast(messageResponse.getToast());
                    ShuttleAnalytics.trackRescheduleAction("no_trips_to_reschedule");
                } else {
                    String title = StringUtils.isNotEmpty(messageResponse.getHeader()) ? messageResponse.getHeader() :
                            getResources().getString(R.string.error_generic_ofd_title);
                    showOkDialog(title, messageResponse.getText(), false);
                    ShuttleAnalytics.trackApiFailure("Schedule For Reschedule", messageResponse.getReason(), 200, true,
                            messageResponse.getText());
                }
            }
            // Re-enabled on every non-finishing reply, whether or not a picker or message was
            // shown.
            rescheduleLayout.setEnabled(true);
        }
    };

    // Bottom action buttons
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        // Handles the four bottom action buttons wired in bindClickListeners; the activity's own
        // onClick covers only the cancel-ride id.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.direction:
                    Analytics.trackEvent("Shuttle_direction");
                    // Without a pickup location only the analytics event fires. The URI lists
                    // latitude then longitude; e.g. 12.97 and 77.59 give
                    // "google.navigation:q=12.97,77.59&mode=w".
                    if (pickUpLocation != null) {
                        Uri navigationUri = Uri.parse("google.navigation:q=" + pickUpLocation.getLat() + ","
                                + pickUpLocation.getLng() + "&mode=w");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        // The intent is pinned to the maps app package, and resolveActivity
                        // returns null when that package cannot handle it. That case shows the
                        // not-installed dialog instead of letting startActivity throw
                        // ActivityNotFoundException.
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                            break;
                        }
                        showOkDialog(getResources().getString(R.string.error_server_share_title),
                                getResources().getString(R.string.map_not_installed), false);
                        OLog.warn("Google Map app not found");
                    }
                    break;
                case R.id.rateStar: {
                    // Opens the ride summary screen for feedback, keyed by rideNumber as text,
                    // with category shuttle and a placeholder image value.
                    Intent intent = new Intent(getApplicationContext(), RideSummaryCityTaxiActivity.class);
                    intent.putExtra("driver image url", "na");
                    intent.putExtra("booking_id", String.valueOf(rideNumber));
                    intent.putExtra("category_id", "shuttle");
                    startActivity(intent);
                    Analytics.trackEvent("Shuttle_feedback");
                    break;
                }
                case R.id.reschedule:
                    // Stays disabled until scheduleCallback answers, so repeated taps cannot start
                    // overlapping schedule fetches.
                    rescheduleLayout.setEnabled(false);
                    requestSchedules();
                    break;
                case R.id.save_qr_code:
                    ShuttleAnalytics.trackEvent("Shuttle_save_qrcode", "source", "track_ride");
                    // Saving needs both a QR URL from setButtonEnabled and granted storage
                    // permission. An empty URL shows the failure toast at once, and a refused
                    // permission does nothing.
                    if (StringUtils.isNotEmpty(qrCodeUrl)) {
                        PermissionController.INSTANCE.requestPermissionsWithoutPrimer(PermissionController.STORAGE_PERMISSIONS,
                                ShuttleTicketTrackActivity.this, (permissions, isGranted) -> {
                                    if (isGranted) {
                                        downloadQrCode();
                                    }
                                });
                        break;
                    }
                    showToast(getResources().getString(R.string.ticket_download_failed));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches slots for rideNumber. Callbacks live in fields because the requester only gets a
     * WeakReference, which alone would not keep a callback reachable until the reply.
     */
    private void requestSchedules() {
        rideService.getShuttleRequester().fetchRescheduleSlots(new WeakReference<>(scheduleCallback), rideNumber);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_track_ride);
        // Missing extras leave the trip ids at -1 and srn and sprn at 0; without any bundle every
        // field keeps its Java default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            liveTripId = bundle.getInt("live_trip_id", -1);
            tripId = bundle.getInt("trip_id", -1);
            hasStarted = bundle.getBoolean("has_started", false);
            rideNumber = bundle.getInt("srn");
            secondaryRideNumber = bundle.getInt("sprn");
            isFromRideDetails = bundle.getBoolean("is_from_ride_details");
            isShuttlePass = bundle.getBoolean("SHUTTLE_PASS", false);
        }
        // The button layouts are bound first so later calls such as setPickupMode and
        // applyActionFlags find them assigned.
        bindClickListeners();
        initViews();
        OlaApp application = (OlaApp) getApplication();

        // init progress dialog
        progressDialog = new ProgressDialog(ShuttleTicketTrackActivity.this, R.style.TransparentProgressDialog);
        // The dialog cannot be dismissed by the user; only dismissProgress closes it, called from
        // the download and cancel callbacks.
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);

        rideService = application.getAppComponent();
        // Holds rideNumber as text only when positive, otherwise null; e.g. srn 0 sends null,
        // while sprn 0 still goes out as "0".
        String secondaryRideNumberStr = rideNumber > 0 ? String.valueOf(rideNumber) : null;
        rideService.getShuttleRequester().fetchBottomSheetInfo(new WeakReference<>(bottomSheetCallback), String.valueOf(secondaryRideNumber), secondaryRideNumberStr, isFromRideDetails);
        // Initial menu: share and reset visible, renew hidden. The bottom-sheet reply calls this
        // again with the server's flags.
        setupOverflowMenu(true, true, false);
    }

    /**
     * Builds the toolbar, the two tabs and the pager. The tab host and the pager drive each other
     * through onTabChanged and onPageSelected.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_regular);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShuttleTicketTrackActivity.this.finish();
            }
        });
        notificationBar = (TextView) findViewById(R.id.notification_bar);
        if (isShuttlePass) {
            toolbar.setTitle(getString(R.string.pass_details));
        }
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();
        // Each tab's content is an empty zero-size view; the visible pages live in the ViewPager
        // below.
        tabHost.addTab(tabHost.newTabSpec(TAB_TITLES[0])
                .setIndicator(TAB_TITLES[0])
                .setContent(new EmptyTabContentFactory(this)));
        tabHost.addTab(tabHost.newTabSpec(TAB_TITLES[1])
                .setIndicator(TAB_TITLES[1])
                .setContent(new EmptyTabContentFactory(this)));

        // Opening from ride details starts on the track tab.
        if (isFromRideDetails) {
            tabHost.setCurrentTab(1);
        } else {
            tabHost.setCurrentTab(0);
        }
        tabHost.getTabWidget().setDividerDrawable(new ColorDrawable(getResources().getColor(R.color.ola_gray_light_searchtext)));
        // Runs before the change listener is attached, so this first styling does not go through
        // onTabChanged.
        updateTabState();
        tabHost.setOnTabChangedListener(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TicketPagerAdapter(getSupportFragmentManager());

        viewPager.setOnPageChangeListener(this);
        // With two pages, a limit of 2 keeps both fragments attached, so both are created together
        // instead of on the first swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // The argument is ignored, because onTabChanged reads the tab host's current tab; a
        // ride-details launch therefore moves the pager to page 1 here.
        onTabChanged(TAB_TITLES[0]);
    }

    /**
     * Header and body each fall back to built-in wording on their own, when there is no
     * bottom-sheet message or that part is empty.
     */
    private void showCancelPassConfirm() {
        String title = (cancelPassMessage != null && StringUtils.isNotEmpty(cancelPassMessage.header)) ? cancelPassMessage.header : "Confirmation";
        String desc = (cancelPassMessage != null && StringUtils.isNotEmpty(cancelPassMessage.msg)) ? cancelPassMessage.msg : "You are about to cancel the pass. All unused rides will be cancelled";
        showYesNoDialog(title, desc);
    }

    private void renewPass() {
        Bundle bundle = new Bundle();
        bundle.putString("srn", String.valueOf(rideNumber));
        finish();
        // finish only schedules the close, so this method still posts the event; the bundle
        // carries the ride number as text under srn for subscribers of ShuttleBundleEvent.
        de.greenrobot.event.EventBus.getDefault().post(new ShuttleBundleEvent(bundle));
    }

    private void resetQrCode() {
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        float density = dm.xdpi;
        float densityDpi = dm.ydpi;
        // Passes the vertical dpi in the densityDpi argument and the horizontal dpi in the density
        // argument of the reset request.
        rideService.getShuttleRequester().resetQrCode(new WeakReference<ResultCallback>(resetQrCallback), densityDpi, density, "Shuttle Reset QR Code");
    }

    private void shareDetails() {
        try {
            Intent sendIntent;
            // From API 19 a plain-text send goes to the default SMS app when one is set, and to
            // any handler otherwise. Older versions view an sms: URI with the text in sms_body.
            if (Build.VERSION.SDK_INT >= 19) {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getBaseContext());

                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                if (defaultSmsPackage != null) {
                    sendIntent.setPackage(defaultSmsPackage);
                }
            } else {
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", shareText);
            }
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent the failure is only logged; the user sees nothing.
            OLog.warn("SMS app not found");
        }
    }

    /**
     * Looks up the four bottom buttons and routes all of them to the shared clickListener.
     */
    private void bindClickListeners() {
        rateStarLayout = (LinearLayout) findViewById(R.id.rateStar);
        rescheduleLayout = (LinearLayout) findViewById(R.id.reschedule);
        directionLayout = (LinearLayout) findViewById(R.id.direction);
        saveQrLayout = (LinearLayout) findViewById(R.id.save_qr_code);
        rateStarLayout.setOnClickListener(clickListener);
        rescheduleLayout.setOnClickListener(clickListener);
        directionLayout.setOnClickListener(clickListener);
        saveQrLayout.setOnClickListener(clickListener);
    }

    /**
     * Sets both labels to disabled and every tab to unselected, then selects the current tab and
     * enables its label; e.g. tab 1 leaves tab1 disabled and tab2 enabled with a black title.
     */
    private void updateTabState() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tab1.setEnabled(false);
            tab2.setEnabled(false);
            setTabSelected(i, false);
        }
        int tab = tabHost.getCurrentTab();
        setTabSelected(tab, true);
        switch (tab) {
            case 0:
                tab1.setEnabled(true);
                break;
            case 1:
                tab2.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel-ride view id is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.cancelShuttleRide:
                showCancelDialog();
        }
    }

    public void callSupport() {
        Intent intent = PermissionController.getCallIntent();
        // The dial number comes from the app config; IntentLauncher receives the intent together
        // with a failure-message resource.
        intent.setData(Uri.parse("tel:" + rideService.getAppConfig().getShuttleCallCenterNumber()));
        IntentLauncher.launch(this, intent, R.string.toast_failed_to_call_emergency);
    }

    public void dismissProgress() {
        // Does nothing when the dialog is missing or already hidden, so callbacks may call it even
        // if no progress was shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void downloadQrCode() {
        // Progress goes up before the request; ticketDownloadCallback takes it down on either
        // outcome unless the activity is finishing.
        showProgress();
        rideService.getShuttleRequester().downloadQrCode(new WeakReference<>(ticketDownloadCallback), qrCodeUrl, TAG);
    }

    private ResultCallback ticketDownloadCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // Logged before the finishing check, so the error is recorded even for a closing
            // screen.
            OLog.error("Ticket fetching failed", error);
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            showToast(getResources().getString(R.string.ticket_download_failed));
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            // A null response saves nothing and shows no message.
            if (response != null) {
                NetworkResponse networkResponse = (NetworkResponse) response;
                byte[] data = networkResponse.data;
                FileOutputStream fos = null;
                // Writes into a fixed folder under the public Pictures directory, created on first
                // use, with a fixed file name, so each save overwrites the previous image.
                File appDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "OlaShuttle");
                if (!appDirectory.exists()) {
                    appDirectory.mkdirs();
                }
                File bitMap = new File(appDirectory, "olashuttle_qrcode.png");
                try {
                    fos = new FileOutputStream(bitMap);
                    fos.write(data);
                    Intent mediaScanIntent;
                    Uri contentUri;
                    // From API 19 the media scanner is asked to index the one file; older versions
                    // broadcast media-mounted for the external storage root. Both intents carry
                    // the read-grant flag for the content URI.
                    if (Build.VERSION.SDK_INT >= 19) {
                        mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        contentUri = com.lorvinor.customer.utils.StringUtils.getUriForFile(ShuttleTicketTrackActivity.this, bitMap);
                    } else {
                        mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                        contentUri = com.lorvinor.customer.utils.StringUtils.getUriForFile(ShuttleTicketTrackActivity.this, Environment.getExternalStorageDirectory());
                    }
                    mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    // Shown only after the write and the broadcast succeed; an IOException before
                    // that is logged without any toast.
                    showToast(getResources().getString(R.string.ticket_saved_to_gallery));
                } catch (IOException e) {
                    OLog.log("ParseException" + e.getMessage());
                } finally {
                    // Closing in finally releases the stream whether or not the write succeeded.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            OLog.log("IOException" + e.getMessage());
                        }
                    }
                }
            }
        }
    };

    public void showCancelDialog() {
        // The arguments carry category shuttle, the booking id and, if a fragment supplied them,
        // the cancel reasons. The dialog answers through onCancelConfirmed or onCancelDeclined.
        FragmentManager fragmentManager = getSupportFragmentManager();
        cancelDialog = CancelBookingDialog.newInstance((Context) this);
        Bundle bundle = new Bundle();
        bundle.putString("category_id", "shuttle");
        if (cancelReasons != null) {
            bundle.putStringArrayList("cancel_reasons", cancelReasons);
        }
        bundle.putString("booking_id", String.valueOf(rideNumber));
        cancelDialog.setArguments(bundle);
        cancelDialog.show(fragmentManager, "User cancellation");
    }

    public void showProgress() {
        // Guarded so that repeated calls do not show the dialog twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // update viewPager
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);

        // update current tab label appearance
        updateTabState();
    }

    private void setTabSelected(int index, boolean selected) {
        // The colour marks selection: black for the selected tab, the unselected colour for the
        // others. The bold font goes on every tab once it has loaded.
        int color = (selected) ? R.color.ola_black_text : R.color.ola_tab_title_unselected_text;
        TextView tabLabel = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
        tabLabel.setTextColor(getResources().getColor(color));
        if (typeface != null) {
            tabLabel.setTypeface(typeface, Typeface.BOLD);
        }
    }

    private void setTrackEnabled(boolean enabled) {
        // Forwards to trackFragment, which exists only after the pager has built page 1.
        trackFragment.setTrackEnabled(enabled);
    }

    /**
     * Used only for pass cancellation. No just closes; Yes closes and sends cancelPass for
     * rideNumber and secondaryRideNumber with an empty string, answered by cancelPassCallback.
     * Back and outside touches cannot close it.
     */
    private void showYesNoDialog(String title, String description) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View messageView = inflater.inflate(R.layout.view_dialog_messsage_yes_no, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(messageView).create();

        ((TextView) messageView.findViewById(R.id.item_header)).setText(title);
        ((TextView) messageView.findViewById(R.id.item_message)).setText(description);
        messageView.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        messageView.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                rideService.getShuttleRequester().cancelPass(new WeakReference<ResultCallback>(cancelPassCallback),
                        rideNumber, secondaryRideNumber, "");
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Position 0 is the ticket page and 1 the track page, matching TAB_TITLES. getItem stores each
     * fragment it builds in the activity's field so callbacks can reach it.
     */
    public class TicketPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TicketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    // Same derivation as in onCreate: rideNumber as text when positive, otherwise
                    // null.
                    String secondaryRideNumberStr = rideNumber > 0 ? Integer.toString(rideNumber) : null;
                    ticketFragment = ShuttleTicketFragment.newInstance(secondaryRideNumberStr, isShuttlePass, secondaryRideNumber, isFromRideDetails);
                    return ticketFragment;
                case 1:
                    trackFragment = ShuttleTrackFragment.newInstance(rideNumber, secondaryRideNumber, tripId, liveTripId, hasStarted, isShuttlePass);
                    return trackFragment;
                default:
                    return ShuttleTicketFragment.newInstance(Integer.toString(rideNumber), isShuttlePass, secondaryRideNumber, isFromRideDetails);
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Besides returning the title, this moves the pager to the given position and restyles
            // the tabs.
            viewPager.setCurrentItem(position);
            updateTabState();
            return TAB_TITLES[position];
        }
    }

    /**
     * Gives each tab a blank zero-size view, since the real content is paged separately.
     */
    private static class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab host on the same index as the pager after a swipe.
        tabHost.setCurrentTab(position);
        // The track-launch event fires the first time page 1 is selected in this instance, with a
        // source that tells ride details from ticket.
        if (!trackLaunchLogged && position == 1) {
            trackLaunchLogged = true;
            ShuttleAnalytics.trackEvent("Shuttle_track_launched", "source", isFromRideDetails ? "ride_details" : "ticket");
        }
    }

    @Override
    public void onCancelConfirmed(String reason, String reasonId) {
        // Only reasonId is sent, with rideNumber and the pass flag; progress stays up until
        // cancelBookingCallback answers.
        showProgress();
        rideService.getShuttleRequester().cancelBooking(new WeakReference<ResultCallback>(cancelBookingCallback), rideNumber, reasonId, isShuttlePass);
    }

    @Override
    public void setPassCancellable(boolean isCancellable) {
        // The flag feeds the next popup, and the item of an already built popup is updated as
        // well.
        isCancelPassAllowed = isCancellable;
        if (cancelPassMenuItem != null) {
            cancelPassMenuItem.setVisible(isCancellable);
        }
    }

    @Override
    public void setPickupMode(boolean isPickupMode) {
        // Pickup mode swaps the buttons; e.g. true hides rate and shows directions, false does the
        // reverse.
        if (!isPickupMode) {
            rateStarLayout.setVisibility(View.VISIBLE);
            directionLayout.setVisibility(View.GONE);
        } else {
            rateStarLayout.setVisibility(View.GONE);
            directionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPickedUpMode(boolean isPickedUp) {
        // Changes only whether the rate button reacts to taps, not whether it is visible.
        rateStarLayout.setClickable(isPickedUp);
    }

    @Override
    public void setCancellable(boolean isCancellable) {
        // Same pattern as setPassCancellable, for the ride-cancel menu entry.
        isCancelAllowed = isCancellable;
        if (cancelRideMenuItem != null) {
            cancelRideMenuItem.setVisible(isCancellable);
        }
    }

    @Override
    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * Not a system toast: the message shows in the slide-down notification bar as a one-item list.
     */
    public void showToast(String message) {
        showNotifications(0, new String[]{
                message
        });
    }

    private void applyReschedule(ShuttlePickupResponse pickupResponse) {
        // Each fragment is updated only if it has been built; the response message shows when
        // present.
        if (ticketFragment != null) {
            ticketFragment.showPickupTime(pickupResponse);
        }
        if (trackFragment != null) {
            trackFragment.bindTrackShuttleResponse(pickupResponse);
        }
        if (pickupResponse.getResponse().getMsg() != null) {
            showToast(pickupResponse.getResponse().getMsg());
        }
    }

    @Override
    public boolean isPassTimeMatched(String time) {
        // Returns true whenever the ticket fragment exists, after showing the time on it; the time
        // is not compared with anything here.
        if (ticketFragment != null) {
            ticketFragment.setTimeText(time);
            return true;
        }
        return false;
    }

    /**
     * Event posted by renewPass carrying the ride number bundle.
     */
    public static class ShuttleBundleEvent {
        Bundle bundle;

        ShuttleBundleEvent(Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle getBundle() {
            return this.bundle;
        }
    }

    @Override
    public void onCancelDeclined(String reason, String reasonId) {

    }

    private void requestReschedule(int position) {
        // position comes from the time picker, whose rows follow rescheduleOptions order; the
        // chosen slot's trip id goes to rescheduleRide with rideNumber.
        rideService.getShuttleRequester().rescheduleRide(new WeakReference<>(rescheduleCallback),
                rescheduleOptions.get(position).getTripId(), rideNumber);
    }

    /**
     * Single-button dialog that back and outside touches cannot close; when shouldGoBackToTrack is
     * true, OK also calls setTrackEnabled(true).
     */
    private void showOkDialog(String title, String description, boolean shouldGoBackToTrack) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View messageView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(messageView);
        final AlertDialog alertDialog = builder.create();

        final TextView titleItem = messageView.findViewById(R.id.item_header);
        titleItem.setText(title);
        final TextView msgItem = messageView.findViewById(R.id.item_message);
        msgItem.setText(description);
        messageView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (shouldGoBackToTrack) {
                    setTrackEnabled(true);
                }
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void showNotifications(final int index, final String[] notifications) {
        final String notification = notifications[index];
        notificationBar.setText(notification);
        notificationBar.setVisibility(View.VISIBLE);
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slidedown_title_bar);
        final Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slideup_title_bar);
        slideDown.setDuration(300);
        slideUp.setDuration(300);
        notificationBar.startAnimation(slideDown);
        notificationBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationBar.startAnimation(slideUp);
            }
        }, 3300);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notificationBar.setVisibility(View.GONE);
                // Stops after the last element, so the one-item array from showToast plays once.
                int nextIndex = index + 1;
                if (nextIndex < notifications.length) {
                    showNotifications(nextIndex, notifications);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void setCancelReasons(ArrayList<String> cancelReasons) {
        // Stored for showCancelDialog, which passes the reasons only when this list is set.
        this.cancelReasons = cancelReasons;
    }

    @Override
    public void showPickupLocation(GeoPoint location) {
        // Same field the bottom-sheet reply writes; the direction button reads whichever came
        // last.
        this.pickUpLocation = location;
    }

    @Override
    public void setButtonEnabled(boolean isEnabled, String qrCodeUrl) {
        // Enables or dims the save button and stores the URL its click reads; a later bottom-sheet
        // reply can reset the same button.
        setViewEnabled(saveQrLayout, isEnabled);
        this.qrCodeUrl = qrCodeUrl;
    }

    private void setViewEnabled(View v, boolean enabled) {
        // Disabled views are dimmed to 40% opacity and enabled ones restored to full.
        v.setEnabled(enabled);
        if (enabled) {
            v.setAlpha(1f);
        } else {
            v.setAlpha(.4f);
        }
    }

    private void applyActionFlags(ShuttleBottomSheetResponse.ActionFlags action) {
        // Called from the bottom-sheet reply. The direction button changes only while the rate
        // button is gone, as setPickupMode(true) leaves it: it is shown, enabled per flag, and
        // dimmed to 0.4 when directions are off.
        setViewEnabled(rescheduleLayout, action.isReschedule());
        setViewEnabled(saveQrLayout, action.isSaveqr());
        if (rateStarLayout.getVisibility() == View.GONE) {
            directionLayout.setEnabled(action.isDirections());
            directionLayout.setVisibility(View.VISIBLE);
            if (!action.isDirections()) {
                directionLayout.setAlpha(.4f);
            }
        }
        // Cancel flags are stored for the next popup, then the overflow listener is rebuilt from
        // the share, reset and renew flags.
        isCancelAllowed = action.isCancel();
        isCancelPassAllowed = action.cancelPass;
        setupOverflowMenu(action.isShare(), action.isResetqr(), action.renewPass);
    }

    private void showTimePicker(String timeItems[]) {
        // Does nothing while a picker is already showing, so a second schedule reply cannot stack
        // dialogs.
        if (timePickerDialog == null || !timePickerDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.pass_time_picker_view, null);
            TextView titleView = view.findViewById(R.id.pick_time_text);
            titleView.setText(R.string.pick_reschedule_time);
            ListView listView = view.findViewById(R.id.time_list_view);
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.item_shuttle_pass_time_picker, R.id.time_text, timeItems);

            listView.setAdapter(arrayAdapter);
            builder.setView(view);
            timePickerDialog = builder.create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    timePickerDialog.dismiss();
                    requestReschedule(position);
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePickerDialog.dismiss();
                    ShuttleAnalytics.trackRescheduleAction("unchanged");
                }
            });
            timePickerDialog.show();
        }
    }

    /**
     * Each call replaces the overflow button's listener. Share, reset and renew are fixed at this
     * call, while both cancel flags are read from fields each time the popup opens.
     */
    private void setupOverflowMenu(boolean menuShare, boolean menuReset, boolean renewPass) {
        final Button overflow = (Button) findViewById(R.id.over_flow);
        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popup = new PopupMenu(ShuttleTicketTrackActivity.this, overflow, 3);
                popup.getMenuInflater().inflate(R.menu.shuttle_track, popup.getMenu());
                popup.getMenu().findItem(R.id.action_reset).setVisible(menuReset);
                popup.getMenu().findItem(R.id.action_share).setVisible(menuShare);
                // Renew is never offered when the screen was opened from ride details.
                popup.getMenu().findItem(R.id.action_renew_pass).setVisible(renewPass && !isFromRideDetails);
                // Items are rebuilt on every tap and kept in fields so setCancellable and
                // setPassCancellable can change the current popup.
                cancelRideMenuItem = popup.getMenu().findItem(R.id.action_cancel);
                cancelRideMenuItem.setVisible(isCancelAllowed);
                cancelPassMenuItem = popup.getMenu().findItem(R.id.action_cancel_pass);
                cancelPassMenuItem.setVisible(isCancelPassAllowed);
                if (cancelPassMenuItem != null) {
                    final SpannableString s = new SpannableString(getResources()
                            .getString(R.string.ride_details_cancel_pass));
                    // Both cancel entries get red titles across their full text.
                    s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
                    cancelPassMenuItem.setTitle(s);
                }
                if (cancelRideMenuItem != null) {
                    final SpannableString s = new SpannableString(getResources()
                            .getString(R.string.ride_details_cancel_ride));
                    s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
                    cancelRideMenuItem.setTitle(s);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_call:
                                // callSupport runs from the permission result callback.
                                PermissionController.INSTANCE.requestPermissionsWithoutPrimer(PermissionController.CALL_PERMISSIONS, ShuttleTicketTrackActivity.this, (callback, isGranted) -> {
                                    callSupport();
                                });
                                ShuttleAnalytics.trackMenuAction("call_support");
                                break;
                            case R.id.action_cancel:
                                showCancelDialog();
                                ShuttleAnalytics.trackMenuAction("cancel_ride");
                                break;
                            case R.id.action_cancel_pass:
                                showCancelPassConfirm();
                                ShuttleAnalytics.trackMenuAction("cancel_pass");
                                break;
                            case R.id.action_renew_pass:
                                renewPass();
                                ShuttleAnalytics.trackMenuAction("renew_pass");
                                break;
                            case R.id.action_share:
                                shareDetails();
                                ShuttleAnalytics.trackMenuAction("share_details");
                                break;
                            case R.id.action_reset:
                                resetQrCode();
                                ShuttleAnalytics.trackMenuAction("reset_qrcode");
                                break;
                        }
                        // Every click is reported as handled, including ids without a case.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }


}
