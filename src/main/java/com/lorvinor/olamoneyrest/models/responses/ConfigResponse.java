/*
 * Holds app configuration: forced update or logout, list versions, feature toggles kept as
 * strings, and a complaint registration delay in milliseconds.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class ConfigResponse {
    public String status;
    public boolean forceUpdate;
    public boolean forceLogout;
    public String operatorsListVersion;
    public String reason;
    public String payZappStatus;
    public String airtelEnabled;
    public String jioEnabled;
    public String bbpsComplaintListVersion;
    public int millisForComplaintRegistration;
    public String bbpsImagePath;
}
