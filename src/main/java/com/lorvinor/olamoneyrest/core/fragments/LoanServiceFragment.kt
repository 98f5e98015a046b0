/*
 * Sets up UtilityBBSFragment for loan payments; note that operators are requested under
 * loan_repayment, not a key matching the class name.
 */
package com.lorvinor.olamoneyrest.core.fragments

import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity

class LoanServiceFragment : UtilityBBSFragment(){
    override fun getIconResource() = ResourceIdTable.loanServiceHeaderResource

    override fun getHeaderText() = resources.getString(StringIds.loanServiceHeaderText)

    /**
     * This returns null when the fragment has no activity, and it casts without a check, so a host
     * other than BBPSActivity throws.
     */
    override fun getOperatorListener() = activity?.let {
        (it as BBPSActivity).getOperatorListener()
    }

    override fun loadOperators() {
        mViewModel.fetchOperators("loan_repayment","ALL","ALL","ALL")
    }

    override fun getServiceName()=
        resources.getString(StringIds.loanServiceSn)

    override fun shouldShowFindFastTag() = false
}
