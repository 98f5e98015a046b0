/*
 * Sets up the shared base fragment for the electricity category: title and header strings from
 * resources, an icon id, the host activity's operator listener, no find-FasTag option, and an
 * operator request through the inherited view model.
 */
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
    override fun getServiceName(): String
        = resources.getString(StringIds.electricity_title)

    /**
     * A detached fragment gives null; a host activity of another type makes the cast throw
     * ClassCastException.
     */
    override fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener?
        = (activity as BBPSActivity?)?.getOperatorListener()

    override fun getIconResource(): Int
        = ResourceIdTable.electricity_icon

    override fun getHeaderText(): String
        = resources.getString(StringIds.electricity_header)

    override fun shouldShowFindFastTag(): Boolean
        = false

    override fun loadOperators() {
        // Only the category key differs from the sibling fragments; all three other arguments are
        // "ALL".
        mViewModel.fetchOperators("electricity",
                "ALL",
                "ALL",
                "ALL")
    }
}
