/*
 * Holds a set of display strings, a link and a list of ContentInfo items, filled by Gson from the
 * JSON keys given in @SerializedName and parcelled by the matching wrappers.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class PaymentStatusInfo {

    @SerializedName("header")
    public String header;

    @SerializedName("text")
    public String text;

    @SerializedName("cta")
    public String ctaText;

    @SerializedName("header_img")
    public String headerImageUrl;

    @SerializedName("sub_header")
    public String subHeaderText;

    @SerializedName("content")
    public ArrayList<ContentInfo> pointsContentList;

    @SerializedName("know_more_link")
    public String knowMoreLink;

    /**
     * Declared static so the wrapper can create it with new PaymentStatusInfo.ContentInfo()
     * without an outer instance.
     */
    @Parcel
    public static  class ContentInfo {

        @SerializedName("img")
        public String contentImgUrl;

        @SerializedName("text")
        public String contentText;
    }


}
