/*
 * Inflates the expanded add-card layout and routes its single action button's debounced clicks to
 * the CtaListener. bindInstrument asks the listener to build a CTA for the instrument, copies its
 * text onto the button and keeps its flow. saveState later writes that flow to the bundle.
 * actionButton is assigned in init, so it is set before any override can run.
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

class AddCardPaymentView(parent:ViewGroup, private val baseOperations: CtaListener):ExtendedBasePaymentView() {
    private var context = parent.context
    /**
     * Stays null until bindInstrument runs, so calling saveState first stores a null flow under
     * CHANGE_PAYMENT_FLOW.
     */
    private var paymentFlow: PaymentFlow? = null
    private lateinit var actionButton : AppCompatButton
    init {
        val view = LayoutInflater.from(context).inflate(getLayout(), parent, true)
        bindActionButton(view)
    }
    private fun getLayout() : Int {
        return R.layout.expanded_add_card_container_layout
    }
    private fun bindActionButton(view: View){
        actionButton = view.findViewById(R.id.expanded_action_1)
        actionButton.setOnClickListener(DebounceClickListener{
            baseOperations.onCtaClicked()
        })
    }
    /**
     * Sets the enabled flag and the text appearance together, so a disabled button never keeps the
     * primary action style.
     */
    private fun updateButtonStyle(button: AppCompatButton, shouldEnable :Boolean) {
        if(shouldEnable) {
            button.isEnabled = true
            button.setTextAppearance(button.context, R.style.button_primary_action_style)
        }
        else {
            button.isEnabled = false
            button.setTextAppearance(button.context, R.style.button_black_white_with_disabled)
        }
    }
    override fun saveState(bundle: Bundle): Bundle {
        bundle.putSerializable("CHANGE_PAYMENT_FLOW", paymentFlow)
        return bundle
    }

    override fun isValid(): Boolean = true
    /**
     * Selection changes leave the button unchanged.
     */
    override fun updateSelection(isSelected: Boolean, requestFocus: Boolean) {
        //Do nothing
    }

    override fun bindInstrument(uiModel: InstrumentUiModel) {
        val cta = baseOperations.buildCta(uiModel)
        actionButton.text = cta.text
        // Kept so that saveState can hand the flow back without rebuilding the CTA.
        paymentFlow = cta.flow
        val extras = uiModel.extras
        if(!uiModel.isVerified && extras != null && extras.getBoolean("CVV_REQUIRED")){
            updateButtonStyle(actionButton, true)
        } else {
            updateButtonStyle(actionButton, true)
        }
    }
}
