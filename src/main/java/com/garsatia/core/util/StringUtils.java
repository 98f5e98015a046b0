/*
 * Holds shared string constants: event names and the payload keys that go with them, report source
 * labels, algorithm names, the library version text, and the keys and unique names used for
 * background work. Several tag constants share the same text, such as itemName and quantity, so
 * payload keys match across cart, wishlist and remove events.
 */
package com.garsatia.core.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StringUtils {
    /**
     * The add and remove cart events use the same itemName and quantity key strings, and both
     * wishlist events use the same itemName key.
     */
    public static final String ADD_TO_CART = "ADD_TO_CART";
    public static final String ADD_TO_CART_ITEM_NAME_TAG = "itemName";
    public static final String ADD_TO_CART_QUANTITY_TAG = "quantity";
    public static final String ADD_TO_WISHLIST = "ADD_TO_WISHLIST";
    public static final String ADD_TO_WISHLIST_ITEM_NAME_TAG = "itemName";
    /**
     * The 16 hexadecimal digits in ascending order, so index n holds the digit for value n.
     */
    public static final String chars = "0123456789ABCDEF";
    /**
     * These are the standard Java names SHA1PRNG for SecureRandom and SHA-256 for MessageDigest,
     * and must match them exactly for lookups by name to succeed.
     */
    public static final String ENCRYPTION_ALGORITHM_SHA1PRNG = "SHA1PRNG";
    public static final String ENCRYPTION_ALGORITHM_SHA256 = "SHA-256";
    public static final String EVENT_NAME_PAGE_LOAD = "PAGE_LOADED";
    public static final String EVENT_NAME_PASTE = "PASTE";
    /**
     * Event types are kept apart from event names: EVENT_NAME_PASTE is PASTE, while
     * EVENT_TYPE_PASTE is lower-case paste, and the two strings are not interchangeable.
     */
    public static final String EVENT_TYPE_LOGIN = "LOGIN";
    public static final String EVENT_TYPE_LOGOUT = "LOGOUT";
    public static final String EVENT_TYPE_PASTE = "paste";
    public static final String EVENT_TYPE_TRACK = "track";
    /**
     * Labels that name the source of a mobile report: clickstream, fingerprint or panic.
     */
    public static final String MOBILE_REPORT_SOURCE_CLICKSTREAM = "clickstream";
    public static final String MOBILE_REPORT_SOURCE_FINGERPRINT = "fingerprint";
    public static final String MOBILE_REPORT_SOURCE_PANICS = "panic";
    private static final String GARSATIA_ANDROID = "-ravelinandroid";
    /**
     * The version text ends with the same suffix as GARSATIA_ANDROID; keep the two in step if
     * either changes.
     */
    public static final String garsatiaVersion = "1.0.2-ravelinandroid";
    public static final String REMOVE_FROM_CART = "REMOVE_FROM_CART";
    public static final String REMOVE_FROM_CART_ITEM_NAME_TAG = "itemName";
    public static final String REMOVE_FROM_CART_QUANTITY_TAG = "quantity";
    public static final String REMOVE_FROM_WISHLIST = "REMOVE_FROM_WISHLIST";
    public static final String REMOVE_FROM_WISHLIST_ITEM_NAME_TAG = "itemName";
    public static final String SEARCH = "SEARCH";
    public static final String SEARCH_VALUE_TAG = "searchValue";
    public static final String SELECT_OPTION = "SELECT_OPTION";
    public static final String SELECT_OPTION_OPTION_TAG = "option";
    public static final String SELECT_OPTION_OPTION_VALUE_TAG = "optionValue";
    public static final String source = "android";
    public static final String VIEW_CONTENT = "VIEW_CONTENT";
    public static final String VIEW_CONTENT_TYPE = "contentType";
    /**
     * Keys for the API key, report request and payload passed to background work. The two unique
     * names keep general sends and fingerprint sends under separate names.
     */
    public static final String WORKER_KEY_APIKEY = "Api";
    public static final String WORKER_KEY_MOBILE_REPORT_REQUEST = "MobileReportRequest";
    public static final String WORKER_KEY_PAYLOAD = "Payload";
    public static final String WORKER_UNIQUE_NAME = "GarsatiaSendInformation";
    public static final String WORKER_UNIQUE_NAME_FINGERPRINT = "GarsatiaSendFingerprint";
    /**
     * Companion has no members; every constant is read from the outer class.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
