/*
 * Maps each payment instrument from the server onto the list-row model that displays it. create
 * upper-cases the instrument's attributes.type and switches on it, so the match ignores case, and
 * several types share one model. Rows that start a setup, add or activation flow instead of paying
 * get isAction set right after construction. Instruments with no attributes, no type or an
 * unlisted type all get the generic InstrumentPaymentItem. create returns null for a UPI intent
 * with no matching app, which createWithDisabled and other callers must handle.
 */
package com.lorvinor.customer.payments.utils;

import com.lorvinor.customer.payments.models.AmazonPayItem;
import com.lorvinor.customer.payments.models.CardInstrumentItem;
import com.lorvinor.customer.payments.models.CardItem;
import com.lorvinor.customer.payments.models.CompactCardInstrumentItem;
import com.lorvinor.customer.payments.models.CorpWalletItem;
import com.lorvinor.customer.payments.models.DefaultInstrumentItem;
import com.lorvinor.customer.payments.models.DefaultInstrumentItem2;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.OlaCreditItem;
import com.lorvinor.customer.payments.models.OlaCreditSetupItem;
import com.lorvinor.customer.payments.models.OlaMoneyItem;
import com.lorvinor.customer.payments.models.PaytmSecondaryItem;
import com.lorvinor.customer.payments.models.PaytmWalletItem;
import com.lorvinor.customer.payments.models.PhonePeSecondaryItem;
import com.lorvinor.customer.payments.models.PhonePeWalletItem;
import com.lorvinor.customer.payments.models.UpiAccountItem;
import com.lorvinor.customer.payments.models.UpiAppItem;
import com.lorvinor.customer.payments.models.WalletItem;
import com.lorvinor.customer.upi.UpiInstrument;
import com.lorvinor.customer.upi.UpiSavedInstrument;
import com.lorvinor.customer.upi.UpiStatusInstrument;

import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentPaymentItem;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.modes.AddPrepaidCardInstrument;

public class InstrumentsFactory {

    /**
     * Creates the InstrumentItem for the given Instrument
     * @param instrument
     * @return InstrumentItem
     */
    public static InstrumentItem create(Instrument instrument) {
        // The instrument must be non-null, while its attributes and type may be missing. Example:
        // type "card" becomes "CARD" and yields a CardItem built with false as its second
        // argument.
        InstrumentItem item = null;
        if (instrument.attributes != null && instrument.attributes.type != null) {
            switch (instrument.attributes.type.toUpperCase()) {
                case "AMAZONPAY_WALLET":
                    item = new AmazonPayItem(instrument);
                    break;
                case "SETUP_EXTERNAL_VPA":
                    item = new UpiSavedInstrument(instrument);
                    // The action rows are the external VPA setup and add, both prepaid-card adds,
                    // ADDCARD, ADDANOTHERCARD, ADDOM and ACTIVATE_OC; no other case touches
                    // isAction.
                    item.isAction = true;
                    break;
                case "LINKPAYTMWALLET":
                    item = new PaytmWalletItem(instrument);
                    break;
                case "PHONEPE_WALLET":
                    item = new PhonePeSecondaryItem(instrument);
                    break;
                case "CHOOSE_UPI_INTENT":
                    item = new DefaultInstrumentItem(instrument);
                    break;
                case "LINKAMAZONPAYWALLET":
                    item = new WalletItem(instrument);
                    break;
                case "ADD_EXTERNAL_VPA":
                    item = new UpiInstrument(instrument);
                    item.isAction = true;
                    break;
                case "OLA_CREDIT":
                    item = new OlaCreditItem(instrument);
                    break;
                case "ADDPREPAIDCARD":
                // These two labels fall through to one model, as do CARD with PREPAID_CARD and the
                // three UPI account types below.
                case "ADDANOTHERPREPAIDCARD":
                    item = new AddPrepaidCardInstrument(instrument);
                    item.isAction = true;
                    break;
                case "ADDCARD":
                    item = new CardInstrumentItem(instrument);
                    item.isAction = true;
                    break;
                case "OM":
                    item = new OlaMoneyItem(instrument);
                    break;
                case "VPA":
                    item = new UpiStatusInstrument(instrument);
                    break;
                case "CARD":
                case "PREPAID_CARD":
                    item = new CardItem(instrument, false);
                    break;
                case "CASH":
                    item = new DefaultInstrumentItem2(instrument);
                    break;
                case "CORP":
                    item = new CorpWalletItem(instrument);
                    break;
                case "ADDOM":
                    item = new CompactCardInstrumentItem(instrument,true);
                    item.isAction = true;
                    break;
                case "UNI_UPI_ACCOUNT":
                case "SETUP_UPI_ACCOUNT":
                case "UPI_ACCOUNT":
                    item = new UpiAccountItem(instrument);
                    break;
                case "LINKPHONEPEWALLET":
                    item = new PhonePeWalletItem(instrument);
                    break;
                case "ADDANOTHERCARD":
                    item = new CardInstrumentItem(instrument);
                    item.isAction = true;
                    break;
                case "UPI_INTENT":
                    item = new UpiAppItem(instrument);
                    // No matching UPI app: report it and skip this instrument
                    if (item.title == null) {
                        // The missing app is reported under the instrument's defaultInstrumentType
                        // before the row is dropped.
                        PaymentAnalytics.sendDefaultUpiAppNotFound(instrument.attributes.defaultInstrumentType);
                        // This is the only branch in which create returns null.
                        item = null;
                    }
                    break;
                case "ACTIVATE_OC":
                    item = new OlaCreditSetupItem(instrument);
                    item.isAction = true;
                    break;
                case "PAYTM_WALLET":
                    item = new PaytmSecondaryItem(instrument);
                    break;
                default:
                    // An unlisted type still gets a generic row rather than being dropped.
                    item = new InstrumentPaymentItem(instrument);
            }
        } else {
            // Missing attributes or a missing type take the same generic model as an unlisted
            // type.
            item = new InstrumentPaymentItem(instrument);
        }
        return item;
    }

    /**
     * Returns InstrumentItem for the given Instrument with isDisabled property set as per given parameter isDisabled
     * @param instrument
     * @param isDisabled
     * @return InstrumentItem
     */
    public static InstrumentItem createWithDisabled(Instrument instrument, boolean isDisabled) {
        // create may return null in the UPI intent case, so the flag is set only on a real item
        // and null is passed straight back.
        InstrumentItem item = InstrumentsFactory.create(instrument);
        if (item != null) {
            item.isDisabled = isDisabled;
        }
        return item;
    }
}
