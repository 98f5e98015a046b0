/*
 * Shows at most one banned-user card in an Epoxy list. setCardData stores the data and then
 * notifies the ContractListener. getModels then rebuilds the model list from the stored data,
 * adding the card only when both the data and its bannedUserConfig are non-null. In every other
 * case the list comes back empty.
 */
package yoda.rearch.core.discoverycards

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.ContractListener
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData

class BannedUserCardContainer(
    lifecycleOwner: LifecycleOwner, private val bannedCardListener: BannedCardListener?,
    private val cardObserver: ContractListener
) : LifecycleEpoxyController(lifecycleOwner) {

    private val models: MutableList<EpoxyModel<*>> = ArrayList()
    private var cardData: BannedUserData? = null

    override fun getModels(): MutableList<EpoxyModel<*>> {
        // The same list instance is reused on every call, so it is cleared first; without this,
        // each rebuild would append another copy of the card.
        models.clear()
        cardData?.let { cardData ->
            cardData.bannedUserConfig?.let { cardConfig ->
                val uiModel = BannedUserCardTemplate.UiModel(
                    cardConfig.header,
                    cardConfig.imageUrl,
                    cardConfig.text,
                    cardConfig.cta,
                    "{contact_number}",
                    cardData.phoneNumber,
                    bannedCardListener
                )
                // A fixed id string gives the card the same identity on every rebuild.
                val template = BannedUserCardTemplate_()
                    .setIdString("banned_user_card")
                    .setUiModelData(uiModel)
                models.add(template)
            }
        }
        return models
    }

    override fun bindContainer(containerData: ContainerData?) {

    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onCreate() {
        //ignored
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
        //ignored
    }

    fun setCardData(bannedUserData: BannedUserData?) {
        this.cardData = bannedUserData
        // The observer is notified only after the field is assigned, so a rebuild it triggers
        // reads the new data; passing null removes the card on the next rebuild.
        cardObserver.onEvent()
    }

    fun interface BannedCardListener {
        fun onBannedCardClick()
    }

    companion object
}
