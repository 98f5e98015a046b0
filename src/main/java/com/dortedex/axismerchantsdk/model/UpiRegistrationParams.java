package com.dortedex.axismerchantsdk.model;

/**
 * Mutable holder for a UPI registration request: the merchant, its channel, the customer and the
 * merchant's checksum over them. Every field stays null until it is set.
 */
public class UpiRegistrationParams {
    String merchantId;
    String merchantChannelId;
    String merchantCustomerId;
    String customerMobileNumber;
    String merchantChecksum;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantChannelId() {
        return merchantChannelId;
    }

    public void setMerchantChannelId(String merchantChannelId) {
        this.merchantChannelId = merchantChannelId;
    }

    public String getMerchantCustomerId() {
        return merchantCustomerId;
    }

    public void setMerchantCustomerId(String merchantCustomerId) {
        this.merchantCustomerId = merchantCustomerId;
    }

    public String getCustomerMobileNumber() {
        return customerMobileNumber;
    }

    public void setCustomerMobileNumber(String customerMobileNumber) {
        this.customerMobileNumber = customerMobileNumber;
    }

    public String getMerchantChecksum() {
        return merchantChecksum;
    }

    public void setMerchantChecksum(String merchantChecksum) {
        this.merchantChecksum = merchantChecksum;
    }
}
