/*
 * Builds the Epoxy model list for a feed container that can show at most one setup-payment card.
 * The lifecycle callbacks and bindContainer are empty, so all output comes from getModels. That
 * method reads the session's isToShowPaymentCard flag on every call and gives the card's UI model
 * the listener passed in at construction.
 */
package yoda.rearch.payment

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.customer.R
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData

class SetupPaymentFeedController constructor(
    owner: LifecycleOwner,
    private val sessionInfo: CustomerSession,
    private val setupPaymentListener: SetupPaymentListener
) : LifecycleEpoxyController(owner) {

    interface SetupPaymentListener {
        fun onSetupPaymentClicked()
    }

    /**
     * A single list reused across calls: getModels clears and refills it each time and returns
     * this same instance.
     */
    private val models = arrayListOf<EpoxyModel<*>>()

    companion object {}

    override fun onCreate() {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun bindContainer(data: ContainerData?) {
    }

    override fun getModels(): List<EpoxyModel<*>> {
        // Clearing first keeps repeated model builds from piling up duplicate cards.
        models.clear()
        // When the flag is false, the list is returned empty.
        if (sessionInfo.isToShowPaymentCard) {
            models += SetupPaymentCard_().apply {
                setTitle("SetupPayment")
                uiModel(
                    SetupPaymentCard.UiModel().apply {
                        iconRes = R.drawable.icr_setup_payment_home
                        titleRes = R.string.setup_payment_feed_text_cta
                        subtitleRes = R.string.setup_payment_feed_text
                        // The card receives the listener through its UI model rather than through
                        // the controller.
                        listener = setupPaymentListener
                    }
                )
            }
        }
        return models
    }

}
