/*
 * Holds the food tray flag, callback and UI model that FoodWidgetContainer reads when binding.
 */
package yoda.rearch.core.discoverycards

import com.lorvinor.garvoro.models.ContainerData

class FoodTrayContainerData(
    val foodTrayWidget: Boolean,
    val listener: FoodWidgetTemplate.FoodCallback?,
    val foodTrayInfo: FoodWidgetTemplate.UiModel?
) : ContainerData()
