/*
 * Inflates the expanded card setup layout into the parent and gives its action button to a
 * CtaListener. bindInstrument enables and styles the button through the listener and labels it
 * from buildCta. saveState always records the add-and-pay flow with the card payment mode,
 * whatever instrument was bound.
 */
package yoda.rearch.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorvinor.customer.databinding.ExpandedSetupCardBinding
import daltetia.payment.CtaListener
import daltetia.payment.ExtendedBasePaymentView
import daltetia.payment.InstrumentUiModel
import daltetia.payment.PaymentFlow
import quanolor.clicklistener.DebounceClickListener

class AddAndPayPaymentView(parent: ViewGroup, private val baseOperations: CtaListener):ExtendedBasePaymentView()  {
    private var binding: ExpandedSetupCardBinding = ExpandedSetupCardBinding.inflate(LayoutInflater.from(parent.context), parent, true)
    init {
        binding.expandedAction.setOnClickListener(DebounceClickListener{
            // isValid always returns true here, so every click that gets past the debounce reaches
            // onCtaClicked.
            if (isValid() ) {
                baseOperations.onCtaClicked()
            }
        })
    }

    override fun saveState(bundle: Bundle): Bundle {
        // Both values are constants, so the saved state never depends on bindInstrument having
        // run.
        bundle.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.ADD_AND_PAY)
        bundle.putSerializable("payment_mode", "card")
        return bundle
    }

    override fun isValid(): Boolean = true
    override fun bindInstrument(uiModel: InstrumentUiModel) {
        baseOperations.styleButton(binding.expandedAction, true)
        val cta = baseOperations.buildCta(uiModel)
        binding.expandedAction.text = cta.text
    }

}
