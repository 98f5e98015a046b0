package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

/**
 * DTH biller screen on UtilityBBSFragment. Its "dth" category drives the operator list, and the
 * FASTag finder stays hidden.
 */
class DTHFragmentK : UtilityBBSFragment() {
    override val iconResource: Int
        get() = ResourceIdTable.ic_dth

    override val headerText: String
        get() = resources.getString(StringIds.dth_header)

    override val operatorListener: BBPSFlowWidget.OperatorSelectListener?
        get() = (activity as BBPSActivity?)?.operatorListener

    override fun loadOperators() {
        viewModel.fetchOperators("dth", "ALL", "ALL", "ALL")
    }

    override val serviceName: String
        get() = resources.getString(StringIds.dth_service_name)

    override val shouldShowFindFastTag: Boolean
        get() = false

    companion object {
    }
}
