/*
 * Supplies the broadband-specific pieces of the shared utility bill-payment screen: it loads
 * operators for the "broadband" category with the other three filters set to "ALL", uses broadband
 * title, header and icon resources, and hides the FastTag lookup.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

class BroadbandFragmentK : UtilityBBSFragment() {
    override fun loadOperators() {
        mViewModel.fetchOperators("broadband", "ALL", "ALL", "ALL")
    }

    override fun getServiceName(): String
        {
            return resources.getString(R.string.broadband_title)
        }
    override fun getHeaderText(): String
    {
        return resources.getString(R.string.broadband_header)
    }

    override fun getIconResource(): Int {
        return R.drawable.ic_broadband
    }

    override fun shouldShowFindFastTag(): Boolean {
        return false
    }

    override fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener? {
        // Returns null when the fragment has no activity; if the host is not a BBPSActivity, the
        // cast throws.
        return (activity as BBPSActivity?)?.getOperatorListener()
    }
}
