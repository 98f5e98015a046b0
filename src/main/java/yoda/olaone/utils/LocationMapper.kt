package yoda.olaone.utils

import daltetia.olaone.pickup.OneLocationPresenter
import yoda.rearch.models.PickupPoint

/**
 * Turns the pickup points of a zone into rows of the pickup point list.
 */
object LocationMapper {
    @JvmStatic
    fun toItem(point: PickupPoint?): OneLocationPresenter.Item = OneLocationPresenter.Item(
            point?.id, point?.name, point?.featureText, point?.name, point?.lat, point?.lng, false)
}
