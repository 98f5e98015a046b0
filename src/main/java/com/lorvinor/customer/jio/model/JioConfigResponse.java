package com.lorvinor.customer.jio.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Jio Money part of the app config: the texts of the wallet linking intro.
 */
public class JioConfigResponse {

    @SerializedName("jio_connect_intro")
    public JioConnectIntroResponse jioConnectIntroResponse;

    /** The intro of linking the wallet: title, description, button, disclaimer and its terms link. */
    public static class JioConnectIntroResponse {

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("connect_btn")
        public String connect_btn;

        @SerializedName("disclaimer")
        public String disclaimer;

        @SerializedName("tnc_text")
        public String tnc_text;

        @SerializedName("tnc_link")
        public String tnc_link;
    }
}
