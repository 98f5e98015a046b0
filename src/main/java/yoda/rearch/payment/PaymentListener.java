/*
 * Callbacks for instrument selection, removal, navigation and enabled-state changes. The info,
 * warning and cancel callbacks default to no-ops, so implementers may leave them out.
 */
package yoda.rearch.payment;

import android.os.Bundle;

import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.rearch.navigation.core.data.NavDestination;

public interface PaymentListener {
    void onInstrumentSelected(InstrumentItem instrument, Bundle bundle);

    void onInstrumentRemoved(InstrumentItem instrument);

    void onNavigate(NavDestination destination, Bundle args);

    void onEnabledChanged(boolean enabled);

    default void onInfo(String m) {
    }

    default void onWarning(String m) {
    }

    default void onCancel() {
    }
}
