/*
 * Package-private constants shared by the location classes: the Play services package name,
 * analytics event names and payload keys, the shared-preferences key for a cancelled resolution, a
 * navigation event type, and the click-action strings that NoGpsLocationController matches against
 * blocker buttons.
 */
package yoda.location;

final class LocationConstants {

    static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    static final String ANALYTICS_EVENT_KEY_GET_LAST_LOCATION_CALLBACK = "get_last_location_callback";
    static final String ANALYTICS_EVENT_KEY_IS_LOCATION_USABLE = "is_location_usable";
    static final String ANALYTICS_EVENT_KEY_LOCATION_DISABLED = "location_disabled";
    static final String ANALYTICS_EVENT_KEY_LOCATION_ENABLED = "location_enabled";
    static final String ANALYTICS_EVENT_KEY_LOCATION_ERROR = "location_error";

    static final String ANALYTICS_PLAY_SERVICES_VERSION = "play services version";
    static final String ANALYTICS_USER_INTERVENTION = "user intervention";
    static final String ANALYTICS_IS_PERM_DIALOG_VISIBLE = "is perm dialog visible";
    static final String ANALYTICS_IS_LOCATION_USABLE = "state_is_location_usable";
    static final String ANALYTICS_STATUS_MSG = "status msg";
    static final String ANALYTICS_STATUS_CODE = "status code";

    static final String LOCATION_RESULT_CANCELLED_KEY = "LOCATION_RESULT_CANCELLED_KEY";
    static final String EVENT_TYPE_NAVIGATE_SEARCH = "navigate_search";

    /**
     * These values are compared with the blocker dialog's action strings in a switch, so changing
     * one changes which branch runs.
     */
    static final String CTA_ACTION_SELECT_SUGGESTIONS = "select_suggestion";
    static final String CTA_ACTION_PICKUP_MANUALLY = "pickup_manual";
    static final String CTA_ACTION_SHOW_SYSTEM_DIALOG = "allow_click";

    /**
     * Private so the holder is never instantiated.
     */
    private LocationConstants() {
        // NO-OP
    }
}
