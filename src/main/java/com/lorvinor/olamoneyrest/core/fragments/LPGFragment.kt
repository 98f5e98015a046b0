/*
 * Configures UtilityBBSFragment for the LPG category, whose operators are requested under the
 * lpg_gas key rather than the class name.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class LPGFragment : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.lpgHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.lpgHeaderText)

    /**
     * A missing activity gives null, and the cast assumes that BBPSActivity hosts this fragment;
     * any other host throws.
     */
    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("lpg_gas","ALL","ALL","ALL")
    }

    override fun getServiceName()=
        resources.getString(StringIds.lpgSn)


    override fun shouldShowFindFastTag() = false
}
