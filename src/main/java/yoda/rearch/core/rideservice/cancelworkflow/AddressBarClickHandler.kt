/*
 * Callback that receives the full waypoint list when the waypoints are clicked.
 */
package yoda.rearch.core.rideservice.cancelworkflow

import com.lorvinor.composeui.models.cancel.SearchResponseModelCom

interface AddressBarClickHandler {
    fun onWayPointsClicked(wayPointsDetails: List<SearchResponseModelCom>)
}
