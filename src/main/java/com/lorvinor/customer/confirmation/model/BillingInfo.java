/*
 * Holds billing and rate card text that Gson fills from the JSON keys named in @SerializedName,
 * plus two checks for whether there is anything worth showing.
 */
package com.lorvinor.customer.confirmation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import yoda.utils.StringUtils;

public class BillingInfo {

    @SerializedName("header")
    public String mHeaderText;
    @SerializedName("total_payable")
    public FareBreakupItem totalPayableData;
    @SerializedName("fare_breakup")
    public List<FareBreakupItem> mFareBreakupList;
    @SerializedName("footer")
    public FareBreakupItem mFooterData;
    @SerializedName("sub_header")
    public String mSubHeader;
    @SerializedName("note")
    public String mNote;
    @SerializedName("fare_details_breakup")
    public List<List<FareBreakupItem>> mFareDetailBreakUp;
    @SerializedName("disclaimer")
    public String mDisclaimer;

    /**
     * True only with a non-empty header and either a note or fare breakup items; a header alone is
     * not enough.
     */
    public boolean isRateCardFareBreakUpValid() {
        return (StringUtils.isNotEmpty(mNote) || StringUtils.hasItems(mFareBreakupList))
                && StringUtils.isNotEmpty(mHeaderText);
    }

    /**
     * Looser than the rate card check: any one of disclaimer, detail groups or header makes it
     * true.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(mDisclaimer) ||
                StringUtils.hasItems(mFareDetailBreakUp) ||
                StringUtils.isNotEmpty(mHeaderText);
    }
}
