/*
 * Gson model of the driver shown for a ride: photo, name, rating, tipping text and mobile number,
 * all kept as strings.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;

public class DriverDetails {

    /**
     * The JSON key is driver_photo, exposed as getPhoto.
     */
    @SerializedName("driver_photo")
    private String photo;

    @SerializedName("mobile")
    public String mobile;

    private String name;

    @SerializedName("average_rating")
    private String averageRating;

    @SerializedName("tipping_text")
    private String tippingText;

    public String getAverageRating() {
        return averageRating;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTippingText() {
        return tippingText;
    }


}
