package yoda.rearch.payment;

import android.os.Bundle;

import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.rearch.navigation.core.data.NavActions;

/**
 * What a {@link PaymentController} tells its host: the sheet was switched on or off, an instrument
 * was picked (with its extra params, e.g. "ATTR_CVV") or changed, a screen is to be opened, the
 * sheet was closed, or a link in it was tapped. onClose and onUrlClicked do nothing by default
 * (see {@link PaymentCallbacksDefaults}).
 */
public interface PaymentCallbacks {

    void onToggle(boolean enabled);

    void onInstrumentSelected(InstrumentItem selectedInstrument, Bundle params);

    void onInstrumentChanged(InstrumentItem selectedInstrument);

    void onNavigate(NavActions action, Bundle params);

    default void onClose() {
        PaymentCallbacksDefaults.onClose(this);
    }

    default void onUrlClicked(String url) {
        PaymentCallbacksDefaults.onUrlClicked(this, url);
    }
}
