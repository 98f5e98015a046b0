/*
 * Turns a saved card instrument into a display item: it picks the title (optionally the nickname
 * form), sets icons by brand and builds an accessibility description from the title's last four
 * characters.
 */
package com.lorvinor.customer.payments.models;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.payments.utils.PaymentUtils;

import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.utils.ObjectsUtils;

public class CardItem extends InstrumentItem {
    private static final int COMPACT_TITLE_LENGTH = 9;

    /**
     * Reads instrument.attributes without null checks, so both must be non-null. When useNickName
     * is true and titleWithNickName is non-empty, that text becomes both compactTitle and title;
     * otherwise the plain title does.
     */
    public CardItem(Instrument instrument, boolean useNickName) {
        super(instrument);

        drawableTiny = getTinyDrawable(instrument.attributes.brand);
        drawableMedium = PaymentUtils.getCardBrandIcon(instrument.attributes.brand);
        drawableLarge = PaymentUtils.getCardIcon(instrument.attributes.brand);
        this.compactTitle = (ObjectsUtils.isNotEmpty(instrument.attributes.titleWithNickName) && useNickName) ? instrument.attributes.titleWithNickName :
                instrument.attributes.title;
        InstrumentAttributes attributes = instrument.attributes;
        this.contentDescription = getContentDescription(attributes.brand, attributes.title);
        this.title = compactTitle;
        this.subTitle = instrument.attributes.subTitle;
        this.nickName = instrument.attributes.subTitle;
    }

    private int getTinyDrawable(String brand) {
        return 0;
    }

    private String getCompactTitle(String title) {
        if (title != null) {
            return title.length() <= 9 ? title : title.substring(title.length() - 9);
        } else {
            OLog.l("card title null");
        }
        return "";
    }

    /**
     * Returns null for an empty title; otherwise it takes the last four characters, so an empty
     * brand with title "XXXX 4242" gives "Card ending with 4242".
     */
    private String getContentDescription(String brand, String cardTitle) {
        if (ObjectsUtils.isEmpty(cardTitle)) {
            return null;
        }

        String cardBrand = ObjectsUtils.isNotEmpty(brand) ? brand : "Card";
        String lastDigit = cardTitle.substring(cardTitle.length() - 4);
        return cardBrand + " ending with " + lastDigit;
    }
}
