/*
 * Abstract ViewModel contract: a LiveData list of payment option items, plus a call that starts
 * listening for updates.
 */
package yoda.rearch.payment.sidemenu;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.lorvinor.customer.payments.models.InstrumentItem;

import java.util.List;

public abstract class PaymentOptionViewModal extends ViewModel {
    public abstract LiveData<List<InstrumentItem>> getOptions();
    public abstract void startListening();
}
