/*
 * Gson model of a header section holding card info, a balance tile and an upsell tile.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class HeaderSection extends BaseSection {
    @SerializedName("card_info")
    public CardInfo mCardInfo;

    @SerializedName("balance_tile")
    public PaymentInstrument.InstrumentTile balanceTile;

    @SerializedName("upsell_tile")
    public OMUpsellTile mOMUpsellTile;
}
