/*
 * Plain holder of five string fields describing one recharge plan.
 */
package com.lorvinor.olamoneyrest.models;

public class RechargePlan {

    public String circleId;

    public String planType;

    public String rechargeTypeFlag;

    public String planDescription;

    public String planValidity;
}
