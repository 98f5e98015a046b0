/*
 * Configures the shared utility bill flow for cable TV. It supplies the icon, header and service
 * name, takes the operator listener from the hosting BBPSActivity, and asks the view model for the
 * "cable_tv" operator list with the other three filters set to "ALL".
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

class CableTVK : UtilityBBSFragment() {
    override fun getIconResource(): Int
        = ResourceIdTable.ic_cable_tv

    override fun getHeaderText(): String
        = resources.getString(StringIds.cable_tv_header)

    override fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener?
        = (activity as BBPSActivity?)?.getOperatorListener()

    override fun loadOperators() {
        mViewModel.fetchOperators("cable_tv", "ALL", "ALL", "ALL")
    }

    override fun getServiceName(): String
        = resources.getString(StringIds.cable_tv_service_name)

    override fun shouldShowFindFastTag(): Boolean
        = false

    companion object {
    }
}
