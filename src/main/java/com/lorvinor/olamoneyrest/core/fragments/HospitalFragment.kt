package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class HospitalFragment : UtilityBBSFragment(){
    override fun getHeaderResourceForService() = ResourceIdTable.hospitalHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.hospitalHeaderText)


    /**
     * Null while detached. An attached host that is not a BBPSActivity makes this cast fail at
     * runtime.
     */
    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).operatorListener
    }

    override fun loadOperators() {
        viewModel.fetchOperators("hospital", "ALL", "ALL", "ALL")
    }

    override fun getSN() =
        resources.getString(StringIds.hospitalSn)

    override fun shouldShowFindFastTag() = false

}
