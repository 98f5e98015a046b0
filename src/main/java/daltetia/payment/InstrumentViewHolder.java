/*
 * Binds a selectable instrument row and, when the row is checked, expands an InstrumentPaymentView
 * inside it. The constructor builds that payment view in the instrument_payment_container view.
 * setChecked records the state, and the next bindIcon uses it to expand or collapse the row and
 * then reports the position to the SelectionListener.
 */
package daltetia.payment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lorvinor.customer.daltetia.R;

public class InstrumentViewHolder extends BaseInstrumentViewHolder {

    private final SelectionListener positionListener;
    private boolean checked;

    public InstrumentViewHolder(@NonNull View itemView,PaymentViewFactory viewFactory,PaymentCallback callback,SelectionListener listener) {
        super(itemView,callback);
        positionListener = listener;
        // The cast requires the instrument_payment_container view to be a ViewGroup.
        paymentView = new InstrumentPaymentView(topDivider.getContext(),(ViewGroup)topDivider,viewFactory);
        paymentView.setCallback(callback);
    }

    public interface SelectionListener {
        void onSelected(int position);
    }

    public static int getLayoutResId() {
        return R.layout.basic_payment_instrument_layout;
    }

    private void notifyPosition(int position){
        positionListener.onSelected(position);
    }

    @Override
    public void bindIcon(InstrumentUiModel model,int position) {
        super.bindIcon(model, position);
        this.model = model;
        if (model != null) {
            titleView.setText(model.heading);

            // ctaText is rebuilt on every bind from instrumentKey, the merchant id (or "" when
            // absent) and the flow (or NONE when paymentParams is null).
            this.model.ctaText = formatLabel(titleView.getContext(),model.instrumentKey,model.paymentParams != null && !TextUtils.isEmpty(model.paymentParams.merchantId) ? model.paymentParams.merchantId : "",model.paymentParams != null ? model.paymentParams.flow : PaymentFlow.NONE);
            // A nonzero status leaves both dividers as they were last set on this reused row.
            if (this.model.status == 0) {
                bottomDivider.setVisibility(View.VISIBLE);
                middleDivider.setVisibility(View.GONE);
            }

            if (checked && callback != null) {
                paymentView.bind(this.model);
                topDivider.setVisibility(View.VISIBLE);
                // Posting defers the listener call until after this bind has returned.
                this.topDivider.post(() -> notifyPosition(position));
            } else {
                topDivider.setVisibility(View.GONE);
            }
        }
    }

    public InstrumentUiModel getModel(){
        return model;
    }

    /**
     * Only records the state; the payment area changes on the next bindIcon.
     */
    public void setChecked(boolean checked){
        this.checked = checked;
        radioButton.setChecked(checked);
    }
}
