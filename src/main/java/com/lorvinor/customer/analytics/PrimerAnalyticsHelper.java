package com.lorvinor.customer.analytics;

import android.Manifest;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.model.PermissionDeniedResponse;
import com.lorvinor.customer.permission.model.PermissionGrantedResponse;
import com.lorvinor.customer.permission.model.PermissionResponseSet;
import com.lorvinor.customer.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.analytics.FireBaseAnalytics;
import yoda.utils.ObjectsUtils;

public class PrimerAnalyticsHelper {

    /**
     * The screen name comes from the requested permissions unless fromWelcome is true.
     */
    private static void sendGotoSettingsScreenShown(boolean fromWelcome, List<String> permissionsList) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("screen", StringUtils.nullSafe(resolveScreenName(fromWelcome, isShowingFromSettings(), permissionsList)));
        Analytics.trackEvent("goto_settings_screen_shown", attributes);
        FireBaseAnalytics.logEventWithParams("goto_settings_screen_shown", attributes);
    }

    /**
     * Arrays.asList wraps the array without copying; a null array throws NullPointerException
     * before anything is tracked.
     */
    public static void sendGotoSettingsScreenShownFor(boolean fromWelcome, String[] permissions) {
        sendGotoSettingsScreenShown(fromWelcome, Arrays.asList(permissions));
    }

    /**
     * Classifies the granted answers by count. With more than one grant, only three patterns send
     * events, checked in order: exactly fine plus coarse location gives one location_allow_click,
     * location plus READ_PHONE_STATE gives a location and a phone click, and exactly SEND_SMS plus
     * READ_SMS gives one SMS click; e.g. granted [SEND_SMS, READ_PHONE_STATE] sends nothing. With
     * zero or one grant the loop tracks that single name. A null granted list skips tracking
     * entirely.
     */
    private static void trackGrantedPermissions(boolean fromWelcome, PermissionResponseSet permissionResponseSet) {
        if (permissionResponseSet.getGrantedPermissionResponses() != null) {
            if (permissionResponseSet.getGrantedPermissionResponses().size() > 1) {
                if (hasBothLocationPermissions(grantedPermissionNames(permissionResponseSet.getGrantedPermissionResponses()))) {
                    trackLocationAllowClick(fromWelcome, permissionResponseSet);
                } else if (hasLocationAndPhonePermissions(grantedPermissionNames(permissionResponseSet.getGrantedPermissionResponses()))) {
                    trackLocationAllowClick(fromWelcome, permissionResponseSet);
                    trackPhoneAllowClick(fromWelcome, permissionResponseSet);
                } else if (hasSmsPermissions(grantedPermissionNames(permissionResponseSet.getGrantedPermissionResponses()))) {
                    trackSmsAllowClick();
                }
            } else {
                // Reached only with zero or one element, so the loop sends at most one event.
                for (PermissionGrantedResponse grantedPermissionResponse : permissionResponseSet.getGrantedPermissionResponses()) {
                    if (isLocationPermission(grantedPermissionResponse.getPermissionName())) {
                        trackLocationAllowClick(fromWelcome, permissionResponseSet);
                    } else if (isPhoneStatePermission(grantedPermissionResponse.getPermissionName())) {
                        trackPhoneAllowClick(fromWelcome, permissionResponseSet);
                    } else if (isSmsPermission(grantedPermissionResponse.getPermissionName())) {
                        trackSmsAllowClick();
                    }
                }
            }
        }
    }

    /**
     * Picks the primer-screen event from the requested list: exactly fine plus coarse gives
     * location_permissions_screen_shown, any other list of two or more gives
     * both_permissions_screen_shown (even an SMS pair), a single location or phone permission
     * gives its own event, and an empty list or a single SMS permission sends nothing.
     */
    private static void trackPermissionsScreenShown(List<String> permissionsList) {
        if (permissionsList.size() > 1) {
            if (hasBothLocationPermissions(permissionsList)) {
                trackLocationPermissionsScreenShown();
            } else {
                trackBothPermissionsScreenShown();
            }
        } else if (permissionsList.size() == 1) {
            if (hasLocationPermission(permissionsList)) {
                trackLocationPermissionsScreenShown();
            } else if (hasPhonePermission(permissionsList)) {
                trackPhonePermissionsScreenShown();
            }
        }
    }

    public static void trackPermissionsScreenShownFor(String[] permissions) {
        trackPermissionsScreenShown(Arrays.asList(permissions));
    }

    /**
     * The screen is resolved from the granted names rather than the requested list, with
     * fromSettings fixed to false; e.g. fromWelcome false and granted [ACCESS_FINE_LOCATION] gives
     * screen "location".
     */
    private static void trackLocationAllowClick(boolean fromWelcome, PermissionResponseSet permissionResponseSet) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("screen", StringUtils.nullSafe(screenNameFor(fromWelcome, false, permissionResponseSet)));
        Analytics.trackEvent("location_allow_click", attributes);
        FireBaseAnalytics.logEventWithParams("location_allow_click", attributes);
    }

    /**
     * Location deny, don't-ask-again and OS-dialog events pass fromSettings as false directly,
     * whereas the phone variants ask isShowingFromSettings; both paths give false.
     */
    private static void trackLocationDenyClick(boolean fromWelcome, List<String> permissionsList) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("screen", StringUtils.nullSafe(resolveScreenName(fromWelcome, false, permissionsList)));
        Analytics.trackEvent("location_deny_click", attributes);
        FireBaseAnalytics.logEventWithParams("location_deny_click", attributes);
    }

    private static void trackLocationDontAskAgainClick(boolean fromWelcome, List<String> permissionsList) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("screen", StringUtils.nullSafe(resolveScreenName(fromWelcome, false, permissionsList)));
        Analytics.trackEvent("location_dont_ask_again_clicked", attributes);
        FireBaseAnalytics.logEventWithParams("location_dont_ask_again_clicked", attributes);
    }

    private static void trackLocationOsDialog(boolean fromWelcome, List<String> permissionsList) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("screen", StringUtils.nullSafe(resolveScreenName(fromWelcome, false, permissionsList)));
        Analytics.trackEvent("location_os_dialog", attributes);
        FireBaseAnalytics.logEventWithParams("location_os_dialog", attributes);
    }

    /**
     * Each *Denied helper picks the don't-ask-again event for a permanent denial and the plain
     * deny event otherwise; the SMS version sends no screen attribute.
     */
    private static void trackLocationDenied(boolean isPermanentlyDenied, boolean fromWelcome, List<String> permissionsList) {
        if (isPermanentlyDenied) {
            trackLocationDontAskAgainClick(fromWelcome, permissionsList);
        } else {
            trackLocationDenyClick(fromWelcome, permissionsList);
        }
    }

    private static void trackLocationPermissionsScreenShown() {
        Analytics.trackEvent("location_permissions_screen_shown");
        FireBaseAnalytics.logEvent("location_permissions_screen_shown");
    }

    /**
     * Version codes are sent as decimal strings under last_ver and curr_ver; besides Analytics the
     * event goes to the Firebase SDK via logFirebaseEvent rather than the FireBaseAnalytics
     * wrapper.
     */
    public static void trackAppOverrideConfig(int lastVersionCode, int currentVersionCode) {
        Map<String, String> map = new HashMap<>(2);
        map.put("last_ver", String.valueOf(lastVersionCode));
        map.put("curr_ver", String.valueOf(currentVersionCode));
        Analytics.trackEvent("perm_app_override_cfg", map);
        logFirebaseEvent("perm_app_override_cfg", map);
    }

    /**
     * Labels the offline SMS/phone prompt: with two or more permissions, exactly SEND_SMS plus
     * READ_SMS gives "sms" and every other list "sms_phone"; a single entry gives "sms" for either
     * SMS permission or "phone" for READ_PHONE_STATE; an empty list or a single location
     * permission sends nothing.
     */
    private static void trackOfflineSmsOrPhoneShown(List<String> permissionsList) {
        if (permissionsList.size() > 1) {
            if (hasSmsPermissions(permissionsList)) {
                sendOfflineSmsAndPhoneShown("sms");
            } else {
                sendOfflineSmsAndPhoneShown("sms_phone");
            }
        } else if (permissionsList.size() == 1) {
            if (hasAnySmsPermission(permissionsList)) {
                sendOfflineSmsAndPhoneShown("sms");
            } else if (hasPhonePermission(permissionsList)) {
                sendOfflineSmsAndPhoneShown("phone");
            }
        }
    }

    public static void trackOfflineSmsOrPhoneShownFor(String[] permissions) {
        trackOfflineSmsOrPhoneShown(Arrays.asList(permissions));
    }

    /**
     * Unlike most senders here, this event goes only to Analytics, not to Firebase.
     */
    private static void sendOfflineSmsAndPhoneShown(String permission) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("permission", StringUtils.nullSafe(permission));
        Analytics.trackEvent("offline_sms_and_phone_shown", attributes);
    }

    /**
     * Follows trackGrantedPermissions but on the requested names and for OS-dialog events: the
     * same three multi-permission patterns in the same order, and a per-name loop for a list of
     * zero or one. The screen uses the whole requested list, so [READ_PHONE_STATE,
     * ACCESS_COARSE_LOCATION] sends location_os_dialog and phone_os_dialog, both with screen
     * "location_and_phone" when fromWelcome is false.
     */
    private static void trackPermissionShownForList(boolean fromWelcome, List<String> permissionsList) {
        if (permissionsList.size() > 1) {
            if (hasBothLocationPermissions(permissionsList)) {
                trackLocationOsDialog(fromWelcome, permissionsList);
            } else if (hasLocationAndPhonePermissions(permissionsList)) {
                trackLocationOsDialog(fromWelcome, permissionsList);
                trackPhoneOsDialog(fromWelcome, permissionsList);
            } else if (hasSmsPermissions(permissionsList)) {
                trackSmsOsDialog();
            }
        } else {
            for (String permissionName : permissionsList) {
                if (isLocationPermission(permissionName)) {
                    trackLocationOsDialog(fromWelcome, permissionsList);
                } else if (isPhoneStatePermission(permissionName)) {
                    trackPhoneOsDialog(fromWelcome, permissionsList);
                } else if (isSmsPermission(permissionName)) {
                    trackSmsOsDialog();
                }
            }
        }
    }

    public static void trackPermissionShownFor(boolean fromWelcome, String[] permissions) {
        trackPermissionShownForList(fromWelcome, Arrays.asList(permissions));
    }

    /**
     * Reports only when the location flag, the phone flag or both are null; otherwise nothing is
     * sent. The boolean flags are written as "true"/"false", less_than_m is always "false" because
     * isLessThanMarshmallow returns false, and cfg_null_param names the missing flag via
     * nullConfigParam, e.g. location null and phone TRUE gives "loc".
     */
    public static void trackServerNullConfig(Boolean isLocationFromServer,
                                             Boolean isPhoneFromServer,
                                             boolean isLocationException,
                                             boolean isDeviceIdException,
                                             boolean isServerConfigGood) {
        if ((isLocationFromServer == null) || (isPhoneFromServer == null)) {
            Map<String, String> map = new HashMap<>(4);
            map.put("override_server_cfg", String.valueOf(isServerConfigGood));
            map.put("less_than_m", String.valueOf(isLessThanMarshmallow()));
            map.put("loc_cfg", String.valueOf(isLocationException));
            map.put("device_id_cfg", String.valueOf(isDeviceIdException));
            map.put("cfg_null_param", nullConfigParam(isLocationFromServer, isPhoneFromServer));
            Analytics.trackEvent("perm_server_null_cfg", map);
            logFirebaseEvent("perm_server_null_cfg", map);
        }
    }

    private static void trackPhoneAllowClick(boolean fromWelcome, PermissionResponseSet permissionResponseSet) {
        HashMap<String, String> attributes = new HashMap<>();
        boolean fromSettings = isShowingFromSettings();
        attributes.put("screen", StringUtils.nullSafe(screenNameFor(fromWelcome, fromSettings, permissionResponseSet)));
        Analytics.trackEvent("phone_allow_click", attributes);
        FireBaseAnalytics.logEventWithParams("phone_allow_click", attributes);
    }

    private static void trackPhoneDenyClick(boolean fromWelcome, List<String> permissionsList) {
        HashMap<String, String> attributes = new HashMap<>();
        boolean fromSettings = isShowingFromSettings();
        attributes.put("screen", StringUtils.nullSafe(resolveScreenName(fromWelcome, fromSettings, permissionsList)));
        Analytics.trackEvent("phone_deny_click", attributes);
        FireBaseAnalytics.logEventWithParams("phone_deny_click", attributes);
    }

    private static void trackPhoneDontAskAgainClick(boolean fromWelcome, List<String> permissionsList) {
        HashMap<String, String> attributes = new HashMap<>();
        boolean fromSettings = isShowingFromSettings();
        attributes.put("screen", StringUtils.nullSafe(resolveScreenName(fromWelcome, fromSettings, permissionsList)));
        Analytics.trackEvent("phone_dont_ask_again_clicked", attributes);
        FireBaseAnalytics.logEventWithParams("phone_dont_ask_again_clicked", attributes);
    }

    private static void trackPhoneOsDialog(boolean fromWelcome, List<String> permissionsList) {
        HashMap<String, String> attributes = new HashMap<>();
        boolean fromSettings = isShowingFromSettings();
        attributes.put("screen", StringUtils.nullSafe(resolveScreenName(fromWelcome, fromSettings, permissionsList)));
        Analytics.trackEvent("phone_os_dialog", attributes);
        FireBaseAnalytics.logEventWithParams("phone_os_dialog", attributes);
    }

    private static void trackPhoneDenied(boolean isPermanentlyDenied, boolean fromWelcome, List<String> permissionsList) {
        if (isPermanentlyDenied) {
            trackPhoneDontAskAgainClick(fromWelcome, permissionsList);
        } else {
            trackPhoneDenyClick(fromWelcome, permissionsList);
        }
    }

    private static void trackPhonePermissionsScreenShown() {
        Analytics.trackEvent("phone_permissions_screen_shown");
        FireBaseAnalytics.logEvent("phone_permissions_screen_shown");
    }

    private static void trackSmsAllowClick() {
        Analytics.trackEvent("sms_allow_click");
        FireBaseAnalytics.logEvent("sms_allow_click");
    }

    private static void trackSmsDenyClick() {
        Analytics.trackEvent("sms_deny_click");
        FireBaseAnalytics.logEvent("sms_deny_click");
    }

    /**
     * Copies every entry into a Bundle as a string extra and logs through the Firebase SDK
     * instance obtained for OlaApp.appContext, so it depends on that context being available.
     */
    private static void logFirebaseEvent(@NonNull String event, @NonNull Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        FirebaseAnalytics.getInstance(OlaApp.appContext).logEvent(event, bundle);
    }

    private static void trackSmsDontAskAgainClick() {
        Analytics.trackEvent("sms_dont_ask_again_clicked");
        FireBaseAnalytics.logEvent("sms_dont_ask_again_clicked");
    }

    /**
     * True when either location permission appears anywhere in the list; size is not checked,
     * unlike hasBothLocationPermissions.
     */
    private static boolean hasLocationPermission(@NonNull List<String> permissions) {
        return !permissions.isEmpty() && (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                || permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private static void trackSmsOsDialog() {
        Analytics.trackEvent("sms_os_dialog");
        FireBaseAnalytics.logEvent("sms_os_dialog");
    }

    /**
     * Requires at least one location permission and READ_PHONE_STATE anywhere in the list; other
     * entries are allowed, so a three-item list can match.
     */
    private static boolean hasLocationAndPhonePermissions(@NonNull List<String> permissions) {
        return !permissions.isEmpty() && (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                || permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) && permissions.contains(Manifest.permission.READ_PHONE_STATE);
    }

    private static void trackSmsDenied(boolean isPermanentlyDenied) {
        if (isPermanentlyDenied) {
            trackSmsDontAskAgainClick();
        } else {
            trackSmsDenyClick();
        }
    }

    /**
     * Exact-pair test: the list must have size 2 and hold both fine and coarse location, so any
     * third permission makes it false.
     */
    private static boolean hasBothLocationPermissions(@NonNull List<String> permissions) {
        return (permissions.size() == 2) && permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                && permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Sets each flag when a location or phone-state status is present, but only for lists of two
     * or more; an empty or single-status list leaves both false and reports "lopo". E.g. statuses
     * for ACCESS_COARSE_LOCATION and READ_PHONE_STATE give "lmpm", and two location statuses give
     * "lmpo".
     */
    public static void trackWelcomeToOlaFromStatuses(@NonNull List<PermissionController.PermissionStatus> statuses) {
        boolean shouldShowLocation = false;
        boolean shouldShowPhone = false;

        if (!statuses.isEmpty()) {
            if (statuses.size() > 1) {
                for (PermissionController.PermissionStatus status : statuses) {
                    if (isLocationPermission(status.permissionName))
                        shouldShowLocation = true;
                    else if (isPhoneStatePermission(status.permissionName))
                        shouldShowPhone = true;
                }
            }
        }

        trackWelcomeToOlaScreenShown(shouldShowLocation, shouldShowPhone);
    }

    /**
     * Exact-pair test like hasBothLocationPermissions: size 2 holding SEND_SMS and READ_SMS.
     */
    private static boolean hasSmsPermissions(@NonNull List<String> permissions) {
        return (permissions.size() == 2) && permissions.contains(Manifest.permission.SEND_SMS)
                && permissions.contains(Manifest.permission.READ_SMS);
    }

    private static void trackWelcomeToOlaScreenShown(boolean canTrackLocation, boolean canTrackPhone) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("permission", StringUtils.nullSafe(permissionCombinationCode(canTrackLocation, canTrackPhone)));

        Analytics.trackEvent("welcome_to_ola_screen_shown", attributes);
        FireBaseAnalytics.logEventWithParams("welcome_to_ola_screen_shown", attributes);
    }

    /**
     * Only READ_PHONE_STATE counts as the phone permission in these checks.
     */
    private static boolean hasPhonePermission(@NonNull List<String> permissions) {
        return !permissions.isEmpty() && permissions.contains(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Names which server flag was missing; trackServerNullConfig calls it only when at least one
     * is null, so "NA" is not produced from there.
     */
    private static String nullConfigParam(Boolean loc, Boolean phone) {
        if (loc == null && phone == null) return "loc_phone";
        else if (loc == null) return "loc";
        else if (phone == null) return "phone";
        else return "NA";
    }

    /**
     * Looser than hasSmsPermissions: either SMS permission anywhere in the list is enough.
     */
    private static boolean hasAnySmsPermission(@NonNull List<String> permissions) {
        return !permissions.isEmpty() && (permissions.contains(Manifest.permission.SEND_SMS)
                || permissions.contains(Manifest.permission.READ_SMS));
    }

    /**
     * Collects names in response order, keeping nulls and duplicates, so the size-based tests see
     * the real response count.
     */
    private static List<String> deniedPermissionNames(List<PermissionDeniedResponse> permissionResponses) {
        List<String> permissionNames = new ArrayList<>();
        for (PermissionDeniedResponse response : permissionResponses) {
            permissionNames.add(response.getPermissionName());
        }
        return permissionNames;
    }

    /**
     * Returns the first response whose name is a location permission, or null when none is; with
     * both location denials present only the first one's permanent flag is used.
     */
    private static PermissionDeniedResponse findLocationDenial(List<PermissionDeniedResponse> permissionResponses) {
        for (PermissionDeniedResponse response : permissionResponses) {
            if (isLocationPermission(response.getPermissionName())) {
                return response;
            }
        }
        return null;
    }

    /**
     * Maps each flag to "m" when true and "o" when false after its letter, location first; e.g.
     * location true and phone false gives "lmpo".
     */
    private static String permissionCombinationCode(boolean canTrackLocation, boolean canTrackPhone) {
        if (canTrackLocation && canTrackPhone) {
            return "lmpm";
        } else if (canTrackLocation && !canTrackPhone) {
            return "lmpo";
        } else if (!canTrackLocation && canTrackPhone) {
            return "lopm";
        } else if (!canTrackLocation) {
            return "lopo";
        }
        return "";
    }

    /**
     * Phone counterpart of findLocationDenial: first READ_PHONE_STATE response, or null.
     */
    private static PermissionDeniedResponse findPhoneDenial(List<PermissionDeniedResponse> permissionResponses) {
        for (PermissionDeniedResponse response : permissionResponses) {
            if (isPhoneStatePermission(response.getPermissionName())) {
                return response;
            }
        }
        return null;
    }

    /**
     * Builds the screen name from the granted names; a null granted list gives an empty string
     * without calling resolveScreenName.
     */
    private static String screenNameFor(boolean fromWelcome, boolean fromSettings, PermissionResponseSet permissionResponseSet) {
        if (permissionResponseSet.getGrantedPermissionResponses() != null) {
            return resolveScreenName(fromWelcome, fromSettings,
                    grantedPermissionNames(permissionResponseSet.getGrantedPermissionResponses()));
        }
        return "";
    }

    /**
     * Precedence: fromWelcome wins, then fromSettings, then the list. A single location or phone
     * permission names its own screen; any list holding location plus READ_PHONE_STATE gives
     * "location_and_phone"; exactly fine plus coarse gives "location". Everything else, including
     * null, empty or SMS-only lists, returns an empty string, e.g. [SEND_SMS, READ_SMS] gives "".
     */
    private static String resolveScreenName(boolean fromWelcome, boolean fromSettings, List<String> permissionsList) {
        if (fromWelcome) {
            return "welcome_to_ola";
        } else if (fromSettings) {
            return "offline_booking";
        } else if (permissionsList != null && !permissionsList.isEmpty()) {
            if (permissionsList.size() == 1) {
                String permissionName = permissionsList.get(0);
                if (isLocationPermission(permissionName)) {
                    return "location";
                } else if (isPhoneStatePermission(permissionName)) {
                    return "phone";
                }
            }
            if (hasLocationAndPhonePermissions(permissionsList)) {
                return "location_and_phone";
            } else if (hasBothLocationPermissions(permissionsList)) {
                return "location";
            }
        }

        return "";
    }

    private static List<String> grantedPermissionNames(List<PermissionGrantedResponse> permissionResponses) {
        List<String> permissionNames = new ArrayList<>();
        for (PermissionGrantedResponse response : permissionResponses) {
            permissionNames.add(response.getPermissionName());
        }
        return permissionNames;
    }

    private static boolean isLocationPermission(String permissionName) {
        return ObjectsUtils.isNotEmpty(permissionName) && (permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                || permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    /**
     * Returns false, so every caller that passes its result as fromSettings never reaches the
     * "offline_booking" screen.
     */
    public static boolean isShowingFromSettings() {
        return false;
    }
    private static boolean isPhoneStatePermission(String permissionName) {
        return ObjectsUtils.isNotEmpty(permissionName) && permissionName.equals(Manifest.permission.READ_PHONE_STATE);
    }

    private static boolean isLessThanMarshmallow() {
        return false;
    }

    private static boolean isSmsPermission(String permissionName) {
        return ObjectsUtils.isNotEmpty(permissionName) && (permissionName.equals(Manifest.permission.SEND_SMS)
                || permissionName.equals(Manifest.permission.READ_SMS));
    }

    /**
     * The screen is resolved from the full requested array, so a mixed location/phone request
     * reports "location_and_phone" when not from the welcome screen.
     */
    public static void trackAllowPermissionsClick(boolean fromWelcome, String[] permissions) {
        HashMap<String, String> attributes = new HashMap<>();
        boolean fromSettings = isShowingFromSettings();
        attributes.put("screen", StringUtils.nullSafe(resolveScreenName(fromWelcome, fromSettings, Arrays.asList(permissions))));
        Analytics.trackEvent("allow_permissions_click", attributes);
        FireBaseAnalytics.logEventWithParams("allow_permissions_click", attributes);
    }

    private static void trackBothPermissionsScreenShown() {
        Analytics.trackEvent("both_permissions_screen_shown");
        FireBaseAnalytics.logEvent("both_permissions_screen_shown");
    }

    /**
     * Handles denials with the same count split as grants, but the screen attribute comes from the
     * requested permissionsList, not the denied names. With two or more denials only the three
     * patterns send events: for a fine+coarse pair only element 0's permanent flag is used, for
     * location plus phone the first match of each is looked up, and for the SMS pair element 0's
     * flag decides the single SMS event.
     */
    private static void trackDeniedPermissions(boolean fromWelcome,
                                              PermissionResponseSet permissionResponseSet,
                                              List<String> permissionsList) {
        if (permissionResponseSet.getDeniedPermissionResponses() != null) {
            if (permissionResponseSet.getDeniedPermissionResponses().size() > 1) {
                if (hasBothLocationPermissions(deniedPermissionNames(permissionResponseSet.getDeniedPermissionResponses()))) {
                    // The second denial's flag is ignored, so one permanent and one temporary
                    // location denial report according to whichever came first.
                    PermissionDeniedResponse locationPermissionDenial = permissionResponseSet.getDeniedPermissionResponses().get(0);
                    if (isLocationPermission(locationPermissionDenial.getPermissionName())) {
                        trackLocationDenied(locationPermissionDenial.isPermanentlyDenied(), fromWelcome, permissionsList);
                    }
                } else if (hasLocationAndPhonePermissions(deniedPermissionNames(permissionResponseSet.getDeniedPermissionResponses()))) {
                    PermissionDeniedResponse locationPermissonDenial = findLocationDenial(permissionResponseSet.getDeniedPermissionResponses());
                    PermissionDeniedResponse phonePermissionDenial = findPhoneDenial(permissionResponseSet.getDeniedPermissionResponses());
                    if (locationPermissonDenial != null) {
                        trackLocationDenied(locationPermissonDenial.isPermanentlyDenied(), fromWelcome, permissionsList);
                    }
                    if (phonePermissionDenial != null) {
                        trackPhoneDenied(phonePermissionDenial.isPermanentlyDenied(), fromWelcome, permissionsList);
                    }
                } else if (hasSmsPermissions(deniedPermissionNames(permissionResponseSet.getDeniedPermissionResponses()))) {
                    // Element 0 is one of the two SMS denials; its permanent flag alone chooses
                    // between sms_dont_ask_again_clicked and sms_deny_click.
                    PermissionDeniedResponse phonePermissionDenial = permissionResponseSet.getDeniedPermissionResponses().get(0);
                    trackSmsDenied(phonePermissionDenial.isPermanentlyDenied());
                }
            } else {
                for (PermissionDeniedResponse deniedPermissionResponse : permissionResponseSet.getDeniedPermissionResponses()) {
                    if (isLocationPermission(deniedPermissionResponse.getPermissionName())) {
                        trackLocationDenied(deniedPermissionResponse.isPermanentlyDenied(), fromWelcome, permissionsList);
                    } else if (isPhoneStatePermission(deniedPermissionResponse.getPermissionName())) {
                        trackPhoneDenied(deniedPermissionResponse.isPermanentlyDenied(), fromWelcome, permissionsList);
                    } else if (isSmsPermission(deniedPermissionResponse.getPermissionName())) {
                        trackSmsDenied(deniedPermissionResponse.isPermanentlyDenied());
                    }
                }
            }
        }
    }

    /**
     * Sends a bare event name with no attributes to both Analytics and FireBaseAnalytics.
     */
    public static void trackEvent(String event) {
        Analytics.trackEvent(event);
        FireBaseAnalytics.logEvent(event);
    }

    /**
     * Grants are reported before denials from the same response set; a set with both lists null
     * sends nothing.
     */
    private static void trackPermissionResponses(boolean fromWelcome, PermissionResponseSet permissionResponseSet, List<String> permissionsList) {
        trackGrantedPermissions(fromWelcome, permissionResponseSet);
        trackDeniedPermissions(fromWelcome, permissionResponseSet, permissionsList);
    }

    public static void trackPermissionResponsesFor(boolean fromWelcome, PermissionResponseSet responseSet, String[] permissions) {
        trackPermissionResponses(fromWelcome, responseSet, Arrays.asList(permissions));
    }

    /**
     * Same screen resolution as trackAllowPermissionsClick, under go_to_settings_clicked.
     */
    public static void trackGoToSettingsClicked(boolean fromWelcome, String[] permissions) {
        HashMap<String, String> attributes = new HashMap<>();
        boolean fromSettings = isShowingFromSettings();
        attributes.put("screen", StringUtils.nullSafe(resolveScreenName(fromWelcome, fromSettings, Arrays.asList(permissions))));
        Analytics.trackEvent("go_to_settings_clicked", attributes);
        FireBaseAnalytics.logEventWithParams("go_to_settings_clicked", attributes);
    }
}
