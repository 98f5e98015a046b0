/*
 * Supplies municipal tax settings to UtilityBBSFragment: the header icon and text, the service
 * name, and the municipal_taxes operator query.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class MunicipalTaxFragment : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.municipalTaxHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.municipalTaxHeaderText)

    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("municipal_taxes","ALL","ALL","ALL")
    }

    /**
     * This resolves through the fragment's resources, so it is valid only while the fragment is
     * attached to a context and throws IllegalStateException otherwise.
     */
    override fun getServiceName()=
        resources.getString(StringIds.municipalTaxSn)

    override fun shouldShowFindFastTag() = false
}
