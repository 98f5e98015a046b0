/*
 * Configures the shared base fragment for education_fees: resource title and header, an icon id,
 * the host's operator listener, the find-FasTag option turned off, and an operator fetch through
 * the inherited view model.
 */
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
    override fun getServiceName(): String
        = resources.getString(StringIds.education_title)

    /**
     * Null when detached; a host other than BBPSActivity makes the cast throw ClassCastException.
     */
    override fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener?
        = (activity as BBPSActivity?)?.getOperatorListener()

    override fun getIconResource(): Int
        = ResourceIdTable.education_icon

    override fun getHeaderText(): String
        = resources.getString(StringIds.education_header)

    override fun shouldShowFindFastTag(): Boolean
        = false

    override fun loadOperators() {
        // Category key, then "ALL" for each remaining argument.
        mViewModel.fetchOperators("education_fees",
                "ALL",
                "ALL",
                "ALL")
    }
}
