/*
 * Carries an optional BannedUserTemplate and a phone number as container data for binding.
 */
package yoda.rearch.core.discoverycards

import com.lorvinor.customer.model.BannedUserTemplate
import com.lorvinor.garvoro.models.ContainerData

class BannedUserData(
    val bannedUserConfig: BannedUserTemplate?,
    val phoneNumber: String?
) : ContainerData()
