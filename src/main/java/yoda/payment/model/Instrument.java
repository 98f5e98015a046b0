/*
 * Models a payment instrument read from JSON by Gson and parcelled through Instrument$$Parcelable.
 * Equality and hashing rest on instrumentId and fall back to the title when there is no id. The
 * Builder fills only attributes and availability.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.payment.InstrumentAdditionalAttributes;

import java.util.Optional;

import org.parceler.Parcel;

import yoda.utils.ObjectsUtils;

@Parcel
public class Instrument {
    public String instrumentId;
    @SerializedName("attributes")
    public InstrumentAttributes attributes = new InstrumentAttributes();
    @SerializedName("additional_attributes")
    public InstrumentAdditionalAttributes instrumentAdditionalAttributes;
    @SerializedName("availability")
    public AvailabilityRule availabilityRule = new AvailabilityRule();
    @SerializedName("offer_detail")
    public OfferDetails offerDetails;
    /**
     * Null means no balance is known; the parcel wrapper keeps null apart from zero.
     */
    public Long walletBalance = null;
    public String inActiveText;

    public boolean isActive = true;

    @Override
    public boolean equals(Object obj) {
        // Two instruments with the same non-null id are equal whatever their other fields; with
        // both ids null, equal titles decide; any other case uses identity.
        if (obj != null) {
            final Instrument that = (Instrument) obj;
            if (this.instrumentId != null) {
                return this.instrumentId.equals(that.instrumentId);
            } else if (that.instrumentId == null && this.attributes.title != null) {
                return this.attributes.title.equals(that.attributes.title);
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses the hash of the id. With a null id the title's hash is used, and with neither the
        // identity hash.
        return instrumentId != null ? instrumentId.hashCode()
                : attributes != null && attributes.title != null ? attributes.title.hashCode() : super.hashCode();
    }

    /**
     * Tests whether the collection from getCurrency contains the given code; a null rule or a null
     * collection gives false, while a collection holding "X" with code "X" gives true.
     */
    public boolean isAvailableInCountry(String countryCode) {
        return (Boolean) Optional.ofNullable(availabilityRule)
                .map(AvailabilityRule::getCurrency)
                .map(currencies -> currencies.contains(countryCode)).orElse(Boolean.FALSE);
    }


    public static class Builder {
        private InstrumentAttributes attr = new InstrumentAttributes();
        private AvailabilityRule rule = new AvailabilityRule();

        public Builder() {
        }

        public Builder attribute(InstrumentAttributes attr) {
            this.attr = attr;
            return this;
        }


        public Builder availability(AvailabilityRule rule) {
            this.rule = rule;
            return this;
        }


        /**
         * Objects from build have a null instrumentId, so equals compares them by title; attr and
         * rule are assigned, not copied, so two builds share them.
         */
        public Instrument build() {
            Instrument instrument = new Instrument();
            instrument.attributes = attr;
            instrument.availabilityRule = rule;
            return instrument;
        }
    }
}
