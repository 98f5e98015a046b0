/*
 * Bundles a merchant id, a type and reference string, a NetworkAction and a double amount, set
 * once by the constructor but kept in public mutable fields.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.NetworkAction;

public class NetworkActionEvent {

    public String merchantId;
    public String type;
    public String reference;
    public NetworkAction action;
    public double amount;

    public NetworkActionEvent(String merchantId, String type, String reference, NetworkAction action, double amount) {
        this.merchantId = merchantId;
        this.type = type;
        this.reference = reference;
        this.action = action;
        this.amount = amount;
    }
}
