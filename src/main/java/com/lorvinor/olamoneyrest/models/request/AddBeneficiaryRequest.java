/*
 * Builds a request to add a beneficiary, with its reference number, type and extra attributes
 * under snake_case keys.
 */
package com.lorvinor.olamoneyrest.models.request;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AddBeneficiaryRequest {

    public String type;

    @SerializedName("sub_type") public String subType;

    /**
     * The account number is sent as "beneficiary_reference".
     */
    @SerializedName("beneficiary_reference") public String accountNumber;

    /**
     * Attributes are sent under "beneficiary_attributes" as a flat map of strings to strings.
     */
    @SerializedName("beneficiary_attributes") public Map<String,String> attributes;

    public AddBeneficiaryRequest(String accountNumber, Map<String,String> attributes, String type,
                                 String subType, Boolean isCCOrLoan) {
        this.accountNumber = accountNumber;
        this.attributes = attributes;
        this.type = type;
        this.subType = subType;
    }

    public AddBeneficiaryRequest(String accountNumber, HashMap<String, String> attributes,
                                 String mobile, String mNetworkProviderName) {

    }
}
