package com.lorvinor.olamoneyrest.models.enums;

/**
 * Operator related constants
 * All the operators constants implement this
 */
public interface OperatorEnum {
    String getBillerId();

    /**
     * This returns a string resource ID, not the text itself.
     */
    int getNameId();

    int getIconId();

    int getPopIconId();
}
