/*
 * Plain holder for one recharge plan's amount, talk time, validity, description, name, id, extra
 * message and type flag, all kept as strings.
 */
package com.lorvinor.olamoneyrest.models;

public class Plan {
    public String rechargeAmount;
    public String talkTime;
    public String validity;
    public String rechargeDescription;
    public String planName;
    public String rechargePlanId;
    public String extraRechargeMsg;
    public String rechargeTypeFlag;
}
