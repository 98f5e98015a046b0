/*
 * Water-bill screen for the base fragment: it supplies the water header, service name and icon,
 * hides the fast-tag link, and loads operators for "water" with the other three filters set to
 * "ALL".
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

class WaterFragmentK : UtilityBBSFragment() {
    override fun getHeaderText(): String {
       return  resources.getString(StringIds.water_header)
    }

    override fun getServiceName(): String? {
        return resources.getString(StringIds.water_service_name)
    }

    override fun shouldShowFindFastTag(): Boolean {
        return false
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("water","ALL","ALL","ALL")
    }

    override fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener? {
        if(activity!=null){
           // The host must be a BBPSActivity; any other non-null host makes the cast throw.
           return  (activity as BBPSActivity).getOperatorListener()
        }
        return null
    }

    override fun getIconResource(): Int {
        return ResourceIdTable.water_icon
    }
}
