package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

/**
 * Renders screen to fetch operators list
 * of type fastag.
 */
class FasTagFragment : UtilityBBSFragment() {
    override val serviceName: String
        get() = resources.getString(StringIds.fastag_title)
    /**
     * Must be hosted by BBPSActivity. When detached, this yields null.
     */
    override val operatorListener: BBPSFlowWidget.OperatorSelectListener?
        get() = (activity as BBPSActivity?)?.operatorListener

    override val iconResource: Int
        get() = ResourceIdTable.fastag_icon

    override val headerText: String
        get() = resources.getString(StringIds.fastag_header)

    override fun loadOperators() {
        // The category is "fastag". The three "ALL" arguments match the sibling screens.
        viewModel.fetchOperators("fastag",
                "ALL",
                "ALL",
                "ALL")
    }

    /**
     * Only this screen returns true.
     */
    override val shouldShowFindFastTag: Boolean
        get() = true
}
