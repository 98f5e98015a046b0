/*
 * Lists the six SI status values; SiUserInfoResponse holds one of them and parcels it as a
 * Serializable.
 */
package com.lorvinor.olamoneyrest.models;

public enum SiStatusEnum {
    none, enabled, dismissed, accepted, active, inactive;
}
