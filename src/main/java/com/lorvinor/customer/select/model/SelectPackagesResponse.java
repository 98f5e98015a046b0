package com.lorvinor.customer.select.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

import java.util.ArrayList;

/**
 * The Select packages on offer: the status and one entry per package, with its price, the
 * discount of an applied voucher and the texts of its card.
 */
public class SelectPackagesResponse implements Validatable {

    @SerializedName("status")
    public String status;

    @SerializedName("response")
    public ArrayList<SelectPackage> response;

    @Override
    public boolean isValid() {
        // As with the other Select answers, only an exact "SUCCESS" status with packages is valid.
        return "SUCCESS".equals(status) && response != null && !response.isEmpty();
    }

    /**
     * One package: its id and period text, its amount and the discounted amount and offer text
     * when a voucher applies, the voucher's code, type, description and state, and the texts of
     * the card and the pay button.
     */
    public static class SelectPackage {

        @SerializedName("id")
        public String id;

        @SerializedName("text")
        public String text;

        @SerializedName("description")
        public String description;

        @SerializedName("amount")
        public String amount;

        @SerializedName("discounted_amount")
        public String discountedAmount;

        @SerializedName("offer_text")
        public String offerText;

        @SerializedName("pkg_desc_text")
        public String pkgDescText;

        @SerializedName("cta_text")
        public String CTAText;

        @SerializedName("voucher_code")
        public String voucherCode;

        @SerializedName("voucher_type")
        public String voucherType;

        @SerializedName("voucher_description")
        public String voucherDescription;

        @SerializedName("is_voucher_valid")
        public boolean isVoucherValid;

        @SerializedName("is_voucher_redeemed")
        public boolean isVoucherRedeemed;
    }
}
