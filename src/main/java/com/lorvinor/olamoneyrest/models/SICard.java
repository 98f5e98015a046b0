/*
 * Gson model of a saved card's summary; cardNumber holds only the last four digits, alongside
 * type, description and brand.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class SICard {

    @SerializedName("last_four_digits")
    public String cardNumber;

    @SerializedName("card_type")
    public String cardType;

    @SerializedName("description")
    public String cardDescription;

    @SerializedName("card_brand")
    public String cardBrand;

}
