package com.lorvinor.olamoneyrest.core.events;

/**
 * The user picked the biller operator.
 */
public class OperatorEvent {
    public String operator;

    public OperatorEvent(String operator) {
        this.operator = operator;
    }
}
