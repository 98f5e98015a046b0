package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.UPIRechargeResponse;

/**
 * This class is used to add type to any json response
 */
public class UPIRechargeTypeResponse {

    public String type;

    /**
     * The payload is kept beside type, and neither field has a default value.
     */
    public UPIRechargeResponse response;

}
