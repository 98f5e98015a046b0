package com.lorvinor.olamoneyrest.models.enums;

/**
 * Denotes enum values for various actions trigger response can contain
 */
public enum  RatingTriggerActionEnum {
    SHOW_FEEDBACK, PASS;

    /**
     * Compares toString() ignoring case, so "pass" gives PASS; unmatched or null text yields null.
     */
    public static RatingTriggerActionEnum getTriggerEnum(String triggerText) {
        for (RatingTriggerActionEnum enumObj : values()) {
            if (enumObj.toString().equalsIgnoreCase(triggerText)) {
                return enumObj;
            }
        }

        return null;
    }
}
