/*
 * Describes consent screen content: a tile with a title, a description and whether it starts
 * selected, an info sheet that reuses the cross-sell tile type, and a success message.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class CreditConsentData {

    @SerializedName("consentTile")
    public ConsentTile consentTile;

    @SerializedName("infoSheet")
    public CrossSellProduct.Tile infoSheet;

    @SerializedName("successMessage")
    public String successMessage;

    public class ConsentTile {
        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
        @SerializedName("isPreSelected")
        public boolean isPreSelected;
    }
}
