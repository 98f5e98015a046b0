/*
 * Request body for a P2M payment. Every field comes from the constructor except command.
 */
package com.lorvinor.olamoneyrest.models;

public class P2MBody {
    public String uniqueId;

    public int amount;

    public String subEntityId;

    public String subEntityType;

    public String couponCode;

    public String udf;

    /**
     * Always starts as "credit", since the constructor does not take it.
     */
    public String command = "credit";

    public P2MBody(String uniqueId, int amount, String subEntityId, String subEntityType, String couponCode, String udf) {
        this.uniqueId = uniqueId;
        this.amount = amount;
        this.subEntityId = subEntityId;
        this.subEntityType = subEntityType;
        this.couponCode = couponCode;
        this.udf = udf;
    }

}
