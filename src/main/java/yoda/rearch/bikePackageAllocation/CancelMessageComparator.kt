package yoda.rearch.bikePackageAllocation

import yoda.rearch.models.allocation.CancelMessage
import yoda.utils.ObjectsUtils

/**
 * Ascending by first component as Int; null or empty durations sort last.
 */
val CancelMessageComparator = { c1: CancelMessage, c2: CancelMessage ->
    val d1 = c1.component1()
    val d2 = c2.component1()
    if (!ObjectsUtils.isEmpty(d1) && !ObjectsUtils.isEmpty(d2)) d1!!.toInt().compareTo(d2!!.toInt())
    else if (ObjectsUtils.isEmpty(d1) && ObjectsUtils.isEmpty(d2)) 0
    else if (ObjectsUtils.isEmpty(d1)) +1 else -1
}
