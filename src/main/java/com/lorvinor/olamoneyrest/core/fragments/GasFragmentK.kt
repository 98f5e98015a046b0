/*
 * Fills in UtilityBBSFragment's hooks for gas bills: the header icon and text, the service name,
 * and the operator category that mViewModel fetches.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class GasFragmentK : UtilityBBSFragment() {
    override fun getIconResource() = ResourceIdTable.gasHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.gasHeaderText)

    /**
     * This is null while the fragment is detached from an activity, and the unchecked cast throws
     * ClassCastException if the host is not a BBPSActivity.
     */
    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("gas", "ALL", "ALL", "ALL")
    }

    override fun getServiceName() =
        resources.getString(StringIds.gasSn)

    override fun shouldShowFindFastTag() = false
}
