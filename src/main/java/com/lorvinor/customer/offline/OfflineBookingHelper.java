package com.lorvinor.customer.offline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.OfflineTemplate;
import com.lorvinor.customer.offline.parser.OfflineBookingResult;
import com.lorvinor.customer.offline.parser.OfflineParseResult;
import com.lorvinor.customer.offline.parser.SmsBookingParser;
import com.lorvinor.customer.ui.TrackRideActivity;
import com.lorvinor.customer.utils.StringUtils;

import org.parceler.Parcels;

/**
 * Readies the app for the reply to an offline booking SMS, made by the offline screen right before
 * the booking SMS is sent. It listens (on the application, so the SMS app taking the foreground
 * does not stop it) for incoming SMS and reads each with SmsBookingParser against the offline
 * template. The first reply of the booking ends the wait (as does a newer booking SMS); a reply
 * that books a ride (status 1, 2 or 8) opens the track ride screen of that booking, as the offline
 * retry panel does.
 */
public class OfflineBookingHelper extends BroadcastReceiver {

    /** The helper waiting for a reply; a new booking SMS replaces it. */
    private static OfflineBookingHelper waiting;

    private final Context appContext;
    private final Location pickupLocation;

    public OfflineBookingHelper(Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.pickupLocation = ((OlaApp) appContext).getAppComponent()
                .getCustomerProfile().getUserLocation();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        synchronized (OfflineBookingHelper.class) {
            if (waiting != null) {
                waiting.stopWaiting();
            }
            waiting = this;
        }
        ContextCompat.registerReceiver(appContext, this, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void stopWaiting() {
        try {
            appContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Not registered any more.
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getResultCode() != Activity.RESULT_OK) {
            return;
        }
        OfflineTemplate offlineTemplate = CustomerSession.getInstance(appContext).getOfflineTemplate();
        if (offlineTemplate == null || !offlineTemplate.isValid()) {
            return;
        }
        String[] smsBodies = StringUtils.getSmsBodies(intent, context);
        if (smsBodies == null) {
            return;
        }
        SmsBookingParser smsBookingParser = new SmsBookingParser();
        for (String smsBody : smsBodies) {
            OfflineParseResult offlineParseResult = smsBody != null
                    ? smsBookingParser.parse(appContext, smsBody, offlineTemplate) : null;
            if (offlineParseResult != null && offlineParseResult.getBookingResult() != null) {
                stopWaiting();
                synchronized (OfflineBookingHelper.class) {
                    if (waiting == this) {
                        waiting = null;
                    }
                }
                onBookingResult(offlineParseResult.getBookingResult());
                return;
            }
        }
    }

    private void onBookingResult(OfflineBookingResult result) {
        switch (result.getStatus()) {
            case 1:
            case 2:
            case 8:
                if (result.getTrackRideResponse() != null) {
                    Intent intent = new Intent(appContext, TrackRideActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (pickupLocation != null) {
                        intent.putExtra("pick_up_lat", pickupLocation.getLatitude());
                        intent.putExtra("pick_up_lng", pickupLocation.getLongitude());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("PARCEL", Parcels.wrap(result.getTrackRideResponse()));
                    intent.putExtra("EXTRA", bundle);
                    appContext.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
