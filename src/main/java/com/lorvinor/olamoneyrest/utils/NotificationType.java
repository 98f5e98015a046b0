/*
 * Enum with two notification kinds: low balance and prepaid recharge.
 */
package com.lorvinor.olamoneyrest.utils;

public enum NotificationType{
    LOW_BALANCE, PREPAID_RECHARGE
}
