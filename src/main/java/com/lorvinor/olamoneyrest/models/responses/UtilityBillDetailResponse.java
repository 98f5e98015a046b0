package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.UtilityDisplayFields;

public class UtilityBillDetailResponse {

    public String authenticators;

    public String uniqueBillId;

    public String errorMessage;

    /**
     * A boxed Boolean, so null means no valid key was sent, unlike the primitive flags below.
     */
    public Boolean valid;

    public UtilityDisplayFields displayFields;

    public UtilityDisplayFields displayFieldsBbps;

    public boolean payWithoutBill;

    /**
     * flag to set whether user can pay partial amount or not
     */
    public boolean partialPayment;

    public boolean isBBPSTransaction;
}
