package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

/**
 * Renders screen to fetch operators list
 * of type electricity.
 */
class ElectricityFragmentK : UtilityBBSFragment() {
    override val serviceName: String
        get() = resources.getString(StringIds.electricity_title)

    /**
     * Follows the same host rule as the other screens: null when detached, and a cast failure
     * under any non-BBPSActivity host.
     */
    override val operatorListener: BBPSFlowWidget.OperatorSelectListener?
        get() = (activity as BBPSActivity?)?.operatorListener

    override val iconResource: Int
        get() = ResourceIdTable.electricity_icon

    override val headerText: String
        get() = resources.getString(StringIds.electricity_header)

    override val shouldShowFindFastTag: Boolean
        get() = false

    override fun loadOperators() {
        // Only the category string changes between these screens.
        viewModel.fetchOperators("electricity",
                "ALL",
                "ALL",
                "ALL")
    }
}
