package yoda.rearch.feed.source;

/**
 * Identifies the source a feed card container belongs to.
 */
public enum FeedSource {

    /**
     * FeedSourceManager matches sources by identity, so each constant tags its own registered
     * containers.
     */
    APP,
    DRIVER,
    INBOX,
    PAYMENT,
    BENEFIT_CARD,
    SEARCH,
    FEEDBACK,
    SETUP_PAYMENT,
    PLAY,
    MOCK,
    // driver tipping card
    DRIVER_TIPPING,
    OFFERS,
    RATING,
    BANNED_USER,
    FOOD_WIDGET,
    BANNER_CARD,
    DIRECTIONS,
    MERCHANDISING,
    VEHICLE_STATS,
    WEATHER,
    DISCLAIMER_CARD,
    ADDRESS_CARD,
    HELP_AND_CANCEL,
    COIN_CARD,
    RIDE_EXP_CARD,
    TRIP_DETAIL
}
