/*
 * Base model for one row of an instrument list. The constructor copies display text from the
 * instrument's attributes into public fields, subclasses then set drawable values and a visual
 * type, and callers read the fields directly. The visual type is an int kept apart from the
 * instrument's own type string: isSetup and getVisualType read the int, while equals, hashCode and
 * getType read the string. Two separately built items with the same type, title and subTitle
 * compare equal, and the offer lookups scan the instrument's offer lists by category.
 */
package com.lorvinor.customer.payments.models;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.List;

import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.InstrumentOffer;
import yoda.payment.model.InstrumentUpSellOffer;
import yoda.payment.model.OfferDetails;
import yoda.utils.ObjectsUtils;

public abstract class InstrumentItem {
    /**
     * Visual type codes stored through setVisualType; the constructor sets TYPE_INSTRUMENT and
     * subclasses may override it, and only TYPE_SETUP has its own check, isSetup.
     */
    public static final int TYPE_INSTRUMENT = 0;
    public static final int TYPE_SETUP = 1;
    public static final int TYPE_HEADING = 2;
    public static final int TYPE_CORP = 3;
    public static final int TYPE_INFO = 4;
    public static final int TYPE_SKIP_SETUP = 5;
    public static final int TYPE_OFFER = 6;
    public static final int TYPE_OFFER_INSTRUMENT = 7;
    public static final int TYPE_HYBRID = 8;

    public Instrument mInstrument;
    public boolean isNewItem;
    public int drawableMedium;
    public int drawableLarge;
    public CharSequence title;
    public String subTitle;
    public String errorText;
    public String newSubTitle;
    public String newTitle;
    public String nickName;
    public String inActiveText;
    public String description;
    public String offerDescription;
    public boolean isAction;
    public CharSequence contentDescription;
    public CharSequence compactTitle;
    public int drawableTiny;
    public SpannableStringBuilder selectedSubtitle;
    public int subTitleDrawable = 0;
    public String walletInstrumentType;
    public String flow;
    public DisclaimerTextsData disclaimerTextsData;
    public boolean isCorpChecked;
    public boolean openSearch;
    public boolean isDisabled;
    public String textColor;
    public String imageUrl;
    public String originalInstrumentType;
    public boolean isNonTrusted;
    /**
     * Holds the visual type code, not the instrument's type string returned by getType.
     */
    private int instrumentType;
    public Bitmap imageBitmap;
    public boolean isActive = true;

    public boolean isSelected;

    public String ctaText;

    /**
     * Accepts a null instrument or null attributes and leaves the text fields null in that case.
     * compactTitle starts as the same title, and subclasses may replace it after super returns.
     */
    public InstrumentItem(Instrument instrument) {
        this.mInstrument = instrument;
        drawableTiny = 0;
        drawableMedium = 0;
        drawableLarge = 0;
        if (instrument != null) {
            InstrumentAttributes attributes = instrument.attributes;
            if (attributes != null) {
                this.title = attributes.title;
                this.subTitle = attributes.subTitle;
                this.textColor = attributes.textColor;
                this.newTitle = attributes.newTitle;
                this.newSubTitle = attributes.newSubTitle;
                this.compactTitle = attributes.title;
                this.errorText = attributes.errorText;
                this.description = attributes.description;
                this.offerDescription = attributes.offerDescription;
                this.walletInstrumentType = attributes.subType;
            }
        }
        // Set last so that subclass constructors, which run after this one, can override it.
        setVisualType(TYPE_INSTRUMENT);
    }

    @Override
    public boolean equals(Object item) {

        // Only the instrument type string, title and subTitle are compared, so items of different
        // subclasses or visual types can still be equal; an item with a null title falls back to
        // identity.
        if (item instanceof InstrumentItem) {
            InstrumentItem that = (InstrumentItem) item;
            if (title == null) {
                return super.equals(item);
            } else {
                return (getType().equals(that.getType()) && areObjSame(title, that.title) && areObjSame(subTitle, that.subTitle));
            }
        }
        return super.equals(item);
    }

    /**
     * Null-safe equality: two nulls are equal, and a null and a non-null are not.
     */
    private <T> boolean areObjSame(T currValue, T newValue) {
        if (currValue != null) {
            return currValue.equals(newValue);
        } else {
            return newValue == null;
        }
    }

    @Override
    public int hashCode() {
        // Mirrors equals: an identity hash for a null title, otherwise a hash of the same three
        // fields; getType() is never null because it returns "" instead.
        if (title == null) {
            return super.hashCode();
        }
        int result = getType().hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + (subTitle != null ? subTitle.hashCode() : 0);
        return result;
    }


    public boolean isSetup() {
        return instrumentType == TYPE_SETUP;
    }

    public void setVisualType(int visualType) {
        this.instrumentType = visualType;
    }

    public int getVisualType() {
        return instrumentType;
    }

    /**
     * This getter and the three after it return an empty string instead of null when the
     * instrument, its attributes or the value is missing.
     */
    public String getSubType() {
        return mInstrument != null && mInstrument.attributes != null && ObjectsUtils.isNotEmpty(mInstrument.attributes.subType) ?
                mInstrument.attributes.subType : "";
    }

    public String getType() {
        return mInstrument != null && mInstrument.attributes != null && ObjectsUtils.isNotEmpty(mInstrument.attributes.type) ?
                mInstrument.attributes.type : "";
    }


    public String getBrand() {
        return mInstrument != null && mInstrument.attributes != null && ObjectsUtils.isNotEmpty(mInstrument.attributes.brand) ?
                mInstrument.attributes.brand : "";
    }

    public String getCompactLabel() {
        return mInstrument != null && mInstrument.attributes != null && !TextUtils.isEmpty(mInstrument.attributes.compactLabel) ?
                mInstrument.attributes.compactLabel : "";
    }

    /**
     * Returns the text of the first offer whose categories contain the category. For offers
     * [{categories:["a"]},{categories:["a","b"]}] and category "b", the second offer's text comes
     * back; an empty category or no match gives "".
     */
    public String getOfferText(String category) {
        if (!TextUtils.isEmpty(category) && mInstrument != null) {
            OfferDetails offerDetails = mInstrument.offerDetails;
            if (offerDetails != null && offerDetails.offersList != null) {
                List<InstrumentOffer> offersList = offerDetails.offersList;
                for (InstrumentOffer offer : offersList) {
                    if (offer.categories != null && offer.categories.contains(category)) {
                        return offer.text;
                    }
                }
            }
        }

        return "";
    }

    /**
     * Runs the same first-match scan over the upsell list but returns the offer object itself, or
     * null when nothing matches.
     */
    public InstrumentUpSellOffer getUpSellOffer(String category) {

        if (!TextUtils.isEmpty(category) && mInstrument != null && mInstrument.offerDetails != null &&
                mInstrument.offerDetails.upsellList != null) {
            List<InstrumentUpSellOffer> upSellList = mInstrument.offerDetails.upsellList;
            for (InstrumentUpSellOffer upSell : upSellList) {
                if (upSell.categories != null && upSell.categories.contains(category)) {
                    return upSell;
                }
            }
        }
        return null;
    }

    /**
     * Turns both a missing offer and an offer with null text into an empty string.
     */
    public String getUpSellOfferText(String category) {
        InstrumentUpSellOffer upSellOffer = getUpSellOffer(category);
        return upSellOffer != null && upSellOffer.text != null ? upSellOffer.text : "";
    }
}
