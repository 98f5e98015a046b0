/*
 * Turns bound FoodTrayContainerData into at most one food tray widget model for a feed.
 * bindContainer copies the flag and data and calls cardObserver.onEvent. getModels adds the widget
 * only when the flag is true and the tray list has items, and it reports a view event to
 * DiscoveryAnalytics the first time it does. The feed callbacks only log the card position or
 * data.
 */
package yoda.rearch.core.discoverycards

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.ContractListener
import com.lorvinor.garvoro.contracts.FeedController
import com.lorvinor.garvoro.models.ContainerData
import com.lorvinor.garvoro.models.RenderedCardData
import com.lorvinor.garvoro.models.VisibleCardData
import yoda.extensions.isNotEmptyList
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics

class FoodWidgetContainer(
    lifecycleOwner: LifecycleOwner,
    private val cardObserver: ContractListener,
    private val isFromAppLaunch: Boolean,
) : FeedController(lifecycleOwner) {
    companion object {
        const val MAX_CARDS = 8
    }

    private var foodTrayWidget: Boolean = false
    private var foodTrayData: FoodTrayContainerData? = null
    private val cards = mutableListOf<EpoxyModel<out Any?>>()
    /**
     * Becomes true after the first build that adds the widget, so the view event is sent at most
     * once per container.
     */
    private var analyticsSent: Boolean = false

    override fun bindContainer(data: ContainerData?) {
        when (data) {
            is FoodTrayContainerData -> {
                foodTrayWidget = data.foodTrayWidget
                foodTrayData = data
                cardObserver.onEvent()
            }
            else -> {
            }
        }
    }

    override fun getModels(): MutableList<out EpoxyModel<*>> {
        // Collects the restrantId of each tray item. For items with ids r1, null and r2, it holds
        // r1 and r2.
        val trackerFoodTray= lazy { arrayListOf<String>() }
        cards.clear()
        var modelsAvailable = false

        if (foodTrayWidget) {
            foodTrayData?.run {
                // return@run leaves only this run block, so getModels still reaches the end and
                // returns an empty list.
                if (foodTrayInfo == null || !foodTrayInfo.foodTrayList.isNotEmptyList()) {
                    // Nothing to show without food tray items
                    return@run
                }
                cards.add(
                    FoodWidgetTemplate_()
                        .setIdString("food_tray_widget")
                        .setUiModelData(
                            FoodWidgetTemplate.UiModel(
                                foodTrayInfo.foodTrayList, listener!!
                            )
                        )
                )
                foodTrayInfo.foodTrayList.forEach { item ->
                    item.restrantId?.let { trackerFoodTray.value.add(it) }
                }
                if (!analyticsSent) {
                    DiscoveryAnalytics.trackFoodTrayWidgetViewed(
                        trackerFoodTray.value, isFromAppLaunch
                    )
                }
                modelsAvailable = true
                analyticsSent = true
            }
        }

        if (!modelsAvailable) {
            cards.clear()
        }
        return cards
    }

    /**
     * Returns the position itself as the title, so position 3 gives "3".
     */
    override fun getCardTitle(position: Int): String? {
        Log.e("loc_details", "cardId :$position")
        return position.toString()
    }

    override fun onCardRendered(cardData: RenderedCardData) {
        Log.e("loc_details", "trackCardRendered :$cardData")
    }

    override fun onCardVisible(cardData: VisibleCardData) {
        Log.e("loc_details", "trackCardVisible :$cardData")
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onStop() {
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun onPause() {
    }
}
