/*
 * Holds the bundle keys and string values that describe a search screen: its state, flow type and
 * focus. SearchNavigator writes them into argument bundles, and the values are compared as plain
 * strings. The key constants and several flow values are package-private, so they are visible only
 * inside this package.
 */
package yoda.rearch.core.rideservice.search;

public final class SearchConstants {

    static final String SCREEN_STATE = "search_screen_state";
    static final String FLOW_TYPE = "search_flow_type";
    static final String FOCUS = "search_focus";

    /**
     * PICKUP_FLOW and PICKUP_FOCUS share the text "pickup", but one is a flow value and the other
     * a focus value.
     */
    public static final String PICKUP_FLOW = "pickup";
    static final String PICKUP_DROP_FLOW = "pickup_drop";
    static final String PICKUP_WAY_POINTS_FLOW = "pickup_way_points";
    static final String WAY_POINTS_FOCUS = "way_points";
    static final String DROP_FLOW = "drop";
    static final String EDIT_PICKUP_FLOW = "edit_pickup";
    static final String FAVOURITE_FLOW = "favourite";
    static final String PARCEL_FLOW = "parcel";

    public static final String PICKUP_FOCUS = "pickup";
    public static final String DROP_FOCUS = "drop";

    public static final String COLLAPSED_STATE = "places_collapsed";
    public static final String EXPANDED_STATE = "places_expanded";
    public static final String CONFIRM_LOCATION_STATE = "confirm_location";
    public static final String ZONE_INTRO_STATE = "zone_intro";
    public static final String ZONE_COLLAPSED_STATE = "zone_collapsed";
}
