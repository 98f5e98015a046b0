/*
 * Gson model for driver and vehicle details, including a list of permit records; each annotated
 * field binds to the JSON key named in its SerializedName. All fields are public, and
 * DriverCacheDetails$$Parcelable copies each one by name. Adding or removing a field here
 * therefore also needs a matching change in both that wrapper's read and write, at the same
 * position in each.
 */
package com.lorvinor.customer.model;

import java.util.ArrayList;

/**
 * This class hold Driver information
 */
public class DriverCacheDetails {

    @com.google.gson.annotations.SerializedName("driver_mobile")
    public String driverMobile;

    @com.google.gson.annotations.SerializedName("is_driver_image_enlargeable")
    public boolean driverImgEnlarge;

    @com.google.gson.annotations.SerializedName("driver_rating")
    public String driverRating;

    @com.google.gson.annotations.SerializedName("license_number")
    public String licenseNumber;

    @com.google.gson.annotations.SerializedName("car_reg_number")
    public String carRegNumber;

    @com.google.gson.annotations.SerializedName("driver_name")
    public String driverName;

    @com.google.gson.annotations.SerializedName("image_url")
    public String imageUrl;

    @com.google.gson.annotations.SerializedName("car_reg_header")
    public String carRegHeader;

    @com.google.gson.annotations.SerializedName("image_name")
    public String imageName;

    @com.google.gson.annotations.SerializedName("driver_report_text")
    public String driverReportText;

    /**
     * Without a SerializedName, Gson binds this field to the JSON key color, its own name.
     */
    public String color;

    @com.google.gson.annotations.SerializedName("is_driver_report_enabled")
    public boolean driverReportEnabled;

    @com.google.gson.annotations.SerializedName("lnum")
    public String lNum;

    @com.google.gson.annotations.SerializedName("share_ride_text")
    public String shareRideText;

    @com.google.gson.annotations.SerializedName("is_sainik")
    public boolean isSainik;

    @com.google.gson.annotations.SerializedName("manufacturer")
    public String manufacturer;

    @com.google.gson.annotations.SerializedName("car_model")
    public String carModel;

    @com.google.gson.annotations.SerializedName("driver_image_url")
    public String driverImageUrl;

    @com.google.gson.annotations.SerializedName("car_image_url")
    public String carImageUrl;

    @com.google.gson.annotations.SerializedName("track_ride_strip_message")
    public String trStripMsg;

    /**
     * Stays null when the key is absent from the JSON; the Parcel wrapper keeps null and empty
     * lists distinct.
     */
    @com.google.gson.annotations.SerializedName("driver_permit_details")
    public ArrayList<PermitDetails> permitDetails;

    /**
     * One permit entry, parcelled on its own by DriverCacheDetails$PermitDetails$$Parcelable.
     */
    public static class PermitDetails {

        @com.google.gson.annotations.SerializedName("permit_issuing_authority_text")
        public String permitIssuingAuthorityText;

        @com.google.gson.annotations.SerializedName("permit_number_text")
        public String permitNumberText;
    }
}
