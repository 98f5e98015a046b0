/*
 * Holds a cycle booking in its own fields, which hide the BookingRequest fields of the same names.
 * getCategoryId and getNetworkBuilder are overridden to return these fields, so code holding the
 * object as a BookingRequest still reads the pedal values. Its Builder is separate from
 * BookingRequest.Builder and sets only these seven fields. Getters inherited unchanged from
 * BookingRequest, such as getBookingType, therefore return null.
 */
package com.lorvinor.customer.model.booking;

import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.network.request.RequestOptions;

import java.util.Map;

/**
 * A cycle (pedal) booking as its confirmation screen sends it, filled through Builder: the
 * category, the pickup, the number of the cycle, the payment instrument, the map size and the
 * request's network log.
 */
public class PedalBookingRequest extends BookingRequest {

    private String categoryId;
    private LocationData pickupLocation;
    private String pedalNumber;
    private Map<String, String> paymentInstrument;
    private int mapWidth;
    private int mapHeight;
    private RequestOptions networkBuilder;

    /**
     * The parent's categoryId is private and is never set on a pedal request. Without this
     * override a caller would read null.
     */
    @Override
    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public RequestOptions getNetworkBuilder() {
        return networkBuilder;
    }

    public LocationData getPickupLocation() {
        return pickupLocation;
    }

    public String getPedalNumber() {
        return pedalNumber;
    }

    public Map<String, String> getPaymentInstrument() {
        return paymentInstrument;
    }

    public int getMapWidth() {
        return mapWidth;
    }

    public int getMapHeight() {
        return mapHeight;
    }

    public static class Builder {

        /**
         * One instance per Builder. build() hands back this same object without copying it.
         */
        private final PedalBookingRequest request = new PedalBookingRequest();

        public Builder categoryId(String categoryId) {
            request.categoryId = categoryId;
            return this;
        }

        public Builder pickupLocation(LocationData pickupLocation) {
            request.pickupLocation = pickupLocation;
            return this;
        }

        public Builder pedalNumber(String pedalNumber) {
            request.pedalNumber = pedalNumber;
            return this;
        }

        public Builder paymentInstrument(Map<String, String> paymentInstrument) {
            request.paymentInstrument = paymentInstrument;
            return this;
        }

        public Builder mapWidth(int mapWidth) {
            request.mapWidth = mapWidth;
            return this;
        }

        public Builder mapHeight(int mapHeight) {
            request.mapHeight = mapHeight;
            return this;
        }

        public Builder networkBuilder(RequestOptions networkBuilder) {
            request.networkBuilder = networkBuilder;
            return this;
        }

        public PedalBookingRequest build() {
            return request;
        }
    }
}
