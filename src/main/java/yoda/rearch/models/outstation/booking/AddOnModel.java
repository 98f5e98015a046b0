/*
 * Gson and Parceler model for one booking add-on offer: package id, amount, applied flag, image,
 * call-to-action text and an optional consent sheet.
 */
package yoda.rearch.models.outstation.booking;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

import yoda.rearch.models.pricing.UpSellBottomSheetData;
import yoda.utils.ObjectsUtils;

@Parcel
public class AddOnModel {
    @SerializedName("package_id")          public String packageId;
    @SerializedName("amount")              public String amount;
    @SerializedName("applied")             public boolean applied;
    @SerializedName("image_url")           public String imageUrl;
    @SerializedName("accept_cta")          public String acceptCta;
    @SerializedName("sub_text")            public String subText;
    @SerializedName("consent")             public UpSellBottomSheetData bottomSheetData;

    /**
     * text and type have no SerializedName, so Gson matches them by field name.
     */
    public String text;

    public String type;

    /**
     * Usable only when both text and packageId are present; amount, applied and the other fields
     * are not checked.
     */
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(text) && ObjectsUtils.isNotEmpty(packageId);
    }

}
