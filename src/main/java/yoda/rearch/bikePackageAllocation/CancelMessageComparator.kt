package yoda.rearch.bikePackageAllocation

import yoda.rearch.models.allocation.CancelMessage
import yoda.utils.ObjectsUtils

/**
 * Ascending by first component as Int; when one is null, an empty c1 sorts last.
 */
val CancelMessageComparator = { c1: CancelMessage, c2: CancelMessage ->
    val d1 = c1.component1()
    val d2 = c2.component1()
    if (d1 != null && d2 != null) d1.toInt().compareTo(d2.toInt())
    else if (ObjectsUtils.isEmpty(d1)) +1 else -1
}
