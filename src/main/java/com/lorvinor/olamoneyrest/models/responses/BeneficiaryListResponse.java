/*
 * Holds the array of beneficiaries returned by a list call.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Beneficiary;

public class BeneficiaryListResponse {

    public Beneficiary[] list;
}
