/*
 * Plugs the general insurance category into UtilityBBSFragment, giving it a header, a service name
 * and the operator query to run.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class InsuranceFragment : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.insuranceHeaderResource

    /**
     * Fragment resources need an attached context, so calling this before the fragment is attached
     * or after it is detached throws IllegalStateException.
     */
    override fun getHeaderText() = resources.getString(StringIds.insuranceHeaderText)

    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("insurance","ALL","ALL","ALL")
    }

    override fun getServiceName()=
        resources.getString(StringIds.insuranceSn)

    override fun shouldShowFindFastTag() = false
}
