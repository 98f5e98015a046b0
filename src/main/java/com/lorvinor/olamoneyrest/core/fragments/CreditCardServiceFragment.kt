/*
 * Configures the shared utility bill flow for credit card bills. It provides the icon, header and
 * service-name resources, and borrows the operator listener from the hosting BBPSActivity.
 * Operators are requested under "credit_card" with all other filters left at "ALL".
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

class CreditCardServiceFragment : UtilityBBSFragment() {
    override fun getIconResource(): Int
        = ResourceIdTable.ic_credit_card

    override fun getHeaderText(): String
        = resources.getString(StringIds.credit_card_header)

    override fun getOperatorListener(): BBPSFlowWidget.OperatorSelectListener?
        = (activity as BBPSActivity?)?.getOperatorListener()

    override fun loadOperators() {
        mViewModel.fetchOperators("credit_card", "ALL", "ALL", "ALL")
    }

    override fun getServiceName(): String
        = resources.getString(StringIds.credit_card_service_name)

    override fun shouldShowFindFastTag(): Boolean
        = false
}
