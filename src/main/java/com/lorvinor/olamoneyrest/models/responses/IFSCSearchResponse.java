/*
 * Holds the list of IFSC strings read from the ifsc_response key.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IFSCSearchResponse {

    @SerializedName("ifsc_response")
    public List<String> ifscResponse;
}
