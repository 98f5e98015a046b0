/*
 * Points UtilityBBSFragment at the municipal services category, which mViewModel fetches under
 * municipal_services, and supplies the matching icon and text.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class MunicipalServiceFragment : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.municipalServiceHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.municipalServiceHeaderText)


    /**
     * When the fragment is detached this gives null; when the host is not a BBPSActivity, the cast
     * throws ClassCastException.
     */
    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("municipal_services","ALL","ALL","ALL")
    }

    override fun getServiceName()=
        resources.getString(StringIds.municipalServiceSn)

    override fun shouldShowFindFastTag() = false
}
