/*
 * Converts SDK models (errors, fund sources, payments) into this package's models, filling gaps
 * with fixed defaults. Each mapper is a pure function of its argument, except that randomSuffix is
 * read for beneficiary ids.
 */
package com.razorpay.upi

import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.payment.model.Payment

object ModelMappers {

    /**
     * Each null field gets a default: code, description and step become "", reason "sdk_error",
     * source "unknown_source", so the Error never holds null for these.
     */
    fun toError(customError: CustomError): Error {
        return Error(
            errorCode = customError.code ?: "",
            errorDescription = customError.description ?: "",
            reason = customError.reason ?: "sdk_error",
            source = customError.source ?: "unknown_source",
            step = customError.step ?: ""
        )
    }

    /**
     * Only the first VPA is used: "user@bank" gives handle "bank" and name "user". An address
     * without "@" gives the whole address as name and a null handle. With no VPAs, address, handle
     * and name are null and verified is false. active is always true, and fundSource.id fills
     * vpaId, the bank account id, id and cid alike.
     */
    fun toUpiAccount(fundSource: FundSource) = UpiAccount(
        vpa = Vpa(
            vpaId = fundSource.id,
            address = fundSource.vpas?.getOrNull(0)?.address,
            handle = fundSource.vpas?.getOrNull(0)?.address?.split("@")?.getOrNull(1),
            name = fundSource.vpas?.getOrNull(0)?.address?.split("@")?.getOrNull(0),
            bankAccount = BankAccount(
                id = fundSource.id,
                ifsc = fundSource.ifsc,
                type = fundSource.type.value,
                maskedAccountNumber = fundSource.maskedAccountNumber,
                beneficiaryName = fundSource.customerName,
                accountCredentials = AccountCredentials(upipin = Upipin(
                    isSet = fundSource.upiPinSet,
                    length = fundSource.upiPinLength,
                )),
                bank = Bank(
                    code = fundSource.fundSourceProvider.upiIIN,
                    ifsc = fundSource.ifsc,
                    name = fundSource.fundSourceProvider.name,
                    active = fundSource.fundSourceProvider.upiEnabled,
                    iconUrl = fundSource.fundSourceProvider.logoUrl,
                )
            ),
            verified = fundSource.vpas?.getOrNull(0)?.verified ?: false,
            active = true,
            primary = fundSource.isPrimary,
        ),
        accountNumber = fundSource.maskedAccountNumber,
        ifsc = fundSource.ifsc,
        bankName = fundSource.fundSourceProvider.name,
        id = fundSource.id,
        logo = fundSource.fundSourceProvider.logoUrl,
        cid = fundSource.id,
        beneficiaryName = fundSource.customerName
    )

    /**
     * Returns the first source whose id matches, so a duplicate id resolves to the earliest entry;
     * null when none matches.
     */
    fun findFundSource(id: String, fundSourcesList: List<FundSource>) =
        fundSourcesList.firstOrNull { it.id == id }

    /**
     * Each payer and payee VPA must contain "@" and payee must be non-empty, otherwise the [1] or
     * [0] index throws. method and channel are fixed, the currency is upper-cased, and both
     * beneficiaries get the same id from randomSuffix.
     */
    fun toTransaction(payment: Payment) = Transaction(
        id = payment.id,
        method = "P2M",
        channel = "in_app",
        amount = payment.amount.value,
        currency = payment.amount.currency.uppercase(),
        intent = payment.description,
        status = payment.status.value,
        payer = Beneficiary(
            id = randomSuffix.toString(),
            name = payment.payer.name,
            handle = payment.payer.vpa.split("@")[1],
            address = payment.payer.vpa,
            isActive = true,
            isVpa = false,
            isMerchant = false,
            minimumAgeForInapp = 0
        ),
        payee = Beneficiary(
            id = randomSuffix.toString(),
            name = payment.payee[0].name,
            handle = payment.payee[0].vpa.split("@")[1],
            address = payment.payee[0].vpa,
            isActive = true,
            isVpa = false,
            isMerchant = false,
            minimumAgeForInapp = 0
        ),
        account = BankAccount(
            payment.payer.fundSource.ifsc,
            payment.payer.fundSource.maskedAccountNumber,
            payment.payer.name
        ),
    )

    /**
     * Drawn once when the object is initialised, so it stays the same three-digit value (100 to
     * 999) for every mapping in the process.
     */
    val randomSuffix = (100..999).random()
}

/**
 * credentials and bank are null when the VPA has no bank account; state is set to UPI_PIN_NOT_SET
 * whatever upipin.isSet says.
 */
fun ModelMappers.toLinkedBankAccount(upiAccount: UpiAccount) = LinkedBankAccount(
    id = upiAccount.id,
    ifsc = upiAccount.ifsc,
    type = upiAccount.type,
    accountNumber = upiAccount.accountNumber,
    beneficiaryName = upiAccount.beneficiaryName,
    credentials = upiAccount.vpa.bankAccount?.accountCredentials,
    bank = upiAccount.vpa.bankAccount?.bank,
    vpa = upiAccount.vpa.address
).apply { state = BankAccountState.UPI_PIN_NOT_SET }
