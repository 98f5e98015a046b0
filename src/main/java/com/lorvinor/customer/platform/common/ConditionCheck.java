package com.lorvinor.customer.platform.common;

/**
 * A condition checked when it is needed.
 */
public interface ConditionCheck {

    boolean isMet();
}
