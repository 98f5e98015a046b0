/*
 * ViewModelProvider factory that builds PaymentOptionsViewModel from the payment source and
 * context given to its constructor.
 */
package yoda.rearch.payment.sidemenu;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class PaymentOptionViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;
    private String paymentSource;

    public PaymentOptionViewModelFactory(String paymentSource, Context context) {
        this.context = context;
        this.paymentSource = paymentSource;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new PaymentOptionsViewModel(context, paymentSource);
    }
}
