/*
 * Banner tile with a card type and pitch points, which Gson reads along with the parent's fields.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class OMCard extends OMBannerTile {

    /**
     * Named values for cardType. Nothing in this class checks cardType against them.
     */
    public static final String MERCHANT_CARD = "merchant_card";
    public static final String CTA_CARD = "cta_card";
    public static final String PITCH_CARD = "pitch_card";

    /**
     * Read from JSON key "type".
     */
    @SerializedName("type")
    public String cardType;

    @SerializedName("pitch_points")
    public TextIconView[] pitchPoints;

    public OMCard(String cardType, String bannerName, String header, String message,
                  String tncText, String imageUrl) {
        super(bannerName, header, message, tncText, imageUrl);

        this.cardType = cardType;
    }
}
