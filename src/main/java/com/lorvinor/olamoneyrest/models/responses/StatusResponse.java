/*
 * Generic status screen content: header, message lines, buttons and an image URL read from the
 * img_url key.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.NetworkButton;

public class StatusResponse {
    public String status;
    public NetworkButton[] button;
    public String header;
    public String[] messages;
    @SerializedName("img_url")
    public String imgUrl;
}
