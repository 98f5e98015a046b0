package com.lorvinor.customer.booking.category;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.category.meta.CategoryMeta;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.CategoryDetails;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.CityTaxiRetryFragment;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;

/**
 * The booking data BookingFragment keeps for one category and the confirmation screen reads: the
 * category's config and meta, its details for the fare and booking requests, its product (car
 * type and product config), its zone, the map config of the booking screen, the request context
 * (user and location), the peak pricing and low-GPS flags, and the fare expiry sheet of its last
 * fare answer.
 */
public class CategoryBookingData {

    private CategoryConfig categoryConfig;
    private CategoryMeta categoryMeta;
    private CategoryDetails categoryDetails;
    private ProductInfo productInfo;
    private RequestContext requestContext;
    private MapConfig mapConfig;
    private ZoneController zone;
    private String displayEta;
    private String requestType;
    private boolean pool;
    private boolean peakPricing;
    private boolean lowGpsCheckEnabled;
    private HttpsErrorCodes.FareExpirySheet fareExpirySheet;

    public CategoryConfig getCategoryConfig() {
        return categoryConfig;
    }

    public CategoryMeta getCategoryMeta() {
        return categoryMeta;
    }

    public CategoryDetails getCategoryDetails() {
        return categoryDetails;
    }

    /** The category's details for a ride at the given pickup time (0: ride now). */
    public CategoryDetails forPickupTime(long pickupTime) {
        CategoryDetails details = categoryDetails != null ? categoryDetails : new CategoryDetails.Builder().build();
        return new CategoryDetails.Builder(details).setPickupTime(pickupTime).build();
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public MapConfig getMapConfig() {
        return mapConfig;
    }

    public ZoneController getZone() {
        return zone;
    }

    public String getDisplayEta() {
        return displayEta;
    }

    /** The booking request type of the category, as the request booking screen logs it. */
    public String getRequestType() {
        return requestType;
    }

    public boolean isPool() {
        return pool;
    }

    public boolean isPeakPricing() {
        return peakPricing;
    }

    public boolean isLowGpsCheckEnabled() {
        return lowGpsCheckEnabled;
    }

    public HttpsErrorCodes.FareExpirySheet getFareExpirySheet() {
        return fareExpirySheet;
    }

    public void setFareExpirySheet(HttpsErrorCodes.FareExpirySheet fareExpirySheet) {
        this.fareExpirySheet = fareExpirySheet;
    }

    /**
     * The category's booking request (retry) screen for the booking: the city taxi retry screen of
     * the booking's category (or this one's), its display name and ETA, from the pickup of the
     * request context, telling the listener. Null when there is no pickup to show it from.
     */
    public AbstractRetryFragment createRetryFragment(BookingRequest bookingRequest, AbstractRetryFragment.RetryListener listener) {
        LatLng pickup = requestContext != null ? requestContext.getCurrentLatLng() : null;
        if (pickup == null) {
            return null;
        }
        String categoryId = bookingRequest != null && bookingRequest.getCategoryId() != null
                ? bookingRequest.getCategoryId() : (categoryConfig != null ? categoryConfig.getId() : null);
        String categoryName = categoryMeta != null ? categoryMeta.getDisplayName() : null;
        return CityTaxiRetryFragment.newInstance(listener, categoryId, pickup, null, null, 0, true,
                categoryName, null, null, displayEta, null, 0, false, null);
    }

    /** The screen shown while the booking is sent: the category's booking request screen, with no listener. */
    public AbstractRetryFragment createBookingFragment(BookingRequest bookingRequest) {
        return createRetryFragment(bookingRequest, null);
    }

    /** The product booked for the category: its car type and product config. */
    public static class ProductInfo {

        private String carType;
        private ProductConfig config;

        public String getCarType() {
            return carType;
        }

        public ProductConfig getConfig() {
            return config;
        }
    }

    /** The product config: whether the drop may be edited on confirmation, and the express v2 share flow. */
    public static class ProductConfig {

        public boolean isConfirmationDropEditable;
        public boolean mIsExpressV2;
    }

    /** Who books and from where: the user id and the current location. */
    public static class RequestContext {

        private String userId;
        private LatLng currentLatLng;

        public String getUserId() {
            return userId;
        }

        public LatLng getCurrentLatLng() {
            return currentLatLng;
        }
    }

    /** The booking screen's map config for the category, handed back to BookingFragment as it is. */
    public static class MapConfig {
    }
}
