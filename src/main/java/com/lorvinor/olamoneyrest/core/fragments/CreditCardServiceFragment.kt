package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget

/**
 * Credit card biller screen. It differs from the other service fragments only in its icon, texts
 * and the "credit_card" category.
 */
class CreditCardServiceFragment : UtilityBBSFragment() {
    override val iconResource: Int
        get() = ResourceIdTable.ic_credit_card

    override val headerText: String
        get() = resources.getString(StringIds.credit_card_header)

    override val operatorListener: BBPSFlowWidget.OperatorSelectListener?
        get() = (activity as BBPSActivity?)?.operatorListener

    override fun loadOperators() {
        // Every argument after the category is "ALL", so only the category filters operators.
        viewModel.fetchOperators("credit_card", "ALL", "ALL", "ALL")
    }

    override val serviceName: String
        get() = resources.getString(StringIds.credit_card_service_name)

    override val shouldShowFindFastTag: Boolean
        get() = false
}
