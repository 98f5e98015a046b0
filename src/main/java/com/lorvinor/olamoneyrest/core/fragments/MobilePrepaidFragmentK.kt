/*
 * Configures UtilityBBSFragment for mobile prepaid recharges, supplying the header, the service
 * name and the mobile_prepaid operator category.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class MobilePrepaidFragmentK : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.mobilePrepaidHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.mobilePrepaidHeaderText)

    /**
     * This is null if the fragment is detached, and it requires BBPSActivity as the host because
     * the cast is unchecked and throws otherwise.
     */
    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("mobile_prepaid", "ALL", "ALL", "ALL")
    }

    override fun getServiceName() =
        resources.getString(StringIds.mobilePrepaidSn)

    override fun shouldShowFindFastTag() = false

    /**
     * The companion object declares no members, but it still lets code refer to
     * MobilePrepaidFragmentK.Companion.
     */
    companion object
}
