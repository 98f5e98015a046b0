/*
 * Request body pairing a balance type with an action, both set through the constructor.
 */
package com.lorvinor.olamoneyrest.models;

public class OlaSelectSubscriptionBody {

    public String balanceType;
    public String action;

    public OlaSelectSubscriptionBody(String balanceType, String action) {
        this.balanceType = balanceType;
        this.action = action;
    }

}
