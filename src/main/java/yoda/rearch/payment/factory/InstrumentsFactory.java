/*
 * Maps a payment Instrument to the InstrumentItem subclass that displays it, choosing by its
 * attributes.type string in upper case. Instruments with no attributes, no type or an unknown type
 * fall back to the generic InstrumentPaymentItem. Types that start an add or setup flow get
 * isAction set to true after construction. createInstrumentWithDisabledState wraps
 * createInstrument and copies disabled, active and inactive-text state onto the result.
 */
package yoda.rearch.payment.factory;

import com.lorvinor.customer.payments.models.CardItem;
import com.lorvinor.customer.payments.models.CompactCardInstrumentItem;
import com.lorvinor.customer.payments.models.CorpWalletItem;
import com.lorvinor.customer.payments.models.DefaultInstrumentItem;
import com.lorvinor.customer.payments.models.InfoInstrumentItem;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaytmSecondaryItem;
import com.lorvinor.customer.payments.models.PaytmWalletItem;
import com.lorvinor.customer.payments.models.PhonePeSecondaryItem;
import com.lorvinor.customer.payments.models.PhonePeWalletItem;
import com.lorvinor.customer.payments.models.AmazonPayItem;
import com.lorvinor.customer.payments.models.UpiAppItem;
import com.lorvinor.customer.payments.models.UpiAccountItem;
import com.lorvinor.customer.payments.models.WalletItem;
import com.lorvinor.customer.upi.UpiInstrument;
import com.lorvinor.customer.upi.UpiSavedInstrument;
import com.lorvinor.customer.upi.UpiStatusInstrument;

import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentPaymentItem;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.modes.ActivateOcInstrument;
import yoda.rearch.payment.modes.ActivateOcNewInstrument;
import yoda.rearch.payment.modes.AddCardInstrument;
import yoda.rearch.payment.modes.AddPrepaidCardInstrument;
import yoda.rearch.payment.modes.CashInstrument;
import yoda.rearch.payment.modes.OmInstrument;
import yoda.rearch.payment.modes.OlaCreditInstrument;

public class InstrumentsFactory {
    public static InstrumentItem createInstrument(Instrument instrument) {
        // Checked first because a null type would throw at toUpperCase below.
        if (instrument.attributes == null || instrument.attributes.type == null) return new InstrumentPaymentItem(instrument);
        // Holds the subclasses that need isAction set or a null check before they are returned.
        InstrumentItem ins;
        // Matching ignores the input's case: "card" and "Card" both become "CARD" and reach
        // CardItem.
        switch (instrument.attributes.type.toUpperCase()) {
            case "CASH":
                return new CashInstrument(instrument);

            case "CORP":
                return new CorpWalletItem(instrument);

            // Prepaid and regular cards share one item type, both built with the true flag.
            case "PREPAID_CARD":
            case "CARD":
                return new CardItem(instrument, true);
            case "AMAZONPAY_WALLET":
                return new AmazonPayItem(instrument);
            case "OM":
                return new OmInstrument(instrument);

            case "PAYTM_WALLET":
                return new PaytmSecondaryItem(instrument);

            case "VPA":
                return new UpiStatusInstrument(instrument);

            // All three UPI account variants produce the same UpiAccountItem.
            case "UNI_UPI_ACCOUNT":
            case "SETUP_UPI_ACCOUNT":
            case "UPI_ACCOUNT":
            return new UpiAccountItem(instrument);

            case "OLA_CREDIT":
                return new OlaCreditInstrument(instrument);
            // Activation entries are marked as actions here rather than by their own constructors.
            case "ACTIVATE_OC":
                ins = new ActivateOcInstrument(instrument);
                ins.isAction = true;
                return ins;
            case "ACTIVATE_OC_NEW":
                ins = new ActivateOcNewInstrument(instrument);
                ins.isAction = true;
                return ins;
            case "LINKAMAZONPAYWALLET":
                return new WalletItem(instrument);
            // If the built item has no title, the default-UPI-app-missing event is sent with the
            // instrument's defaultInstrumentType and null is returned, so callers must handle a
            // null item.
            case "UPI_INTENT":
                ins = new UpiAppItem(instrument);
                if (ins.title == null) {
                    PaymentAnalytics.sendDefaultUpiAppNotFound(instrument.attributes.defaultInstrumentType);
                    ins = null;
                }
                return ins;
            case "SETUP_EXTERNAL_VPA":
                ins = new UpiSavedInstrument(instrument);
                ins.isAction = true;
                return ins;

            // Choosing a UPI app uses the default instrument item, which is not marked as an
            // action.
            case "CHOOSE_UPI_INTENT":
                return new DefaultInstrumentItem(instrument);

            case "PHONEPE_WALLET":
                return new PhonePeSecondaryItem(instrument);

            // The add and setup VPA entries are both actions, but they use different UPI item
            // classes.
            case "ADD_EXTERNAL_VPA":
                ins = new UpiInstrument(instrument);
                ins.isAction = true;
                return ins;

            case "ADDOM":
                ins = new CompactCardInstrumentItem(instrument, true);
                ins.isAction = true;
                return ins;

            case "ADDCARD":
                ins = new AddCardInstrument(instrument);
                ins.isAction = true;
                return ins;

            // Both prepaid card add variants produce the same action item.
            case "ADDPREPAIDCARD":
                case "ADDANOTHERPREPAIDCARD":
            ins = new AddPrepaidCardInstrument(instrument);
            ins.isAction = true;
            return ins;

            // Text-only authorization row, built as an info item.
            case "AUTHORIZE_TEXT":
                return new InfoInstrumentItem(instrument);

                // Wallets
            case "LINKPAYTMWALLET":
                return new PaytmWalletItem(instrument);
            case "LINKPHONEPEWALLET":
                return new PhonePeWalletItem(instrument);
            // Produces the same action item as ADDCARD.
            case "ADDANOTHERCARD":
                ins = new AddCardInstrument(instrument);
                ins.isAction = true;
                return ins;

            // Unknown types render with the generic item instead of being dropped.
            default:
                return new InstrumentPaymentItem(instrument);
        }
    }

    /**
     * Returns null unchanged when createInstrument drops a UPI intent entry. Otherwise it
     * overwrites the item's disabled flag with the argument and copies isActive and inActiveText
     * from the instrument.
     */
    public static InstrumentItem createInstrumentWithDisabledState(Instrument instrument, boolean isDisabled) {
        InstrumentItem instrumentItem = createInstrument(instrument);
        if (instrumentItem != null) {
            instrumentItem.isDisabled = isDisabled;
            instrumentItem.isActive = instrument.isActive;
            instrumentItem.inActiveText = instrument.inActiveText;
        }
        return instrumentItem;
    }
}
