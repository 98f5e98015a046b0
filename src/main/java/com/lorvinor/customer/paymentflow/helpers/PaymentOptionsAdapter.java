/*
 * Adapts the payment mode list to the payments screen by giving its base list a callback that
 * turns both kinds of tap into one listener call. An action tap passes the action on as given. An
 * instrument tap derives the action from the instrument's upper-cased type. Both paths build their
 * Bundle through the same static helper, so the listener gets the same keys whichever row was
 * tapped, and setOptions replaces the rows and redraws them.
 */
package com.lorvinor.customer.paymentflow.helpers;

import android.content.Context;
import android.os.Bundle;

import com.lorvinor.customer.payments.listeners.PaymentModeCallback;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.utils.PaymentModeAdapter;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import yoda.payment.model.Instrument;

/**
 * The payments screen's list: the user's instruments and the ways to add one, as the payment mode
 * list shows them. A tap reports the row's action with the instrument's details: a saved card opens
 * as DELETE_CARD, any other instrument or setup by its type (VPA, CASH, ADDCARD...).
 */
public class PaymentOptionsAdapter extends PaymentModeAdapter {

    public interface PaymentOptionsListener {
        void onPaymentOptionClicked(String action, Bundle paymentDetails);

        void onPaymentsUpdated();
    }

    public PaymentOptionsAdapter(Context context, final PaymentOptionsListener listener, final String currencyCode) {
        // The anonymous callback captures listener and currencyCode, so every tap reports the
        // values given at construction.
        super(context, new PaymentModeCallback() {
            @Override
            public void onActionSelected(String action, InstrumentItem item) {
                listener.onPaymentOptionClicked(action, details(item, currencyCode));
            }

            @Override
            public void onInstrumentSelected(InstrumentItem item) {
                Instrument instrument = item.mInstrument;
                // A null instrument, attributes or type gives an empty type, so the action becomes
                // an empty string instead of throwing.
                String type = instrument != null && instrument.attributes != null && instrument.attributes.type != null
                        ? instrument.attributes.type.toUpperCase() : "";
                // Both card types map to DELETE_CARD and any other type passes through. For
                // example, "card" upper-cases to CARD and becomes DELETE_CARD, while "vpa" becomes
                // "VPA".
                String action = "CARD".equals(type) || "PREPAID_CARD".equals(type) ? "DELETE_CARD" : type;
                listener.onPaymentOptionClicked(action, details(item, currencyCode));
            }
        }, "Payments", currencyCode, "payments", null);
    }

    public void setOptions(List<InstrumentItem> options) {
        // A null list becomes an empty one, so the base list never gets null, and no selected
        // instrument id is passed.
        setItems(options != null ? options : new ArrayList<>(), null);
        notifyDataSetChanged();
    }

    /**
     * currency_code and source_screen are always set. The instrument keys are added only when the
     * row has an instrument, so a row without one carries just those two.
     */
    private static Bundle details(InstrumentItem item, String currencyCode) {
        Bundle details = new Bundle();
        details.putString("currency_code", currencyCode);
        details.putString("source_screen", "payments");
        Instrument instrument = item.mInstrument;
        if (instrument != null) {
            details.putParcelable("PARCEL", Parcels.wrap(instrument));
            details.putString("instrument_id", instrument.instrumentId);
            // si_enabled holds the string form of siConsent, for example "true", and is left out
            // when the attributes or the consent are null, so readers can tell an absent value
            // from false.
            if (instrument.attributes != null && instrument.attributes.siConsent != null) {
                details.putString("si_enabled", String.valueOf(instrument.attributes.siConsent));
            }
        }
        return details;
    }
}
