/*
 * Shows one shuttle ticket or shuttle pass and its QR code inside a fragment whose arguments carry
 * a ride number, a secondary ride number and a pass flag. onCreate starts two independent
 * requests, one for details and one for the QR image. Each request hands the shuttle manager a
 * WeakReference to a callback that this fragment holds strongly in a field. A result that arrives
 * while the fragment is not resumed is discarded and flagged, and onResume repeats that request.
 * Details fill the ticket views, report button state and notifications to the host's
 * TicketListener, and may open a dialog that leads home or a one-time alert panel remembered in
 * default SharedPreferences.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.ShuttleTicketResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePassResponse;
import com.lorvinor.customer.shuttle.model.ShuttleTicketQrResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePickupResponse;
import com.lorvinor.customer.ui.MainActivity;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

public class ShuttleTicketFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = ShuttleTicketFragment.class.getSimpleName();
    /**
     * View references are filled in onCreateView; requests start earlier in onCreate, so the
     * callbacks touch them only once the fragment is resumed, which comes after the view exists.
     */
    private TextView dateValue, timeValue,
            dummyView, dateLabel, timeLabel, routeValue;
    private TextView pickUpPoint, dropPoint, pickUpArea, dropArea, qrTextView;
    private RelativeLayout ticketLayout;
    /**
     * Ride numbers read from the "srn" and "sprn" arguments in onCreate and passed to every
     * ticket, pass and QR request.
     */
    private String rideNumber;
    private String secondaryRideNumber;
    private ImageView barCodeImage, paymentStampView;
    private ProgressBar progressBar;
    private View borderColorView;
    private AppComponent apiManager;
    private DisplayMetrics displayMetrics;
    /**
     * Set by fetchQrCode and read again by getQrWidth, so fetchQrCode must run before any QR
     * result is handled.
     */
    private Display display;
    /**
     * Host activity, set in onAttach only when it implements TicketListener; the details methods
     * report the button state and notifications to it.
     */
    private TicketListener listener;
    /**
     * Three states: null until a details response has been handled, true after details were shown,
     * false after any failure or empty answer; setUserVisibleHint refetches only when it is true.
     */
    private Boolean ticketLoaded;
    /**
     * URL from the last details response, passed to the listener together with the button state.
     */
    private String ticketUrl;
    private SharedPreferences preferences;
    private ViewStub alertStub;
    private View alertView;
    private ProgressDialog loadingDialog;
    /**
     * Mirrors the latest setUserVisibleHint value; failures show a blocking dialog only while this
     * is true, and are otherwise just tracked.
     */
    private boolean userVisible;
    private boolean isShuttlePass;
    /**
     * Set by a details or pass callback that fired while the fragment was not resumed; onResume
     * clears it and calls fetchTicket again.
     */
    private boolean ticketResponseDropped;
    /**
     * Same as the details flag, but for the QR request, which onResume repeats through
     * fetchQrCode.
     */
    private boolean qrResponseDropped;


    /**
     * Receives the QR image request; the image is placed in barCodeImage, scaled down when wider
     * than the space from getQrWidth.
     */
    private ResultCallback qrCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable e) {
            OLog.log("Fetching ticketImage failed", e);
            if (!isResumed()) {
                qrResponseDropped = true;
                return;
            }
            // On failure the QR caption is hidden and the loading dialog is closed; the progress
            // bar is left as it is.
            qrTextView.setVisibility(View.GONE);
            dismissLoading();
            ShuttleAnalytics.trackFailure("Ticket QR code", ShuttleAnalytics.getErrorCode(e));
        }

        @Override
        public void onSuccess(final Object response) {
            if (!isResumed()) {
                qrResponseDropped = true;
                return;
            }
            ShuttleTicketQrResponse qrResponse = (ShuttleTicketQrResponse) response;
            // Only a non-null response whose status is exactly "SUCCESS" is handled; any other
            // status just records an empty result and leaves the progress bar showing.
            if (qrResponse != null && qrResponse.getStatus().equals("SUCCESS")) {
                if (qrResponse.getResponse() == null) {
                    qrTextView.setVisibility(View.GONE);
                    ShuttleAnalytics.trackEmpty("Ticket QR code");
                } else {
                    byte[] encodeByte = qrResponse.getResponse().getImageData();
                    // The image bytes are decoded directly; the result is assumed non-null in the
                    // width checks below.
                    Bitmap qrImage = BitmapFactory.decodeByteArray(
                            encodeByte, 0, encodeByte.length);
                    float devicePixels = getQrWidth(getActivity());
                    // Scale the QR image down when it is wider than the ticket
                    if (qrImage.getWidth() != 0 &&
                            qrImage.getHeight() != 0 && qrImage.getWidth() > (int) devicePixels) {
                        // The cast binds to devicePixels alone, so the height is integer math that
                        // keeps the aspect ratio. Example: width 960, image 1200x1000 gives 960 *
                        // 1000 / 1200 = 800.
                        int targetHeight = (int) devicePixels * qrImage.getHeight() / qrImage.getWidth();
                        Bitmap resizedBitMap = Bitmap.createScaledBitmap(qrImage,
                                (int) devicePixels, targetHeight, true);
                        barCodeImage.setImageBitmap(resizedBitMap);
                    } else {
                        barCodeImage.setImageBitmap(qrImage);
                    }
                    ticketLayout.setVisibility(View.VISIBLE);

                    Sherlock.logEvent("Ins Shuttle QR code load");

                    // The scroll view is looked up in the host activity's layout, not in this
                    // fragment's view.
                    final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.mScrollView);
                    // Posting defers the scroll until after the new bitmap has been laid out, so
                    // FOCUS_DOWN reaches the bottom including the QR image.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                progressBar.setVisibility(View.GONE);
            } else {
                ShuttleAnalytics.trackEmpty("Ticket QR code");
            }
        }

    };

    /**
     * Receives the single-ticket details used when the fragment is not in pass mode; on success it
     * fills the views through showTicketDetails.
     */
    private ResultCallback ticketCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable e) {
            if (!isResumed()) {
                ticketResponseDropped = true;
                return;
            }
            OLog.log("Ticket Response call failed" + e.getMessage());
            progressBar.setVisibility(View.GONE);
            ticketLoaded = false;
            if (userVisible) {
                // While visible, a failed request shows a blocking dialog whose OK button returns
                // to the home screen.
                showOkDialog(getString(R.string.connection_time_out_error_title), getString(R.string.generic_failure_desc), true);
                ShuttleAnalytics.trackFailure("Ticket", "NA", ShuttleAnalytics.getErrorCode(e),true,getString(R.string.generic_failure_desc));
            } else {
                ShuttleAnalytics.trackFailure("Ticket", ShuttleAnalytics.getErrorCode(e));
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!isResumed()) {
                ticketResponseDropped = true;
                return;
            }
            progressBar.setVisibility(View.GONE);
            ShuttleTicketResponse ticketResponse = (ShuttleTicketResponse) response;
            // A null response or any status other than "SUCCESS" is handled like a failure; the
            // analytics code 200 marks that an answer came back but was unusable.
            if (ticketResponse == null || !ticketResponse.getStatus().equals("SUCCESS")) {
                ticketLoaded = false;
                if (userVisible) {
                    showOkDialog(getString(R.string.connection_time_out_error_title),
                            getString(R.string.generic_failure_desc), true);
                    ShuttleAnalytics.trackFailure("Ticket", "NA", 200, true, getString(R.string.generic_failure_desc));
                } else {
                    ShuttleAnalytics.trackEmpty("Ticket");
                }
                return;
            }
            ShuttleTicketResponse.TicketDetails ticketDetails = ticketResponse.getResponse();
            if (ticketDetails != null) {
                showTicketDetails(ticketDetails);
                ticketLoaded = true;
            } else {
                ticketLoaded = false;
                if (userVisible) {
                    showOkDialog(getString(R.string.connection_time_out_error_title),
                            getString(R.string.generic_failure_desc), true);
                    ShuttleAnalytics.trackFailure("Ticket", "NA", 200, true, getString(R.string.generic_failure_desc));
                } else {
                    ShuttleAnalytics.trackEmpty("Ticket");
                }
            }
        }
    };


    /**
     * Parses a pickup time in the form yyyy-MM-dd HH:mm:ss and shows the clock time, such as
     * "09:15 AM", plus the day of month followed by the upper-cased short month name. An
     * unparseable string only logs a warning and leaves both fields unchanged.
     */
    private void parseAndShowPickupTime(String pickUpTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date parsePickupTime;
            parsePickupTime = sdf.parse(pickUpTime);
            int day;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsePickupTime);
            day = calendar.get(Calendar.DATE);
            // The time uses Locale.US so the AM/PM marker is always two Latin letters, which
            // setTimeText shrinks as its last two characters.
            String pickUp = new SimpleDateFormat("hh:mm a", Locale.US).format(parsePickupTime);
            setTimeText(pickUp);
            setDateText(day + " " + new SimpleDateFormat("MMM").format(parsePickupTime).toUpperCase());
        } catch (ParseException e) {
            OLog.warn("ParseException" + e.getMessage());
        }
    }


    /**
     * Pass-mode counterpart of ticketCallback: same status and null checks and dropped-result
     * handling, but it shows results through showPassDetails and tracks them under "PASS".
     */
    private ResultCallback passCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable e) {
            if (!isResumed()) {
                ticketResponseDropped = true;
                return;
            }
            OLog.log("Ticket Response call failed" + e.getMessage());
            progressBar.setVisibility(View.GONE);
            ticketLoaded = false;
            if (userVisible) {
                showOkDialog(getString(R.string.connection_time_out_error_title), getString(R.string.generic_failure_desc), true);
                ShuttleAnalytics.trackFailure("PASS", "NA", ShuttleAnalytics.getErrorCode(e),true, getString(R.string.generic_failure_desc));
            } else {
                ShuttleAnalytics.trackFailure("PASS", ShuttleAnalytics.getErrorCode(e));
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!isResumed()) {
                ticketResponseDropped = true;
                return;
            }
            progressBar.setVisibility(View.GONE);
            ShuttlePassResponse ticketResponse = (ShuttlePassResponse) response;
            if (ticketResponse == null || !ticketResponse.getStatus().equals("SUCCESS")) {
                ticketLoaded = false;
                if (userVisible) {
                    showOkDialog(getString(R.string.connection_time_out_error_title),
                            getString(R.string.generic_failure_desc), true);
                    ShuttleAnalytics.trackFailure("PASS", "NA", 200,true, getString(R.string.generic_failure_desc));
                } else {
                    ShuttleAnalytics.trackEmpty("PASS");
                }
                return;
            }
            ShuttlePassResponse.PassDetails ticketDetails = ticketResponse.getResponse();
            if (ticketDetails != null) {
                showPassDetails(ticketDetails);
                ticketLoaded = true;
            } else {
                ticketLoaded = false;
                if (userVisible) {
                    showOkDialog(getString(R.string.connection_time_out_error_title),
                            getString(R.string.generic_failure_desc), true);
                    ShuttleAnalytics.trackFailure("PASS", "NA", 200,true, getString(R.string.generic_failure_desc));
                } else {
                    ShuttleAnalytics.trackEmpty("PASS");
                }
            }
        }
    };

    /**
     * Maps the watermark code to a stamp image; an empty or unrecognised code leaves the stamp
     * view as it was.
     */
    private void showPaymentStamp(String paymentType) {
        if (StringUtils.isNotEmpty(paymentType)) {
            if ("pay_in_cash".equals(paymentType)) {
                paymentStampView.setImageResource(R.drawable.shuttle_pay_in_cash);
            } else if ("paid_by_olamoney".equals(paymentType)) {
                paymentStampView.setImageResource(R.drawable.shuttle_paid_by_ola_money);
            } else if ("paid_by_cash".equals(paymentType)) {
                paymentStampView.setImageResource(R.drawable.shuttle_paid_by_cash);
            } else if ("paid_by_corporate".equals(paymentType)) {
                paymentStampView.setImageResource(R.drawable.shuttle_paid_by_corporate);
            }
        }
    }

    /**
     * Hides the cash alert with a slide-down animation and stores ALERT_CASH_SHOWN, which keeps
     * showTicketDetails from showing the panel again. It does nothing if the panel was never
     * inflated.
     */
    private void hideAlertPanel() {
        if (alertView != null) {
            Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slidedown);
            alertView.startAnimation(slideDown);
            alertView.setVisibility(View.GONE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ALERT_CASH_SHOWN", true);
            editor.apply();
        }
    }

    /**
     * CLEAR_TOP together with NEW_TASK brings an existing MainActivity to the front and removes
     * the activities above it.
     */
    private void navigateToHome() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts the QR-load trace that qrCallback's success path logs against, and records the entry
     * events, with one extra event that depends on pass mode.
     */
    private void trackScreenEvents() {
        Sherlock.startTrace("Ins Shuttle QR code load");
        Sherlock.logEvent("Ins Shuttle booking process from category clicked");
        Sherlock.logEvent("Ins Shuttle ticket from category clicked");
        Sherlock.logEvent("Ins Shuttle booking process from app launch");
        if (isShuttlePass) {
            Sherlock.logEvent("Ins Shuttle Confirm to Pass available");
        } else {
            Sherlock.logEvent("Ins Shuttle ticket from confirm");
        }

    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * The action is both the event name and the single map key, with the label as its value; for
     * example ("Shuttle cash recharge", "now") sends {"Shuttle cash recharge": "now"}.
     */
    private void trackEvent(String action, String label) {
        Map<String, String> data = new HashMap<>();
        data.put(action, label);
        Analytics.trackEvent(action, data);
    }

    /**
     * Implemented by the hosting activity to show the ticket notifications and to enable or
     * disable its button with the ticket URL.
     */
    public interface TicketListener {
        void showNotifications(int length, String[] notificationsString);
        void setButtonEnabled(boolean b, String url);
    }

    /**
     * Shows the date with its last three characters at 60% size, for example the month in a
     * day-and-month string. The text must have at least three characters, or setSpan gets a
     * negative start.
     */
    public void setDateText(String text) {
        SpannableString ss1 = new SpannableString(text);
        ss1.setSpan(new RelativeSizeSpan(.6f), ss1.length() - 3, ss1.length(), 0); // set size
        if (dateValue != null) {
            dateValue.setText(ss1);
        }
    }

    /**
     * Shrinks the last two characters to 60% size, for example "AM" in "09:15 AM"; the text needs
     * at least two characters.
     */
    public void setTimeText(String text) {
        SpannableString ss1 = new SpannableString(text);
        ss1.setSpan(new RelativeSizeSpan(.6f), ss1.length() - 2, ss1.length(), 0); // set size
        if (timeValue != null) {
            timeValue.setText(ss1);
        }
    }

    /**
     * Requests a single ticket or, in pass mode, a pass; the pass request also reads
     * is_from_ride_details again from the arguments.
     */
    public void fetchTicket() {
        if (!isShuttlePass) {
            apiManager.getShuttleManager().getTicket(new WeakReference<>(ticketCallback), rideNumber);
        } else {
            boolean is_from_ride_details = getArguments().getBoolean("is_from_ride_details", false);
            apiManager.getShuttleManager().getPass(new WeakReference<>(passCallback), rideNumber, secondaryRideNumber, is_from_ride_details);
        }
    }

    /**
     * Sends the screen's vertical and horizontal dpi with the QR request and stores the display
     * and metrics that getQrWidth reads later.
     */
    public void fetchQrCode() {
        display = getActivity().getWindowManager().getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float xdpi = displayMetrics.xdpi;
        float ydpi = displayMetrics.ydpi;
        apiManager.getShuttleManager().getQrCode(new WeakReference<>(qrCallback), rideNumber, secondaryRideNumber, ydpi, xdpi, TAG);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to FragmentActivity before the interface check, so the host must be
        // a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) context;
        if (activity instanceof TicketListener) {
            listener = (TicketListener) activity;
        }
    }

    /**
     * Handles the two alert panel buttons, which showAlertPanel wires to this fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_recharge_bus:
                trackEvent("Shuttle cash recharge", "shuttle");
                hideAlertPanel();
                break;
            case R.id.button_recharge_now:
                hideAlertPanel();
                trackEvent("Shuttle cash recharge", "now");
                // Opens MainActivity with shuttle and money-screen extras, then finishes the host
                // activity so the ticket screen is not left behind.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("is_shuttle_flow", true);
                intent.putExtra("SHOW_OLA_MONEY", true);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and the app component are set before the requests below, because the
        // callbacks and the fetch methods use them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        apiManager = ((OlaApp) getActivity().getApplication()).getAppComponent();
        // Without arguments no ride numbers exist, so no requests are made and the fragment stays
        // empty.
        if (getArguments() != null) {
            rideNumber = getArguments().getString("srn");
            secondaryRideNumber = getArguments().getString("sprn");
            isShuttlePass = getArguments().getBoolean("SHUTTLE_PASS", false);
            fetchTicket();
            fetchQrCode();
            trackScreenEvents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ticketResponseDropped) {
            ticketResponseDropped = false;
            fetchTicket();
        }
        if (qrResponseDropped) {
            qrResponseDropped = false;
            fetchQrCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shuttle_ticket, container, false);
        loadingDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        loadingDialog.setCancelable(false);

        dateValue = (TextView) view.findViewById(R.id.date_value);
        timeValue = (TextView) view.findViewById(R.id.time_value);
        dummyView = (TextView) view.findViewById(R.id.dummy);
        dateLabel = (TextView) view.findViewById(R.id.date);
        timeLabel = (TextView) view.findViewById(R.id.time);
        routeValue = (TextView) view.findViewById(R.id.route_value);
        pickUpPoint = (TextView) view.findViewById(R.id.pick_up_point);
        dropPoint = (TextView) view.findViewById(R.id.drop_point);
        pickUpArea = (TextView) view.findViewById(R.id.pick_up_area);
        dropArea = (TextView) view.findViewById(R.id.drop_area);
        barCodeImage = (ImageView) view.findViewById(R.id.barCode);
        borderColorView = view.findViewById(R.id.border_color);
        progressBar = (ProgressBar) view.findViewById(R.id.emptyView);
        ticketLayout = (RelativeLayout) view.findViewById(R.id.ticket_layout);
        qrTextView = (TextView) view.findViewById(R.id.qrText);
        alertStub = (ViewStub) view.findViewById(R.id.first_time_cash_payment_alert);
        paymentStampView = (ImageView) view.findViewById(R.id.payment_stamp);
        // isShuttlePass was already read in onCreate, so pass mode relabels the date and time
        // fields as rides left and departure time.
        if (isShuttlePass) {
            dateLabel.setText(R.string.rides_left);
            timeLabel.setText(R.string.departs_at);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // Refetches only after a successful load; null (nothing handled yet) and false (last
            // attempt failed) both skip it.
            if (ticketLoaded != null && !ticketLoaded.equals(false)) {
                fetchTicket();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the OK button is the only way out; with navigateToHome
     * true it also returns to MainActivity.
     */
    public void showOkDialog(String message1, String message2, final boolean navigateToHome) {
        View dialogView = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView).create();
        TextView dialogHeaderText = (TextView) dialogView.findViewById(R.id.item_header);
        dialogHeaderText.setText(message1);
        TextView dialogMessageText = (TextView) dialogView.findViewById(R.id.item_message);
        dialogMessageText.setText(message2);
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (navigateToHome) {
                    navigateToHome();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The int ride number is stored as a string under "sprn" because onCreate reads that key with
     * getString.
     */
    public static ShuttleTicketFragment newInstance(String s, boolean is_shuttle_pass, int multiple_ride_number, boolean from_ride_details) {
        ShuttleTicketFragment shuttleTicketFragment = new ShuttleTicketFragment();
        Bundle args = new Bundle();
        args.putString("srn", s);
        args.putString("sprn", String.valueOf(multiple_ride_number));
        args.putBoolean("SHUTTLE_PASS", is_shuttle_pass);
        args.putBoolean("is_from_ride_details", from_ride_details);
        shuttleTicketFragment.setArguments(args);
        return shuttleTicketFragment;
    }

    /**
     * Parses an offset timestamp in the form yyyy-MM-dd'T'HH:mm:ssZ. In pass mode only the time is
     * updated, because the date field there shows rides left.
     */
    public void showPickupTime(ShuttlePickupResponse response) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            java.util.Date parsePickupTime = sdf.parse(response.getResponse().getPickUpTime());
            int day;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsePickupTime);
            day = calendar.get(Calendar.DATE);
            String pickUp = new SimpleDateFormat("hh:mm a", Locale.US).format(parsePickupTime);
            setTimeText(pickUp);
            if (!isShuttlePass) {//for fetching only time from pick response
                setDateText(day + " " + new SimpleDateFormat("MMM").format(parsePickupTime).toUpperCase());
            }
        } catch (ParseException e) {
            OLog.warn("ParseException" + e.getMessage());
        }
    }

    /**
     * Available width for the QR image: screen width minus four times the ticket's left margin.
     * Example: 1080 pixels and a margin of 30 give 1080 - 120 = 960.
     */
    public float getQrWidth(Activity activity) {
        display.getMetrics(displayMetrics);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) ticketLayout.getLayoutParams();
        return displayMetrics.widthPixels - param.leftMargin * 4;
    }

    /**
     * Fills the ticket views from pass details; unlike single tickets it shows rides left instead
     * of a date and never shows the cash alert panel.
     */
    private void showPassDetails(ShuttlePassResponse.PassDetails response) {
        ticketLayout.setVisibility(View.VISIBLE);
        showPaymentStamp(response.getWatermark());
        dropPoint.setText(response.getDropLocality());
        pickUpPoint.setText(response.getPickupLocality());
        pickUpArea.setText(response.getPickupStopName());
        dropArea.setText(response.getDropStopName());
        routeValue.setText(response.getRouteNumber());
        String[] notificationsString = response.notifications;
        if (notificationsString != null && notificationsString.length > 0) {
            listener.showNotifications(0, notificationsString);
        }
        ticketUrl = response.getUrl();

        // Two-way passes replace the route marker line with a two-way image and add bottom
        // padding.
        if (response.isTwoWayPass()) {
            ImageView markerLine = (ImageView) ticketLayout.findViewById(R.id.marker_line);
            markerLine.setImageResource(R.drawable.shuttle_two_way);
            markerLine.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_micro_small_micro));
            markerLine.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        if (response.isButtonEnabled()) {
            listener.setButtonEnabled(true, ticketUrl);
        } else {
            listener.setButtonEnabled(false, ticketUrl);
        }
        // getColor must be a string Color.parseColor accepts, such as "#RRGGBB".
        borderColorView.setBackgroundColor(Color.parseColor(response.getColor()));
        qrTextView.setText(response.getQRText());

        // Both rides left and total rides are needed to build the ratio. Example: "8" and "20"
        // give "8/20", with "/20" (from index 1 to the end) smaller and in the light typeface.
        if (response.getRidesLeft() != null && response.getTotalRides() != null) {
            SpannableString spannableString = new SpannableString(response.getRidesLeft() + "/" + response.getTotalRides());
            spannableString.setSpan(new RelativeSizeSpan(.6f), response.getRidesLeft().length(), spannableString.length(), 0);
            spannableString.setSpan(new TypefaceSpan(getResources().getString(R.string.roboto_light)), response.getRidesLeft().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The departure time goes through setTimeText, so its last two characters are drawn
            // smaller.
            setTimeText(response.getDepartAt());
            dateValue.setText(spannableString);
            dummyView.setText("");
            // The dummy view is cleared and moved left of centre by a negative margin to fit the
            // ratio layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.setMargins(-(int) getResources().getDimension(R.dimen.margin_xxylarge), 0, 0, 0);
            dummyView.setLayoutParams(layoutParams);
        }

        // A payment message with non-empty text opens a blocking dialog that leads back to home
        // once OK is tapped.
        if (response.getPaymentDetails() != null && StringUtils.isNotEmpty(response.getPaymentDetails().getText())) {
            showOkDialog(response.getPaymentDetails().getTitle(), response.getPaymentDetails().getText(), true);
        }
    }

    /**
     * Fills the ticket views from single-ticket details, including the pickup date and time and,
     * on first use, the cash alert panel.
     */
    private void showTicketDetails(ShuttleTicketResponse.TicketDetails ticketDetails) {
        ticketLayout.setVisibility(View.VISIBLE);
        showPaymentStamp(ticketDetails.getWatermark());
        dropPoint.setText(ticketDetails.getDropLocality());
        pickUpPoint.setText(ticketDetails.getPickupLocality());
        pickUpArea.setText(ticketDetails.getPickupStopName());
        dropArea.setText(ticketDetails.getDropStopName());
        routeValue.setText(ticketDetails.getRouteNumber());
        ticketUrl = ticketDetails.getUrl();
        if (ticketDetails.isButtonEnabled()) {
            listener.setButtonEnabled(true, ticketUrl);
        } else {
            listener.setButtonEnabled(false, ticketUrl);
        }
        String[] notificationsString = ticketDetails.notifications;
        if (notificationsString != null && notificationsString.length > 0) {
            listener.showNotifications(0, notificationsString);
        }
        borderColorView.setBackgroundColor(Color.parseColor(ticketDetails.getColor()));
        qrTextView.setText(ticketDetails.getQRText());
        parseAndShowPickupTime(ticketDetails.getPickupTime());

        // Any stored ALERT_CASH_SHOWN value suppresses the panel, because only the presence of the
        // key is checked.
        if (!preferences.contains("ALERT_CASH_SHOWN") && ticketDetails.getAlertPanelDetails() != null) {
            showAlertPanel(ticketDetails.getAlertPanelDetails());
        }

        if (ticketDetails.getPaymentDetails() != null && StringUtils.isNotEmpty(ticketDetails.getPaymentDetails().getText())) {
            showOkDialog(ticketDetails.getPaymentDetails().getTitle(), ticketDetails.getPaymentDetails().getText(), true);
        }
    }

    private void showAlertPanel(ShuttleTicketResponse.AlertPanelDetails alertPanelDetails) {
        // A ViewStub can be inflated only once; a second call on the same view throws
        // IllegalStateException. The stub is inflated only while it is still attached to its
        // parent; otherwise the panel already inflated for this view is reused.
        if (alertStub.getParent() != null) {
            alertView = alertStub.inflate();
        }
        // Both buttons use this fragment as their click listener, so onClick handles them by view
        // id.
        TextView rechargeBus = (TextView) alertView.findViewById(R.id.button_recharge_bus);
        rechargeBus.setOnClickListener(this);
        rechargeBus.setText(alertPanelDetails.getLeftBtnText());
        TextView rechargeNow = (TextView) alertView.findViewById(R.id.button_recharge_now);
        rechargeNow.setOnClickListener(this);
        rechargeNow.setText(alertPanelDetails.getRightBtnText());
        TextView tv = (TextView) alertView.findViewById(R.id.alert_title);
        tv.setText(alertPanelDetails.getTitle());
        tv = (TextView) alertView.findViewById(R.id.alert_msg_txt);
        tv.setText(alertPanelDetails.getMessage());
        // The panel slides up each time it is shown, including when an already inflated panel is
        // reused.
        Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slideup);
        alertView.startAnimation(slideUp);
    }
}
