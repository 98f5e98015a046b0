/*
 * Gson model of a payment beneficiary whose details sit in a map of attributes. The getters read
 * different attribute keys according to type: "p2bank" entries give bank account name, bank,
 * account number and IFSC code, and "p2p" entries give user name and phone. Any other type, or a
 * missing map, gives null. limit and count are boxed, so a missing value reads back as -1.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Beneficiary {

    public String type;
    @SerializedName("beneficiary_id")
    public long beneficiaryId;
    @SerializedName("beneficiary_attributes")
    private Map<String, String> attributes;
    private Long limit;
    private Integer count;
    @SerializedName("remaining_minutes")
    public Integer remainingMinutes;
    @SerializedName("remaining_seconds")
    public Integer remainingSeconds;

    /**
     * For example, a "p2p" beneficiary returns its "beneficiary_user_name" attribute here.
     */
    public String getAccountName() {
        if ("p2bank".equals(type) && attributes != null)
            return attributes.get("beneficiary_account_name");
        if ("p2p".equals(type) && attributes != null)
            return attributes.get("beneficiary_user_name");
        return null;
    }

    /**
     * Only bank beneficiaries have a bank name; p2p ones return null.
     */
    public String getBankName() {
        if ("p2bank".equals(type) && attributes != null)
            return attributes.get("beneficiary_bank");
        return null;
    }

    public String getBeneficiaryNumber() {
        if ("p2bank".equals(type) && attributes != null)
            return attributes.get("beneficiary_account_number");
        if ("p2p".equals(type) && attributes != null)
            return attributes.get("beneficiary_phone");
        return null;
    }

    public String getIFSCCode() {
        if ("p2bank".equals(type) && attributes != null) {
            return attributes.get("beneficiary_ifsc_code");
        }
        return null;
    }

    /**
     * -1 marks a missing limit, for example when the JSON has no "limit" field.
     */
    public long getLimit() {
        if (null == limit) return -1;
        return limit;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    /**
     * -1 marks a missing count, like getLimit.
     */
    public int getCount() {
        if (null == count) return -1;
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}
