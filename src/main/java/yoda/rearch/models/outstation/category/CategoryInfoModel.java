/*
 * Holds one category's display texts, flags and fare estimates, filled by Gson from the keys in
 * the annotations. Fare estimates are keyed by string, and each value wraps one Pricing object.
 */
package yoda.rearch.models.outstation.category;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import yoda.rearch.models.pricing.Pricing;

public class CategoryInfoModel {

    @SerializedName("merchandizing_text")
    public String merchandizingText;

    @SerializedName("fare_estimates")
    public HashMap<String, OutstationPricing> fareEstimates;

    @SerializedName("category_text")
    public String categoryText;

    @SerializedName("car_model_text")
    public String carModelText;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("show_merchandising_banner")
    public boolean showMerchandisingBanner;

    /**
     * Wrapper class, so each fare estimate value is read from a JSON object whose pricing key
     * holds the Pricing.
     */
    public static class OutstationPricing {
        @SerializedName("pricing")
        public Pricing pricing;
    }
}
