/*
 * Adapts the shared base fragment to the fastag category: resource title and header, an icon id,
 * the host's operator listener, and an operator fetch through the inherited view model, with the
 * find-FasTag option switched on.
 */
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
    override fun getServiceName(): String
        = resources.getString(StringIds.fastag_title)
    /**
     * Returns null with no activity attached; a non-BBPSActivity host makes the cast throw
     * ClassCastException.
     */
    override fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener?
        = (activity as BBPSActivity?)?.getOperatorListener()

    override fun getIconResource(): Int
        = ResourceIdTable.fastag_icon

    override fun getHeaderText(): String
        = resources.getString(StringIds.fastag_header)

    override fun loadOperators() {
        // Same call shape as the other categories: the key, then "ALL" three times.
        mViewModel.fetchOperators("fastag",
                "ALL",
                "ALL",
                "ALL")
    }

    /**
     * Unlike the education and electricity fragments, this one returns true here.
     */
    override fun shouldShowFindFastTag(): Boolean
        = true
}
