package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.models.responses.TargetUserDetails;

/**
 * Transfer request body. amount is a String, and beneficiary_intermediate_ref keeps its snake_case
 * name as the key.
 */
public class P2PRequestBody {

    public String type;

    public String otherEntityId;

    public String otherEntityType;

    public String amount;

    public String comment;

    public String beneficiary_intermediate_ref;
    public TargetUserDetails targetUserDetails;
}
