/*
 * Copies an offer's title and subtitle from UiModel into the two text views of the card binding;
 * null strings are passed straight to the views.
 */
package daltetia.payment

import com.lorvinor.customer.daltetia.databinding.FrameCardBinding

class PaymentListOfferItem(private val binding: FrameCardBinding) {

    fun bind(uiModel: UiModel) {
        binding.titleText.text = uiModel.title
        binding.subtitleText.text = uiModel.subtitle
    }

    class UiModel {
        @JvmField
        var title: String? = null
        @JvmField
        var subtitle: String? = null
    }

    companion object {
        const val MAX_OFFERS = 8
    }
}
