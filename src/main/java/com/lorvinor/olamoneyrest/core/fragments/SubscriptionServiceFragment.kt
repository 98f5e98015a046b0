/*
 * Fills in the subscription-specific hooks of UtilityBBSFragment: header, service name, icon, the
 * operator query, an operator listener taken from a BBPSActivity host, and no find FastTag option.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

class SubscriptionServiceFragment : UtilityBBSFragment() {

    override fun getHeaderText(): String {
        return resources.getString(StringIds.subscriptionHeader)
    }

    override fun getServiceName(): String {
        return resources.getString(StringIds.subscriptionServiceName)
    }

    override fun getIconResource(): Int {
        return ResourceIdTable.subscriptionIcon
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("subscription", "ALL", "ALL", "ALL")
    }

    override fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener? {
        // With no activity attached this returns null; a non-null host that is not a BBPSActivity
        // makes the cast throw ClassCastException.
        return (activity as BBPSActivity?)?.getOperatorListener()
    }

    override fun shouldShowFindFastTag(): Boolean {
        return false
    }
}
