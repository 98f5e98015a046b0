/*
 * Gives each analytics event constant a display name string and turns a string back into a
 * constant through a nested lookup object reached by the static Companion field.
 */
package yoda.rearch.moengage;

public enum MoengageEventsList {

    App_launched("App launched"),
    new_app_session("new app session"),
    app_launch_push_notification("app_launch_push_notification"),
    pickup_entered("pickup_entered"),
    search_result_clicked("search_result_clicked"),
    frequent_loc_clicked("frequent_loc_clicked"),
    fare_loaded("fare_loaded"),
    booking_create("booking_create");

    private final String eventName;

    MoengageEventsList(String moengageEventName) {
        eventName = moengageEventName;
    }

    public final String getEventName() {
        return this.eventName;
    }

    public static final EventLookup Companion = new EventLookup();

    public static final MoengageEventsList getMoengageEventByName(String moengageEventName) {
        return Companion.findByName(moengageEventName);
    }

    public static final class EventLookup {
        private EventLookup() {
        }

        /**
         * Matches the constant's identifier through valueOf, not its event name: "App_launched"
         * yields App_launched, while "App launched" yields null. Unknown names are caught and
         * return null. A null name makes valueOf throw NullPointerException, which is not caught.
         */
        public final MoengageEventsList findByName(String name) {
            MoengageEventsList moengageEvent;
            try {
                moengageEvent = MoengageEventsList.valueOf(name);
            } catch (IllegalArgumentException e) {
                moengageEvent = null;
            }
            return moengageEvent;
        }
    }

}
