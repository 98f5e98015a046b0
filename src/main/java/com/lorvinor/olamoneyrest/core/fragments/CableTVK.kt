package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

/**
 * Cable TV biller screen; the base fragment runs the flow, and this class only supplies the icon,
 * the texts and the "cable_tv" operator category.
 */
class CableTVK : UtilityBBSFragment() {
    override val iconResource: Int
        get() = ResourceIdTable.ic_cable_tv

    override val headerText: String
        get() = resources.getString(StringIds.cable_tv_header)

    override val operatorListener: BBPSFlowWidget.OperatorSelectListener?
        get() = (activity as BBPSActivity?)?.operatorListener

    override fun loadOperators() {
        // Only the category narrows the request; every argument after it is "ALL".
        viewModel.fetchOperators("cable_tv", "ALL", "ALL", "ALL")
    }

    override val serviceName: String
        get() = resources.getString(StringIds.cable_tv_service_name)

    override val shouldShowFindFastTag: Boolean
        get() = false

    companion object {
    }
}
