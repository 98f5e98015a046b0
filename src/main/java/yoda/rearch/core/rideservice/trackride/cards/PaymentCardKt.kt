/*
 * Feeds disclaimer sections from the track response into a Compose fare card through a LiveData.
 * onCreate hosts the card in the view's ComposeView, which reads getCardData. setData can then be
 * called at any time: it turns the sections into title and subtitle items on a background
 * coroutine and posts them, or posts null when there are none.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorvinor.composeui.models.ShareFareData
import com.lorvinor.composeui.models.ShareFareItem
import com.lorvinor.composeui.track.showFareCard
import com.lorvinor.customer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import yoda.rearch.models.track.TrackResponseModel
import yoda.utils.ObjectsUtils

class PaymentCardKt {

    private var cardData = MutableLiveData<ShareFareData?>()
    private val scope = CoroutineScope(Dispatchers.IO)

    fun getCardData(): LiveData<ShareFareData?> = cardData

    fun onCreate(view: View) {
        view.findViewById<ComposeView>(R.id.compose_view)
            .apply {
                // Disposal follows the lifecycle of the view tree that holds the ComposeView, not
                // the window attach and detach cycle.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    showFareCard(getCardData() as LiveData<ShareFareData>)
                }
            }
    }

    fun setData(disMap: List<TrackResponseModel.DisclaimerSection>?) {
        scope.launch {
            if (disMap != null && ObjectsUtils.isNotEmptyList(disMap)) {
                // postValue is required here because the coroutine runs on the IO dispatcher, and
                // LiveData only allows setValue on the main thread.
                cardData.postValue(ShareFareData(disMap.toItems()))
            } else {
                cardData.postValue(null)
            }
        }
    }

    /**
     * Copies only title and subTitle, in list order. A null receiver gives an empty list.
     */
    fun List<TrackResponseModel.DisclaimerSection>?.toItems(): List<ShareFareItem> {
        val itemList = mutableListOf<ShareFareItem>()
        this?.forEach {
            itemList.add(ShareFareItem(it.title, it.subTitle))
        }
        return itemList
    }
}
