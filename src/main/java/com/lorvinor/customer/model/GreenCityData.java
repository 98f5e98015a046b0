/*
 * Gson model for green option settings: a header, a list of categories, and a map of option keys
 * to ConfigText display texts, with isValid requiring at least one option.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import java.util.LinkedHashMap;
import java.util.List;

public class GreenCityData implements Validatable  {
    @SerializedName("green_header")
    private String greenHeader;

    @SerializedName("green_category")
    private List<String> greenCategories;

    /**
     * LinkedHashMap keeps entries in the order Gson inserted them, which follows the JSON object,
     * so iteration shows options in the order they were sent.
     */
    @SerializedName("green_option")
    private LinkedHashMap<String, ConfigText> greenOptions;

    public List<String> getGreenCategories() {
        return greenCategories;
    }

    public String getGreenHeader() {
        return greenHeader;
    }

    public LinkedHashMap<String, ConfigText> getGreenOptionsMap() {
        return greenOptions;
    }

    @Override
    public boolean isValid() {
        // Header and categories are not checked, so either may be null on a valid object.
        return (greenOptions != null && !greenOptions.isEmpty());
    }

    public static class ConfigText {
        @SerializedName(value="display_text")
        private String displayText;

        @SerializedName(value="bottom_text")
        private String bottomText;

        @SerializedName(value="link_text")
        private String linkText;

        /**
         * Primitive, so false when the key is missing.
         */
        @SerializedName(value="show_offer_prime_to_sedan")
        private boolean showOfferPrimeToSedan;

        public String getBottomText() {
            return bottomText;
        }

        public String getDisplayText() {
            return displayText;
        }

        public String getLinkText() {
            return linkText;
        }

        public boolean isShowOfferPrimeToSedan() {
            return showOfferPrimeToSedan;
        }
    }
}
