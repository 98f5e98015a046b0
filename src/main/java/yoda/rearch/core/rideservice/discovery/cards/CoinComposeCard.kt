/*
 * Hosts a Compose coin card inside a view binding and connects it to inbox coin data. The init
 * block sets the Compose content, which creates a CoinCardViewModel lazily and passes this object
 * in as its IndexCallback. bindUiModel turns the inbox model into header and contest lists and
 * sends them to the view model. The view model reports positions back through the callbacks, and
 * they are forwarded to the listener from the last bound model along with the cta at that
 * position.
 */
package yoda.rearch.core.rideservice.discovery.cards

import com.lorvinor.composeui.discovery.feedcards.coin.CoinCardViewModel
import com.lorvinor.composeui.discovery.feedcards.coin.IndexCallback
import com.lorvinor.composeui.discovery.feedcards.coin.CoinCardComposeView
import com.lorvinor.composeui.models.CardContent
import com.lorvinor.composeui.models.CoinCardData
import com.lorvinor.composeui.models.CoinHeader
import com.lorvinor.customer.databinding.ComposeViewBinding2

class CoinComposeCard(private val binding: ComposeViewBinding2) : IndexCallback {
    /**
     * Both stay null until bindUiModel runs, so callbacks that arrive earlier do nothing.
     */
    private var listener: InboxCoinCard.CoinCardListener? = null
    private var uiModel: InboxCoinCard.UiModelData? = null


    /**
     * Built on the first presenter() call, either during composition or in bindUiModel.
     */
    private val presenterLazy: Lazy<CoinCardViewModel> = lazy {
        CoinCardViewModel(this)
    }

    init {
        binding.composeView.setContent {
            CoinCardComposeView(presenter())
        }
    }

    override fun onItemSelected(position: Int) {
        // position indexes coinContests in the same order contestList was built.
        listener?.onSecondaryCtaClicked(
                position,
                uiModel?.coinContests?.get(position)?.cta
        )
    }

    override fun onItemRemoved(position: Int) {
        listener?.onHeaderClicked(position)
    }

    override fun onItemChanged(position: Int) {
        listener?.onPrimaryCtaClicked(
                position,
                uiModel?.coinHeader?.get(position)?.cta
        )
    }


    private fun presenter(): CoinCardViewModel {
        return presenterLazy.value
    }

    fun bindUiModel(uiModel: InboxCoinCard.UiModelData) {
        this.uiModel = uiModel
        listener = uiModel.coinCardClickListener
        val headerList = ArrayList<CoinHeader>()
        val contestList = ArrayList<CardContent>()
        uiModel.coinContests?.forEach {
            // A contest counts as clickable only when it has a cta.
            contestList.add(CardContent(iconUrl = it.iconUrl, title = it.title?.text, clickable = it.cta != null))
        }
        uiModel.coinHeader?.forEach {
            headerList.add(CoinHeader(iconUrl = it.iconUrl, key = it.key?.text, value = it.value?.text, vColor = it.value?.color))
        }
        // Source order is kept, so the positions that come back map onto the model's lists.
        presenter().setCardData(CoinCardData(headerList, contestList))
    }

}
