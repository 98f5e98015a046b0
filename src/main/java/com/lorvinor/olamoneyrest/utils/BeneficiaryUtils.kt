/*
 * Filters the beneficiary array held in the session by its type field and returns a new list of
 * the "p2bank" or "p2p" entries. Both functions return an empty list, never null, when the context
 * is null or the session holds no array. The context is only checked for null and is not otherwise
 * read.
 */
package com.lorvinor.olamoneyrest.utils

import android.content.Context
import com.lorvinor.olamoneyrest.models.Beneficiary

object BeneficiaryUtils {
    @JvmStatic
    fun getP2BankBeneficiaries(context: Context?): List<Beneficiary> {
        val p2bank_beneficiaries = ArrayList<Beneficiary>()

        context?.let { context ->
            val beneficiaries: Array<Beneficiary>? =
                OMSessionInfo.getInstance().beneficiaries
            beneficiaries?.let { beneficiaries ->
                for (beneficiary in beneficiaries) {
                    // The match is exact and case-sensitive, and because the literal is on the
                    // left, a null type simply does not match.
                    if ("p2bank" == beneficiary.type) {
                        p2bank_beneficiaries.add(beneficiary)
                    }
                }
            }
        }

        return p2bank_beneficiaries
    }

    @JvmStatic
    fun getP2PBeneficiaries(context: Context?): List<Beneficiary> {
        val p2p_beneficiaries = ArrayList<Beneficiary>()

        context?.let { context ->
            val beneficiaries: Array<Beneficiary>? =
                OMSessionInfo.getInstance().beneficiaries
            beneficiaries?.let { beneficiaries ->
                for (beneficiary in beneficiaries) {
                    if ("p2p" == beneficiary.type) {
                        p2p_beneficiaries.add(beneficiary)
                    }
                }
            }
        }

        return p2p_beneficiaries
    }
}
