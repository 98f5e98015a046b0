package com.lorvinor.olamoneyrest.models.enums;

/**
 * Denotes enum values for the options a user can choose
 */
public enum RatingCTAEnum {
    LATER, NEVER;

    /**
     * Case-insensitive match on toString(); returns null when nothing matches, null input
     * included.
     */
    public static RatingCTAEnum getCtaEnum(String ctaText) {
        for (RatingCTAEnum enumObj : values()) {
            if (enumObj.toString().equalsIgnoreCase(ctaText)) {
                return enumObj;
            }
        }

        return null;
    }
}
