/*
 * Holds the wallet dashboard's sections, footer text, instrument tiles and an order array,
 * alongside whatever fields ErrorResponse adds.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;

import java.util.List;

public class WalletDashboardResponse extends ErrorResponse {

    @SerializedName("header_section") public HeaderSection mHeaderSection;

    @SerializedName("offer_section") public OfferSection mOfferSection;

    @SerializedName("quick_action_section") public QuickActionSection mQuickActionSection;

    @SerializedName("footer_text") public String footerText;

    @SerializedName("tiles_section") public List<PaymentInstrument.InstrumentTile> mTiles;

    @SerializedName("order") public String[] order;

    /**
     * With no SerializedName, Gson reads this under the key "interruptions".
     */
    public Interruption[] interruptions;

}
