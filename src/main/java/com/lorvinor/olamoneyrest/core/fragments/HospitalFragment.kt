/*
 * Adapts UtilityBBSFragment to hospital payments by naming the icon, header text, service name and
 * operator category it uses.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class HospitalFragment : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.hospitalHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.hospitalHeaderText)


    /**
     * This yields null when no activity is attached, and it throws ClassCastException when the
     * hosting activity is not a BBPSActivity.
     */
    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("hospital", "ALL", "ALL", "ALL")
    }

    override fun getServiceName() =
        resources.getString(StringIds.hospitalSn)

    override fun shouldShowFindFastTag() = false

}
