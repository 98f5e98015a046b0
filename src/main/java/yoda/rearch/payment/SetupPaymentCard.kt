/*
 * Epoxy model for a card that invites the user to set up a payment method. The holder builds a
 * SetupPaymentCardUi when Epoxy binds the item view, and bind copies this model's resources into
 * that UI. Both click targets read the model's current uiModel at click time and forward the tap
 * to its listener.
 */
package yoda.rearch.payment

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder

abstract class SetupPaymentCard : EpoxyModelWithHolder<SetupPaymentCard.SetupPaymentCardHolder>() {

    private var uiModel: UiModel? = null

    override fun bind(holder: SetupPaymentCardHolder) {
        uiModel?.let {
            // The card's subtitleRes becomes the displayed title, and its titleRes becomes the CTA
            // text. Nothing is rendered when uiModel is null.
            holder.ui!!.bind(
                SetupPaymentCardUi.UiModel().apply {
                    this.titleRes = it.subtitleRes
                    this.ctaTextRes = it.titleRes
                    this.iconRes = it.iconRes
                }
            )
        }
    }

    override fun unbind(holder: SetupPaymentCardHolder) {
        super.unbind(holder)
    }

    class UiModel {
        var titleRes: Int = 0
        var subtitleRes: Int = 0
        var iconRes: Int = 0
        /**
         * It must be assigned before any click, because the click handlers dereference it
         * directly.
         */
        lateinit var listener: SetupPaymentFeedController.SetupPaymentListener
    }

    /**
     * It is inner so its click handlers can reach the enclosing model's uiModel. This requires
     * setUiModel to have been called with a non-null value before the user taps.
     */
    inner class SetupPaymentCardHolder : EpoxyHolder() {
        var ui: SetupPaymentCardUi? = null
            private set
        override fun bindView(itemView: View) {
            ui = SetupPaymentCardUi(itemView).apply {
                this.ctaView.setOnClickListener {
                    this@SetupPaymentCard.uiModel!!.listener.onSetupPaymentClicked()
                }
                this.rootView.setOnClickListener {
                    this@SetupPaymentCard.uiModel!!.listener.onSetupPaymentClicked()
                }
            }

        }
    }

    fun getUiModel(): UiModel? {
        return uiModel
    }

    fun setUiModel(uiModel: UiModel?) {
        this.uiModel = uiModel
    }
}
