/*
 * Carries the flag that canHandlePayment passes to the resolved handler's canHandle check.
 */
package com.lorvinor.paymentsreact.appcontract.models

data class PaymentHandleData (val isCardPaymentBySdk:Boolean)
