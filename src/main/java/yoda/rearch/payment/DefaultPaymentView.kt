/*
 * Inflates the expanded default layout and sends its action button's debounced clicks to the
 * CtaListener. bindInstrument labels and enables the button from the listener's CTA only when the
 * instrument is visible. It also sets the bottom margin from isSelectable and stores a balance
 * value. saveState writes the last stored flow and balance to the bundle.
 */
package yoda.rearch.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.lorvinor.customer.R
import daltetia.payment.CtaListener
import daltetia.payment.ExtendedBasePaymentView
import daltetia.payment.InstrumentUiModel
import daltetia.payment.PaymentFlow
import quanolor.clicklistener.DebounceClickListener

class DefaultPaymentView(parent : ViewGroup, private val baseOperations: CtaListener) : ExtendedBasePaymentView() {

    private var context = parent.context
    private var paymentFlow: PaymentFlow? = null
    private var actionButton : AppCompatButton? = null
    /**
     * Written on every bind and saved under RECHARGE_BALANCE; it is 0 if saveState runs before any
     * bind.
     */
    private var rechargeBalance:Long = 0

    init {
        val view = LayoutInflater.from(context).inflate(getLayout(), parent, true)
        bindActionButton(view)
    }
    private fun getLayout() : Int {
        return R.layout.expanded_default_layout
    }
    private fun bindActionButton(view: View){
        actionButton = view.findViewById(R.id.expanded_action)
        actionButton?.setOnClickListener(DebounceClickListener{
            baseOperations.onCtaClicked()
        })
    }
    override fun saveState(bundle: Bundle): Bundle {
        bundle.putSerializable("CHANGE_PAYMENT_FLOW", paymentFlow)
        bundle.putLong("RECHARGE_BALANCE", rechargeBalance)
        return bundle
    }

    override fun isValid(): Boolean = true
    override fun bindInstrument(uiModel: InstrumentUiModel) {
        // Example: a rank of 500 and a lastUsedTime of 200 store 300.
        rechargeBalance = uiModel.rank - uiModel.lastUsedTime
        val cta = baseOperations.buildCta(uiModel)
        // A hidden instrument only disables the button, so any earlier text and paymentFlow stay
        // as they were.
        if (uiModel.isVisible) {
            actionButton?.text = cta.text
            paymentFlow = cta.flow
            actionButton?.isEnabled = true
            actionButton?.isClickable = true
        } else {
            actionButton?.isEnabled = false
            actionButton?.isClickable = false
        }
        val params = actionButton?.layoutParams as ViewGroup.MarginLayoutParams
        // Selectable instruments get the zero margin dimension and the others get the 24 one; the
        // params are assigned back so the new margin is applied.
        if (uiModel.isSelectable) {
            params.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.dk_margin_0)
        }
        else {
            params.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.dk_margin_24)
        }
        actionButton?.layoutParams = params
    }
}
