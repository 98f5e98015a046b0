/*
 * Plain offer card fields mapped from JSON through Gson names and bundled through Parceler.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class PaymentOffer {
    @SerializedName("cta")
    public String cta;
    @SerializedName("sub_title")
    public String subTitle;
    /**
     * May be null or empty; the parcel code keeps these two cases apart.
     */
    @SerializedName("categories")
    public List<String> categories;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("title")
    public String title;
    @SerializedName("brand")
    public String brand;
    @SerializedName("url")
    public String url;
    @SerializedName("bg_url")
    public String bgUrl;
}
