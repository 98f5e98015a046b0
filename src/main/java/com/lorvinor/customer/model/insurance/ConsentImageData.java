/*
 * Holds a header image, a footer image and a benefits list. Gson maps the JSON keys header,
 * benefits and footer onto these fields, and Parceler's wrappers create instances through the
 * no-argument constructor and then set the public fields.
 */
package com.lorvinor.customer.model.insurance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class ConsentImageData {
    @SerializedName("header")
    public ImageData imageHeader;

    @SerializedName("benefits")
    public BenefitsData benefitsData;

    @SerializedName("footer")
    public ImageData imageFooter;

    @Parcel
    public static class ImageData {
        @SerializedName("base_image")
        public String baseImage;

        @SerializedName("base_image_thumbnail")
        public String baseImageThumbnail;
    }

    @Parcel
    public static class BenefitsData {
        @SerializedName("list")
        public ArrayList<BenefitsList> benefitsList;
    }

    @Parcel
    public static class BenefitsList {
        @SerializedName("icon_url")
        public String iconUrl;
        /**
         * This field has no SerializedName, so under Gson's default naming the JSON key is the
         * field name, text.
         */
        public String text;
    }
}
