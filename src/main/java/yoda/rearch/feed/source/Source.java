/*
 * Thirteen named sources under the feed package; the shown code attaches no behaviour to them.
 */
package yoda.rearch.feed.source;

public enum Source {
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
    DRIVER_TIPPING,
    DRIVER_STORY,
    OFFERS
}
