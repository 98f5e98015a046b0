/*
 * Configures the shared utility bill flow for DTH. It supplies its own icon, header and
 * service-name strings, and reuses the BBPSActivity's operator listener. Operators are fetched
 * under "dth" with the remaining three filters at "ALL", and the FastTag finder is switched off.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

class DTHFragmentK : UtilityBBSFragment() {
    override fun getIconResource(): Int
        = ResourceIdTable.ic_dth

    override fun getHeaderText(): String
        = resources.getString(StringIds.dth_header)

    override fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener?
        = (activity as BBPSActivity?)?.getOperatorListener()

    override fun loadOperators() {
        mViewModel.fetchOperators("dth", "ALL", "ALL", "ALL")
    }

    override fun getServiceName(): String
        = resources.getString(StringIds.dth_service_name)

    override fun shouldShowFindFastTag(): Boolean
        = false

    companion object {
    }
}
