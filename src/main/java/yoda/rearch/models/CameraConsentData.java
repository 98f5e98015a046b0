/*
 * Gson maps the dash-cam consent screen from JSON into these fields. isValid is true when any of
 * header, items, consent, subHeader or knowMoreData passes StringUtils.isValid; bookingCta is not
 * checked, so data holding only bookingCta is invalid.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.lorvinor.annotations.Validatable;

import yoda.utils.StringUtils;

public class CameraConsentData implements Validatable {

    @SerializedName("header")
    public CarDashcamHeader header;

    @SerializedName("items")
    public List<CarDashcamItems> items;

    @SerializedName("consent")
    public CarDashCamConsent consent;

    @SerializedName("know_more_cta")
    public CarDashCamKnowMoreData knowMoreData;

    @SerializedName("booking_cta")
    public String bookingCta;

    @SerializedName("sub_header")
    public CarDashcamSubHeader subHeader;

    @Override
    public boolean isValid() {
        return StringUtils.isValid(header) || StringUtils.isValid(items) || StringUtils.isValid(consent) || StringUtils.isValid(subHeader) ||
                StringUtils.isValid(knowMoreData);

    }
}
