/*
 * Copies four limit and billing values out of an OMAttributes; with a null argument every field
 * keeps its default of zero, so callers cannot tell "no attributes" from real zeros.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.OMAttributes;

public class AccountLimitsEvent {
    public long creditLimit;
    public long outBalance;
    public long startDate;
    public long billingCycle;

    public AccountLimitsEvent(OMAttributes omAttribute) {
        if(omAttribute !=null){
            outBalance = omAttribute.outBalance;
            creditLimit = omAttribute.creditLimit;
            billingCycle = omAttribute.billingCycle;
            startDate = omAttribute.startDate;
        }
    }
}
