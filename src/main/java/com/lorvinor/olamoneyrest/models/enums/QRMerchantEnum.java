package com.lorvinor.olamoneyrest.models.enums;

public enum QRMerchantEnum {
    p2mMerchant, p2pMerchant, p2pUser;

    /**
     * Matches constant names ignoring case; unknown or null names give null.
     */
    public static QRMerchantEnum getMerchantEnum(String merchantName) {
        for (QRMerchantEnum enumObj : values()) {
            if (enumObj.name().equalsIgnoreCase(merchantName)) {
                return enumObj;
            }
        }

        return null;
    }
}
