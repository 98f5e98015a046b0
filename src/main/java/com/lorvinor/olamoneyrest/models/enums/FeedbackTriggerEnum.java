/*
 * Lists five feedback trigger kinds as plain constants, with no fields or methods.
 */
package com.lorvinor.olamoneyrest.models.enums;

public enum FeedbackTriggerEnum {
    SP_TXN,
    LOAD_MONEY,
    P2P,
    P2M_OC,
    P2M_OM
}
