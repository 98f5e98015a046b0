/*
 * Gson-mapped pair of lists, upsell offers and plain offers, that Parceler can also bundle.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class OfferDetails {
    @SerializedName("upsell")
    public List<InstrumentUpSellOffer> upsellList;
    @SerializedName("offer")
    public List<InstrumentOffer> offersList;
}
