/*
 * Gson model for a plain status reply with header, text, image URL, message and a referrer type.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class GenericResponse {
    public String status;
    public String header;
    public String text;

    @SerializedName("img_url")
    public String imgUrl;

    @SerializedName("message")
    public String message;

    @SerializedName("referrer_type")
    public String refferalType;
}
