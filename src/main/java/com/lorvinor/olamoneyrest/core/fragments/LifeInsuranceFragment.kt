/*
 * Specialises UtilityBBSFragment for life insurance premiums, fetching operators under the
 * life_insurance key and labelling the screen from string resources.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class LifeInsuranceFragment : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.lifeInsuranceHeaderResource

    /**
     * This reads the fragment's resources, so it only works while the fragment is attached to a
     * context and throws IllegalStateException otherwise.
     */
    override fun getHeaderText() = resources.getString(StringIds.lifeInsuranceHeaderText)

    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("life_insurance","ALL","ALL","ALL")
    }

    override fun getServiceName()=
        resources.getString(StringIds.lifeInsuranceSn)

    override fun shouldShowFindFastTag() = false
}
