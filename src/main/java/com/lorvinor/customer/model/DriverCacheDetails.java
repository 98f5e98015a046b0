package com.lorvinor.customer.model;

import java.util.ArrayList;

/**
 * This class hold Driver information
 */
public class DriverCacheDetails {

    @com.google.gson.t.c("driver_mobile")
    public String driverMobile;

    @com.google.gson.t.c("is_driver_image_enlargeable")
    public boolean driverImgEnlarge;

    @com.google.gson.t.c("driver_rating")
    public String driverRating;

    @com.google.gson.t.c("license_number")
    public String licenseNumber;

    @com.google.gson.t.c("car_reg_number")
    public String carRegNumber;

    @com.google.gson.t.c("driver_name")
    public String driverName;

    @com.google.gson.t.c("image_url")
    public String imageUrl;

    @com.google.gson.t.c("car_reg_header")
    public String carRegHeader;

    @com.google.gson.t.c("image_name")
    public String imageName;

    @com.google.gson.t.c("driver_report_text")
    public String driverReportText;

    /**
     * Unlike the other fields, this one carries no annotation.
     */
    public String color;

    @com.google.gson.t.c("is_driver_report_enabled")
    public boolean driverReportEnabled;

    @com.google.gson.t.c("lnum")
    public String lNum;

    @com.google.gson.t.c("share_ride_text")
    public String shareRideText;

    /**
     * This is a primitive, so it stays false when never set.
     */
    @com.google.gson.t.c("is_sainik")
    public boolean isSainik;

    @com.google.gson.t.c("manufacturer")
    public String manufacturer;

    @com.google.gson.t.c("car_model")
    public String carModel;

    @com.google.gson.t.c("driver_image_url")
    public String driverImageUrl;

    @com.google.gson.t.c("car_image_url")
    public String carImageUrl;

    @com.google.gson.t.c("track_ride_strip_message")
    public String trStripMsg;

    /**
     * May be null. The parcel form keeps null distinct from an empty list.
     */
    @com.google.gson.t.c("driver_permit_details")
    public ArrayList<PermitDetails> permitDetails;

    /**
     * Must keep a public no-argument constructor, because its parcel reader creates it with new
     * PermitDetails().
     */
    public static class PermitDetails {

        @com.google.gson.t.c("permit_issuing_authority_text")
        public String permitIssuingAuthorityText;

        @com.google.gson.t.c("permit_number_text")
        public String permitNumberText;
    }
}
