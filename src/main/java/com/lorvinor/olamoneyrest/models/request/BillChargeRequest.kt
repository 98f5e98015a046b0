package com.lorvinor.olamoneyrest.models.request

/**
 * These request models are used to make new request for service.
 */
data class BillChargeRequest(
            var uniqueBillId:String?,
            var amount:Double,
            var couponCode:String?,
            var isBBPSTransaction:Boolean,
            var authenticators:String?)
