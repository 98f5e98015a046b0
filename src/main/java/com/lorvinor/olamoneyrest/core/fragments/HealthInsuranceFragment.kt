/*
 * Supplies the health insurance settings for the shared UtilityBBSFragment screen, with the header
 * and service name read from the fragment's resources.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class HealthInsuranceFragment : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.healthInsuranceHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.healthInsuranceHeaderText)

    /**
     * The fragment must be attached to a BBPSActivity: when it is detached this yields null, and
     * any other host makes the cast throw.
     */
    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("health_insurance","ALL","ALL","ALL")
    }

    override fun getServiceName()=
        resources.getString(StringIds.healthInsuranceSn)

    override fun shouldShowFindFastTag() = false

}
