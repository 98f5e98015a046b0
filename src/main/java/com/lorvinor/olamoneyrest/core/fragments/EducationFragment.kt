package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

/**
 * Renders screen to fetch operators list
 * of type education_fees.
 */
class EducationFragment : UtilityBBSFragment() {
    override val serviceName: String
        get() = resources.getString(StringIds.education_title)

    /**
     * Null once the fragment has no activity. The host must be a BBPSActivity, or this cast
     * throws.
     */
    override val operatorListener: BBPSFlowWidget.OperatorSelectListener?
        get() = (activity as BBPSActivity?)?.operatorListener

    override val iconResource: Int
        get() = ResourceIdTable.education_icon

    override val headerText: String
        get() = resources.getString(StringIds.education_header)

    override val shouldShowFindFastTag: Boolean
        get() = false

    override fun loadOperators() {
        // "education_fees" selects which operators are fetched. The other three arguments stay
        // "ALL".
        viewModel.fetchOperators("education_fees",
                "ALL",
                "ALL",
                "ALL")
    }
}
