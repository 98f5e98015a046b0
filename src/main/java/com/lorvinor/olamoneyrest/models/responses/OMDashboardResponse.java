/*
 * Holds the dashboard data that Gson fills from JSON: payment instruments, a help section, promo
 * banner tiles and footer text. The beneficiary transaction limit arrives as a string, not a
 * number.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.HelpSection;
import com.lorvinor.olamoneyrest.models.Interruption;
import com.lorvinor.olamoneyrest.models.OMBannerTile;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;

import java.util.List;

public class OMDashboardResponse {

    @SerializedName("instruments")
    public List<PaymentInstrument> instruments;

    @SerializedName("help_section")
    public HelpSection helpSection;

    @SerializedName("promo_tiles")
    public List<OMBannerTile> promoTiles;

    @SerializedName("footer_text")
    public String footerText;

    @SerializedName("beneficiary_transaction_limit")
    public String beneficiaryLimit;

    public Interruption[] interruptions;
}
