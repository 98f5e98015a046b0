/*
 * Gson target for phone-number entry settings: a flags base URL, a default country code, three
 * validation message texts and the list of supported countries. Each CountryPhoneNumberDetail
 * gives a country's name, codes, allowed length range, hint, support contacts and permitted
 * leading digits.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountriesConfig {

    @SerializedName("flags_base_url") public String flagsBaseUrl;
    @SerializedName("country") public String defaultCountryCode;
    @SerializedName("empty_mobile_number_text") public String  emptyMobileNumberText;
    @SerializedName("minimum_number_of_digit_text")  public String minimumNumberOfDigitText;
    @SerializedName("invalid_start_digit_text")  public String invalidStartDigitText;
    @SerializedName("supported_countries") public ArrayList<CountryPhoneNumberDetail> supportedCountriesList;

    public static class CountryPhoneNumberDetail {
        @SerializedName("name") public String name;
        @SerializedName("country_code") public String countryCode;
        @SerializedName("dialing_code") public String dialingCode;
        /**
         * Both lengths are 0 when their keys are missing from the JSON.
         */
        @SerializedName("max_phone_no_length") public int maxPhoneLength;
        @SerializedName("min_phone_no_length") public int minPhoneLength;
        /**
         * transient makes Gson skip this field in both directions, so it stays null after parsing
         * until other code assigns it.
         */
        public transient String url;
        @SerializedName("hint_text") public String hintText;
        @SerializedName("support_email") public String supportEmail;
        @SerializedName("support_number") public String supportNumber;
        @SerializedName("allowed_start_digits") public ArrayList<Integer> allowedStartDigits;
    }
}
