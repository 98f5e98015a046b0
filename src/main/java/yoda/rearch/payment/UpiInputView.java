/*
 * A payment view that takes a UPI entry in a text field and drives a call-to-action button from
 * it. The constructor inflates the layout into the parent and wires the button, through a
 * debounced listener, to notify the CtaListener only while the field is non-empty. bindInstrument
 * sets the button text from the listener and keeps the button's style in step with the field as
 * the user types. saveState writes the typed text and the ADD_AND_PAY flow into a Bundle.
 */
package yoda.rearch.payment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.lorvinor.customer.R;

import daltetia.payment.CtaInfo;
import daltetia.payment.CtaListener;
import daltetia.payment.ExtendedBasePaymentView;
import daltetia.payment.InstrumentUiModel;
import daltetia.payment.PaymentFlow;

import java.util.Objects;

import quanolor.clicklistener.DebounceClickListener;

public class UpiInputView extends ExtendedBasePaymentView {
    private final AppCompatEditText upiInput;
    private final AppCompatButton ctaButton;
    private final CtaListener listener;

    public UpiInputView(ViewGroup parent, CtaListener ctaListener) {
        listener = ctaListener;
        LayoutInflater inflate = LayoutInflater.from(parent.getContext());
        // With attachToRoot true, inflate returns the parent rather than the new layout, so the
        // lookups below search the whole parent and take the first view with each id.
        View root = inflate.inflate(getLayoutId(), parent, true);
        upiInput = root.findViewById(R.id.input_layout_upi);
        ctaButton = root.findViewById(R.id.expanded_action);
        // The lambda is cast to DebounceClickListener so that clicks go through that listener
        // type.
        ctaButton.setOnClickListener((DebounceClickListener) v -> this.onCtaClicked(ctaListener, v));
    }

    private void onCtaClicked(CtaListener ctaListener, View v) {
        if (isValid()) {
            ctaListener.onCtaClicked();
        }
    }

    private int getLayoutId() {
        return R.layout.expanded_setup_upi_layout;
    }

    /**
     * Save the input data.
     *
     * @param bundle A bundle to store the data
     * @return a bundle containing the input data
     */
    @Override
    public Bundle saveState(Bundle bundle) {
        Editable text = upiInput.getText();
        // Throws NullPointerException when the field has no Editable, so a null string is never
        // saved.
        Objects.requireNonNull(text);
        bundle.putString("CHANGE_PAYMENT_UPI_DATA", text.toString());
        bundle.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.ADD_AND_PAY);
        return bundle;
    }

    /**
     * @return true if the input is not empty
     */
    @Override
    public boolean isValid() {
        return isInputFilled();
    }

    @Override
    public void bindInstrument(InstrumentUiModel instrument) {
        // Styles the button for the field's current content before any typing, so a field that is
        // already filled starts in the filled style.
        listener.styleButton(ctaButton, isInputFilled());
        CtaInfo info = listener.buildCta(instrument);
        ctaButton.setText(info.text);
        upiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restyles after every edit. TextUtils.isEmpty is false for any non-empty text, so
                // a single space counts as filled and also passes isValid.
                listener.styleButton(ctaButton, isInputFilled());
            }
        });
    }

    private boolean isInputFilled() {
        return !TextUtils.isEmpty(upiInput.getText());
    }


}
