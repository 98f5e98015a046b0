/*
 * Wraps a nullable list of discovery feed cards and a selected service type as ContainerData; only
 * the card list has a getter.
 */
package yoda.rearch.core.discoverycards.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.models.discovery.DiscoveryCapiFeedCard

class RideCardsData(
    private val rideCards: List<DiscoveryCapiFeedCard>?,
    private val selectedServiceType: String?
) : ContainerData() {

    // Getter for rideCards
    fun getRideCards(): List<DiscoveryCapiFeedCard>? {
        return rideCards
    }


}
