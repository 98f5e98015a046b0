/*
 * Filters beneficiaries by type and subtype, with subType sent under "sub_type".
 */
package com.lorvinor.olamoneyrest.models.request;

import com.google.gson.annotations.SerializedName;

public class GetBeneficiaryListRequest {


    public String type;

    @SerializedName("sub_type") public String subType;

    public GetBeneficiaryListRequest(String type, String subType) {
        this.type = type;
        this.subType = subType;
    }
}
