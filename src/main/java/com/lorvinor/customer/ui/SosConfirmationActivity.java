/*
 * Confirms an SOS and offers three actions: calling the police, alerting emergency contacts, or
 * opening the main screen to add contacts when none are stored. onCreate reads the source and
 * booking id extras, binds the views, then checks the stored contact count to choose which option
 * is shown. Each click records an action string, which sendSosAlert or the police branch sends
 * along with the booking id. sosCallback switches the alert row between its sending, sent and
 * try-again states. Requests carry logTag so that onStop can cancel them.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.PoliceCaller;
import com.lorvinor.customer.font.FontTextView;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.utils.StringUtils;

import java.lang.ref.WeakReference;

public class SosConfirmationActivity extends Activity implements View.OnClickListener {
    private static final String logTag = SosConfirmationActivity.class.getSimpleName();
    private TextView alertContactsView;
    private RelativeLayout tryAgainLayout;
    private RelativeLayout emergencyHelpLayout;
    private TextView callPoliceButton;
    private AppComponent appSession;
    /**
     * source and bookingId come from intent extras and stay null without them. action is set by
     * onClick just before a request is sent.
     */
    private String source;
    private String action;
    private String bookingId;


    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The component is fetched before bindViews, which reads its configuration for the
        // tracking disclaimer.
        appSession = ((OlaApp) getApplication()).getAppComponent();
        setContentView(R.layout.sos_confirmation_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            source = extras.getString("ARG_SOURCE");
            bookingId = extras.getString("ARG_SHARE_BOOKING_ID");
        }
        // Order matters: checkEmergencyContacts uses the view fields that bindViews assigns.
        bindViews();
        checkEmergencyContacts();
    }

    private void bindViews() {
        callPoliceButton = (TextView) findViewById(R.id.call_police);
        callPoliceButton.setOnClickListener(this);

        alertContactsView = (TextView) findViewById(R.id.alert_contacts);
        alertContactsView.setOnClickListener(this);

        emergencyHelpLayout = (RelativeLayout) findViewById(R.id.alert_emergency_help_layout);

        tryAgainLayout = (RelativeLayout) findViewById(R.id.alert_try_again);
        tryAgainLayout.setOnClickListener(this);

        closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        FontTextView locationTrackDisclaimer = (FontTextView) findViewById(R.id.tv_loc_track_disclaimer);
        locationTrackDisclaimer.setVisibility(appSession.getConfiguration().isTrackingLocation() ? View.VISIBLE : View.GONE);
    }

    private void checkEmergencyContacts() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference defaults to 4, so the alert row stays unless a count of zero or
        // less was stored. Only then is the help layout shown and given its click listener.
        int contactsCount = sharedPreferences.getInt("emergency_contact_count", 4);
        if (contactsCount <= 0) {
            alertContactsView.setVisibility(View.GONE);
            emergencyHelpLayout.setVisibility(View.VISIBLE);
            emergencyHelpLayout.setOnClickListener(this);
        }
    }

    private void openMainActivity() {
        Intent mainActivityIntent = new Intent();
        mainActivityIntent.setClass(this, MainActivity.class);
        mainActivityIntent.putExtra("show_ec", true);
        // This activity is not finished here, so it remains behind the main screen.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivityIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same logTag that every sendSosRequest in this class is given, so the
        // cancellation targets requests made from this screen.
        appSession.cancelRequests(logTag);
    }

    private void sendSosAlert() {
        // Without a network, no request is sent and the row is left as it was; only a message
        // dialog is shown.
        if (StringUtils.isNetworkAvailable(getApplicationContext())) {
            // The row becomes unclickable while sending and is not made clickable again in this
            // class. A failure hides it and shows the try-again layout instead.
            alertContactsView.setClickable(false);
            alertContactsView.setVisibility(View.VISIBLE);
            tryAgainLayout.setVisibility(View.GONE);
            alertContactsView.setTypeface(null, Typeface.ITALIC);
            alertContactsView.setTextColor(getResources().getColor(R.color.ola_black));
            alertContactsView.setText(R.string.sos_sending_alert);
            alertContactsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alert_contact_red_pressed, 0, 0, 0);
            // The callback is passed in a WeakReference, while the sosCallback field keeps it
            // reachable for as long as this activity is.
            appSession.sendSosRequest(new WeakReference<ResultCallback>(sosCallback), source, bookingId, action, logTag);
        } else {
            showMessageDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
        }
    }

    private void callPoliceNumber() {
        new PoliceCaller().call(SosConfirmationActivity.this);
    }

    /**
     * Asks for confirmation before alerting contacts. Continue dismisses the dialog and calls
     * sendSosAlert with action already set to "call_ec"; Cancel only dismisses it.
     */
    void showContactsDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emergencyContactSOSDialogLayout = inflater.inflate(R.layout.view_sos_confirmation_dialog, null, false);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(emergencyContactSOSDialogLayout).create();

        emergencyContactSOSDialogLayout.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                sendSosAlert();
            }
        });

        emergencyContactSOSDialogLayout.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }


    private ResultCallback sosCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object result) {
            SosResponse sosResponse = (SosResponse) result;
            // The status is matched ignoring case and must not be null. Any value other than
            // SUCCESS or FAILURE leaves the row in its sending state.
            if (sosResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                alertContactsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.emergencey_green_tick, 0, 0, 0);
                alertContactsView.setTypeface(null, Typeface.NORMAL);
                alertContactsView.setText(R.string.sos_alert_sent);
            } else if (sosResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                alertContactsView.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.VISIBLE);
                // The server text replaces the try-again message only when present; otherwise the
                // layout's own text stays.
                if (sosResponse.getText() != null) {
                    TextView message = (TextView) tryAgainLayout.findViewById(R.id.alert_try_again_message_textview);
                    message.setText(sosResponse.getText());
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A transport error shows the same try-again layout as a FAILURE status but keeps the
            // layout's default message.
            OLog.logError("SOS failed", error);
            alertContactsView.setVisibility(View.GONE);
            tryAgainLayout.setVisibility(View.VISIBLE);
        }

    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_police:
                action = "call_police";
                // The police request is sent with a null callback, so its result is not handled.
                // Dialing follows straight away, with no network check.
                appSession.sendSosRequest((WeakReference<ResultCallback>) null, source, bookingId, action, logTag);
                callPoliceNumber();
                Analytics.trackEvent("call police pressed");

                break;

            case R.id.alert_contacts:
                action = "call_ec";
                showContactsDialog();
                Analytics.trackEvent("alert emergency contact pressed");
                break;

            case R.id.alert_emergency_help_layout:
                action = null;
                openMainActivity();
                Analytics.trackEvent("add contacts pressed");
                break;

            // A retry clears action to null before sending, so the retry goes out with a null
            // action even after an emergency-contact alert.
            case R.id.alert_try_again:
                action = null;
                sendSosAlert();
                break;

            case R.id.close_button:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a one-button dialog from view_dialog_ok_button with the given header and message; OK
     * only dismisses it.
     */
    private void showMessageDialog(String header, String message) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogLayout).create();
        ((TextView) dialogLayout.findViewById(R.id.item_header)).setText(header);
        ((TextView) dialogLayout.findViewById(R.id.item_message)).setText(message);
        dialogLayout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
