/*
 * Holds a benefit title and its colour for list-style display.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class CreditConsentBenefitsListWise {
    @SerializedName("title")
    public String title;
    @SerializedName("titleColor")
    public String titleColor;
}
