/*
 * Turns SOS screen actions into analytics events. Each public method builds a fresh string map
 * keyed by booking_id and state_id from the given SosData, then adds its own fields. It appends
 * lat/lng through putLocation and hands the map to Analytics.trackEvent under a fixed event name.
 * The methods share no state, so they can be called in any order. Several methods only forward to
 * another one, so different UI actions end up under the same event name.
 */
package yoda.sos;

import android.location.Location;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.sos.model.SosData;
import yoda.utils.ObjectsUtils;

public class SosEventHelper {

    /**
     * Adds lat and lng as decimal strings only when ObjectsUtils.isNonNull accepts the location;
     * otherwise the event is sent without position keys, not with empty ones.
     */
    private static void putLocation(Map<String, String> eventParams, Location loc) {
        if (ObjectsUtils.isNonNull(loc)) {
            eventParams.put("lat", String.valueOf(loc.getLatitude()));
            eventParams.put("lng", String.valueOf(loc.getLongitude()));
        }
    }

    /**
     * sosData must not be null, because its getters are called directly; SosActivity checks it
     * before every call into this class.
     */
    public static void logAddEmergencyContacts(SosData sosData, Location loc) {
        Map<String, String> m = new HashMap<>();
        m.put("booking_id", sosData.getBookingId());
        m.put("state_id", String.valueOf(sosData.getStateId()));
        putLocation(m, loc);

        Analytics.trackEvent("Add emergency contacts", m);
    }

    public static void logAlertServiceCalled(SosData sosData, int sosTriesCount, boolean showTimerScreen, Location loc) {
        Map<String, String> m = new HashMap<>();
        m.put("booking_id", sosData.getBookingId());
        m.put("state_id", String.valueOf(sosData.getStateId()));
        m.put("sos Tries Count", String.valueOf(sosTriesCount));
        m.put("timer_screen_shown", String.valueOf(showTimerScreen));
        putLocation(m, loc);

        Analytics.trackEvent("Alert Service Called", m);
    }

    /**
     * sos_failure_reason is always sent, and it is empty when no throwable is given. It holds a
     * short label for the two network failures and the full class name otherwise: a
     * SocketTimeoutException gives "Timeout", while an IOException gives "java.io.IOException".
     */
    public static void logAlertTriggered(SosData sosData, String status, int sosTriesCount, Throwable t, Location loc) {
        Map<String, String> m = new HashMap<>();
        m.put("booking_id", sosData.getBookingId());
        m.put("state_id", String.valueOf(sosData.getStateId()));
        // status is stored as given; a HashMap accepts a null value here.
        m.put("status", status);
        m.put("sos Tries Count", String.valueOf(sosTriesCount));

        String failureReason = "";
        if (t != null)
            if (t instanceof UnknownHostException)
                failureReason = "UnknownHost";
            else if (t instanceof SocketTimeoutException)
                failureReason = "Timeout";
            else failureReason = t.getClass().getName();
        m.put("sos_failure_reason", failureReason);
        putLocation(m, loc);

        Analytics.trackEvent("Alert Triggered", m);
    }

    public static void logPoliceCallAfterEmergency(SosData sosData, Location loc) {
        Map<String, String> m = new HashMap<>();
        m.put("booking_id", sosData.getBookingId());
        m.put("state_id", String.valueOf(sosData.getStateId()));
        putLocation(m, loc);

        Analytics.trackEvent("sos_call_police_after_emergency_activated_clicked", m);
    }

    /**
     * remainingCount goes under "countdown number", the same key logCountdownTimerStatus uses, so
     * both events can be compared on it.
     */
    public static void logCountdownCancel(SosData sosData, int remainingCount, Location loc) {
        Map<String, String> m = new HashMap<>();
        m.put("booking_id", sosData.getBookingId());
        m.put("state_id", String.valueOf(sosData.getStateId()));
        m.put("countdown number", String.valueOf(remainingCount));
        putLocation(m, loc);

        Analytics.trackEvent("countdown_cancel_alert_clicked", m);
    }

    public static void logCountdownTimerStatus(SosData sosData, boolean timerStarted, int remainingCount, Location loc) {
        Map<String, String> m = new HashMap<>();
        m.put("booking_id", sosData.getBookingId());
        m.put("state_id", String.valueOf(sosData.getStateId()));
        m.put("countdown number", String.valueOf(remainingCount));
        m.put("timer_started", String.valueOf(timerStarted));
        putLocation(m, loc);

        Analytics.trackEvent("Count Down Timer Status", m);
    }

    public static void logNeedHelpClicked(SosData sosData, boolean notifyContacts, boolean withContacts, Location loc) {
        Map<String, String> m = new HashMap<>();
        m.put("booking_id", sosData.getBookingId());
        m.put("state_id", String.valueOf(sosData.getStateId()));
        m.put("has_emergency_contacts", String.valueOf(withContacts));
        // notify_contacts is left out entirely when there are no contacts, so a missing key and
        // "false" mean different things in the event data.
        if (withContacts)
            m.put("notify_contacts", String.valueOf(notifyContacts));
        putLocation(m, loc);

        Analytics.trackEvent("I Need Help Clicked", m);
    }

    public static void logNeedHelpSwiped(SosData sosData, boolean notifyContacts, boolean withContacts, Location loc) {
        Map<String, String> m = new HashMap<>();
        m.put("booking_id", sosData.getBookingId());
        m.put("state_id", String.valueOf(sosData.getStateId()));
        m.put("has_emergency_contacts", String.valueOf(withContacts));
        if (withContacts)
            m.put("notify_contacts", String.valueOf(notifyContacts));
        putLocation(m, loc);

        Analytics.trackEvent("I Need Help Swiped", m);
    }

    /**
     * SOS raised from the ride screen; reported as the need-help tap.
     */
    public static void logSosTriggered(SosData sosData, boolean notifyContacts, boolean withContacts, Location loc) {
        logNeedHelpClicked(sosData, notifyContacts, withContacts, loc);
    }

    /**
     * Sends the same event as logPoliceCallAfterEmergency, so the two entry points cannot be told
     * apart in the analytics data.
     */
    public static void logPoliceCallEvent(SosData sosData, Location loc) {
        logPoliceCallAfterEmergency(sosData, loc);
    }

    /**
     * Drag panel of the SOS screen let go; reported as the need-help swipe.
     */
    public static void logPanelReleased(SosData sosData, boolean notifyContacts, boolean withContacts, Location loc) {
        logNeedHelpSwiped(sosData, notifyContacts, withContacts, loc);
    }

    /**
     * Forwards to logAddEmergencyContacts and shares its event name.
     */
    public static void logAddContactClicked(SosData sosData, Location loc) {
        logAddEmergencyContacts(sosData, loc);
    }
}
