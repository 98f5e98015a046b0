/*
 * Gives UtilityBBSFragment the landline header, icon and service name, and asks mViewModel for
 * operators in the landline category.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class LandlineFragmentK : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.landlineHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.landlineHeaderText)

    /**
     * This is null before the fragment is attached, and the cast to BBPSActivity fails with
     * ClassCastException under any other host activity.
     */
    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("landline","ALL","ALL","ALL")
    }

    override fun getServiceName()=
        resources.getString(StringIds.landlineSn)

    override fun shouldShowFindFastTag() = false
}
